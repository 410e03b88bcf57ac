package com.galratra.standin.engine;

import com.galratra.android.nativeclass.AudioDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native audio device: keeps the mic, mute and volume settings; carries no sound. */
@Implements(value = AudioDevice.class, isInAndroidSdk = false)
public class ShadowAudioDevice {

    @Implementation protected static boolean native_setMicTmpCapState(boolean open) { StandInEngine.app().micOpen = open; return true; }
    @Implementation protected static void native_setPlayVolume(int v) { StandInEngine.app().playVolume = v; }
    @Implementation protected static void native_setCapVolume(int v) { StandInEngine.app().capVolume = v; }
    @Implementation protected static int native_getPlayVolume() { return StandInEngine.app().playVolume; }
    @Implementation protected static int native_getCapVolume() { return StandInEngine.app().capVolume; }
    @Implementation protected static boolean native_setAudioPlayMute(boolean mute) { StandInEngine.app().playMute = mute; return true; }
    @Implementation protected static boolean native_setMicCapState(boolean open) { StandInEngine.app().micOpen = open; return true; }
    /**
     * Both only return true: no capture starts, and nothing is sent to the given ip.
     */
    @Implementation protected static boolean native_startCap(boolean start) { return true; }
    @Implementation protected static boolean native_startDelayDetect(String ip) { return true; }
}
