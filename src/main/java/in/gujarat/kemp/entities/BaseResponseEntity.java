/*
 * Reads the status and message shared by every server reply. Both fields start as empty strings,
 * and parseBaseResponse fills them with optString, so a missing key also gives an empty string and
 * never null.
 */
package in.gujarat.kemp.entities;

import in.gujarat.kemp.configuration.JSONConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status and message that every server reply carries.
 */
public class BaseResponseEntity {

    private String responseStatus = "";
    private String responseMessage = "";

    /**
     * Never returns null. Input that is not a JSON object leaves both fields empty.
     */
    public static BaseResponseEntity parseBaseResponse(String json) {
        BaseResponseEntity responseEntity = new BaseResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(json);
            responseEntity.setResponseStatus(jsonObject.optString(JSONConstants.STATUS));
            responseEntity.setResponseMessage(jsonObject.optString(JSONConstants.MESSAGE));
        } catch (JSONException e) {
            // The failure is only logged, so a caller cannot tell a malformed reply from one whose
            // status and message are both empty.
            e.printStackTrace();
        }
        return responseEntity;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
