/*
 * Tests opening feed rows and sharing feeds. openRow clicks a home list row and returns the intent
 * it started, detail builds the detail screen from that intent, and share clicks an icon and
 * returns the started intent, or null when nothing was started. The tests check how photo, video
 * and text-only feeds render, what a row does offline, the text, package and target each share
 * intent carries, and that a photo share first downloads the image and hands it over through a
 * content URI.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import in.gujarat.kemp.activities.FeedDetailActivity;
import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.stubs.Phone;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DetailShareTest extends AppTestCase {

    private static final String VIDEO_TITLE = "Watch the ring road opening ceremony #Events";

    /**
     * Positions follow the server's first page: row 0 is a photo alert, row 1 a video and row 4 a
     * text-only feed.
     */
    private static Intent openRow(HomeActivity home, int position) throws Exception {
        ListView feeds = home.findViewById(R.id.activity_home_lv_feeds);
        feeds.performItemClick(feeds.getChildAt(position), position, position);
        Phone.settle();
        // Null when the click started nothing, which the offline test asserts.
        return shadowOf(home).getNextStartedActivity();
    }

    private static FeedDetailActivity detail(HomeActivity home, int position) throws Exception {
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, openRow(home, position)).setup().get();
        Phone.settle();
        return detail;
    }

    private static Intent share(Activity activity, View row, int icon) throws Exception {
        row.findViewById(icon).performClick();
        Phone.settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aRowOpensItsFeedInTheDetailScreen() throws Exception {
        HomeActivity home = launch(true);
        FeedDetailActivity photo = detail(home, 0);
        View screen = screen(photo);
        assertEquals(photo.getString(R.string.activity_feed_detail_title), text(screen, R.id.tool_bar_title));
        // The reply's yyyy-MM-dd date appears day first with slashes.
        assertEquals("16/12/2026", text(screen, R.id.row_detail_feed_tv_date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.row_detail_feed_iv_imp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.row_detail_feed_tv_link).getVisibility());
        // The photo view must show an image other than the launcher icon.
        assertNotEquals(R.mipmap.ic_launcher, shownDrawable(screen.findViewById(R.id.row_detail_feed_iv_desc)));
        assertTrue(lastAnalyticsHit().contains("screen=Detail Screen"));
        // The toolbar's home button finishes the detail screen.
        shadowOf(photo).clickMenuItem(android.R.id.home);
        assertTrue(photo.isFinishing());

        screen = screen(detail(home, 1));
        assertEquals(VIDEO_TITLE, text(screen, R.id.row_detail_feed_tv_desc));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.row_detail_feed_iv_imp).getVisibility());
        assertEquals("https://www.youtube.com/watch?v=ringroad01", text(screen, R.id.row_detail_feed_tv_link));
        assertEquals(View.GONE, screen.findViewById(R.id.row_detail_feed_iv_desc).getVisibility());
        // Row 4 has neither photo nor video, and such a feed hides the Facebook icon.
        assertEquals(View.GONE, screen(detail(home, 4)).findViewById(R.id.row_detail_feed_iv_fb).getVisibility());
    }

    @Test
    public void withoutAConnectionARowOnlyShowsAToast() throws Exception {
        HomeActivity home = launch(true);
        Phone.network(false);
        assertNull(openRow(home, 0));
        assertEquals(home.getString(R.string.no_internet_connection_found), toast());
    }

    @Test
    public void aTextFeedSharesItsTitleAndLinkToEachApp() throws Exception {
        HomeActivity home = launch(true);
        View row = ((ListView) home.findViewById(R.id.activity_home_lv_feeds)).getChildAt(1);
        // The shared text is the title, a newline, then the video link.
        String text = VIDEO_TITLE + "\nhttps://www.youtube.com/watch?v=ringroad01";

        Intent whatsApp = share(home, row, R.id.row_feed_iv_wt);
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("text/plain", whatsApp.getType());
        assertEquals(text, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(lastAnalyticsHit().contains("label=TotalWhatsAppSearch"));

        Intent twitter = share(home, row, R.id.row_feed_iv_tw);
        assertEquals("com.twitter.android.composer.ComposerActivity", twitter.getComponent().getClassName());
        assertEquals(text, twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(lastAnalyticsHit().contains("label=TotalTwitterSearch"));

        Intent facebook = share(home, row, R.id.row_feed_iv_fb);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // The full hit is matched once here, fixing the category and action that the other share
        // checks match only by label.
        assertTrue(lastAnalyticsHit().contains("category=UI ACTION, action=BUTTON PRESS, label=TotalFacebookSearch"));

        // With the WhatsApp package gone, the share starts nothing and a generic error toast
        // appears.
        Phone.uninstall("com.whatsapp");
        assertNull(share(home, row, R.id.row_feed_iv_wt));
        assertEquals(home.getString(R.string.something_went_wrong), toast());
    }

    @Test
    public void aPhotoFeedSharesThePhotoDownloadedIntoTheAppFolder() throws Exception {
        HomeActivity home = launch(true);
        FeedDetailActivity detail = detail(home, 0);
        detail.findViewById(R.id.row_detail_feed_iv_wt).performClick();
        // The progress dialog is already showing before settle, and settling closes it: the photo
        // is fetched in the background, and the share intent follows only after that.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Phone.settle();
        assertNull(dialog());

        Intent whatsApp = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("New ring road opens to traffic #Development #Roads", whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        Uri photo = whatsApp.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", photo.getScheme());
        // The bytes behind the content URI must match the server's image file, so the shared file
        // holds the whole photo.
        assertEquals(new File("stubs/data/images/rally.png").length(),
                detail.getContentResolver().openInputStream(photo).readAllBytes().length);

        Intent twitter = share(detail, screen(detail), R.id.row_detail_feed_iv_tw);
        // A second share of the same feed carries the same URI and grants read access to it.
        assertEquals(photo, twitter.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((twitter.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Restarted in finally so that later tests, which share the static server, find it
        // running.
        server.stop();
        try {
            assertNull(share(detail, screen(detail), R.id.row_detail_feed_iv_wt));
        } finally {
            server.start();
        }
        assertEquals(detail.getString(R.string.something_went_wrong), toast());
    }
}
