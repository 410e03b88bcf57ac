/*
 * Keeps one receiver for the four clock broadcasts and fans each broadcast out to the registered
 * TimeChangeListeners. init must run, with the Application, before any listener hears anything,
 * and listeners may be added before or after it. A minute tick calls onTimeTick, a date change
 * calls onDateChanged, and a clock change or a time zone change both call onClockChanged.
 */
package com.galratra.android.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays the system clock broadcasts: the minute tick, clock or time zone changes and date
 * changes.
 */
public class TimeManager {

    private static final TimeManager instance = new TimeManager();

    private final List<TimeChangeListener> listeners = new ArrayList<TimeChangeListener>();

    public static TimeManager getInstance() {
        return instance;
    }

    /**
     * Each call registers one more receiver that nothing here unregisters, so two calls would
     * notify every listener twice per broadcast.
     */
    public void init(Application app) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Walks a copy, so a listener may add or remove listeners inside its own callback
                // without a ConcurrentModificationException; such changes take effect from the
                // next broadcast.
                for (TimeChangeListener listener : new ArrayList<TimeChangeListener>(listeners)) {
                    if (Intent.ACTION_TIME_TICK.equals(action)) {
                        listener.onTimeTick();
                    } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                        listener.onDateChanged();
                    } else {
                        // Covers ACTION_TIME_CHANGED and ACTION_TIMEZONE_CHANGED, the only other
                        // actions in the filter.
                        listener.onClockChanged();
                    }
                }
            }
        }, filter);
    }

    public void addListener(TimeChangeListener listener) {
        // contains compares by equals, so adding an equal listener again is a no-op rather than a
        // second callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TimeChangeListener listener) {
        listeners.remove(listener);
    }

    public interface TimeChangeListener {
        void onTimeTick();

        void onClockChanged();

        void onDateChanged();
    }
}
