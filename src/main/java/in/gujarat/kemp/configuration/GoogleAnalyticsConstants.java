/*
 * Holds the category, action, screen and label strings used when recording analytics events and
 * screens.
 */
package in.gujarat.kemp.configuration;

public class GoogleAnalyticsConstants
{
    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private GoogleAnalyticsConstants()
    {
    }

    public static final String CATEGORY_UI = "UI ACTION";

    public static final String ACTION_UI = "BUTTON PRESS";

    public static final String ACTIVITY_SPLASH = "Splash Screen";

    public static final String ACTIVITY_HOME = "Home Screen";

    public static final String ACTIVITY_DETAIL = "Detail Screen";

    //LABEL
    public static final String LABEL_FACEBOOK = "TotalFacebookSearch";
    public static final String LABEL_TWITTER = "TotalTwitterSearch";
    public static final String LABEL_WHATS_APP = "TotalWhatsAppSearch";
}
