/*
 * Opens BeenKickedOutDialogActivity in a new task for its matching broadcast. It does so only
 * while no such dialog is active, so repeated broadcasts do not stack copies.
 */
package com.galratra.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BeenKickedOutReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("action.receiver.galratra.BeenKickedOutReceiver")
                && BeenKickedOutDialogActivity.isActive == false)
        {
            Intent receiverIntent = new Intent(context, BeenKickedOutDialogActivity.class);
            receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(receiverIntent);
        }

    }

}
