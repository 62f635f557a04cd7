/*
 * Shared Robolectric base for the app tests. Before each test it starts the feed server once and
 * reuses it, runs Phone.install, and resets the static selected topic. launch builds the home
 * screen as a registered or first-run user. The static helpers type, click and settle, then read
 * view text, the open dialog, the latest toast, the last analytics log line and the resource
 * behind an image for the assertions.
 */
package in.gujarat.kemp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.configuration.AppConstants;
import in.gujarat.kemp.stubs.FeedServer;
import in.gujarat.kemp.stubs.Phone;
import in.gujarat.kemp.utils.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app on the phone stand-in against one feed server stand-in, started before the app's
 * first request.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static, so every test class in the run shares one server; a test that stops it starts it
     * again in a finally block.
     */
    protected static FeedServer server;

    @Before
    public void setUpPhone() throws Exception {
        if (server == null) {
            server = Phone.startServer();
        }
        Phone.install();
        // This static app state outlives each activity, so resetting it keeps one test's topic
        // choice out of the next.
        AppConstants.topicSelectedPosition = -1;
    }

    /** Launches the home screen, as a user who has registered already when registered is true. */
    protected HomeActivity launch(boolean registered) throws Exception {
        // The first-run flag is the inverse of registered; when set, the home screen opens the
        // mobile-number dialog instead of loading feeds.
        new AppPreferences(RuntimeEnvironment.getApplication()).setIsFirstTimeApp(!registered);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Phone.settle();
        return activity;
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        Phone.settle();
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is closed, so assertNull(dialog())
        // checks that nothing is open.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String lastAnalyticsHit() {
        java.util.List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Analytics");
        // An empty string when nothing was logged under the tag, so contains checks fail instead
        // of throwing.
        return hits.isEmpty() ? "" : hits.get(hits.size() - 1).msg;
    }

    protected static int shownDrawable(View image) {
        // Reads the resource id the drawable was created from, which Robolectric's shadow records.
        return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
