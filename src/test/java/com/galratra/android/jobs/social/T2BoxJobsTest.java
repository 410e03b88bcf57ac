/*
 * Robolectric tests that drive the T2 box build of the app, set up with the sw600dp qualifier,
 * through its screens: boot into the mode choice, mic mode and its voice test, Ethernet and Wi-Fi
 * settings, the upgrade prompt, and the keep-alive link with the daemon. StandInServers is started
 * once for the class and told to report BOX_ZONE as the client's zone, which the keep-alive test
 * later waits to see become the default zone. Most tests call TestSupport.servers(), open a screen
 * with TestSupport.open, and check navigation by popping started-activity intents from the
 * shadows, so each assertion consumes the intent it reads. The store's clientZone and
 * ShadowAudioRecord's source are static and outlive a single test, so they are set and cleared
 * around their use.
 */
package com.galratra.android.jobs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.galratra.android.R;
import com.galratra.android.activities.SelectActivity;
import com.galratra.android.activities.T2MicModeActivity;
import com.galratra.android.activities.T2NetworkSettingsActivity;
import com.galratra.android.activities.T2SelectModeActivity;
import com.galratra.android.activities.T2SplashActivity;
import com.galratra.android.activities.T2UpgradeDialogActivity;
import com.galratra.android.activities.T2VoiceTestActivity;
import com.galratra.android.fragments.T2VoiceTestPlaybackFragment;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.service.KeepAliveService;
import com.galratra.android.testing.TestSupport;
import com.galratra.android.utils.FragmentUtils;
import com.galratra.standin.server.StandInServers;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Jobs G1-G5: the screens of the T2 box, which reports itself to Android as a sw600dp device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class T2BoxJobsTest {

    /** A zone the time-zone service reports for the box, other than this machine's. */
    private static final String BOX_ZONE = "Pacific/Chatham".equals(TimeZone.getDefault().getID()) ? "Asia/Kathmandu" : "Pacific/Chatham";

    @BeforeClass
    public static void serversBeforeTheBoxStarts() {
        // Runs before any test, so the servers already answer when the app first asks them.
        StandInServers.start();
        // BOX_ZONE is picked from two zones by the machine's default and never equals it at class
        // start, so a change of the default zone can only come from this server answer.
        StandInServers.store().clientZone = BOX_ZONE;
    }

    @AfterClass
    public static void forgetTheZone() {
        // The store is static, so the zone is cleared here to keep it from reaching other classes
        // that use the same servers.
        StandInServers.store().clientZone = null;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Waits until the activity has started another one, then pops that intent; peeking first
     * leaves the queue untouched during the wait, so starts made later on other threads or posted
     * messages are still caught, and what labels the wait.
     */
    private static Intent next(android.app.Activity from, String what) {
        TestSupport.waitFor(what, () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The popup last shown anywhere in the application, which is how the menus behind the iv_more
     * buttons are reached.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void boxStartsIntoModeChoiceWithClockAndNetworkMenu() {
        TestSupport.servers();
        // A launcher intent for the HOME category, limited to this package: it must resolve to the
        // splash screen, so the app serves as the box's home screen.
        Intent boot = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app().getPackageName());
        assertEquals(T2SplashActivity.class.getName(), app().getPackageManager().resolveActivity(boot, 0).activityInfo.name);
        T2SplashActivity splash = TestSupport.open(T2SplashActivity.class, boot).get();
        // The splash starts the mode choice by itself, possibly after a delay, so the test waits
        // instead of reading the queue at once.
        Intent choice = next(splash, "the mode choice");
        assertEquals(T2SelectModeActivity.class.getName(), choice.getComponent().getClassName());

        T2SelectModeActivity modes = TestSupport.open(T2SelectModeActivity.class, choice).get();
        // The date line must end with the default zone's ID.
        assertTrue(Social.texts(modes.findViewById(R.id.tv_date_info)).get(0).endsWith(TimeZone.getDefault().getID()));
        TestSupport.click(modes.findViewById(R.id.ll_mic));
        Intent mic = shadowOf(modes).getNextStartedActivity();
        assertEquals(T2MicModeActivity.class.getName(), mic.getComponent().getClassName());
        // Mic mode must be started with FLAG_ACTIVITY_CLEAR_TASK, which empties the task first, so
        // Back from it does not return to the mode choice.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, mic.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TestSupport.click(modes.findViewById(R.id.ll_galratra));
        assertEquals(SelectActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
        // iv_more opens a popup menu whose btn_set_network entry leads to the network settings.
        TestSupport.click(modes.findViewById(R.id.iv_more));
        popup().getContentView().findViewById(R.id.btn_set_network).performClick();
        assertEquals(T2NetworkSettingsActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
    }

    /** The box's microphone: 1.2 s of a 440 Hz tone, delivered in real time as the hardware would, then silence. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Samples given out so far; written by the recording thread and polled by the test thread,
         * hence volatile.
         */
        volatile long sample;

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            // Caps each read at what is left of 19200 samples, which at the 16000 samples per
            // second used below is 1.2 s; once all are given, n is 0 and every later read returns
            // nothing.
            int n = (int) Math.min(size, 19200 - sample);
            try {
                // Sleeps as long as the samples take at 16 samples per millisecond, so a
                // 3200-sample read takes 200 ms, but at least 10 ms so empty reads do not spin.
                Thread.sleep(Math.max(10, n / 16));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the recording thread can still see it.
                Thread.currentThread().interrupt();
            }
            for (int i = 0; i < n; i++) {
                // A 440 Hz sine at amplitude 8000, indexed by the running sample count so the wave
                // continues smoothly across reads.
                buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample++ / 16000));
            }
            return n;
        }
    }

    @Test
    public void micModeKeysAndPushToTalkVoiceTest() {
        TestSupport.servers();
        T2MicModeActivity mic = TestSupport.open(T2MicModeActivity.class, null).get();
        SeekBar volume = mic.findViewById(R.id.sb_volume);
        // Starts at 50 so one volume-up press is visible: the screen raises the bar by 10, to 60.
        volume.setProgress(50);
        mic.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(60, volume.getProgress());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The bar's percentage is mapped onto the music stream's range and rounded: with a maximum
        // of 15, 60 gives 9.
        assertEquals(Math.round(60 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Mute toggles the microphone: the first press mutes it and the second unmutes it.
        mic.onKeyDown(KeyEvent.KEYCODE_MUTE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MUTE));
        assertTrue(audio.isMicrophoneMute());
        mic.onKeyDown(KeyEvent.KEYCODE_MUTE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MUTE));
        assertFalse(audio.isMicrophoneMute());

        TestSupport.click(mic.findViewById(R.id.iv_more));
        popup().getContentView().findViewById(R.id.btn_audio_test).performClick();
        Intent test = shadowOf(mic).getNextStartedActivity();
        assertEquals(T2VoiceTestActivity.class.getName(), test.getComponent().getClassName());

        Microphone microphone = new Microphone();
        // From here on the shadow AudioRecord reads from Microphone; the source is cleared at the
        // end.
        ShadowAudioRecord.setSource(microphone);
        T2VoiceTestActivity voice = TestSupport.open(T2VoiceTestActivity.class, test).get();
        View talk = voice.findViewById(R.id.voice_test_record_btn);
        // Pressing starts the recording; the button is held until all 19200 samples have been read
        // and is released at 1300 ms.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        TestSupport.waitFor("1.2 s spoken", () -> microphone.sample == 19200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the main-looper work the release queued, which includes the switch to the playback
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FragmentUtils.getTopFragment(voice.getSupportFragmentManager()) instanceof T2VoiceTestPlaybackFragment);
        // 19200 samples last 1.2 s, which the playback screen shows as 00:01.
        assertEquals("00:01", Social.texts(voice.findViewById(R.id.play_back_time_text)).get(0));
        // Two bytes per 16-bit sample: 19200 samples make 38400 bytes.
        assertEquals(2 * 19200, new File(voice.audioFilePath).length());
        ShadowAudioRecord.clearSource();
    }

    private static void connectEthernet() {
        // Makes the shadow connectivity manager report a connected Ethernet link, both for its
        // type and as the active network, so the box counts as wired.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wired = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, wired);
        shadowOf(cm).setActiveNetworkInfo(wired);
    }

    @Test
    public void ethernetStaticAddressIsCheckedAndAppliedThenDhcp() {
        TestSupport.servers();
        connectEthernet();
        T2NetworkSettingsActivity settings = TestSupport.open(T2NetworkSettingsActivity.class, null).get();
        // The switch is checked for DHCP, hence the variable's name; while it is checked, connect
        // stays disabled.
        CompoundButton dhcp = settings.findViewById(R.id.static_ip_switch);
        View connect = settings.findViewById(R.id.ethernet_connect_btn);
        assertTrue(dhcp.isChecked());
        assertFalse(connect.isEnabled());

        // Unchecking the switch selects static addressing and enables connect.
        TestSupport.click(dhcp);
        assertTrue(connect.isEnabled());
        Social.typeIp(settings.findViewById(R.id.netset_ip), "192.168.1.50");
        // A mask whose set bits are not contiguous; connect must refuse it, so static is still
        // false.
        Social.typeIp(settings.findViewById(R.id.netset_mask), "255.0.255.0");
        Social.typeIp(settings.findViewById(R.id.netset_router), "192.168.1.1");
        Social.typeIp(settings.findViewById(R.id.netset_dns1), "8.8.8.8");
        Social.typeIp(settings.findViewById(R.id.netset_dns2), "8.8.4.4");
        TestSupport.click(connect);
        SharedPreferences ethernet = app().getSharedPreferences("ethernet", Context.MODE_PRIVATE);
        assertFalse(ethernet.getBoolean("static", false));

        // With a valid mask the same click saves static as true together with the typed addresses.
        Social.typeIp(settings.findViewById(R.id.netset_mask), "255.255.255.0");
        TestSupport.click(connect);
        assertTrue(ethernet.getBoolean("static", false));
        assertEquals("192.168.1.50", ethernet.getString("ip", null));
        assertEquals("255.255.255.0", ethernet.getString("mask", null));
        // After saving, the screen checks that the server is reachable and then closes itself.
        TestSupport.waitFor("the server reached and the screen closed", settings::isFinishing);

        // A fresh screen reads the saved settings back: switch unchecked for static, IP field
        // filled.
        T2NetworkSettingsActivity again = TestSupport.open(T2NetworkSettingsActivity.class, null).get();
        CompoundButton mode = again.findViewById(R.id.static_ip_switch);
        assertFalse(mode.isChecked());
        assertEquals("192.168.1.50", ((com.galratra.android.view.T2IpAddressInputEditText) again.findViewById(R.id.netset_ip)).getIpAddress());
        // Checking the switch again returns to DHCP and writes static as false; the default of
        // true makes the assertion fail if the key were removed rather than set to false.
        TestSupport.click(mode);
        assertFalse(ethernet.getBoolean("static", true));
    }

    @Test
    public void wifiListIsOrderedAndANetworkIsJoined() {
        TestSupport.servers();
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Four scan results, with Office twice at -45 and -75 dBm, and only Cafe open.
        shadowOf(wm).setScanResults(new ArrayList<>(Arrays.asList(DeviceJobsTest.wifi("Cafe", -85, "[ESS]"),
                DeviceJobsTest.wifi("Office", -45, "[WPA2-PSK-CCMP][ESS]"), DeviceJobsTest.wifi("Home", -70, "[WPA2-PSK-CCMP][ESS]"),
                DeviceJobsTest.wifi("Office", -75, "[WPA2-PSK-CCMP][ESS]"))));
        // The box counts as connected to Home.
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        shadowOf(wm).setConnectionInfo(home);

        T2NetworkSettingsActivity settings = TestSupport.open(T2NetworkSettingsActivity.class, null).get();
        ListView networks = settings.findViewById(R.id.wifi_setting_listview);
        List<String> order = new ArrayList<>();
        for (int i = 0; i < networks.getAdapter().getCount(); i++) {
            order.add(((com.galratra.android.bean.ConfigBean) networks.getAdapter().getItem(i)).label);
        }
        // The connected network comes first even though -70 is weaker than -45, then the rest by
        // strength: Office at its best -45 before Cafe at -85, and the second Office entry is
        // merged into one row.
        assertEquals(Arrays.asList("Home", "Office", "Cafe"), order);

        // Position 1 is Office, a WPA2 network, so clicking it opens a password dialog.
        networks.performItemClick(networks.getAdapter().getView(1, null, networks), 1, 1);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText password = Social.viewOf(dialog.getWindow().getDecorView(), EditText.class);
        password.setText("office-pass");
        // Confirming must add a configuration for Office with that key; WifiConfiguration keeps
        // both SSID and key in double quotes.
        Social.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        boolean joined = false;
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            // The |= means any single matching configuration is enough.
            joined |= "\"Office\"".equals(c.SSID) && "\"office-pass\"".equals(c.preSharedKey);
        }
        assertTrue(joined);
    }

    @Test
    public void upgradePromptOpensOnTheBoxesNoticeOutsideMeetingsAndInstalls() throws Exception {
        TestSupport.servers();
        // With the app step at 6 the upgrade notice must start no activity.
        ConfDataContainer.getInstance().native_setAppStep(6);
        app().sendBroadcast(new Intent("action.receiver.galratra.UpgradeNotify"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the daemon has downloaded a newer build (this one, while the box runs version 0); the app's minute check finds it
        ConfDataContainer.getInstance().native_setAppStep(0);
        // The test_config.properties resource gives, under android_resource_apk, the path of the
        // app's own APK; it is copied to update.apk in the external files dir, the path the
        // install intent must later point to.
        java.util.Properties build = new java.util.Properties();
        build.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File update = new File(app().getExternalFilesDir(null), "update.apk");
        java.nio.file.Files.copy(new File(build.getProperty("android_resource_apk")).toPath(), update.toPath());
        // Lowering the installed versionCode to 0 makes the copied APK count as newer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        // Moving the main looper's clock on by a minute runs the periodic check once.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(T2UpgradeDialogActivity.class.getName(), prompt.getComponent().getClassName());
        T2UpgradeDialogActivity dialog = Robolectric.buildActivity(T2UpgradeDialogActivity.class, prompt).setup().get();
        // The dialog goes on to install by itself within 700 ms: it starts a VIEW intent for
        // update.apk and finishes.
        TestSupport.settle(700);
        Intent install = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(update.getPath(), install.getData().getPath());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void keepAliveWithTheDaemonAndTimeZoneFromTheServer() throws Exception {
        List<String> started = new ArrayList<>();
        // Drains every service start queued since the app launched; the app started these by
        // itself before the test body ran.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains("com.galratra.android.t2.t2daemon.service.DaemonService"));
        assertTrue(started.toString(), started.contains(KeepAliveService.class.getName()));
        // The app must set the default zone from the server's answer; only then does the default
        // equal BOX_ZONE.
        TestSupport.waitFor("the box's zone", () -> BOX_ZONE.equals(TimeZone.getDefault().getID()));

        // A separate KeepAliveService created directly, so the broadcast it sends on create can be
        // examined.
        ServiceController<KeepAliveService> keepAlive = Robolectric.buildService(KeepAliveService.class).create();
        TestSupport.settle(300);
        Intent bindRequest = null;
        // Keeps the last broadcast that has the bind-request action, so a later request replaces
        // an earlier one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            bindRequest = "Request_bind_Intent_Filter_Action".equals(i.getAction()) ? i : bindRequest;
        }
        assertEquals(KeepAliveService.class.getName(), bindRequest.getStringExtra("service"));
        assertEquals(app().getPackageName(), bindRequest.getStringExtra("package"));
        // onBind returns the AIDL stub, recognised by its interface descriptor.
        IBinder binder = keepAlive.get().onBind(new Intent());
        assertEquals("com.galratra.android.service.IDaemonAidlInterface", binder.getInterfaceDescriptor());
        // A call parcel built by hand in the order a proxy writes it: the interface token, then
        // int, long, int, float, double and String arguments; setDataPosition(0) rewinds it so the
        // stub reads it from the start, and code 1 is the first AIDL method, so true means the
        // stub handled it.
        android.os.Parcel call = android.os.Parcel.obtain();
        call.writeInterfaceToken(binder.getInterfaceDescriptor());
        call.writeInt(1);
        call.writeLong(2L);
        call.writeInt(1);
        call.writeFloat(3f);
        call.writeDouble(4d);
        call.writeString("alive");
        call.setDataPosition(0);
        assertTrue(binder.transact(1, call, android.os.Parcel.obtain(), 0));
    }
}
