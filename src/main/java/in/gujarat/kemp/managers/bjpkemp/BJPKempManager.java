/*
 * Runs the two server calls synchronously. Each call posts its body through NetworkManager and
 * passes the reply text to ParseManager with a fixed RequestType, then returns the parsed object
 * or null. postData blocks on OkHttp's execute, so these methods belong on a background thread.
 */
package in.gujarat.kemp.managers.bjpkemp;

import android.util.Log;

import com.squareup.okhttp.RequestBody;

import in.gujarat.kemp.managers.ParseManager;
import in.gujarat.kemp.managers.network.NetworkManager;
import in.gujarat.kemp.managers.network.RequestType;

public class BJPKempManager {

    private static final String BJP_KEMP_MANAGER = "BJPKemp Manager";
    /**
     * Created eagerly; the constructor fetches the NetworkManager singleton once and keeps it for
     * every call.
     */
    private static final BJPKempManager INSTANCE = new BJPKempManager();
    private NetworkManager networkManager;


    private BJPKempManager() {

        networkManager = NetworkManager.getInstance();

    }

    public static BJPKempManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        Log.d(BJP_KEMP_MANAGER, "Init Vidya_mitra MANAGER");
    }


    public Object getContents(String url, RequestBody requestBody) {


        Object responseEntity = null;
        String responseString = networkManager.postData(url, requestBody);
        if (responseString != null) {
            try {
                // GET_CONTENTS leads through BJPKempParseManager to a ContentResponseEntity. Any
                // parse exception is printed and leaves null, so callers must handle a null
                // result.
                responseEntity = ParseManager.parse(RequestType.GET_CONTENTS, responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return responseEntity;
    }

    public Object saveCredentials(String url, RequestBody requestBody) {


        Object responseEntity = null;
        String responseString = networkManager.postData(url, requestBody);
        if (responseString != null) {
            try {

                // SAVE_CREDENTIALS yields the BaseResponseEntity from parseBaseResponse, or null
                // after a caught exception.
                responseEntity = ParseManager.parse(RequestType.SAVE_CREDENTIALS, responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return responseEntity;
    }


}
