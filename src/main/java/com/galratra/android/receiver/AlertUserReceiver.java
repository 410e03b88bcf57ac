/*
 * Opens the alert dialog activity for each matching broadcast that carries extras, and ignores all
 * other broadcasts. When a type 5 alert arrives while the last created alert is type 6, the older
 * activity is finished first.
 */
package com.galratra.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galratra.android.utils.LogUtil;

/**
 * Turns the "action.receiver.galratra.AlertUser" broadcast into an AlertUserDialogActivity and
 * passes all of its extras along unchanged.
 */
public class AlertUserReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        LogUtil.logDebug("AlertUserReceiver", action);
        // With the constant on the left of equals, a null action simply fails the match.
        if ("action.receiver.galratra.AlertUser".equals(action))
        {
            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                if(AlertUserDialogActivity.getCurrentAlertType()==6
                        && extras.getInt("AlertUsertype")==5)
                {// 关闭之前那个弹框。
                    AlertUserDialogActivity.finishCurrent();
                    LogUtil.logDebug("AlertUserReceiver", "关当前弹框 AlertUserDialogActivity");
                }
                LogUtil.logDebug("AlertUserReceiver", "调弹框 AlertUserDialogActivity");
                Intent receiverIntent = new Intent(context, AlertUserDialogActivity.class);
                // A receiver's context is not an activity, so the new-task flag is needed to start
                // one from here.
                receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                receiverIntent.putExtras(extras);
                context.startActivity(receiverIntent);
            }
        }
    }

}
