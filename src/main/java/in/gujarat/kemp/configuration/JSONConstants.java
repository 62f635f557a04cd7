/*
 * Holds the response-status values and form field names exchanged with the server.
 */
package in.gujarat.kemp.configuration;

public class JSONConstants
{
    private JSONConstants()
    {
    }

    /**
     * AsyncTaskForNetworkManager compares status against this value case-insensitively.
     */
    public static final String SUCCESS_RESPONSE_STATUS = "true";

    public static final String ERROR_RESPONSE_STATUS = "999";

    public static final String HTTP_200 = "200";

    public static final String MESSAGE = "msg";

    //Save credentials request
    public static final String KEY = "key";
    /**
     * These field names form the save-credentials body built by MobileDialog.
     */
    public static final String MOBILE_NUMBER = "phone";
    public static final String DEVICE_ID = "device_id";
    public static final String SECURE_KEY = "YOUR_SECURE_KEY";

    public static final String STATUS = "status";


    /**
     * Field names for search requests.
     */
    public static final String SEARCH_STRING = "q";
    public static final String SEARCH_TOPIC = "topic";
    public static final String SEARCH_DATE = "date";
    public static final String SEARCH_PAGE = "page";
}
