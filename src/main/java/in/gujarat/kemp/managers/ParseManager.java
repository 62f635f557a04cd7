package in.gujarat.kemp.managers;

import in.gujarat.kemp.managers.bjpkemp.BJPKempParseManager;
import in.gujarat.kemp.managers.network.RequestType;

import org.json.JSONException;

public class ParseManager {

    private ParseManager() {
    }

    /**
     * Each call keeps its result in its own local, so calls on other threads can't swap results.
     * Types without a case return null.
     */
    public static Object parse(RequestType requestType, String string) throws JSONException {
        Object parsedObject = null;
        switch (requestType) {
            case GET_CONTENTS:
                parsedObject = BJPKempParseManager.parseGetContent(string);
                break;
            case SAVE_CREDENTIALS:
                parsedObject = BJPKempParseManager.parseSaveCredentials(string);
                break;
            default:
                break;
        }
        return parsedObject;
    }
}
