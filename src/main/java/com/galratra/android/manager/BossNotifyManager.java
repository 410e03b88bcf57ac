/*
 * A singleton that init registers with IMSocketHelper as a text listener. Every text it receives
 * is forwarded unfiltered to its own listeners, which call the parse methods on the text to read
 * it as a notice. Each parse method parses the text afresh and turns invalid JSON into its
 * documented fallback, so a listener can call them on any text.
 */
package com.galratra.android.manager;

import android.app.Application;

import com.galratra.android.socketclient.IMSocketHelper;
import com.galratra.android.socketclient.protocolbuffers.ImUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Server notices that arrive as IM text messages (type 1280) and are passed on to the screens
 * that registered. A notice is a JSON object whose "code" is the notice type: 0 is a cloud
 * recording event with "record_type" (0 started, -1 failed, 3 paused); 2 is a room state change
 * with "room_id" and "room_status" (4 = closed).
 */
public class BossNotifyManager implements IMSocketHelper.TextListener {

    private static final BossNotifyManager instance = new BossNotifyManager();

    private final List<IMSocketHelper.TextListener> listeners = new ArrayList<IMSocketHelper.TextListener>();

    public static BossNotifyManager getInstance() {
        return instance;
    }

    public void init(Application app) {
        // Until init is called, no text reaches the listeners.
        IMSocketHelper.getInstance().addTextListener(this);
    }

    @Override
    public void onText(ImUser.IMMsgData data, String text) {
        // The copy lets a listener unregister during dispatch.
        for (IMSocketHelper.TextListener listener : new ArrayList<IMSocketHelper.TextListener>(listeners)) {
            listener.onText(data, text);
        }
    }

    public void addListener(IMSocketHelper.TextListener listener) {
        // Duplicate adds are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(IMSocketHelper.TextListener listener) {
        listeners.remove(listener);
    }

    /**
     * The notice type, or -1 for text that is not a notice.
     */
    public int parseNotifyCode(String text) {
        JSONObject json = parse(text);
        // -1 also covers a missing or non-numeric "code"; a numeric string such as "2" is
        // converted by optInt.
        return json == null ? -1 : json.optInt("code", -1);
    }

    /**
     * The record event of a type-0 notice, or Integer.MIN_VALUE when there is none.
     */
    public int parseRecordType(String text) {
        JSONObject json = parse(text);
        // MIN_VALUE is the missing marker because -1 is itself a real record type.
        return json == null ? Integer.MIN_VALUE : json.optInt("record_type", Integer.MIN_VALUE);
    }

    /**
     * The room of a type-2 notice, or null when the text carries no room state.
     */
    public RoomInfo parseRoomInfo(String text) {
        JSONObject json = parse(text);
        // Having "room_status" decides the result, not the code; a notice without room_id yields
        // roomId 0, the default of optLong.
        if (json == null || !json.has("room_status")) {
            return null;
        }
        RoomInfo info = new RoomInfo();
        info.roomId = json.optLong("room_id");
        info.roomStatus = json.optLong("room_status");
        return info;
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that is not a JSON object, such as plain chat, ends up here.
            return null;
        }
    }

    /**
     * Values as parsed; a non-numeric room_status becomes 0.
     */
    public static class RoomInfo {
        public long roomId;
        public long roomStatus;
    }
}
