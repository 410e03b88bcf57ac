/*
 * Static native entry points for audio playback and capture: volume get and set, mute, microphone
 * state, capture start and a delay check.
 */
package com.galratra.android.nativeclass;

public class AudioDevice {

	public static native boolean native_setMicTmpCapState(boolean isOpen);

	public static native void native_setPlayVolume(int volume);

	public static native void native_setCapVolume(int volume);

	public static native int native_getPlayVolume();

	public static native int native_getCapVolume();

	public static native boolean native_setAudioPlayMute(boolean isMute);

	public static native boolean native_setMicCapState(boolean isOpen);

	public static native boolean native_startCap(boolean isStart);

	/**
	 * Takes the service address as a string; the boolean result comes straight from native code.
	 */
	public static native boolean native_startDelayDetect(String serviceIP);
}
