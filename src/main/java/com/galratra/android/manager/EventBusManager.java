/*
 * Wraps a greenrobot EventBus so callers register subscribers and post integer-coded events
 * through one lazily created shared instance backed by EventBus.getDefault(). postEvent packs the
 * code into an EventInfo, whose Message carries it as what and whose source holds the posting
 * class's name, so subscribers receive EventInfo objects.
 */
package com.galratra.android.manager;

import android.os.Message;

import org.greenrobot.eventbus.EventBus;

public class EventBusManager {

    private EventBus eventBus;

    private static EventBusManager sInstance;

    public EventBusManager(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public static EventBusManager getInstance() {

        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner one stops two racing threads from each building a manager.
        if (sInstance == null) {
            synchronized (EventBusManager.class) {
                if (sInstance == null)
                    sInstance = new EventBusManager(EventBus.getDefault());
            }
        }

        return sInstance;
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
    }

    public void postEvent(int msgWhat, Class eventSource) {
        eventBus.post(new EventInfo(msgWhat, eventSource));
    }

    @Override
    public String toString() {
        return eventBus.toString();
    }

    public static class EventInfo {

        public Message message;
        public String source;

        public EventInfo(int msgWhat, Class eventSource) {
            this.message = Message.obtain();
            this.message.what = msgWhat;
            this.source = eventSource.getName();
        }

        public int getWhat() {
            return this.message.what;
        }

        @Override
        public String toString() {
            return "EventInfo{" +
                    "msg=" + message +
                    ", source='" + source + '\'' +
                    '}';
        }
    }

}
