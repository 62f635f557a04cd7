package in.gujarat.kemp.managers;

import in.gujarat.kemp.managers.bjpkemp.BJPKempParseManager;
import in.gujarat.kemp.managers.network.RequestType;

import org.json.JSONException;

public class ParseManager {
    private static Object parsedObject = null;

    private ParseManager() {
    }

    /**
     * The result is kept in a static field. Types without a case return the previous call's
     * result, which is null only before the first parse.
     */
    public static Object parse(RequestType requestType, String string) throws JSONException {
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
