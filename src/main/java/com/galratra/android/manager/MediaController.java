/*
 * Builds its own views in code: a bottom bar with the play button, the seek bar and the optional
 * speed buttons. As the player's IMediaController, it receives a MediaPlayerControl through
 * setMediaPlayer and is attached, shown and hidden through setAnchorView, show and hide. Every
 * touch calls show again, which restarts the hide timer. The seek bar works in thousandths of the
 * duration, and the bar starts hidden.
 */
package com.galratra.android.manager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

/**
 * The control bar of the recorded-webinar player: play/pause, an optional progress bar and the
 * three play-speed buttons (0.5x, 1x, 2x), which report to the SpeedAdjustListener. The bar hides
 * itself after three seconds without use.
 */
public class MediaController extends FrameLayout implements IMediaController {

    /**
     * The timeout used by show() without an argument.
     */
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    private final ImageButton playButton;
    private final SeekBar progressBar;
    /**
     * Null until setMediaPlayer; every use checks for null first.
     */
    private MediaPlayerControl player;
    private SpeedAdjustListener speedListener;
    /**
     * Backs isShowing; only show and hide change it.
     */
    private boolean showing;

    private final Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * useFastForward adds the speed buttons; disableProgressBar leaves out the seek bar.
     */
    public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playButton = new ImageButton(context);
        // Color 0 is fully transparent, which removes the button's default background.
        playButton.setBackgroundColor(0);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Toggles on the current state, then updates the icon to match.
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    updatePlayButton();
                }
                // Any tap restarts the three-second countdown, even without a player.
                show();
            }
        });
        bar.addView(playButton);

        progressBar = new SeekBar(context);
        // The 0..1000 scale maps positions to thousandths of the duration.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in show also triggers this callback, but with fromUser false, so
                // only the user's drags seek.
                if (fromUser && player != null) {
                    // For example, a duration of 120000 ms at progress 250 seeks to 30000 ms.
                    player.seekTo(player.getDuration() * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The hide timer is stopped while dragging, so the bar cannot vanish under the
                // finger.
                removeCallbacks(autoHide);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the normal timeout starts again.
                show();
            }
        });
        // Width 0 with weight 1 gives the seek bar all the width the buttons leave.
        bar.addView(progressBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // GONE also frees its space, so the buttons close up.
        progressBar.setVisibility(disableProgressBar ? GONE : VISIBLE);

        if (useFastForward) {
            addSpeedButton(bar, "0.5x", 0);
            addSpeedButton(bar, "1x", 1);
            addSpeedButton(bar, "2x", 2);
        }
        // Stays hidden until the first show.
        setVisibility(GONE);
    }

    private void addSpeedButton(LinearLayout bar, String label, final int speed) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(0xffffffff);
        button.setPadding(24, 16, 24, 16);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedListener != null) {
                    // The codes 0, 1 and 2 follow the order in which the buttons are added.
                    if (speed == 0) {
                        speedListener.onSlowSpeedClick();
                    } else if (speed == 1) {
                        speedListener.onNormalSpeedClick();
                    } else {
                        speedListener.onFastSpeedClick();
                    }
                }
                // Without a listener, the click only restarts the timer.
                show();
            }
        });
        bar.addView(button);
    }

    public void setOnClickSpeedAdjustListener(SpeedAdjustListener listener) {
        speedListener = listener;
    }

    private void updatePlayButton() {
        // Shows the pause icon while playing, and the play icon otherwise or when no player is
        // set.
        playButton.setImageResource(player != null && player.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePlayButton();
    }

    /**
     * The bar is laid over the bottom of the anchor's parent.
     */
    @Override
    public void setAnchorView(View view) {
        // Attaches only once: a second call finds a parent and does nothing. An anchor without a
        // ViewGroup parent leaves the bar unattached. The bar fills the parent, and its inner row
        // sits at the bottom by gravity.
        if (getParent() == null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the bar; it hides again after timeout ms (0 = stays).
     */
    public void show(int timeout) {
        showing = true;
        setVisibility(VISIBLE);
        updatePlayButton();
        // The duration check avoids dividing by zero before media is loaded; for example, 45000 of
        // 90000 gives 500.
        if (player != null && player.getDuration() > 0) {
            progressBar.setProgress((int) (player.getCurrentPosition() * 1000 / player.getDuration()));
        }
        // The old timer is removed first, so repeated shows never stack hides, and each show
        // restarts the countdown.
        removeCallbacks(autoHide);
        // A timeout of 0 or less keeps the bar up until hide.
        if (timeout > 0) {
            postDelayed(autoHide, timeout);
        }
    }

    @Override
    public void hide() {
        showing = false;
        // Cancels a pending hide, so it does not fire again later.
        removeCallbacks(autoHide);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public interface SpeedAdjustListener {
        void onNormalSpeedClick();

        void onFastSpeedClick();

        void onSlowSpeedClick();
    }
}
