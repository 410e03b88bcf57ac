/*
 * Singleton that sets the media-stream volume from a 0–100 percentage and passes that percentage
 * on to volume listeners. init must supply the Application first; without it, setVolumePercent
 * skips the system call but still notifies.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import java.util.HashSet;

/**
 * 音量管理器
 */
public class VolumeManager {

    private static VolumeManager instance = null;

    private VolumeManager() {

    }

    public static VolumeManager getInstance() {

        if (instance == null) {
            synchronized (VolumeManager.class) {
                if (instance == null) {
                    instance = new VolumeManager();
                }
            }
        }

        return instance;
    }

    private Application application;

    /** 管理音量 */
    private AudioManager audioManager;

    /** 用于监听音量变化 */
    private HashSet<VolumeListener> listeners;

    public void init(Application application) {

        this.application = application;

        audioManager = (AudioManager) this.application.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 设置媒体播放音量 （0，100）
     */
    public void setVolumePercent(int volume) {

        if (audioManager != null) {

            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // Integer scaling truncates: with a stream maximum of 15, 50 gives 15 * 50 / 100 = 7.
            // The percentage is not clamped here.
            int finalVolume = maxVolume * volume / 100;

            // Flags 0 applies the change with no extra behaviour such as showing the volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVolume, 0);

        }

        // Listeners receive the requested percentage, not the stream level computed above.
        notifyVolumeChanged(volume);
    }

    /**
     * 通知音量变化
     */
    public void notifyVolumeChanged(long volume) {

        if (listeners != null) {

            for (VolumeListener listener : listeners) {

                if (listener != null) {
                    listener.onVolumeChanged(volume);
                }
            }

        }
    }

    public interface VolumeListener {

        /**
         * 音量变化后的回调
         *
         * @param newVolume （0-100）
         */
        void onVolumeChanged(long newVolume);
    }
}
