/*
 * Handles the direct-meeting broadcast: it reads the invite extras and either opens
 * DirectMeetingDialogActivity or, when that dialog is already showing, answers the new invite
 * itself. While the native app step is 6, an invite for the meeting currently set in
 * MeetingManager is dropped. The dialog's static visible and inviterId fields decide the route,
 * and a further invite from the inviter already on screen gets no reply from this receiver.
 */
package com.galratra.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galratra.android.bean.MRMeeting;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser.IMMsgData;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingInfo;
import com.galratra.android.socketclient.protocolbuffers.ImUser.MeetingInviteReq;
import com.galratra.android.utils.LogUtil;

public class DirectMeetingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action or with no extras are ignored.
        if (intent.getAction().equals("action.receiver.galratra.DirectMeetingReceiver") && intent.getExtras() != null) {
            //拿数据，构造页面
            IMMsgData imMsgData = (IMMsgData) intent.getExtras().getSerializable("imMsgData");
            MeetingInviteReq meetingInviteReq = (MeetingInviteReq) intent.getExtras().getSerializable("meetingInviteReq");
            assert imMsgData != null;
            assert meetingInviteReq != null;
            MeetingInfo minfo = meetingInviteReq.getMinfo();
            if (ConfDataContainer.getInstance().native_getAppStep() == 6) {
                LogUtil.logDebug("DirectMeetingReceiver", "CurrentRoomNumber = " + MeetingManager.getInstance().getCurrentRoomNumber() + ",Hostid = " + minfo.getHostid());
                // Compares the invite's meeting id with the current room number, and returns on a
                // match without opening anything or replying.
                if (imMsgData.getMeetingid() == MeetingManager.getInstance().getCurrentRoomNumber()) {
                    return;
                }
            }
            //界面没显示
            if (!DirectMeetingDialogActivity.visible) {
                //启动界面
                Bundle bundle = intent.getExtras();
                Intent directIntent = new Intent(context, DirectMeetingDialogActivity.class);
                // NEW_TASK is needed because a receiver's context is not an activity, and Android
                // requires this flag to start an activity from such a context.
                directIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Forwards the whole bundle so the dialog reads the same imMsgData and
                // meetingInviteReq keys.
                directIntent.putExtras(bundle);
                context.startActivity(directIntent);
            }else{
                //界面已经显示了，又来新的邀请，发一条rsp回去
                MRMeeting callLogMeeting = new MRMeeting();
                long hostid = 0;
                if (minfo != null) {
                    callLogMeeting.setRealEndTime(minfo.getEndtime());
                    callLogMeeting.setRealStartTime(minfo.getStarttime());
                    callLogMeeting.setRoomName(minfo.getSubject());
                    hostid = minfo.getHostid();
                }
                // Only an invite from a different sender is answered, with status 2. An invite
                // from the inviter already on screen is left without a reply here.
                if (DirectMeetingDialogActivity.inviterId != imMsgData.getFromid()) {
                    IMSocketHelper.getInstance().sendMeetingInviteRsp("Direct", imMsgData.getSource(),
                            imMsgData.getFromid(), imMsgData.getGroupid(), 2,
                            imMsgData.getMeetingid(), imMsgData.getDevicetype(), callLogMeeting, hostid,
                            new IMSocketHelper.ResultCallback<IMMsgData>() {
                                @Override
                                public void onResult(int resultCode, IMMsgData object) {
                                }
                            });
                }
            }
        }
    }
}
