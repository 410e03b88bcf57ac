/*
 * Robolectric tests pin the rules behind network set-up against the app's own classes: how the
 * four-box IP field filters keystrokes and judges addresses and netmasks, how Wi-Fi scan results
 * and available networks are filtered and ordered, and what the QR code screen encodes. Each test
 * builds its input directly, as typed characters, shadow WifiManager scan results or a Bundle in
 * an Intent, and then reads back what the user would see. The QR test decodes the shown image
 * through DeviceJobsTest.scanQr. The tests share no state beyond the Robolectric application.
 */
package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.EditText;

import com.galratra.android.R;
import com.galratra.android.activities.QRcodeActivity;
import com.galratra.android.bean.ConfigBean;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.WifiSsidComparator;
import com.galratra.android.utils.WifiUtil;
import com.galratra.android.view.T2IpAddressInputEditText;
import com.galratra.android.wifi.WifiHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the network set-up jobs rest on: address checks, the Wi-Fi list order, the QR code's data. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the first box and appends the octet one character at a time, so the field's input
     * handling sees each keystroke as typing would. The return value is what the box kept.
     */
    private static String typed(T2IpAddressInputEditText field, String octet) {
        EditText box = field.findViewById(R.id.ipinput_et0);
        box.setText("");
        for (char c : octet.toCharArray()) {
            box.append(String.valueOf(c));
        }
        return box.getText().toString();
    }

    @Test
    public void ipAddressFieldsCheckWhatIsTyped() {
        T2IpAddressInputEditText field = new T2IpAddressInputEditText(app());
        // Per these asserts, typing "257" keeps only "25" while "256" stays whole. A leading zero
        // is dropped once another digit follows, so "07" becomes "7" and "00" becomes "0".
        assertEquals("25", typed(field, "257"));
        assertEquals("256", typed(field, "256"));
        assertEquals("7", typed(field, "07"));
        assertEquals("0", typed(field, "00"));

        // Social.typeIp sets all four boxes at once. The whole-address check then accepts 255 and
        // rejects 256 in the last octet, and empty boxes do not count as a valid format.
        Social.typeIp(field, "192.168.1.255");
        assertTrue(field.isValidFormat());
        Social.typeIp(field, "192.168.1.256");
        assertFalse(field.isValidFormat());
        field.clearInputs();
        assertFalse(field.isValidFormat());

        for (String mask : new String[]{"255.255.255.0", "255.255.240.0", "255.255.255.255", "0.0.0.0"}) {
            field.setIpAddress(mask);
            assertTrue(mask, field.isValidNetmask());
        }
        for (String mask : new String[]{"255.0.255.0", "255.255.255.1", "0.255.255.255"}) {
            field.setIpAddress(mask);
            assertFalse(mask, field.isValidNetmask());
        }
        // A three-part address changes nothing: the boxes still hold the last mask set in the loop
        // above.
        field.setIpAddress("1.2.3");
        assertEquals("0.255.255.255", field.getIpAddress());
    }

    /**
     * Delegates to DeviceJobsTest.wifi with an SSID, a level and a capabilities string.
     */
    private static ScanResult scan(String ssid, int level, String capabilities) {
        return DeviceJobsTest.wifi(ssid, level, capabilities);
    }

    @Test
    public void wifiListsPutTheStrongestAndTheConnectedFirst() {
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // "Lab" appears three times. The two with equal capabilities collapse to the stronger one,
        // -40 over -50, while the open "Lab" at -60 is kept apart. The empty SSID and the ad hoc
        // network are kept too.
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(scan("Cafe", -90, "[ESS]"), scan("Lab", -50, "[WPA-PSK][ESS]"),
                scan("Lab", -40, "[WPA-PSK][ESS]"), scan("Lab", -60, "[ESS]"), scan("Ad hoc", -30, "[IBSS]"),
                scan("Home", -70, "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"), scan("", -20, "[ESS]"))));
        List<String> phone = new ArrayList<>();
        for (ScanResult r : new WifiHelper(app()).getFilteredScanResults()) {
            phone.add(r.SSID + r.level);
        }
        // Each entry is the SSID followed by the level, so "-20" is the network with the empty
        // SSID. The list runs from strongest to weakest.
        assertEquals(Arrays.asList("-20", "Ad hoc-30", "Lab-40", "Lab-60", "Home-70", "Cafe-90"), phone);

        WifiConfiguration saved = new WifiConfiguration();
        // WifiConfiguration stores the SSID inside double quotes, so the saved network must be
        // written that way to match the scanned "Cafe".
        saved.SSID = "\"Cafe\"";
        wm.addNetwork(saved);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("Home");
        shadowOf(wm).setConnectionInfo(connected);
        WifiUtil box = new WifiUtil(app());
        List<ConfigBean> networks = box.getAvailableNetworks();
        Collections.sort(networks, new WifiSsidComparator(box.getConnectionInfo()));
        List<String> order = new ArrayList<>();
        for (ConfigBean b : networks) {
            order.add(b.label + ":" + b.detail + ":" + (b.errorCode >= 0));
        }
        // Only Home, Lab and Cafe remain, once each, with the connected Home first. Home's detail
        // "WPA-PSK/WPA2-PSK" is its capability string with the ciphers dropped. Only the saved,
        // open Cafe has a null detail and a non-negative errorCode.
        assertEquals(Arrays.asList("Home:WPA-PSK/WPA2-PSK:false", "Lab:WPA-PSK:false", "Cafe:null:true"), order);
        box.release();
    }

    @Test
    public void qrCodeCarriesTheNetworkDataAsJson() throws Exception {
        Bundle data = new Bundle();
        data.putString("type", "Wifi");
        data.putString("SSID", "Büro \"5G\"");
        data.putBoolean("VPN", true);
        data.putString("A2ID", "301234567");
        // The screen receives the Bundle as the "netData" extra. Exactly four keys come back,
        // "type" included, and the umlaut and the quotes survive the JSON round trip.
        JSONObject read = DeviceJobsTest.scanQr(TestSupport.open(QRcodeActivity.class, new Intent().putExtra("netData", data)).get());
        assertEquals(4, read.length());
        assertEquals("Büro \"5G\"", read.getString("SSID"));
        assertTrue(read.getBoolean("VPN"));
        assertEquals("301234567", read.getString("A2ID"));

        // An 8000-character password is more data than the code can hold, so the screen shows a
        // BitmapDrawable with no bitmap inside the QRCodeBackground instead of failing.
        char[] tooMuch = new char[8000];
        Arrays.fill(tooMuch, 'x');
        data.putString("PWD", new String(tooMuch));
        QRcodeActivity none = TestSupport.open(QRcodeActivity.class, new Intent().putExtra("netData", data)).get();
        android.view.View background = Social.viewOf(none.getWindow().getDecorView(), com.galratra.android.custom.QRCodeBackground.class);
        assertNull(((android.graphics.drawable.BitmapDrawable) Social.viewOf(background, android.widget.ImageView.class)
                .getDrawable()).getBitmap());
    }
}
