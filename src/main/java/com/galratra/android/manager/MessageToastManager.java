/*
 * Shows short text messages as an overlay list pinned to the bottom-left of the attached
 * activity's window. attach builds the window layout params and inflates the list view.
 * showMessage appends a message with a lifetime, adds the overlay on first show and starts a
 * one-second Timer. Each tick posts a runnable to the Handler created in attach; it takes a second
 * off every message, drops expired ones and hides the overlay once the list empties. Messages are
 * accepted only while enabled, per the TYPE_BUBBLE_SWTICH config, and attached.
 */
package com.galratra.android.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galratra.android.R;
import com.galratra.android.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageToastManager {

    private static String TAG = "MessageToastManager";
    private static MessageToastManager sInstance;

    private ViewGroup rootView;
    private MessageToastAdapter adapter;
    private BaseActivity activity;

    private List<ToastMessage> toastList;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ListView listView;
    private boolean shown = false;
    private boolean enabled = false;
    private boolean initialized = false;

    //默认Y轴距离
    private int defaultY = 0;
    //当前Y轴距离
    private int currentY = 0;

    private Handler handler;

    /**
     * The config switch defaults to 1, so toasts are enabled unless it is 0. setEnabled(false)
     * here calls hideToast before any views exist, which its null checks allow.
     */
    public MessageToastManager() {
        boolean bubbleSwitch = ConfigManager.getInstance().getIntWithDefault("TYPE_BUBBLE_SWTICH", 1) != 0;
        setEnabled(bubbleSwitch);
    }

    public static MessageToastManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageToastManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageToastManager();
                }
            }
        }
        return sInstance;
    }

    private Timer timer;
    private TimerTask timerTask;
    private Runnable updateRunnable;

    /**
     * The adapter keeps its own copy of the list, so it must be refreshed after each change or the
     * ListView shows stale entries.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.setMessages(toastList);
        }
    }

    /**
     * The null check keeps a single timer across repeated showMessage calls. The first tick comes
     * after one second, then one every second.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    tick();
                }
            };
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    /**
     * Both fields are nulled so startTimer can build a fresh Timer, since a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    /**
     * Runs on the Timer's thread, so the list is only touched inside the runnable posted to
     * handler.
     */
    private void tick() {
        if (updateRunnable == null) {
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Expired messages are collected first and removed after the loop, because
                    // removing inside the for-each would throw ConcurrentModificationException.
                    // For example, a 3000 ms message drops to 2000, 1000 and then 0, and is
                    // removed on the third tick.
                    List<ToastMessage> dyingMessages = new ArrayList<>();
                    for (ToastMessage message : toastList
                            ) {
                        message.remainingMillis -= 1000;
                        if (message.remainingMillis <= 0) {
                            dyingMessages.add(message);
                        }
                    }
                    if (!dyingMessages.isEmpty()) {
                        toastList.removeAll(dyingMessages);
                        if (toastList.isEmpty()) {
                            hideToast();
                        } else {
                            notifyAdapter();
                        }
                    }
                }
            };
        }

        handler.post(updateRunnable);
    }

    /**
     * The view is removed only when shown, and any exception is printed so the list clearing and
     * timer stop still happen.
     */
    private void hideToast() {
        try {
            if (shown && rootView != null) {
                windowManager.removeViewImmediate(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (toastList != null) {
            toastList.clear();
        }
        shown = false;
        stopTimer();
    }

    public void showMessage(String content) {
        showMessage(content, 3000);
    }

    /**
     * Messages are dropped silently when disabled or unattached. If the activity is missing or
     * inactive, the overlay is hidden instead.
     */
    public void showMessage(String content, long duration) {
        if (!enabled || !initialized) return;

        if (activity != null && activity.isActive()) {
            ToastMessage message = new ToastMessage(content, duration);
            toastList.add(message);
            // Keeps the newest five; the older entries are removed from the list itself.
            if (toastList.size() > 5) {
                toastList.subList(0, toastList.size() - 5).clear();
            }
            try {
                if (!shown) {
                    shown = true;
                    // y is 0 only on the first show after attach, since attach builds fresh
                    // params. measure(0, 0) uses UNSPECIFIED specs, so the view reports its
                    // natural size. For example, a height of 200 with padding of 10 and 10 gives
                    // 360.
                    if (layoutParams.y == 0) {
                        View tempView = LayoutInflater.from(activity).inflate(R.layout.videoinfo, null, false);
                        tempView.measure(0, 0);
                        int height = tempView.getMeasuredHeight();
                        int paddingBottom = tempView.getPaddingBottom();

                        int paddingTop = tempView.getPaddingTop();
                        defaultY = height + paddingBottom + paddingTop + 140;
                        currentY = defaultY;
                        layoutParams.y = currentY;
                    }

                    // A new adapter is made on each first show, holding a copy of the current
                    // list.
                    adapter = new MessageToastAdapter(toastList, activity);
                    listView.setAdapter(adapter);

                    shown = true;
                    windowManager.addView(rootView, layoutParams);
                } else {
                    notifyAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every message; a timer that is already running is left alone.
            startTimer();
        } else {
            hideToast();
        }
    }

    /**
     * Disabling hides the overlay at once and discards pending messages. Enabling only lets later
     * messages through.
     */
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            hideToast();
        }
        this.enabled = enabled;
    }

    /**
     * Must come before showMessage. Each call starts with an empty list and new params, so the
     * next show recomputes defaultY.
     */
    public void attach(final BaseActivity activity) {
        shown = false;
        initialized = true;
        this.activity = activity;
        this.toastList = new ArrayList<>();

        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        // Not focusable or touchable, so the overlay never takes input from the activity beneath
        // it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.layoutParams.format = PixelFormat.TRANSPARENT;
        this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        handler = new Handler();
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        rootView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_msg_toast, null, false);
        listView = (ListView) rootView.findViewById(R.id.lv_msg);
    }

    /**
     * Hides first, while windowManager and rootView are still set, because hideToast needs them to
     * remove the view.
     */
    public void detach() {
        hideToast();
        rootView = null;
        listView = null;
        windowManager = null;
        initialized = false;
        activity = null;
    }

    /**
     * Non-positive values restore the default offset. currentY is always stored, but updateY only
     * moves the window while it is shown.
     */
    public void setOffsetY(int y) {
        if (y > 0) {
            currentY = y;
        } else {
            currentY = defaultY;
        }
        updateY(currentY);
    }

    private void updateY(int y) {
        try {
            if (!initialized || !enabled || !shown)
                return;
            layoutParams.y = y;
            if (rootView != null) {
                windowManager.updateViewLayout(rootView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * remainingMillis drops by 1000 per tick, so durations round up to whole ticks. For example,
     * 2500 ms disappears on the third tick.
     */
    private static class ToastMessage {
        private String text;
        private long remainingMillis;

        public ToastMessage(String text, long remainingMillis) {
            this.text = text;
            this.remainingMillis = remainingMillis;
        }
    }

    private static class MessageToastAdapter extends BaseAdapter {

        private List<ToastMessage> messages;
        private Context context;

        /**
         * Copies the list, so later edits in the manager reach the ListView only through
         * setMessages.
         */
        public MessageToastAdapter(List<ToastMessage> list, Context context) {
            if (list == null) {
                this.messages = new ArrayList<>();
            } else {
                this.messages = new ArrayList<>(list);
            }
            this.context = context;
        }

        public void setMessages(List<ToastMessage> messages) {
            if (messages == null) {
                this.messages = new ArrayList<>();
            } else {
                this.messages = new ArrayList<>(messages);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public Object getItem(int position) {
            return this.messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and only resets its text.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_msg_toast, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_msg)).setText(this.messages.get(position).text);
            return convertView;
        }
    }

}
