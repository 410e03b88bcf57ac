/*
 * Shows VerificationDlgFragment over SelectActivity for a device in the store and records every
 * callback in calls. One test checks that OK with no input does nothing, and that typing the box's
 * four-character code completes by itself and marks the device used. The other checks that a wrong
 * code keeps the dialog open with a toast, and that Cancel reports through onCancel. Native
 * graphics mode lets boxesDrawn read real pixels from the drawn window.
 */
package com.galratra.android.screens;

import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** VerificationDlgFragment: the code a room box shows is typed in and checked by the box before the caller goes on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerificationDialogTest {

    /**
     * Each callback becomes one string; JUnit builds a new instance for each test method, so the
     * list starts empty in each.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void anEmptyCodeIsRefusedAndATypedOneReachesTheCallback() {
        Store store = TestSupport.servers();
        // shownCode is the code this device accepts, here 3141.
        store.addDevice(4801, "Board room", 4).shownCode = "3141";
        AlertDialog dialog = show(4801);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(300);
        // An empty code neither closes the dialog nor reaches the callback.
        assertTrue(dialog.isShowing());
        assertTrue(calls.isEmpty());
        // The device's state stays FREE until a code is accepted.
        assertEquals(A2Base.A2StateType.A2ST_FREE_VALUE, store.device(4801).state);

        // the code is drawn in four boxes with gaps between them; four characters complete it without a press on OK
        EditText code = dialog.findViewById(R.id.verification_input);
        code.setText("314");
        // Four outlines with only three characters typed: the boxes are drawn for the full code
        // length, not one per character.
        assertEquals(4, boxesDrawn(dialog, code));
        code.append("1");
        waitFor("the box's answer", () -> !calls.isEmpty());
        // The callback string holds, in order: verified, the id, the typed code and the state the
        // box reported, now A2ST_USED.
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
        // onCancel adds just "cancelled"; a cancel through onVerified would add "cancelled 4899
        // ...", so this pins which callback runs.
        assertEquals("[cancelled]", calls.toString());
    }

    /** Draws the dialog's window as a screenshot does and counts the box outlines along the input's top row. */
    private static int boxesDrawn(AlertDialog dialog, View input) {
        View root = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] at = new int[2];
        input.getLocationInWindow(at);
        int boxes = 0;
        // Walks the row at the input's top edge and counts rising edges of the outline colour. If
        // the pixels read as 0,1,1,0,0,1 across the row, is - was is positive twice, giving 2. was
        // starts at 0, so an outline on the first column also counts.
        for (int x = at[0], was = 0; x < at[0] + input.getWidth(); x++) {
            int is = bitmap.getPixel(x, at[1]) == 0xFF9E9E9E ? 1 : 0;
            boxes += is - was > 0 ? 1 : 0;
            was = is;
        }
        return boxes;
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
        // getDialog is null until the fragment's dialog is created, hence the settle before it;
        // the cast expects the fragment to build a support AlertDialog.
        return (AlertDialog) f.getDialog();
    }
}
