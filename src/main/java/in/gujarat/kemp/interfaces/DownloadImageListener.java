package in.gujarat.kemp.interfaces;

import android.app.Activity;

import in.gujarat.kemp.entities.FeedEntity;

/**
 * Called on the UI thread once an image download has succeeded, with the saved file's path.
 */
public interface DownloadImageListener {
    public void onImageDownload(Activity mContext, String shareType, String path, FeedEntity feedEntity);
}
