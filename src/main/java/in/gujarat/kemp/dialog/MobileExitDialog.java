/*
 * Blocks the user after a failed mobile verification with a fixed notice and a single Exit button
 * that closes the dialog and finishes HomeActivity. The constructor sets up the dialog and the
 * message without showing it; the caller must call show().
 */
package in.gujarat.kemp.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import in.gujarat.kemp.R;
import in.gujarat.kemp.activities.HomeActivity;

@SuppressLint("InflateParams")
public class MobileExitDialog extends Dialog implements android.view.View.OnClickListener
{
    HomeActivity mContext;

    TextView btnExit, tvExit;
    String message;

    public MobileExitDialog(HomeActivity context, String message)
    {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mobile_dialog_exit);
        btnExit = (TextView) findViewById(R.id.mobile_dialog_exit_btn_exit);
        btnExit.setOnClickListener(this);
        // Back and outside touches cannot close it, so Exit is the only way out, and that also
        // ends the activity.
        setCancelable(false);

        this.message = message;
        tvExit = (TextView) findViewById(R.id.mobile_dialog_exit_tv_exit);
        tvExit.setText("Mobile verification failed.");
    }

    @Override
    public void onClick(View v)
    {
        // The view is compared by identity, since btnExit is the only view given this listener.
        if (v == btnExit)
        {
            MobileExitDialog.this.dismiss();

            mContext.finish();
        }
    }
}
