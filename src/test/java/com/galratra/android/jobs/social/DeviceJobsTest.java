/*
 * Drives the phone's box screens under Robolectric: adding a box by typed ID while signed in and
 * signed out, the actions on a box's page, and network setup that ends in a QR code. box() creates
 * devices in the shared Store with IDs no other test gets, and each test then works on its own
 * box. typeId, dialogOf and next open the add screen, find dialog fragments and read started
 * activities, polling through TestSupport.waitFor where the screens work asynchronously. code()
 * and scanQr() locate the shown bitmap and decode it with ZXing, so the QR content is checked as
 * JSON rather than as pixels.
 */
package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galratra.android.R;
import com.galratra.android.activities.DeviceAddActivity;
import com.galratra.android.activities.DeviceAddOtherNetActivity;
import com.galratra.android.activities.DeviceDetailNewActivity;
import com.galratra.android.activities.DeviceNetSetActivity;
import com.galratra.android.activities.MeetingHomeActivity;
import com.galratra.android.activities.PersonalDataActivity;
import com.galratra.android.activities.QRcodeActivity;
import com.galratra.android.activities.RoomsCalendarActivity;
import com.galratra.android.http.bean.RoomsDetailRsp;
import com.galratra.android.manager.RoomManager;
import com.galratra.android.testing.TestSupport;
import com.galratra.standin.server.StandInServers;
import com.galratra.standin.server.Store;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs F2-F4: the boxes a phone manages (F1 in DeviceListJobTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * For a non-negative nanoTime the seed is a multiple of 1000 from 0 to 999000, so separate
     * runs tend to start apart. For example, a nanoTime ending in 437 seeds 437000.
     */
    private static final AtomicInteger IDS = new AtomicInteger((int) (System.nanoTime() % 1000) * 1000);

    /** A free, online box with a 9-digit ID no other test uses. */
    static Store.Device box(String name) {
        // With that seed, the first call gives 300000000 + 437001 = 300437001. The IDs stay
        // between 300000001 and about 301000000, so each one keeps nine digits.
        return StandInServers.store().addDevice(300000000 + IDS.incrementAndGet(), name, 0);
    }

    /** The view of a dialog fragment the screen shows under this tag. */
    private static View dialogOf(android.support.v4.app.FragmentActivity screen, String tag) {
        // The fragment is registered after the click returns, so this waits for it first. The tag
        // must match exactly; the tags the tests pass end in a space.
        TestSupport.waitFor(tag, () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        android.support.v4.app.DialogFragment f = (android.support.v4.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // A dialog fragment that builds only a Dialog has no fragment view, so the dialog window's
        // decor view is searched instead.
        return f.getView() != null ? f.getView() : f.getDialog().getWindow().getDecorView();
    }

    private static Intent next(android.app.Activity from, String what) {
        // The peek leaves the intent in place while polling, and the following get consumes it, so
        // a later call sees the next activity started.
        TestSupport.waitFor(what, () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static DeviceAddActivity typeId(String id) {
        // Each call opens a fresh add screen instead of editing an earlier one.
        DeviceAddActivity add = TestSupport.open(DeviceAddActivity.class, null).get();
        EditText field = add.findViewById(R.id.adddevices_deviceid);
        // Appending one character at a time lets the field reformat after every keystroke, as a
        // user typing would; the tests expect digits grouped by three with dashes.
        for (char c : id.toCharArray()) {
            field.append(String.valueOf(c));
        }
        return add;
    }

    @Test
    public void addDeviceByIdLoggedInAndUnknownId() {
        Store.User me = Social.login("Mia");
        Store.Device box = box("Huddle");
        // The nine-digit ID 999999999 lies outside the 300000001 to 301000000 range that box()
        // hands out, so no box answers to it.
        DeviceAddActivity add = typeId("999999999");
        assertEquals("999-999-999", ((EditText) add.findViewById(R.id.adddevices_deviceid)).getText().toString());
        TestSupport.click(add.findViewById(R.id.adddevices_addcommit));
        TestSupport.waitFor("the refusal", () -> Social.dialogMessage() != null);
        // The refusal is read from the shown dialog's message and compared with the app's own
        // string.
        assertEquals(add.getString(R.string.EZ00282), Social.dialogMessage());

        add = typeId(String.valueOf(box.systemId));
        assertTrue(add.findViewById(R.id.adddevices_addcommit).isEnabled());
        TestSupport.click(add.findViewById(R.id.adddevices_addcommit));
        Intent details = next(add, "the box's page");
        assertEquals(DeviceDetailNewActivity.class.getName(), details.getComponent().getClassName());
        // Polled because the binding may reach the Store after the box's page has already opened.
        TestSupport.waitFor("the binding", () -> box.getBoundUsers().contains(me.id));
    }

    /** A digit past the nine of an id is kept as typed; an id past the int range finds no box. */
    @Test
    public void aTenthDigitIsKeptAsTyped() {
        Social.login("Mia");
        // The ten digits 1234567890 are expected to show as 123-456-7890: the tenth digit joins
        // the last group.
        assertEquals("123-456-7890", ((EditText) typeId("1234567890").findViewById(R.id.adddevices_deviceid)).getText().toString());
        Store.Device box = box("Wrapped");
        // Adding 2^32 gives a ten-digit long, for example 300437001 + 4294967296 = 4595404297. Cut
        // to 32 bits, this would equal the box's ID again, so the refusal and the empty binding
        // list show the value is not wrapped onto the box.
        DeviceAddActivity add = typeId(String.valueOf(box.systemId + (1L << 32)));
        TestSupport.click(add.findViewById(R.id.adddevices_addcommit));
        TestSupport.waitFor("the refusal", () -> Social.dialogMessage() != null);
        assertEquals(add.getString(R.string.EZ00282), Social.dialogMessage());
        assertTrue(box.getBoundUsers().isEmpty());
    }

    @Test
    public void addDeviceByIdLoggedOut() {
        Social.login("Mia");
        PersonalDataActivity me = TestSupport.open(PersonalDataActivity.class, null).get();
        TestSupport.click(me.findViewById(R.id.pinfo_logout));
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Drains every activity the logout started, so the next() below sees only the box page.
        while (shadowOf(me).getNextStartedActivity() != null) {
            // the sign-in hub the logout opens
        }
        Store.Device box = box("Lobby");
        DeviceAddActivity add = typeId(String.valueOf(box.systemId));
        TestSupport.click(add.findViewById(R.id.adddevices_addcommit));
        Intent details = next(add, "the box's page");
        // Signed out, the page still receives the box's ID through the rooms_info parcel, and
        // RoomManager holds the room with a hardware name, while no user is bound.
        assertEquals(box.systemId, ((RoomsDetailRsp) details.getParcelableExtra("rooms_info")).getSystemId());
        assertTrue(RoomManager.getInstance().getRoomBySystemId(box.systemId).getHardwareName() != null);
        assertTrue(box.getBoundUsers().isEmpty());
    }

    @Test
    public void deviceDetailsCallCalendarShareResetAndRemove() {
        Store.User me = TestSupport.account("Mia", Social.PASSWORD);
        Store.Device box = box("Studio");
        Social.loginAs(me);
        // The box is bound through RoomManager directly rather than through the add screen, with
        // no callback.
        RoomManager.getInstance().addRoomWithCallback(new RoomsDetailRsp(box.systemId), true, null);
        TestSupport.waitFor("the box added", () -> box.getBoundUsers().contains(me.id));
        RoomManager.getInstance().fetchRooms(true, null);
        TestSupport.waitFor("my boxes", () -> RoomManager.getInstance().getRoomBySystemId(box.systemId).isAdminBinded());
        TestSupport.settle(1000); // the re-reads the login started land too (see DeviceListJobTest)
        TestSupport.waitFor("my boxes still", () -> RoomManager.getInstance().getRoomBySystemId(box.systemId).isAdminBinded());
        // The page is opened with RoomManager's own record, so it sees the admin-bound state
        // waited for above.
        Intent open = new Intent().putExtra("rooms_info", RoomManager.getInstance().getRoomBySystemId(box.systemId));
        DeviceDetailNewActivity detail = TestSupport.open(DeviceDetailNewActivity.class, open).get();
        // Unlike the add field, the page shows the ID as plain digits.
        assertEquals(String.valueOf(box.systemId), Social.texts(detail.findViewById(R.id.tv_rooms_id)).get(0));

        TestSupport.click(detail.findViewById(R.id.tv_rooms_carlendar));
        // Read without waiting: the calendar is expected to start within the click itself, in
        // preview mode.
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(RoomsCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertTrue(calendar.getBooleanExtra("preview_mode", false));

        TestSupport.click(detail.findViewById(R.id.tv_rooms_admin_email));
        Intent share = shadowOf(detail).getNextStartedActivity();
        // Sharing goes through a chooser; the wrapped intent carries the signed-in user's address
        // as the first EXTRA_EMAIL entry.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(me.email, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        TestSupport.click(detail.findViewById(R.id.tv_call));
        ListView boxes = dialogOf(detail, "SelectRoomsDlgFragment ").findViewById(R.id.dlg_seldev_list);
        // Clicks only the row whose system ID matches this box, building that row's view fresh so
        // the list's click listener runs.
        for (int i = 0; i < boxes.getCount(); i++) {
            if (((RoomsDetailRsp) boxes.getItemAtPosition(i)).getSystemId() == box.systemId) {
                boxes.performItemClick(boxes.getAdapter().getView(i, null, boxes), i, i);
            }
        }
        // Runs the work the row click posted, so the verification dialog exists before its input
        // is filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialogOf(detail, "VerificationDlgFragment ").findViewById(R.id.verification_input)).setText(box.shownCode);
        // Submits the code shown on the box; the resulting call screen must carry the box's ID as
        // the long extra a2Id.
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent call = next(detail, "the call from the box");
        assertEquals(MeetingHomeActivity.class.getName(), call.getComponent().getClassName());
        assertEquals((long) box.systemId, call.getLongExtra("a2Id", 0));

        TestSupport.click(detail.findViewById(R.id.tv_reset_network));
        // The first button confirms the reset. The second dismisses the EZ00302 message, which is
        // waited for because it appears only after the reset completes.
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("the reset", () -> detail.getString(R.string.EZ00302).equals(Social.dialogMessage()));
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        TestSupport.click(detail.findViewById(R.id.tv_remove));
        // The removal prompt is checked straight after the click and names the box, here "Studio".
        assertEquals(detail.getString(R.string.EZ00304, "Studio"), Social.dialogMessage());
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("the removal", () -> !box.getBoundUsers().contains(me.id));
        // After the unbinding lands in the Store, the page is expected to close itself.
        assertTrue(detail.isFinishing());
    }

    /**
     * Builds a scan result by setting its public fields. The level is signal strength in dBm, so
     * -40 is stronger than -70.
     */
    static ScanResult wifi(String ssid, int level, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.level = level;
        r.capabilities = capabilities;
        return r;
    }

    /** The QR code image under a view. */
    private static Bitmap code(View v) {
        // Depth-first search: the first ImageView holding a bitmap wins, and null means the tree
        // has none.
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        }
        // The instanceof check in the loop condition makes leaf views end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Bitmap b = code(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    /** The JSON a scanner reads back from the QR code the screen shows. */
    static JSONObject scanQr(QRcodeActivity screen) throws Exception {
        Bitmap code = code(screen.getWindow().getDecorView());
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies the ARGB pixels row by row, with the bitmap width as the stride.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code. HybridBinarizer turns
        // the luminance values into black and white before decoding.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        return new JSONObject(text);
    }

    @Test
    public void boxNetworkSetUpOverWifiOrCableWithVpnEndsInQrCode() throws Exception {
        Store.User me = Social.login("Mia");
        Store.Device box = box("Annex");
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // There are three scan results, and two share the name Office at different strengths.
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(wifi("Guest", -80, "[ESS]"),
                wifi("Office", -40, "[WPA2-PSK-CCMP][ESS]"), wifi("Office", -70, "[WPA2-PSK-CCMP][ESS]"))));

        Intent open = new Intent().putExtra("id", String.valueOf(box.systemId));
        DeviceNetSetActivity netSet = TestSupport.open(DeviceNetSetActivity.class, open).get();
        // Waits until the box's data has loaded, shown by its name in the choice label.
        TestSupport.waitFor("the box's addresses", () -> Social.texts(netSet.findViewById(R.id.netset_choose)).get(0).contains("Annex"));
        Spinner ssids = netSet.findViewById(R.id.netset_wifi_ssid);
        // Three entries are expected. Index 0 is expected to yield Office, and index 2 opens the
        // other-network screen.
        assertEquals(3, ssids.getAdapter().getCount());
        ssids.setSelection(0);
        ((EditText) netSet.findViewById(R.id.netset_wifi_pwd)).setText("secret-wifi");
        // The proxy switch turns VPN on here; the scanned JSON is expected to report VPN true with
        // the typed server.
        TestSupport.click(netSet.findViewById(R.id.netset_proxy_switch));
        ((EditText) netSet.findViewById(R.id.netset_vpn_name)).setText("Work");
        ((EditText) netSet.findViewById(R.id.netset_vpn_server)).setText("vpn.example.com");
        ((EditText) netSet.findViewById(R.id.netset_vpn_account)).setText("mia");
        ((EditText) netSet.findViewById(R.id.netset_vpn_pwd)).setText("vpn-pass");
        TestSupport.click(netSet.findViewById(R.id.netset_next));
        // Read without waiting: the QR screen is expected to start within the click.
        Intent qr = shadowOf(netSet).getNextStartedActivity();
        JSONObject wifiData = scanQr(TestSupport.open(QRcodeActivity.class, qr).get());
        assertEquals("Office", wifiData.getString("SSID"));
        assertEquals("secret-wifi", wifiData.getString("PWD"));
        assertTrue(wifiData.getBoolean("VPN"));
        assertEquals("vpn.example.com", wifiData.getString("VPN_SERVER"));
        assertEquals(String.valueOf(box.systemId), wifiData.getString("A2ID"));

        TestSupport.click(netSet.findViewById(R.id.netset_cable));
        // The second click on the switch turns VPN off again, so the cable code is expected to
        // report VPN false.
        TestSupport.click(netSet.findViewById(R.id.netset_proxy_switch));
        Social.typeIp(netSet.findViewById(R.id.netset_dns2), "8.8.4.4");
        TestSupport.click(netSet.findViewById(R.id.netset_next));
        JSONObject cable = scanQr(TestSupport.open(QRcodeActivity.class, shadowOf(netSet).getNextStartedActivity()).get());
        assertEquals("Cable", cable.getString("type"));
        assertEquals("127.0.0.1", cable.getString("IP"));
        assertFalse(cable.getBoolean("VPN"));

        // Choosing the third entry starts the other-network screen straight away, with no further
        // click.
        ssids.setSelection(2);
        Intent other = shadowOf(netSet).getNextStartedActivity();
        assertEquals(DeviceAddOtherNetActivity.class.getName(), other.getComponent().getClassName());
        DeviceAddOtherNetActivity hidden = TestSupport.open(DeviceAddOtherNetActivity.class, other).get();
        ((android.support.design.widget.TextInputLayout) hidden.findViewById(R.id.netadd_name)).getEditText().setText("Hidden");
        // The name typed on the other-network screen becomes the SSID in its QR code.
        TestSupport.click(hidden.findViewById(R.id.netadd_next));
        JSONObject hiddenData = scanQr(TestSupport.open(QRcodeActivity.class, shadowOf(hidden).getNextStartedActivity()).get());
        assertEquals("Hidden", hiddenData.getString("SSID"));
    }
}
