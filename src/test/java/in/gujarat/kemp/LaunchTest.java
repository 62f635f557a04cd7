/*
 * Checks a fresh start: the launcher intent resolves to the home screen, which creates the app's
 * storage folder with a .nomedia marker, sets the toolbar title, sends the home screen hit and
 * opens the mobile-number dialog.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.dialog.MobileDialog;
import in.gujarat.kemp.stubs.Phone;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherOpensHomeWithFolderTitleAndFirstRunDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        // Built from the launcher intent rather than through launch, so the first-run flag stays
        // as a fresh install leaves it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Phone.settle();

        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        assertTrue(new File(folder, ".nomedia").isFile());
        assertEquals(app.getString(R.string.activity_home_title), text(screen(home), R.id.tool_bar_title));
        assertTrue(lastAnalyticsHit().contains("screen=Home Screen"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
