// Stand-in for the PLDroid player SDK (com.pili.pldroid.player, PLDroidPlayer 2.x), shipped outside Maven Central: a video view that decodes
// nothing. It opens no connection; a path it is given counts as an empty stream: once set it reports
// "connected" (prepared), once started "first frame rendered" (playing), then completion, on the main thread.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.util.HashMap;

public class PLVideoTextureView extends FrameLayout implements IMediaController.MediaPlayerControl {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View bufferingIndicator;
    private IMediaController mediaController;
    private AVOptions options;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;
    private PLOnVideoSizeChangedListener sizeChangedListener;
    private String path;
    private boolean prepared;
    private boolean playing;
    private boolean startWhenPrepared;
    private int playSpeed = 0x10001;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setMediaController(IMediaController controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(prepared);
        }
    }

    /**
     * The options are stored but never applied, while the SDK passes them on to its player.
     */
    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * The error and size-changed listeners are kept but never called here, whereas the SDK reports
     * playback errors and the video's dimensions through them.
     */
    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
        setBufferingVisible(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                setBufferingVisible(false);
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                if (infoListener != null) {
                    infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_CONNECTED, 0);
                }
                if (bufferingListener != null) {
                    bufferingListener.onBufferingUpdate(100);
                }
                if (startWhenPrepared) {
                    play();
                }
            }
        });
    }

    @Override
    public void start() {
        startWhenPrepared = true;
        if (prepared && !playing) {
            play();
        }
    }

    private void play() {
        playing = true;
        if (infoListener != null) {
            infoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        // The stream holds no frames, so playback ends at once.
        handler.post(completion);
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            startWhenPrepared = false;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    };

    @Override
    public void pause() {
        startWhenPrepared = false;
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        path = null;
        prepared = false;
        playing = false;
        startWhenPrepared = false;
        setBufferingVisible(false);
    }

    /**
     * Speed and volume are only stored; the SDK applies them to playback.
     */
    public void setPlaySpeed(int speed) {
        playSpeed = speed;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    /**
     * Always an empty map, while the SDK returns the stream's metadata.
     */
    public HashMap<String, String> getMetadata() {
        return new HashMap<>();
    }

    private void setBufferingVisible(boolean visible) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && prepared && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }

    /**
     * Duration and position are always 0 and seekTo does nothing, unlike the SDK, which reports
     * and moves the playback position.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(long position) {
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return prepared ? 100 : 0;
    }
}
