/*
 * Wraps AudioManager for the microphone and the media stream, converting between the stream's own
 * volume steps and a 0..100 scale. It also reads or writes one global integer setting that selects
 * the sound card. Each call fetches AudioManager anew from the given context.
 */
package com.galratra.android.utils;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * Microphone, volume and sound-card switching on the T2 box. The box's sound card follows the
 * global setting "switch_to_usb" (1 = USB, otherwise I2S), which DeviceSoundManager reads too.
 */
public class AudioUtils {

    private static final String USB_SWITCH_KEY = "switch_to_usb";

    private static AudioManager audioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isMicrophoneMute2(Context context) {
        return audioManager(context).isMicrophoneMute();
    }

    public static void setMicrophoneMute2(Context context, boolean mute) {
        // The mute applies to the device's microphone as a whole, not only to this app.
        audioManager(context).setMicrophoneMute(mute);
    }

    /**
     * Media volume on a 0..100 scale.
     */
    public static int getVolume(Context context) {
        AudioManager manager = audioManager(context);
        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Integer division truncates, so with 15 steps, step 7 gives 700 / 15 = 46. A max of 0 or
        // less returns 0 instead of dividing by zero.
        return max <= 0 ? 0 : manager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
    }

    /**
     * Sets the media volume from a 0..100 value, rounded to the nearest stream step.
     */
    public static void setVolume(Context context, int percent) {
        AudioManager manager = audioManager(context);
        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Converts back with rounding: 46 percent of 15 steps is 6.9, which rounds to 7, so a
        // value read by getVolume and written back restores the same step. Flag 0 shows no volume
        // UI and plays no sound.
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(percent * max / 100f), 0);
    }

    public static boolean isSwitchToUsb(Context context) {
        // A missing setting reads as the default 0, which means I2S.
        return Settings.Global.getInt(context.getContentResolver(), USB_SWITCH_KEY, 0) == 1;
    }

    public static void switchSoundCardToUsb(Context context) {
        // Writing a global setting needs WRITE_SECURE_SETTINGS; without that permission putInt
        // throws SecurityException.
        Settings.Global.putInt(context.getContentResolver(), USB_SWITCH_KEY, 1);
    }

    public static void switchSoundCardToI2s(Context context) {
        Settings.Global.putInt(context.getContentResolver(), USB_SWITCH_KEY, 0);
    }
}
