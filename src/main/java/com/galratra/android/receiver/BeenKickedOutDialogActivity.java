/*
 * Shows a non-cancelable dialog that ends the current session. On creation it disables auto-login,
 * logs out the native session and pauses the IM socket, then offers two buttons. One button
 * re-enables auto-login and reopens the personal home with "relogin" set. The other sends the
 * logout broadcast, signs out of Twitter and Facebook and opens the select screen. The static
 * isActive flag, true from onCreate to onDestroy, lets the receiver avoid opening a second copy.
 */
package com.galratra.android.receiver;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;
import com.galratra.android.activities.PersonalHomeActivity;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.custom.ActivityStack;
import com.galratra.android.custom.ClickableLinkHelper;
import com.galratra.android.manager.UserAccountManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.utils.TwitterUtils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.firebase.perf.metrics.AppStartTrace;

public class BeenKickedOutDialogActivity extends BaseActivity
{
    /**
     * Static, so it reflects whether any instance in the process is between onCreate and
     * onDestroy.
     */
    public static boolean isActive;

    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.receiver.BeenKickedOutDialogActivity");
        super.onCreate(savedInstanceState);
        isActive = true;
        // This teardown runs before the dialog is built, so it happens even if no button is ever
        // pressed.
        UserAccountManager.getInstance().disableAutoLogin();
        ConfDataContainer.getInstance().native_logout();
        IMSocketHelper.getInstance().pause();

        String boldWebText = getString(R.string.EZ00536);
        SpannableString spannableString = new SpannableString(boldWebText);
        // The resource text must contain the site address. indexOf returns -1 otherwise, and
        // setSpan rejects a negative start. The span covers exactly the address's length from that
        // index.
        int beginIndex = boldWebText.indexOf("www.meetingapp.example");
        spannableString.setSpan(new ClickableSpan()
                                {
                                    
                                    @Override
                                    public void onClick(View widget)
                                    {
                                        Uri uri = Uri.parse("https://www.meetingapp.example");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }, beginIndex, beginIndex + "www.meetingapp.example".length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView textView = new TextView(this);
        textView.setText(spannableString);
        // A TextView passes taps to a ClickableSpan only when it has a suitable movement method.
        textView.setMovementMethod(ClickableLinkHelper.getMovementMethod());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        // 15 dp converted to pixels for the screen density, e.g. 45 px at density 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        textView.setPadding(padding,padding,padding,padding);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(textView);

        // Inside this listener, dialog is the click parameter, not the field; it is dismissed
        // after the next screen has been started.
        builder.setNegativeButton(R.string.EZ00533, new DialogInterface.OnClickListener()
        {
          
            public void onClick(DialogInterface dialog, int which)
            {
                UserAccountManager.getInstance().enableAutoLogin();
               
                ActivityStack.getInstance().finishAllActivities();
                Intent intent = new Intent(BeenKickedOutDialogActivity.this,
                        PersonalHomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.EZ00535, new DialogInterface.OnClickListener()
        {
          
            public void onClick(DialogInterface dialog, int which)
            {
               
                ActivityStack.getInstance().finishAllActivities();
                Intent intent = new Intent();
                intent.setAction("com.galratra.customActionLogout");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    			TwitterUtils.logOutTwitter();
    			// The Facebook LoginManager is used only when its SDK is initialized.
    			if(FacebookSdk.isInitialized())
    			{
    				LoginManager.getInstance().logOut();
    			}
                IMSocketHelper.getInstance().pause();
                ConfDataContainer.getInstance().native_logout();
                Intent intent2 = new Intent(BeenKickedOutDialogActivity.this,
                        SelectActivity.class);
                startActivity(intent2);
                overridePendingTransition(android.R.anim.fade_in, R.anim.tran_lr_out);
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside touch closes it, so only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the flag lets the receiver open a new dialog later; a dialog still showing is
        // dismissed with the activity.
        isActive = false;
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }

    }
    @Override
	protected void onResume() {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.galratra.android.receiver.BeenKickedOutDialogActivity");
		super.onResume();
	}
 
    @Override
    protected void onStart() {
    	AppStartTrace.setLauncherActivityOnStartTime("com.galratra.android.receiver.BeenKickedOutDialogActivity");
    	super.onStart();
    }
}
