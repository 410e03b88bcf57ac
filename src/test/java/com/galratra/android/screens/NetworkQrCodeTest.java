/*
 * Walks the box network settings flow. A device is added to the servers, and its current settings
 * arrive over the A2 channel into DeviceNetSetActivity. The test picks cable, changes DNS2 and
 * presses next, then reads the QR code QRcodeActivity shows back into text with ZXing. The decoded
 * JSON must mix values from the box (IP, mask), the edited field (DNS2) and the intent's id
 * (A2ID).
 */
package com.galratra.android.screens;

import static com.galratra.android.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galratra.android.R;
import com.galratra.android.activities.DeviceNetSetActivity;
import com.galratra.android.activities.QRcodeActivity;
import com.galratra.android.socketclient.SocketHelper;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.view.T2IpAddressInputEditText;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** F4: a box's cable settings, filled from the box over the A2 channel, handed to the box as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class NetworkQrCodeTest {

    @Test
    public void cableSettingsOfTheBoxAreShownAsAQrCode() throws Exception {
        TestSupport.servers().addDevice(4802, "Board room", 4);
        waitFor("A2 connection", () -> SocketHelper.getInstance().isConnected());
        // Gives the shadow WifiManager one scan result, built by network, for the screen to read.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(network("Office")));
        // The device id travels as a string extra, the same text later expected as A2ID.
        DeviceNetSetActivity net = TestSupport.open(DeviceNetSetActivity.class, new Intent().putExtra("id", "4802")).get();
        T2IpAddressInputEditText ip = net.findViewById(R.id.netset_ip);
        waitFor("the box's settings", () -> ip.getIpAddress().equals("127.0.0.1"));
        net.findViewById(R.id.netset_cable).performClick();
        ((T2IpAddressInputEditText) net.findViewById(R.id.netset_dns2)).setIpAddress("9.9.9.9");
        TestSupport.settle(100);   // ButterKnife takes one click per frame
        net.findViewById(R.id.netset_next).performClick();
        // The next button only records an intent; it is checked here and opened below.
        Intent shown = TestSupport.nextStarted(net);
        assertEquals(QRcodeActivity.class.getName(), shown.getComponent().getClassName());

        QRcodeActivity qr = TestSupport.open(QRcodeActivity.class, shown).get();
        // find returns the first ImageView in the window that holds a BitmapDrawable, which here
        // is taken to be the code.
        Bitmap code = ((BitmapDrawable) find(qr.getWindow().getDecorView()).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing reads luminance from the ARGB pixel array, binarizes it and decodes the QR symbol;
        // a missing or unreadable code throws and fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        JSONObject data = new JSONObject(text);
        assertEquals("Cable", data.getString("type"));
        assertEquals("127.0.0.1", data.getString("IP"));
        // The mask was never typed, so it must come from the box's settings.
        assertEquals("255.255.255.0", data.getString("MASK"));
        assertEquals("9.9.9.9", data.getString("DNS2"));
        assertEquals("4802", data.getString("A2ID"));
    }

    /**
     * A WPA2 network with the given SSID and a -50 signal level; only these three fields are set.
     */
    private static ScanResult network(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = -50;
        return r;
    }

    /**
     * Depth-first search from the given view. A view counts only if it is an ImageView whose
     * drawable is a BitmapDrawable; children are visited in index order and the first match wins.
     * Returns null when nothing matches.
     */
    private static ImageView find(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) return (ImageView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
