package com.galratra.android.screens;

import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.galratra.android.R;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.fragments.VerificationDlgFragment;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.socketclient.protocolbuffers.A2Base;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** VerificationDlgFragment: the code a room box shows is typed in and checked by the box before the caller goes on. */
@RunWith(RobolectricTestRunner.class)
public class VerificationDialogTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void anEmptyCodeIsRefusedAndATypedOneReachesTheCallback() {
        Store store = TestSupport.servers();
        store.addDevice(4801, "Board room", 4).shownCode = "3141";
        AlertDialog dialog = show(4801);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(300);
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        assertEquals(A2Base.A2StateType.A2ST_FREE_VALUE, store.device(4801).state);

        // four characters complete the code without a press on OK
        ((EditText) dialog.findViewById(R.id.verification_input)).setText("3141");
        waitFor("the box's answer", () -> !calls.isEmpty());
        assertEquals("verified 4801 3141 A2ST_USED", calls.get(0));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aCodeTheBoxRefusesKeepsTheDialogAndCancelIsReported() {
        Store store = TestSupport.servers();
        store.addDevice(4899, "Side room", 4);
        AlertDialog dialog = show(4899);
        ((EditText) dialog.findViewById(R.id.verification_input)).setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals(dialog.getContext().getString(R.string.EZ00242), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        assertEquals(A2Base.A2StateType.A2ST_FREE_VALUE, store.device(4899).state);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle(100);
        assertEquals("[cancelled]", calls.toString());
    }

    /** Shows the dialog on the start screen as MeetingJoinFragment and the device screens do, once the A2 channel is up. */
    private AlertDialog show(long boxId) {
        waitFor("A2 connection", () -> SocketHelper.getInstance().isConnected());
        SelectActivity select = TestSupport.open(SelectActivity.class, null).get();
        VerificationDlgFragment f = VerificationDlgFragment.newInstance(2, boxId, new VerificationDlgFragment.VerificationCallback() {
            @Override
            public void onVerified(boolean cancelled, long a2Id, String password, A2Base.A2StateType state) {
                calls.add((cancelled ? "cancelled " : "verified ") + a2Id + " " + password + " " + state);
            }

            @Override
            public void onCancel() {
                calls.add("cancelled");
            }
        });
        f.show(select.getSupportFragmentManager(), "VerificationDlgFragment ");
        TestSupport.settle(100);
        return (AlertDialog) f.getDialog();
    }
}
