package in.gujarat.kemp.configuration;

/**
 * Shared constants and one piece of mutable app-wide state.
 */
public class AppConstants
{
    public static final String PREFRENCE_NAME = "GujaratKemp";

    public static final String SHARE_VIDEO = "Video";
    public static final String SHARE_IMAGE = "Image";
    public static final String SHARE_LINK = "Link";

    /**
     * Request method names are appended to this base. The system property kemp.url points it at
     * another server.
     */
    public static final String URL = System.getProperty("kemp.url", "https://api.example/feed/");

    public static final String SHARE_FACEBOOK = "FB";
    public static final String SHARE_TWITTER = "TW";
    public static final String SHARE_WHATSAPP = "WT";

    /**
     * Static and writable, so every screen sees the same value; it starts at -1.
     */
    public static int topicSelectedPosition = -1;

    public static final String FACEBOOK_IMAGE = "fbImage";
    public static final String FACEBOOK_VIDEO = "fbVideo";
}
