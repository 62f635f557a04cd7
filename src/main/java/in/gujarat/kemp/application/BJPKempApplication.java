/*
 * Application-wide helpers: onCreate initialises the Facebook SDK before any screen runs,
 * getDefaultTracker lazily builds the single analytics tracker that screens share, and the static
 * methods show toasts and keep at most one non-cancelable progress dialog open at a time.
 */
package in.gujarat.kemp.application;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import in.gujarat.kemp.R;

/**
 * Initialises the Facebook SDK, holds the analytics tracker and the one progress dialog, and shows
 * messages.
 */
public class BJPKempApplication extends Application {

    private static ProgressDialog progressDialog;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Synchronized so that two first calls at once still build only one tracker; every later call
     * returns the cached instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    public static void showMsg(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context) {
        // Closing any earlier dialog first keeps only one on screen and drops the reference to the
        // old context.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
