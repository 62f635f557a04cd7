/*
 * Tests the home list against the server's paged feeds: how rows render, how scrolling to the end
 * and pulling at the bottom load further pages until the last, how a failed first load switches to
 * the error panel and retries from it, and that a failure after more pages were loaded only shows
 * a toast. Most tests launch as a registered user, so the first page of five feeds is already
 * loaded.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.asynctask.AsyncTaskForNetworkManager;
import in.gujarat.kemp.managers.network.RequestType;
import in.gujarat.kemp.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedListTest extends AppTestCase {

    @Test
    public void rowsShowTitlesAlertsAndShareIconsAndTheReplyDate() throws Exception {
        HomeActivity home = launch(true);
        ListView feeds = home.findViewById(R.id.activity_home_lv_feeds);

        // Rows are built straight from the adapter, since the ListView need not have laid out
        // every position.
        View alert = feeds.getAdapter().getView(0, null, feeds);
        Spanned title = (Spanned) ((TextView) alert.findViewById(R.id.row_feed_tv_desc)).getText();
        ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
        // Each hashtag in the title gets its own color span; this title has two, in order.
        assertArrayEquals(new String[]{"#Development", "#Roads"}, new String[]{
                title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString(),
                title.subSequence(title.getSpanStart(spans[1]), title.getSpanEnd(spans[1])).toString()});
        assertEquals(home.getColor(R.color.hash_tag_color), spans[0].getForegroundColor());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.row_feed_iv_imp).getVisibility());

        View video = feeds.getAdapter().getView(1, null, feeds);
        assertEquals(View.INVISIBLE, video.findViewById(R.id.row_feed_iv_imp).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.row_feed_iv_fb).getVisibility());
        View textOnly = feeds.getAdapter().getView(4, null, feeds);
        assertEquals(View.GONE, textOnly.findViewById(R.id.row_feed_iv_fb).getVisibility());

        // Both the list header and the filter panel show the reply date day first with dashes and
        // a trailing space.
        assertEquals("16-12-2026 ", text(screen(home), R.id.activity_home_tv_date));
        assertEquals("16-12-2026 ", text(screen(home), R.id.filter_tv_date));
        assertEquals(5, ((Spinner) home.findViewById(R.id.filter_spn_topics)).getCount());
    }

    @Test
    public void scrollingAndPullingLoadTheNextPagesUntilTheLast() throws Exception {
        HomeActivity home = launch(true);
        ListView feeds = home.findViewById(R.id.activity_home_lv_feeds);
        ViewGroup swipy = home.findViewById(R.id.swipyrefreshlayout);
        // Counted before scrolling, so the check below shows that paging opens no progress dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();

        feeds.setSelection(feeds.getCount() - 1);
        Phone.settle();
        // Pages hold five feeds: the second page brings the count to ten, and the third adds three
        // and is the last.
        assertEquals(10, feeds.getCount());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Child 1 of the swipe layout is its progress bar, hidden again once the page has loaded.
        assertEquals(View.GONE, swipy.getChildAt(1).getVisibility());

        feeds.setSelection(feeds.getCount() - 1);
        Phone.settle();
        assertEquals(13, feeds.getCount());
        feeds.setSelection(feeds.getCount() - 1);
        Phone.settle();

        // With all thirteen loaded, a pull at the bottom asks for more; the count stays the same
        // and a toast says there are no more records.
        Phone.pull(home, feeds);
        Phone.settle();
        assertEquals(13, feeds.getCount());
        assertEquals(home.getString(R.string.no_more_records_found), toast());
    }

    @Test
    public void failuresShowTheErrorScreenWhichReloadsWhenConnected() throws Exception {
        server.stop();
        HomeActivity home;
        try {
            home = launch(true);
            // A failed first load hides the list and shows the server-error message and icon.
            assertEquals(View.GONE, home.findViewById(R.id.activity_search_list_ll_root).getVisibility());
            assertEquals(home.getString(R.string.msg_server_error), text(screen(home), R.id.activity_binocular_tv_some_wrong));
            assertEquals(R.drawable.ic_something_worng, shownDrawable(home.findViewById(R.id.activity_binocular_iv_no_connection)));

            Phone.network(false);
            // Tapping the message retries; offline, the panel switches to the no-connection text
            // and icon.
            tap(screen(home), R.id.activity_binocular_tv_some_wrong);
            assertEquals(home.getString(R.string.no_internet_connection_found), text(screen(home), R.id.activity_binocular_tv_some_wrong));
            assertEquals(R.drawable.ic_no_internet, shownDrawable(home.findViewById(R.id.activity_binocular_iv_no_connection)));
        } finally {
            server.start();
        }
        Phone.network(true);
        tap(screen(home), R.id.activity_binocular_tv_some_wrong);
        assertEquals(View.GONE, home.findViewById(R.id.activity_binocular_rl_no_connection).getVisibility());
        assertEquals(5, ((ListView) home.findViewById(R.id.activity_home_lv_feeds)).getCount());

        // A malformed date makes the reload fail, and the panel shows a date-format message
        // instead of the generic server error.
        type(screen(home), R.id.filter_tv_date, "someday");
        tap(screen(home), R.id.filter_tv_accept);
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_binocular_rl_no_connection).getVisibility());
        assertEquals("The date must be given as yyyy-MM-dd.", text(screen(home), R.id.activity_binocular_tv_some_wrong));

        // A task cancelled right after execute must not leave its progress dialog showing.
        AsyncTaskForNetworkManager cancelled = new AsyncTaskForNetworkManager(home, home, RequestType.GET_CONTENTS,
                home.generateBodyForGetContents(HomeActivity.WITHOUT_LOAD_MORE));
        cancelled.execute();
        cancelled.cancel(true);
        Phone.settle();
        assertNull(dialog());
    }

    @Test
    public void afterLoadingMoreAFailureShowsOnlyAToast() throws Exception {
        HomeActivity home = launch(true);
        ListView feeds = home.findViewById(R.id.activity_home_lv_feeds);
        feeds.setSelection(feeds.getCount() - 1);
        Phone.settle();
        server.stop();
        try {
            tap(screen(home), R.id.filter_tv_accept);
        } finally {
            server.start();
        }
        // Once a page beyond the first is loaded, a failed reload keeps the list and reports the
        // error only in a toast.
        assertEquals(home.getString(R.string.msg_server_error), toast());
        assertEquals(View.GONE, home.findViewById(R.id.activity_binocular_rl_no_connection).getVisibility());
    }
}
