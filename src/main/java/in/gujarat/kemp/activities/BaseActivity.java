/*
 * Base for screens that report to analytics: onCreate takes the application's shared tracker, so
 * subclasses can use mTracker only after calling super.onCreate.
 */
package in.gujarat.kemp.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.analytics.Tracker;

import in.gujarat.kemp.application.BJPKempApplication;

/**
 * Base of the app's screens: holds the application's analytics tracker.
 */
public class BaseActivity extends AppCompatActivity {

    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTracker = ((BJPKempApplication) getApplication()).getDefaultTracker();
    }
}
