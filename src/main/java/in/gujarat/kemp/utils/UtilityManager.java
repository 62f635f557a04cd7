/*
 * Static helpers for the app's screens: colour lookup by API level, a connectivity check, the
 * app's storage folder, menu slide animations, hashtag colouring, analytics hits, the device id
 * and sharing of feed items. Sharing runs from shareContent to shareTwitter, shareFacebook or
 * shareWhatsApp. Each logs an analytics event, then shares text directly or, for image items,
 * starts a DownloadFile task. That task saves the photo into the folder from createExtDir and
 * passes the path to downloadImageListener, which builds the intent or dialog. The share type
 * string picked in shareContent travels unchanged through the task, so the listener repeats the
 * same three-way choice.
 */
package in.gujarat.kemp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.gujarat.kemp.R;
import in.gujarat.kemp.application.BJPKempApplication;
import in.gujarat.kemp.entities.FeedEntity;
import in.gujarat.kemp.interfaces.DownloadImageListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilityManager {

    private static final String UTILITY_MANAGER = "Utility Manager";
    private static final UtilityManager INSTANCE = new UtilityManager();
    // The authority of the FileProvider in the manifest, which serves the app folder's photos.
    private static final String FILE_PROVIDER = "in.gujarat.kemp.fileprovider";

    private UtilityManager() {
    }

    public static UtilityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Resolves a colour resource id to an ARGB int, through ContextCompat from API 23 on and
     * through Resources.getColor on older releases.
     */
    public static final int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Returns true only when an active network exists and its type is Wi-Fi or mobile. Any other
     * type, or no active network, gives false. Only the network type is checked, not whether the
     * connection actually reaches the internet.
     */
    public static boolean checkInternetConnection(Context context) {
        boolean isConnectInternet;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                Log.d(UTILITY_MANAGER, activeNetwork.getTypeName());
                isConnectInternet = true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                Log.d(UTILITY_MANAGER, activeNetwork.getTypeName());
                isConnectInternet = true;
            } else {
                isConnectInternet = false;
            }
        } else {
            isConnectInternet = false;
        }

        return isConnectInternet;

    }

    /**
     * Builds the folder named by the app_name string under the external storage root and creates
     * it with any parents when missing. It adds an empty ".nomedia" file so media scanners skip
     * the saved images. An IOException from createNewFile, for example when the folder could not
     * be made, reaches the caller.
     */
    public static File createExtDir(Activity mContext) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + mContext.getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File fileNoMedia = new File(Environment.getExternalStorageDirectory() + "/" + mContext.getString(R.string.app_name) + File.separator + ".nomedia");
        if (!fileNoMedia.exists()) {
            fileNoMedia.createNewFile();
        }
        return dir;
    }

    /**
     * The slidetop animation starts on mainLayout before both views are hidden; leftMenu changes
     * visibility with no animation of its own.
     */
    public static void slideUpAnimation(LinearLayout mainLayout, RelativeLayout leftMenu, Context context) {
        Animation slideUp = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slidetop);
        mainLayout.startAnimation(slideUp);
        mainLayout.setVisibility(View.GONE);
        leftMenu.setVisibility(View.GONE);
    }

    /**
     * Mirror of slideUpAnimation with slidedown: both views become visible and only mainLayout is
     * animated.
     */
    public static void slideDownAnimation(LinearLayout mainLayout, RelativeLayout leftMenu, Context context) {
        Animation slideDown = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.slidedown);
        mainLayout.startAnimation(slideDown);
        mainLayout.setVisibility(View.VISIBLE);
        leftMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the exact, case-sensitive codes "TW", "FB" and "WT"; any other value does
     * nothing, and shareType must not be null.
     */
    public static void shareContent(Activity mContext, String shareType, final FeedEntity feedEntity, Tracker mTracker) {
        if (shareType.equals("TW")) {
            shareTwitter(mContext, shareType, feedEntity, mTracker);
        } else if (shareType.equals("FB")) {
            shareFacebook(mContext, shareType, feedEntity, mTracker);
        } else if (shareType.equals("WT")) {
            shareWhatsApp(mContext, shareType, feedEntity, mTracker);
        }
    }


    /**
     * Shared by all three share methods and called from DownloadFile.onPostExecute on the UI
     * thread once a photo has been saved to path. It picks its branch from the same shareType that
     * shareContent used.
     */
    static DownloadImageListener downloadImageListener = new DownloadImageListener() {
        @Override
        public void onImageDownload(Activity mContext, String shareType, String path, FeedEntity feedEntity) {
            if (shareType.equals("TW")) {
                try {
                    Intent intent = new Intent();
                    intent.setType("*/*");
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, feedEntity.getTitle());
                    // A content:// URI from the app's FileProvider, readable by the receiving app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // FileProvider.getUriForFile throws IllegalArgumentException when the file
                    // lies outside the provider's configured paths; the catch turns that into the
                    // generic message.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, FILE_PROVIDER, new File(path)));
                    // setClassName targets one activity directly, so no chooser appears. If that
                    // app is absent, startActivity throws ActivityNotFoundException and the catch
                    // shows the generic message.
                    intent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    BJPKempApplication.showMsg(mContext.getString(R.string.something_went_wrong), mContext);
                    e.printStackTrace();
                }
            } else if (shareType.equals("FB")) {
                ShareDialog shareDialog = new ShareDialog(mContext);
                // Decodes the whole saved image into memory at full size; decodeFile returns null
                // for a file it cannot decode.
                Bitmap image = BitmapFactory.decodeFile(path);
                SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
                ArrayList<SharePhoto> sharePhotos = new ArrayList<>();
                sharePhotos.add(photo);
                SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder().setPhotos(sharePhotos).build();
                // When the dialog cannot show photo content, the share is dropped with no message.
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    shareDialog.show(sharePhotoContent, ShareDialog.Mode.AUTOMATIC);
                }
            } else if (shareType.equals("WT")) {
                try {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_TEXT, feedEntity.getTitle());
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, FILE_PROVIDER, new File(path)));
                    share.setType("image/*");
                    // setPackage limits delivery to that one package; if it is not installed,
                    // startActivity throws ActivityNotFoundException, which the catch reports.
                    share.setPackage("com.whatsapp");
                    mContext.startActivity(share);
                } catch (Exception e) {
                    BJPKempApplication.showMsg(mContext.getString(R.string.something_went_wrong), mContext);
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Logs a button-press event with label "TotalFacebookSearch". Image items go through
     * DownloadFile and the listener's photo dialog; other items share a link built from the title
     * and getYoutube.
     */
    private static void shareFacebook(Activity mContext, String shareType, final FeedEntity feedEntity, Tracker mTracker) {
        sendEventDetailsTOGoogleAnalytics(mTracker, "UI ACTION", "BUTTON PRESS", "TotalFacebookSearch");
        if (feedEntity.isImage()) {
            new DownloadFile(mContext, shareType, downloadImageListener, feedEntity).execute();
        } else {
            try {
                ShareDialog shareDialog = new ShareDialog(mContext);
                // The link dialog appears only when canShow allows it; otherwise nothing happens
                // and no message is shown.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(feedEntity.getTitle())
                            .setContentUrl(Uri.parse(feedEntity.getYoutube()))
                            .build();
                    shareDialog.show(linkContent);
                }
            } catch (Exception e) {
                BJPKempApplication.showMsg(mContext.getString(R.string.something_went_wrong), mContext);
                e.printStackTrace();
            }
        }
    }

    /**
     * Same split as shareFacebook, but text items go out as plain text of the title, a newline and
     * the getYoutube link, sent to the package set on the intent.
     */
    private static void shareWhatsApp(Activity mContext, String shareType, final FeedEntity feedEntity, Tracker mTracker) {
        sendEventDetailsTOGoogleAnalytics(mTracker, "UI ACTION", "BUTTON PRESS", "TotalWhatsAppSearch");
        if (feedEntity.isImage()) {
            new DownloadFile(mContext, shareType, downloadImageListener, feedEntity).execute();
        } else {
            try {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, feedEntity.getTitle() + "\n" + feedEntity.getYoutube());
                share.setType("text/plain");
                share.setPackage("com.whatsapp");
                mContext.startActivity(share);
            } catch (Exception e) {
                BJPKempApplication.showMsg(mContext.getString(R.string.something_went_wrong), mContext);
                e.printStackTrace();
            }
        }
    }

    /**
     * Public, unlike the Facebook and WhatsApp variants, so screens can call it without
     * shareContent. Text items send title and link to the composer activity named by setClassName.
     */
    public static void shareTwitter(Activity mContext, String shareType, final FeedEntity feedEntity, Tracker mTracker) {
        sendEventDetailsTOGoogleAnalytics(mTracker, "UI ACTION", "BUTTON PRESS", "TotalTwitterSearch");
        if (feedEntity.isImage()) {
            new DownloadFile(mContext, shareType, downloadImageListener, feedEntity).execute();
        } else {
            try {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, feedEntity.getTitle() + "\n" + feedEntity.getYoutube());
                intent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
                mContext.startActivity(intent);
            } catch (Exception e) {
                BJPKempApplication.showMsg(mContext.getString(R.string.something_went_wrong), mContext);
                e.printStackTrace();
            }
        }
    }

    public static String getFileNameFromPath(String path) {
        path = path.replace("%20", " ");
        path = path.substring(path.lastIndexOf("/") + 1);
        return path;
    }

    /**
     * A null tracker sends nothing, so screens can call this before analytics is set up.
     */
    public static void sendScreenDetailsTOGoogleAnalytics(Tracker tracker, String screenName) {
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Sends one event hit with the given category, action and label; a null tracker skips it.
     */
    public static void sendEventDetailsTOGoogleAnalytics(Tracker tracker, String category, String action, String label) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    public static void setHashTagColor(Context context, String data, final TextView tvHashTag) {
        SpannableString hashText = new SpannableString(data);
        // Matches "#" followed by one or more ASCII letters, digits, underscores or hyphens. In
        // "Join #go_green-now!" the span covers "#go_green-now" and stops before "!". A lone "#"
        // or a tag in non-ASCII letters is not coloured.
        Pattern p = Pattern.compile("#([A-Za-z0-9_-]+)");
        Matcher m = p.matcher(hashText);
        while (m.find()) {
            // Each match gets its own span with flags 0; the colour is resolved again for every
            // match.
            hashText.setSpan(new ForegroundColorSpan(getColor(context, R.color.hash_tag_color)), m.start(), m.end(), 0);
        }
        tvHashTag.setText(hashText);
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and throws
        // SecurityException without it.
        return telephonyManager.getDeviceId();
    }

    /**
     * Downloads feedEntity's photo into the app folder while a progress dialog shows, then calls
     * the listener on the UI thread. A failed download shows a message instead.
     */
    static class DownloadFile extends AsyncTask<String, Integer, String> {
        FeedEntity feedEntity;
        Activity mContext;
        /**
         * Empty means failure to onPostExecute; otherwise it holds the absolute path of the
         * finished file.
         */
        String downloadPath = "";
        String shareType;
        DownloadImageListener downloadImageListener;
        String strFolderName;

        public DownloadFile(Activity mContext, String shareType, DownloadImageListener downloadImageListener, FeedEntity feedEntity) {
            this.downloadImageListener = downloadImageListener;
            this.shareType = shareType;
            this.mContext = mContext;
            this.feedEntity = feedEntity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shows on the UI thread before background work starts and is dismissed in
            // onPostExecute on both success and failure.
            BJPKempApplication.showProgressDialog(mContext);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // The local file name comes from the photo URL through getFileNameFromPath, so two
                // URLs ending in the same name share one file.
                String imageName = getFileNameFromPath(feedEntity.getPhoto());
                Log.d("TAG", imageName);
                URL url = new URL(feedEntity.getPhoto());
                URLConnection connection = url.openConnection();
                connection.connect();
                // Runs createExtDir on the background thread, so the folder and its ".nomedia"
                // file exist before the write; the trailing "/" joins the folder to the file name.
                String PATH = createExtDir(mContext).getAbsolutePath() + "/";
                // Set before copying starts; any failure clears it again, so a partial file is
                // never shared.
                downloadPath = PATH + imageName;
                // Both streams are closed whether or not the copy succeeds.
                try (InputStream input = new BufferedInputStream(url.openStream());
                     OutputStream output = new FileOutputStream(downloadPath)) {
                    // Copies in 1024-byte chunks and writes only the count read each time, because
                    // the last chunk is usually short: a 2500-byte image arrives as 1024, 1024 and
                    // 452 bytes. FileOutputStream replaces any older file of the same name.
                    byte data[] = new byte[1024];
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadPath = "";
            }
            // The return value is unused; onPostExecute reads the downloadPath field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            BJPKempApplication.dismissProgressDialog();
            // A non-empty path means the copy finished without an exception, so the listener gets
            // a complete file. Otherwise the generic message is shown.
            if (downloadPath.length() > 0) {
                downloadImageListener.onImageDownload(mContext, shareType, downloadPath, feedEntity);
            } else {
                BJPKempApplication.showMsg(mContext.getString(R.string.something_went_wrong), mContext);
            }
        }
    }

}
