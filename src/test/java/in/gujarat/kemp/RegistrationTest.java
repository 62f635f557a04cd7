/*
 * Tests the first-run mobile-number dialog. A number of ten characters after trimming is
 * registered with the server and clears the first-run flag before feeds load. Other lengths keep
 * the dialog and show a toast, a refused or failed registration ends in the exit dialog, and
 * cancel closes the app.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.ListView;

import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.dialog.MobileDialog;
import in.gujarat.kemp.dialog.MobileExitDialog;
import in.gujarat.kemp.stubs.Phone;
import in.gujarat.kemp.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends AppTestCase {

    @Test
    public void tenCharactersRegisterAndLoadTheFirstPage() throws Exception {
        HomeActivity home = launch(false);
        ListView feeds = home.findViewById(R.id.activity_home_lv_feeds);
        assertEquals(0, feeds.getCount());

        // The padded number counts once trimmed and is stored without its spaces.
        type(dialog(), R.id.mobile_dialog_et_mobile, " 9123456780 ");
        dialog().findViewById(R.id.mobile_dialog_btn_ok).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Phone.settle();

        assertNull(dialog());
        // The server keeps the number mapped to the value the app sent with it.
        assertEquals("358240051111110", server.getCredentials().get("9123456780"));
        assertFalse(new AppPreferences(RuntimeEnvironment.getApplication()).isFirstTimeApp());
        assertEquals(5, feeds.getCount());
    }

    @Test
    public void registeredUserGetsTheListAtOnce() throws Exception {
        HomeActivity home = launch(true);
        assertNull(dialog());
        assertEquals(5, ((ListView) home.findViewById(R.id.activity_home_lv_feeds)).getCount());
    }

    @Test
    public void otherLengthsKeepTheDialog() throws Exception {
        launch(false);
        // Five characters and an empty field are both rejected with the same toast.
        for (String mobile : new String[]{"12345", ""}) {
            type(dialog(), R.id.mobile_dialog_et_mobile, mobile);
            tap(dialog(), R.id.mobile_dialog_btn_ok);
            assertEquals("Enter Valid Mobile number", toast());
            assertTrue(ShadowDialog.getLatestDialog() instanceof MobileDialog);
        }
        // Back does not dismiss the dialog, so registration cannot be skipped.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedOrUnreachableRegistrationEndsInTheExitDialog() throws Exception {
        HomeActivity home = launch(false);
        // Ten characters but not all digits: the length check passes, and the server refuses the
        // number.
        type(dialog(), R.id.mobile_dialog_et_mobile, "98765abcde");
        tap(dialog(), R.id.mobile_dialog_btn_ok);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileExitDialog);
        assertEquals("Mobile verification failed.", text(dialog(), R.id.mobile_dialog_exit_tv_exit));
        tap(dialog(), R.id.mobile_dialog_exit_btn_exit);
        assertTrue(home.isFinishing());
        // Exiting leaves the first-run flag set, so the next start asks again.
        assertTrue(new AppPreferences(home).isFirstTimeApp());

        // With the server down the result is the same exit dialog, and finally restarts the server
        // for later tests.
        server.stop();
        try {
            launch(false);
            type(dialog(), R.id.mobile_dialog_et_mobile, "9876543210");
            tap(dialog(), R.id.mobile_dialog_btn_ok);
            assertTrue(ShadowDialog.getLatestDialog() instanceof MobileExitDialog);
        } finally {
            server.start();
        }
    }

    @Test
    public void cancelClosesTheApp() throws Exception {
        HomeActivity home = launch(false);
        tap(dialog(), R.id.mobile_dialog_btn_Cancel);
        assertNull(dialog());
        assertTrue(home.isFinishing());
    }
}
