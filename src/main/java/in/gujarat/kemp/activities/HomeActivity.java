/*
 * Lists feed items fetched page by page from the contents request and lets the user filter them by
 * search text, topic and date. onCreate builds the views, then either shows the first-run mobile
 * dialog or requests the first page; AsyncTaskForNetworkManager reports back through the
 * TaskListener methods onResponse and onError. The shared state is feedEntities (the adapter's
 * backing list, appended to on each success), nextPage ("0" means no further page), isLoading, and
 * filterFields (sent with every request). Scrolling to the last row or pulling up asks for
 * nextPage, while accepting the filter clears the list and filters, rebuilds them from the views
 * and asks for a fresh first page. The static dateFromServer is shared with the nested
 * DatePickerFragment.
 */
package in.gujarat.kemp.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gujarat.kemp.R;
import in.gujarat.kemp.adapters.FeedAdapter;
import in.gujarat.kemp.adapters.TopicsAdapter;
import in.gujarat.kemp.application.BJPKempApplication;
import in.gujarat.kemp.asynctask.AsyncTaskForNetworkManager;
import in.gujarat.kemp.configuration.AppConstants;
import in.gujarat.kemp.controls.progressdialog.swipetorefresh.SwipyRefreshLayout;
import in.gujarat.kemp.controls.progressdialog.swipetorefresh.SwipyRefreshLayoutDirection;
import in.gujarat.kemp.dialog.MobileDialog;
import in.gujarat.kemp.entities.ContentResponseEntity;
import in.gujarat.kemp.entities.FeedEntity;
import in.gujarat.kemp.entities.TopicEntity;
import in.gujarat.kemp.interfaces.TaskListener;
import in.gujarat.kemp.managers.network.RequestType;
import in.gujarat.kemp.utils.AppPreferences;
import in.gujarat.kemp.utils.UtilityManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the Home View with the list of feeds, its date and the filter panel
 */
