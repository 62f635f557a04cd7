/*
 * Asks for a mobile number and registers it with the server, acting as the TaskListener for its
 * own request. OK sends the trimmed number, the device id and a fixed key as a form body through
 * AsyncTaskForNetworkManager with SAVE_CREDENTIALS. On a "true" status it records in preferences
 * that the first run is over and asks HomeActivity to load the feed. Errors open MobileExitDialog,
 * and Cancel finishes the activity.
 */
package in.gujarat.kemp.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import in.gujarat.kemp.R;
import in.gujarat.kemp.activities.HomeActivity;
import in.gujarat.kemp.application.BJPKempApplication;
import in.gujarat.kemp.asynctask.AsyncTaskForNetworkManager;
import in.gujarat.kemp.configuration.JSONConstants;
import in.gujarat.kemp.entities.BaseResponseEntity;
import in.gujarat.kemp.interfaces.TaskListener;
import in.gujarat.kemp.managers.network.RequestType;
import in.gujarat.kemp.utils.AppPreferences;
import in.gujarat.kemp.utils.UtilityManager;

@SuppressLint("InflateParams")
public class MobileDialog extends Dialog implements android.view.View.OnClickListener, TaskListener
{
    HomeActivity mContext;

    Resources mResources;

    EditText etMobile;
    TextView btnOk, btnCancel;
    AppPreferences appPreferences;

    public MobileDialog(HomeActivity context, AppPreferences appPreferences)
    {
        super(context);
        this.mContext = context;
        // The window feature must be requested before setContentView, and the views can only be
        // found after the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_dialog);
        mResources = mContext.getResources();
        etMobile = (EditText) findViewById(R.id.mobile_dialog_et_mobile);
        btnOk = (TextView) findViewById(R.id.mobile_dialog_btn_ok);
        btnCancel = (TextView) findViewById(R.id.mobile_dialog_btn_Cancel);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // With cancelling disabled, back and outside touches do not close the dialog, so the user
        // has to pick OK or Cancel.
        setCancelable(false);

        this.appPreferences = appPreferences;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.mobile_dialog_btn_ok)
        {
            // Only the trimmed length is tested. For example, " 9876543210 " trims to 10
            // characters and is accepted, while a 9-character entry shows the message.
            if (etMobile.getText().toString().trim().length() == 10)
            {
                // The dialog closes before the request starts; the task's progress dialog is
                // attached to the activity, not to this dialog.
                MobileDialog.this.dismiss();

                saveCredentials(etMobile.getText().toString().trim(), UtilityManager.getDeviceId(mContext));
            } else
            {
                BJPKempApplication.showMsg("Enter Valid Mobile number", mContext);
            }
        } else if (v.getId() == R.id.mobile_dialog_btn_Cancel)
        {
            MobileDialog.this.dismiss();

            mContext.finish();
        }
    }

    /**
     * addEncoded sends values as given, without encoding them again; the typed number goes
     * through add, which form-encodes it.
     */
    public RequestBody generateBodyForSaveCredentials(String mobile, String deviceId)
    {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        formEncodingBuilder.addEncoded(JSONConstants.KEY, JSONConstants.SECURE_KEY);
        formEncodingBuilder.add(JSONConstants.MOBILE_NUMBER, mobile);
        formEncodingBuilder.addEncoded(JSONConstants.DEVICE_ID, deviceId);

        return formEncodingBuilder.build();
    }
    
    private void saveCredentials(String mobile, String deviceId)
    {
        // The four-argument constructor is used, so a progress dialog is shown while the request
        // runs.
        new AsyncTaskForNetworkManager(mContext, MobileDialog.this, RequestType.SAVE_CREDENTIALS,
                generateBodyForSaveCredentials(mobile, deviceId)).execute();
    }

    @Override
    public void onResponse(Object object, RequestType requestType)
    {
        switch (requestType)
        {
            case SAVE_CREDENTIALS:
                BaseResponseEntity loginResponseEntity = (BaseResponseEntity) object;
                // The status is checked again here, and preferences and the feed are touched only
                // on success.
                if (loginResponseEntity.getResponseStatus().equalsIgnoreCase(JSONConstants.SUCCESS_RESPONSE_STATUS))
                {
                    appPreferences.setIsFirstTimeApp(false);
                    mContext.getFeedContent(HomeActivity.WITHOUT_LOAD_MORE);
                }
                break;
        }
    }

    @Override
    public void onError(String msg, RequestType requestType)
    {
        switch (requestType)
        {
            case SAVE_CREDENTIALS:
                // The exit dialog is built on the activity because this dialog has already been
                // dismissed.
                final MobileExitDialog mobileExitDialog = new MobileExitDialog(mContext, msg);
                mobileExitDialog.show();
                break;
        }
    }
}
