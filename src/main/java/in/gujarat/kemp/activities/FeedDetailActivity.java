/*
 * Shows one feed item handed over in the launching Intent. onCreate inflates the layout, sets up
 * the toolbar, reads the serialized FeedEntity extra and then binds and fills the views, so
 * getIntentExtras has to run before init. setData reformats the date and shows the alert marker.
 * It also shows either the photo or, when there is no photo, the YouTube link text. It wires three
 * share buttons that pass the entity and the inherited mTracker to UtilityManager.shareContent,
 * each with its own channel code.
 */
package in.gujarat.kemp.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.gujarat.kemp.R;
import in.gujarat.kemp.entities.FeedEntity;
import in.gujarat.kemp.utils.UtilityManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedDetailActivity extends BaseActivity {
    private Toolbar toolbar;
    TextView tvYoutubeLink;
    /**
     * Set only from the "feedEntity" extra and stays null when the Intent carries no extras;
     * setData reads it without a check.
     */
    FeedEntity feedEntity;
    TextView tvDate;
    TextView tvDesc;
    ImageView ivDesc;
    ImageView ivFb;
    ImageView ivTw;
    ImageView ivWt;
    ImageView ivImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.row_detail_feed);
        setToolbar();
        // Must come before init, because init ends in setData, which reads feedEntity.
        getIntentExtras();
        init();
    }

    /**
     * Every view lookup here has to finish before setData runs, since setData writes into these
     * fields and attaches listeners to them.
     */
    private void init() {
        tvYoutubeLink = (TextView) findViewById(R.id.row_detail_feed_tv_link);
        tvDate = (TextView) findViewById(R.id.row_detail_feed_tv_date);
        tvDesc = (TextView) findViewById(R.id.row_detail_feed_tv_desc);
        ivFb = (ImageView) findViewById(R.id.row_detail_feed_iv_fb);
        ivTw = (ImageView) findViewById(R.id.row_detail_feed_iv_tw);
        ivWt = (ImageView) findViewById(R.id.row_detail_feed_iv_wt);
        ivImp = (ImageView) findViewById(R.id.row_detail_feed_iv_imp);
        ivDesc = (ImageView) findViewById(R.id.row_detail_feed_iv_desc);
        setData();
    }

    /**
     * Method to set Toolbar
     */
    public void setToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden and the text goes into the toolbar's own TextView instead;
        // enabling home-as-up makes the arrow arrive in onOptionsItemSelected as
        // android.R.id.home.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((TextView) findViewById(R.id.tool_bar_title)).setText(getString(R.string.activity_feed_detail_title));
        }
    }

    private void setData() {
        UtilityManager.setHashTagColor(this, feedEntity.getTitle(), tvDesc);
        String date = feedEntity.getDate();
        // Turns the server's "yyyy-MM-dd" into "dd/MM/yyyy" for display, e.g. "2016-03-07" becomes
        // "07/03/2016"; on a ParseException formattedDate stays empty and the date view is left
        // blank.
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");

        String formattedDate = "";
        try {
            Date sourceDate = sourceFormat.parse(date);  // parse the date string to Date object
            formattedDate = targetFormat.format(sourceDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvDate.setText(formattedDate);
        // An alert value of "1" shows the important marker; INVISIBLE rather than GONE keeps its
        // space so the row layout does not shift.
        if (feedEntity.getAlert().equals("1")) {
            ivImp.setVisibility(View.VISIBLE);
        } else {
            ivImp.setVisibility(View.INVISIBLE);
        }
        // A non-empty photo URL is loaded by Picasso, scaled to the view's bounds, with the
        // launcher icon shown while loading and on failure. Only one of the image or the YouTube
        // link text is ever visible.
        if (feedEntity.getPhoto().length() > 0) {
            Picasso.with(this).load(feedEntity.getPhoto()).placeholder(R.mipmap.ic_launcher)
                    .fit()
                    .error(R.mipmap.ic_launcher)
                    .into(ivDesc);
            tvYoutubeLink.setVisibility(View.GONE);
            ivDesc.setVisibility(View.VISIBLE);
        } else {
            tvYoutubeLink.setText(feedEntity.getYoutube());
            tvYoutubeLink.setVisibility(View.VISIBLE);
            ivDesc.setVisibility(View.GONE);
        }
        boolean isNOTFbDisplay;

        // The first share button is hidden only when both photo and YouTube link are empty; the
        // other two share buttons keep their layout visibility.
        isNOTFbDisplay = TextUtils.isEmpty(feedEntity.getPhoto()) && TextUtils.isEmpty(feedEntity.getYoutube());
        if (isNOTFbDisplay) {
            ivFb.setVisibility(View.GONE);
        } else {
            ivFb.setVisibility(View.VISIBLE);
        }

        // Each share listener differs only in the channel code it passes ("FB", "TW" or "WT") and
        // reads the entity at click time.
        ivFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityManager.shareContent(
                        FeedDetailActivity.this,
                        "FB", feedEntity, mTracker);
            }
        });
        ivTw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityManager.shareContent(
                        FeedDetailActivity.this,
                        "TW", feedEntity, mTracker);
            }
        });
        ivWt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilityManager.shareContent(
                        FeedDetailActivity.this,
                        "WT", feedEntity, mTracker);
            }
        });
    }

    private void getIntentExtras() {

        // The extra is read only when the Intent has an extras bundle; otherwise feedEntity is
        // left null.
        if (null != getIntent().getExtras()) {
            feedEntity = (FeedEntity) getIntent().getSerializableExtra("feedEntity");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow acts like the back key; the call then still falls through to
            // the superclass handler.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen name on every resume, so coming back from another screen reports it
        // again.
        UtilityManager.sendScreenDetailsTOGoogleAnalytics(
                mTracker,
                "Detail Screen");
    }
}
