/*
 * Tests the filter panel opened from the toolbar menu. Accepting hides the panel and reloads the
 * list with the typed text, the chosen topic and the picked date, and the topic stays selected in
 * the spinner and in AppConstants.topicSelectedPosition. Further tests cover a filter that matches
 * nothing and closing the panel by cancel or back.
 */
package in.gujarat.kemp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.configuration.AppConstants;
import in.gujarat.kemp.entities.FeedEntity;
import in.gujarat.kemp.stubs.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FilterTest extends AppTestCase {

    private static void openFilter(HomeActivity home) throws Exception {
        shadowOf(home).clickMenuItem(R.id.action_filter);
        Phone.settle();
    }

    private static void pickTopic(HomeActivity home, int position) throws Exception {
        ((Spinner) home.findViewById(R.id.filter_spn_topics)).setSelection(position);
        Phone.settle();
    }

    @Test
    public void acceptAsksForTheFeedsMatchingTextTopicAndDate() throws Exception {
        HomeActivity home = launch(true);
        openFilter(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.activity_home_rl_filter).getVisibility());

        // The padded, upper-case text must still match exactly one feed.
        type(screen(home), R.id.filter_layout_et_search, " RELIEF ");
        pickTopic(home, 1);
        tap(screen(home), R.id.filter_tv_date);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // The picker opens on the day of the current filter date, which is the reply date.
        assertEquals(16, picker.getDayOfMonth());
        // DatePicker months count from zero, so 11 is December.
        picker.updateDate(2026, 11, 14);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // The picked date is shown day first with dashes and a trailing space, like the reply
        // date.
        assertEquals("14-12-2026 ", text(screen(home), R.id.filter_tv_date));

        tap(screen(home), R.id.filter_tv_accept);
        ListView feeds = home.findViewById(R.id.activity_home_lv_feeds);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_rl_filter).getVisibility());
        assertEquals(1, feeds.getCount());
        assertEquals("Flood relief camps set up in coastal districts #Relief", ((FeedEntity) feeds.getItemAtPosition(0)).getTitle());
        // After the reload the spinner still shows the chosen topic.
        assertEquals(1, ((Spinner) home.findViewById(R.id.filter_spn_topics)).getSelectedItemPosition());
        assertEquals("14-12-2026 ", text(screen(home), R.id.activity_home_tv_date));

        openFilter(home);
        // Clearing the text and picking topic 0 widens the search to every topic on the picked
        // date, which gives two feeds.
        type(screen(home), R.id.filter_layout_et_search, "");
        pickTopic(home, 0);
        tap(screen(home), R.id.filter_tv_accept);
        assertEquals(0, AppConstants.topicSelectedPosition);
        assertEquals(2, feeds.getCount());
    }

    @Test
    public void aFilterMatchingNothingEmptiesTheListAndLeavesNoFilters() throws Exception {
        HomeActivity home = launch(true);
        openFilter(home);
        type(screen(home), R.id.filter_layout_et_search, "nothing like this");
        tap(screen(home), R.id.filter_tv_accept);
        assertEquals(0, ((ListView) home.findViewById(R.id.activity_home_lv_feeds)).getCount());

        openFilter(home);
        // After an empty result, opening the filter shows a toast instead of the panel.
        assertEquals("No filters found.", toast());
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_rl_filter).getVisibility());
    }

    @Test
    public void cancelAndBackCloseThePanelWithoutARequest() throws Exception {
        HomeActivity home = launch(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        openFilter(home);
        type(screen(home), R.id.filter_layout_et_search, "relief");
        tap(screen(home), R.id.filter_tv_cancel);
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_rl_filter).getVisibility());
        assertEquals(5, ((ListView) home.findViewById(R.id.activity_home_lv_feeds)).getCount());
        // The count of shown dialogs is unchanged, so cancel sent no request that would open a
        // progress dialog.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        openFilter(home);
        // The first back press only closes the open panel; the second finishes the activity.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.activity_home_rl_filter).getVisibility());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
