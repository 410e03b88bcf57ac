/*
 * Tracks one cloud-recording state for the app and sends recording commands for a room to the
 * server. sendRecordCommand posts the command asynchronously and, when the server accepts it, maps
 * the command to a state through stateAfter. setRecordState stores that state and tells every
 * listener. The same setRecordState is the entry point for state pushed from elsewhere, so local
 * commands and outside updates share one path.
 */
package com.galratra.android.manager;

import com.galratra.android.callback.ResultCallback;
import com.galratra.android.http.api.UcApi;
import com.galratra.android.http.bean.HttpResponse;
import com.galratra.android.http.bean.RecordReq;
import com.galratra.android.http.client.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cloud recording of the current meeting. The state is -1 (failed), 0 (starting), 1 (recording),
 * 2 (paused) or 3 (stopped). Commands ("start", "pause", "continue", "stop", "loading") go to the
 * server; an accepted command moves the state, and the server's notices confirm or correct it
 * through setRecordState. Listeners hear every change.
 */
public class RecordManager {

    /**
     * The shared instance; the state below is kept for the whole process, not per room.
     */
    private static final RecordManager instance = new RecordManager();

    private final List<ManagerEventListener> listeners = new ArrayList<ManagerEventListener>();

    /**
     * Starts at 3, so isStopped is true before any command has been sent.
     */
    private int state = 3;

    public static RecordManager getInstance() {
        return instance;
    }

    public void addListener(ManagerEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ManagerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * getRecordState, getState and getStatus all return the same field.
     */
    public int getRecordState() {
        return state;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public boolean isStopped() {
        // A failed recording (-1) counts as stopped, just like an ended one.
        return state == 3 || state == -1;
    }

    /**
     * Nothing is being recorded, so a tap starts a recording without asking what to do.
     */
    public boolean canRecordDirectly() {
        return isStopped();
    }

    /**
     * Every call notifies, even when the new state equals the old one. The field is set first, so
     * a listener that reads getRecordState sees the new value.
     */
    public void setRecordState(int state) {
        this.state = state;
        // A copy is iterated, so a listener may remove itself while being notified.
        for (ManagerEventListener listener : new ArrayList<ManagerEventListener>(listeners)) {
            listener.onCloudRecordChanged(state);
        }
    }

    /**
     * Applies a command's resulting state locally.
     */
    public void setState(String command) {
        setRecordState(stateAfter(command));
    }

    /**
     * STATUS_START and STATUS_LOADING give 0, STATUS_CONTINUE gives 1 and STATUS_PAUSE gives 2.
     * Any other command, including STATUS_STOP, an unknown string or null, gives 3; for example,
     * "pause" moves the state to 2.
     */
    private static int stateAfter(String command) {
        if (RecordReq.STATUS_START.equals(command) || RecordReq.STATUS_LOADING.equals(command)) {
            return 0;
        } else if (RecordReq.STATUS_CONTINUE.equals(command)) {
            return 1;
        } else if (RecordReq.STATUS_PAUSE.equals(command)) {
            return 2;
        }
        return 3;
    }

    /**
     * Sends the command for the current meeting without waiting for the answer.
     */
    public void sendCommand(String command) {
        // The room is the one MeetingManager reports as current, and the null callback means
        // nobody is told the result.
        sendRecordCommand(command, MeetingManager.getInstance().getCurrentRoomId(), null);
    }

    /**
     * Sends the command for roomId. The callback gets the server's result code (0 = accepted,
     * -1 when the request failed) and the data; an accepted command moves the state.
     */
    public void sendRecordCommand(final String command, final long roomId, final ResultCallback<Integer> callback) {
        final UcApi api = RetrofitClient.getInstance().getArchiveApi();
        // The room id is narrowed to int for the request body. enqueue returns at once, and the
        // state changes only inside the callback below.
        api.webinarRecord(new RecordReq(command, (int) roomId)).enqueue(new Callback<HttpResponse<Integer>>() {
            @Override
            public void onResponse(Call<HttpResponse<Integer>> call, Response<HttpResponse<Integer>> response) {
                // These defaults stand when the HTTP call was not successful or had no body: the
                // caller gets -1 and null, and the state stays as it was.
                int code = -1;
                Integer data = null;
                if (response.isSuccessful() && response.body() != null) {
                    HttpResponse<Integer> body = response.body();
                    // An expired session is renewed and the same command sent again.
                    if (RetrofitClient.getInstance().updateSessionIfNeeded(api, body.code, body.key_code, body.time_key)) {
                        // The retried request makes its own call to the callback, and this return
                        // keeps the callback from being called twice.
                        sendRecordCommand(command, roomId, callback);
                        return;
                    }
                    try {
                        // The server's code is parsed as a number; text that does not parse
                        // becomes -1.
                        code = Integer.valueOf(response.body().code);
                    } catch (NumberFormatException e) {
                        code = -1;
                    }
                    data = response.body().data;
                }
                if (code == 0) {
                    // Any non-zero code leaves the state alone. The state is updated before the
                    // callback runs, so the callback already sees the new state.
                    setState(command);
                }
                if (callback != null) {
                    callback.onResult(code, data);
                }
            }

            @Override
            public void onFailure(Call<HttpResponse<Integer>> call, Throwable t) {
                // A transport failure reports -1 and never changes the state.
                if (callback != null) {
                    callback.onResult(-1, null);
                }
            }
        });
    }

    public interface ManagerEventListener {
        /**
         * The recording state changed; the new state is also available from getRecordState.
         */
        default void onCloudRecordChanged(int state) {
        }
    }
}
