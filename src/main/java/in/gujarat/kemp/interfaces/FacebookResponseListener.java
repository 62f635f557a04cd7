/*
 * Callback receiving the activity and the photo content prepared for sharing.
 */
package in.gujarat.kemp.interfaces;

import android.app.Activity;

import com.facebook.share.model.SharePhotoContent;

public interface FacebookResponseListener {
    public void onFacebookResponse(Activity mContext, SharePhotoContent shareContent);
}
