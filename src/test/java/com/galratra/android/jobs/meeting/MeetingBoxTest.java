package com.galratra.android.jobs.meeting;

import static com.galratra.android.testing.TestSupport.settle;
import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galratra.android.AppState;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.fragments.RoomsControllerFragment;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.nativeclass.LoginParam;
import com.galratra.standin.engine.StandInEngine;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C10: moving the meeting onto a meeting-room box and running it from the phone. */
@RunWith(RobolectricTestRunner.class)
public class MeetingBoxTest {

    @Test
    public void meetingMovesOntoABoxThatThePhoneThenControls() {
        InMeeting.login("Alice");
        Store.Device box = StandInServers.store().addDevice(700002, "Meeting room", RoomsDetailRsp.TYPE_MEET_X);
        InMeeting.web("cumeetingApi/api/uc/setting/hardware/add", LoginParam.native_getKeyCode(), "[{\"system_id\":700002}]");
        RoomManager.getInstance().fetchRooms(true, null);
        waitFor("boxes known", () -> RoomManager.getInstance().getDeviceIds().size() == 1);
        MeetingHomeActivity home = InMeeting.startInstant();

        InMeeting.menu(home, R.id.id_home_newfeature_a2);
        waitFor("box list", () -> home.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ") != null);
        settle(100);
        Dialog pick = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SelectRoomsDlgFragment ")).getDialog();
        ListView boxes = pick.findViewById(R.id.dlg_seldev_list);
        boxes.performItemClick(null, 0, 0);
        settle(100);
        Dialog verify = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("VerificationDlgFragment ")).getDialog();
        ((EditText) verify.findViewById(R.id.verification_input)).setText("1234");
        waitFor("phone runs the box", () -> AppState.getState() == 1);
        settle(300);

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.meetinghome_fragment_container) instanceof RoomsControllerFragment);
        assertEquals(StandInEngine.app().currentRoomNumber, box.getMeetingId());
        // the box's volume is set from the controller's volume bar (on a phone the volume keys are left alone)
        SeekBar volume = home.findViewById(R.id.sb_volume);
        volume.setProgress(80);
        waitFor("box louder", () -> box.getVolume() == 80);
    }
}