public class HomeActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener,
        TaskListener {

    // To check pagination response
    public static final int WITH_LOAD_MORE = 0;
    /**
     * Flags for getFeedContent and generateBodyForGetContents. Only WITH_LOAD_MORE adds the "page"
     * field and sets isLoading.
     */
    public static final int WITHOUT_LOAD_MORE = 1;
    // Toolbar
    private Toolbar toolbar;
    private ProfileTracker profileTracker;
    private LinearLayout llParentFilter, llChildfilter;
    // Linear layout
    private LinearLayout llRoot;
    // Swipe refresh layout
    SwipyRefreshLayout swipyRefreshLayout;
    // First Time open app or not
    AppPreferences appPreferences;
    // ListView
    private ListView lvFeeds;
    // Adapter
    private FeedAdapter feedAdapter;
    private TopicsAdapter topicsAdapter;
    private Spinner spnTopics;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    private LoginManager loginManager;
    // Next page
    private boolean isLoading = false;
    /**
     * Page token from the last successful response. It starts at "0", so no load-more can fire
     * before the first page arrives, and a server value of "0" ends paging in both onScroll and
     * onRefresh.
     */
    private String nextPage = "0";
    /**
     * Form fields added to every contents request; rebuilt only when the filter is accepted, so
     * load-more pages keep the filters that produced the first page.
     */
    HashMap<String, String> filterFields = new HashMap<String, String>();
    /**
     * The same list instance is given to FeedAdapter, so it must be changed in place and followed
     * by notifyDataSetChanged, never replaced.
     */
    private List<FeedEntity> feedEntities = new ArrayList<FeedEntity>();
    /**
     * Last successful contents response; the filter menu refuses to open until it holds at least
     * one feed item.
     */
    ContentResponseEntity contentResponseEntity;
    private RelativeLayout rlNoConnection, rlFilter;
    private TextView tvSomeWrong, tvCancel, tvAccept, tvHomeDate;
    private ImageView ivImageNoCon;
    private EditText etSearchText;
    /**
     * Set by the topic spinner's selection callback; stays null until a topic adapter is attached
     * and an item is selected.
     */
    TopicEntity selectedTopicEntity;
    /**
     * Decides how onError reports: once a load-more request has been made, errors go to a short
     * message instead of the full-screen error view.
     */
    private boolean isVisitedFromLoadMore = false;
    /**
     * The DatePickerFragment reaches tvDate through its activity. dateFromServer is static so the
     * fragment can read it; it holds today until setDate() runs on a successful response.
     */
    private TextView tvDate;
    private static Calendar dateFromServer = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Created before initViews because init ends in callMobileDialog, which reads it.
        appPreferences = new AppPreferences(this);
        createAppDirectory();
        // Set Toolbar
        setToolbar();
        // The filter views are bound before init, so that any later response, which writes to
        // tvDate, tvHomeDate and spnTopics, finds them set.
        initViews();
    }

    private void createAppDirectory() {
        try {
            // A failure to create the directory is only logged; the screen carries on.
            UtilityManager.createExtDir(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        setFilterScreen();
        initFilterViews();
        init();
    }

    /**
     * Method to init view
     */
    private void init() {
        lvFeeds = (ListView) findViewById(R.id.activity_home_lv_feeds);
        // The adapter shares feedEntities, so clearing the list right after attaching it empties
        // what the adapter shows.
        feedAdapter = new FeedAdapter(this, feedEntities, mTracker);
        lvFeeds.setAdapter(feedAdapter);
        lvFeeds.setOnItemClickListener(this);
        lvFeeds.setOnScrollListener(onScrollListener());
        feedEntities.clear();
        ivImageNoCon = (ImageView)
                findViewById(R.id.activity_binocular_iv_no_connection);
        rlNoConnection = (RelativeLayout)
                findViewById(R.id.activity_binocular_rl_no_connection);
        tvSomeWrong = (TextView)
                findViewById(R.id.activity_binocular_tv_some_wrong);
        llRoot = (LinearLayout)
                findViewById(R.id.activity_search_list_ll_root);
        // The list area stays hidden until the first successful response makes it visible.
        llRoot.setVisibility(View.GONE);
        tvSomeWrong.setOnClickListener(this);
        swipyRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        swipyRefreshLayout.setOnRefreshListener(this);
        // The pull gesture only works from the end of the list, where onRefresh uses it to load
        // the next page.
        swipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        callMobileDialog();
    }

    /**
     * Method to init the filter views and their listeners
     */
    private void initFilterViews() {
        tvCancel = (TextView) findViewById(R.id.filter_tv_cancel);
        tvAccept = (TextView) findViewById(R.id.filter_tv_accept);
        rlFilter = (RelativeLayout) findViewById(R.id.activity_home_rl_filter);
        etSearchText = (EditText) findViewById(R.id.filter_layout_et_search);
        tvDate = (TextView) findViewById(R.id.filter_tv_date);
        tvHomeDate = (TextView) findViewById(R.id.activity_home_tv_date);
        tvCancel.setOnClickListener(this);
        tvAccept.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        spnTopics = (Spinner) findViewById(R.id.filter_spn_topics);
        spnTopics.setOnItemSelectedListener(this);
    }

    /**
     * Method to get Feed Contents
     */
    public void getFeedContent(int flag) {
        // Setting isLoading first stops onScroll from firing a second page request while this one
        // is in flight; onResponse clears it again.
        if (flag == WITH_LOAD_MORE) {
            isLoading = true;
            new AsyncTaskForNetworkManager(this, this, RequestType.GET_CONTENTS,
                    generateBodyForGetContents(WITH_LOAD_MORE),false).execute();
        } else {
            new AsyncTaskForNetworkManager(this, this, RequestType.GET_CONTENTS,
                    generateBodyForGetContents(WITHOUT_LOAD_MORE)).execute();
        }
    }

    /**
     * Method to set ScrollListener on List View
     *
     * @return OnScrollListener
     */
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll fires many times while the list moves, so a load starts only when more
                // pages exist and none is loading. The last row is visible when first plus visible
                // equals total, e.g. 15 + 5 = 20 of 20 rows.
                if (!nextPage.equals("0") && !isLoading) {
                    final int lastInScreen = firstVisibleItem + visibleItemCount;
                    if ((lastInScreen == totalItemCount)) {
                        HomeActivity.this.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // When nextPage is "0" the spinner is stopped and a no-more-records message is shown
        // instead of a request.
        if (!nextPage.equals("0")) {
            isVisitedFromLoadMore = true;
            swipyRefreshLayout.setRefreshing(true);
            getFeedContent(WITH_LOAD_MORE);
        } else {
            swipyRefreshLayout.setRefreshing(false);
            BJPKempApplication.showMsg(getString(R.string.no_more_records_found), this);
        }
    }

    /**
     * Method to generate the form-encoded request body for Get Contents
     *
     * @return RequestBody
     */
    public RequestBody generateBodyForGetContents(
            int flag) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The key field always goes first, then the filters in HashMap order, which is not fixed.
        // Filter values, such as the typed search text, are form-encoded with add.
        builder.addEncoded("key", "YOUR_API_KEY");
        for (Map.Entry<String, String> entry : filterFields.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        // Only load-more requests carry the page field, appended after the filters, e.g. page=2
        // when the last response gave nextPage "2"; a fresh first page omits it.
        if (flag == WITH_LOAD_MORE) {
            builder.addEncoded("page", nextPage);
        }
        return builder.build();
    }

    /**
     * Method to set Filter screen and listener
     */
    private void setFilterScreen() {
        llParentFilter = (LinearLayout) findViewById(R.id.ll_filter);
        llChildfilter = (LinearLayout) findViewById(R.id.ll_child_filter);
        // Registering a listener makes the filter overlay clickable, so taps on it are consumed
        // rather than reaching the list behind it.
        llParentFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "Nothing");
            }
        });
    }

    public void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false); // hide title
            ((TextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.activity_home_title));
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first and finishes the activity only when the panel is
        // hidden.
        if (rlFilter.getVisibility() == View.VISIBLE) {
            UtilityManager.slideUpAnimation(llParentFilter, rlFilter, this);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_filter:
                // The filter panel opens only when it is not already showing and the last response
                // contained feed items.
                if (rlFilter.getVisibility() != View.VISIBLE) {
                    if (null == contentResponseEntity || null == contentResponseEntity.getFeedEntities() ||
                            contentResponseEntity.getFeedEntities().isEmpty()) {
                        BJPKempApplication.showMsg("No filters found.", this);
                    } else {
                        UtilityManager.slideDownAnimation(llParentFilter, rlFilter, this);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_tv_date:
                showDatePickerDialog();
                break;
            case R.id.filter_tv_cancel:
                UtilityManager.slideUpAnimation(llParentFilter, rlFilter, this);
                break;
            case R.id.filter_tv_accept:
                // Accepting rebuilds filterFields from scratch, so a cleared search or topic no
                // longer applies. It also empties feedEntities, so the fresh first page replaces
                // the old rows instead of being appended to them.
                UtilityManager.slideUpAnimation(llParentFilter, rlFilter, this);
                llRoot.setVisibility(View.GONE);
                rlNoConnection.setVisibility(View.GONE);
                filterFields.clear();
                feedEntities.clear();
                setFilterCondition();
                getFeedContent(WITHOUT_LOAD_MORE);
                break;
            case R.id.activity_binocular_tv_some_wrong:
                // The retry tap from the error view requests again only when a connection is
                // present; otherwise it swaps in the no-internet message and icon and leaves the
                // error view up.
                if (UtilityManager.checkInternetConnection(this)) {
                    rlNoConnection.setVisibility(View.GONE);
                    getFeedContent(WITHOUT_LOAD_MORE);
                } else {
                    tvSomeWrong.setText(getString(R.string.no_internet_connection_found));
                    ivImageNoCon.setImageResource(R.drawable.ic_no_internet);
                }
                break;
        }
    }

    private void setFilterCondition() {
        // The query is added only when the field is not empty; it is lowercased and trimmed, so
        // text of only spaces still adds q with an empty value.
        if (etSearchText.length() > 0) {
            filterFields.put("q", etSearchText.getText().toString().toLowerCase().trim());
        }
        if (null != selectedTopicEntity) {
            // topic id "0" stands for all topics
            if (!selectedTopicEntity.getId().equals("0")) {
                filterFields.put("topic", selectedTopicEntity.getId());
            }
        }
        // tvDate holds text written by getFormattedDate, e.g. "7-3-2016 ". After trimming it
        // parses with "dd-MM-yyyy", which accepts single digits between the dashes, and is sent as
        // "2016-03-07". On a ParseException the date field is sent empty.
        if (tvDate.length() > 0) {
            String date = tvDate.getText().toString().toLowerCase().trim();
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = "";
            try {
                Date sourceDate = targetFormat.parse(date);  // parse the date string to Date object
                formattedDate = sourceFormat.format(sourceDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            filterFields.put("date", formattedDate);
        }
    }

    @Override
    public void onResponse(Object object, RequestType requestType) {
        // Only contents responses are handled, and one whose status is not "true" (any case) is
        // ignored with no change to the screen.
        switch (requestType) {
            case GET_CONTENTS:
                contentResponseEntity = (ContentResponseEntity) object;
                if (contentResponseEntity.getResponseStatus().
                        equalsIgnoreCase("true")) {
                    llRoot.setVisibility(View.VISIBLE);
                    rlNoConnection.setVisibility(View.GONE);
                    // The server's next token replaces nextPage, and the new items are appended
                    // after the rows already shown, which is how load-more pages accumulate.
                    nextPage = contentResponseEntity.getNextPage();
                    isLoading = false;
                    feedEntities.addAll(contentResponseEntity.getFeedEntities());
                    feedAdapter.notifyDataSetChanged();
                    swipyRefreshLayout.setRefreshing(false);
                    // The topic adapter is rebuilt on every success, so the spinner's position is
                    // restored from AppConstants, where -1 means nothing has been selected yet.
                    setTopics(contentResponseEntity);
                    setDate(contentResponseEntity.getDate());
                }
                break;
        }
    }

    private void setTopics(ContentResponseEntity contentResponseEntity) {
        topicsAdapter = new TopicsAdapter(this, R.layout.row_simple_spinner,
                contentResponseEntity.getTopicEntities());
        spnTopics.setAdapter(topicsAdapter);
        if (AppConstants.topicSelectedPosition != -1) {
            spnTopics.setSelection(AppConstants.topicSelectedPosition);
        }
    }

    public void callMobileDialog() {
        // On first run the MobileDialog is shown instead of fetching, so this method makes no
        // request in that case.
        if (appPreferences.isFirstTimeApp()) {
            MobileDialog mobileDialog = new MobileDialog(this, appPreferences);
            mobileDialog.show();
        } else {
            getFeedContent(WITHOUT_LOAD_MORE);
        }
    }

    @Override
    public void onError(String message, RequestType requestType) {
        switch (requestType) {
            case GET_CONTENTS:
                // Load-more errors keep the current list and only stop the spinner; other errors
                // replace the list with the full-screen error view and its message.
                if (isVisitedFromLoadMore) {
                    BJPKempApplication.showMsg(message, this);
                    swipyRefreshLayout.setRefreshing(false);
                } else {
                    llRoot.setVisibility(View.GONE);
                    rlNoConnection.setVisibility(View.VISIBLE);
                    tvSomeWrong.setText(message);
                    ivImageNoCon.setImageResource(R.drawable.ic_something_worng);
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is kept in the static AppConstants field so setTopics can reselect it after
        // the adapter is rebuilt by a later response.
        AppConstants.topicSelectedPosition = position;
        selectedTopicEntity = (TopicEntity) parent.getAdapter().getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row opens the detail screen only when a connection is present, passing the item under
        // "feedEntity", the key FeedDetailActivity reads.
        if (UtilityManager.checkInternetConnection(this)) {
            FeedEntity feedEntity = (FeedEntity) parent.getAdapter().getItem(position);
            startActivity(new Intent(this,
                    FeedDetailActivity.class).
                    putExtra("feedEntity", feedEntity));
        } else {
            BJPKempApplication.showMsg(getString(R.string.no_internet_connection_found),
                    this);
        }
    }

    /**
     * Getting data formatted
     *
     * @param day   - Date
     * @param month - Month
     * @param year  - Year
     * @return Data formatted as a string
     */
    public static String getFormattedDate(int day, int month, int year) {
        // The month comes in 0-based, as Calendar and DatePicker give it, hence the +1. There is
        // no zero padding and a trailing space is added, e.g. (7, 2, 2016) gives "7-3-2016 ".
        return day + "-" + (month + 1) + "-" + year + " ";
    }

    /**
     * Method to calendar Showing
     */
    public void showDatePickerDialog() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * A static nested fragment has no link to an activity instance, so it reads the shared date
     * from the static dateFromServer and reaches tvDate by casting getActivity().
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the date from the server as the default date in the picker
            final int year = dateFromServer.get(Calendar.YEAR);
            final int month = dateFromServer.get(Calendar.MONTH);
            final int day = dateFromServer.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Showing calendar date following by format
         *
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11).
         * @param dayOfMonth  The day of the month that was set.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Storing the pick in dateFromServer makes the next dialog open on it; the text
            // written into tvDate is what setFilterCondition later parses.
            dateFromServer.set(year, monthOfYear, dayOfMonth);
            ((HomeActivity) getActivity()).tvDate.setText(getFormattedDate(dayOfMonth,
                    monthOfYear, year));
        }
    }

    /**
     * Parses the server's "yyyy-MM-dd" date into a fresh Calendar and writes it to both the filter
     * date and the home date, e.g. "2016-03-07" shows as "7-3-2016 ". It runs on every successful
     * response, load-more included, so a date the user picked in the filter is overwritten.
     */
    public void setDate(String dateString) {
        Date date = null;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = fmt.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateFromServer = Calendar.getInstance();
        dateFromServer.setTime(date);

        final int year = dateFromServer.get(Calendar.YEAR);
        final int month = dateFromServer.get(Calendar.MONTH);
        final int day = dateFromServer.get(Calendar.DAY_OF_MONTH);
        tvDate.setText(getFormattedDate(day, month, year));
        tvHomeDate.setText(getFormattedDate(day, month, year));
    }

    @Override
    protected void onResume() {
        // Reports the home screen name on every resume, including each return from the detail
        // screen.
        super.onResume();
        UtilityManager.sendScreenDetailsTOGoogleAnalytics(
                mTracker,
                "Home Screen");
    }
}
