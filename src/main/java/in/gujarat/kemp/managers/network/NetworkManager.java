/*
 * Posts requests over one shared OkHttpClient and returns the reply as text. That text is the
 * server's body when the call succeeds and the body parses as a JSON object. Otherwise it is a
 * small JSON object built by httpResponseCode, with status ERROR_RESPONSE_STATUS and a "msg"
 * describing the failure. Callers therefore parse one format for both server replies and transport
 * failures. postData blocks until the reply arrives or the read timeout passes.
 */
package in.gujarat.kemp.managers.network;

import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import in.gujarat.kemp.configuration.JSONConstants;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NetworkManager {

    private static final String NETWORK_MANAGER = "Network Manager";
    private static final NetworkManager INSTANCE = new NetworkManager();
    public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private OkHttpClient client;

    private NetworkManager() {
        client = new OkHttpClient();
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }


    public String postData(String URL, RequestBody requestBody) {

        String apiReturn;

        try {

            Log.d(NETWORK_MANAGER, "Posted Url: " + URL + "\n" + requestBody);

            Request request = new Request.Builder()
                    .url(URL)
                    .post(requestBody)
                    .build();


            // The 30-second read timeout is set on the shared client before each call; it limits
            // waiting for data, not the connect phase.
            client.setReadTimeout(30L, TimeUnit.SECONDS);


            Response response = client.newCall(request).execute();

            // isSuccessful covers codes 200 to 299.
            if (response.isSuccessful()) {

                apiReturn = response.body().string();
                Log.d(NETWORK_MANAGER, "Response : " + apiReturn);
                try {
                    // Non-JSON bodies are wrapped into an error response
                    new JSONObject(apiReturn);

                } catch (Exception e) {

                    // A body that is not a JSON object is wrapped into an error reply, for example
                    // "<html>Error</html>" becomes {"status": ERROR_RESPONSE_STATUS, "msg":
                    // "<html>Error</html>"}. A top-level JSON array is wrapped the same way.
                    apiReturn = httpResponseCode(JSONConstants.ERROR_RESPONSE_STATUS, apiReturn);
                }
            } else {

                // The body is not read, but closed so its connection goes back to the pool.
                response.body().close();
                // The message carries the reason phrase from response.message(), such as "HTTP
                // Fail, Response Code: Not Found" for a 404, and not the numeric code.
                apiReturn = httpResponseCode(JSONConstants.ERROR_RESPONSE_STATUS, "HTTP Fail, Response Code: " + response.message());
                Log.d(NETWORK_MANAGER, "HTTP Fail, Response Code: " + response.message());

            }


        } catch (Exception e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                Log.d(NETWORK_MANAGER, "Message : " + e.getMessage() + "\t" + e.fillInStackTrace());
            }
            // Timeouts, unreachable hosts and other exceptions from building or executing the call
            // end here as an error reply holding the exception text.
            apiReturn = httpResponseCode(JSONConstants.ERROR_RESPONSE_STATUS, "Message : " + e.getMessage() + "\t" + e.fillInStackTrace());

        }

        return apiReturn;
    }

    /**
     * Builds {"status": responseStatus, "msg": responseDes} and returns it as text, logging it on
     * the way.
     */
    public static String httpResponseCode(String responseStatus, String responseDes) {
        JSONObject jsonObject = null;

        try {

            jsonObject = new JSONObject();
            jsonObject.put("status", responseStatus);
            jsonObject.put("msg", responseDes);


            Log.d(NETWORK_MANAGER, "Error :" + jsonObject.toString());

        } catch (Exception e) {


            Log.d(NETWORK_MANAGER, e.getMessage());
        }

        return jsonObject.toString();
    }

}
