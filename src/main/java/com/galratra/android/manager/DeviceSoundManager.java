/*
 * Tracks whether the device's sound output is the local i2s card or some other path, by sending a
 * status request broadcast and relaying the reply to registered listeners. Call init with the
 * Application once: it registers the response receiver before sending the request, so a prompt
 * reply is not lost. The static receiver reaches the singleton through getInstance, stores the
 * reported status and pushes the result of isNotI2sMode to each listener. USB mode is read
 * separately from a global setting and is only logged here.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.galratra.android.AppState;
import com.galratra.android.utils.LaunchHelper;
import com.galratra.android.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceSoundManager implements AppState.StateListener, LaunchHelper.OnStateChangeListener {
    private static final String TAG = "DeviceSoundManager";

    /**
     * Request and response actions form a round trip: init broadcasts the request, and the
     * receiver filters on the response action and reads SOUND_STATUS_RESPONSE_KEY from it.
     */
    private static final String SOUND_STATUS_REQUEST_ACTION    = "android.intent.action.soundCardGetStatus";
    private static final String SOUND_STATUS_RESPONSE_ACTION   = "android.intent.action.soundCardGetStatusResponse";
    private static final String SOUND_STATUS_RESPONSE_KEY = "switch_status";
    private static final String LOCAL_SOUND_TYPE_STATUS = "i2s";
    private static final String USB_SWITCH_KEY = "switch_to_usb";


    private static DeviceSoundManager    sInstance;

    private Application mApp;
    /**
     * Last status reported by broadcast; it stays null until the first reply, and isNotI2sMode
     * treats null as not i2s.
     */
    private String mSoundTypeStatus;
    private List<SoundModeListener> mListeners;

    private DeviceSoundManager() {

    }

    /**
     * 初始化
     */
    public void init(Application app) {
        mApp = app;
        AppState.addListener(this);
        LaunchHelper.addListener(this);
        // Registering before sending means a fast reply always finds a receiver listening.
        registerStatusReceiver(app);
        sendSoundStatusRequest(app);
    }

    /**
     * Reads the global setting switch_to_usb with a default of 0 when it is absent, so only a
     * stored value of 1 counts as USB mode.
     */
    public  boolean isUsbMode(Context context) {
        int mode = Settings.Global.getInt(context.getContentResolver(), USB_SWITCH_KEY, 0);
        return mode == 1;
    }

    private void sendSoundStatusRequest(Context context) {
        Intent intent = new Intent(SOUND_STATUS_REQUEST_ACTION);
        context.sendBroadcast(intent);
    }

    private void registerStatusReceiver(Context context) {
        IntentFilter filter = new IntentFilter(SOUND_STATUS_RESPONSE_ACTION);
        DeviceSoundStatusReceiver receiver = new DeviceSoundStatusReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * Creates the single instance lazily; the second null check inside the class lock stops two
     * threads that both saw null from each constructing one.
     */
    public static DeviceSoundManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceSoundManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceSoundManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The status is stored before notifying, so a listener that calls isNotI2sMode during the
     * callback sees the new value.
     */
    private void applySoundStatus(String soundStatus) {
        mSoundTypeStatus = soundStatus;
        notifyListeners(isNotI2sMode());
    }

    @Override
    public void onStateChanged(int appRunMode) {
        LogUtil.logDebug(TAG, "onAppRunMode - appRunMode = " + appRunMode);
    }

    @Override
    public void onMicSettingModeChanged(boolean isOpenMicSet) {
        LogUtil.logDebug(TAG, "onMicSettingMode - isMic = " + isOpenMicSet);
    }

    /**
     * 将音频类型变化监听添加到监听列表
     */
    public void addListener(SoundModeListener observer) {
        // The list is created on first add, and the contains check makes adding the same listener
        // twice a no-op, so it is notified once per change.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        if (!mListeners.contains(observer)) {
            mListeners.add(observer);
        }
    }

    /**
     * 将音频类型变化监听从监听列表移除
     */
    public void removeListener(SoundModeListener observer) {
        if (mListeners != null && mListeners.contains(observer)) {
            mListeners.remove(observer);
        }
    }


    private void notifyListeners(boolean isNotI2sMode) {
        if (mListeners == null) {
            return;
        }

        for (SoundModeListener listener : mListeners) {
            if (listener != null) {
                listener.onSoundModeChanged(isNotI2sMode);
            }
        }
    }

    /**
     * The comparison ignores case, so "I2S" and "i2s" both count as local; null or any other value
     * returns true.
     */
    public boolean isNotI2sMode() {
        return !LOCAL_SOUND_TYPE_STATUS.equalsIgnoreCase(mSoundTypeStatus);
    }

    public static class DeviceSoundStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(SOUND_STATUS_RESPONSE_KEY);
            LogUtil.logDebug(TAG, "onReceive - isUsbMode = " + DeviceSoundManager.getInstance().isUsbMode(context));

            // A reply without the extra is logged but leaves the stored status and the listeners
            // untouched.
            if (status != null) {
                LogUtil.logDebug(TAG, "onReceive - status = " + status);
                DeviceSoundManager.getInstance().applySoundStatus(status);
            }
        }
    }


    public interface SoundModeListener {
        void onSoundModeChanged(boolean isNotI2sMode);
    }
}
