/*
 * Plays back a recorded voice-test clip and animates a volume line in step with it. Playback
 * starts 100 ms after each onResume, and the button toggles it. A background thread reads the
 * whole file of 16-bit samples into memory and streams it to an AudioTrack at 16000 Hz mono.
 * Meanwhile the fragment, posted as a Runnable, refreshes the time label every 200 ms, and
 * getVolume maps the track's play position onto the volume list for VoiceLineView. A marker at the
 * last sample resets state when the clip ends.
 */
package com.galratra.android.fragments;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galratra.android.R;
import com.galratra.android.view.VoiceLineView;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class T2VoiceTestPlaybackFragment extends Fragment implements VoiceLineView.VolumeCallback, Runnable {

    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private PlaybackListener listener;
    @BindView(R.id.voicLine)
    VoiceLineView mVoiceView;
    @BindView(R.id.play_back_btn)
    ImageButton playBackBtn;
    @BindView(R.id.play_back_time_text)
    TextView timeText;
    private File audioFile;
    private AudioTrack audioTrack;
    private Handler handler = new Handler();
    /**
     * Volume levels spread evenly over the clip; getVolume picks one by playback progress.
     */
    private ArrayList<Integer> volumes;
    /**
     * Number of 16-bit samples in the file: its byte length divided by 2.
     */
    private int sampleCount;
    /**
     * Clip length in milliseconds, shown whenever nothing is playing.
     */
    private long playbackTime;
    /**
     * True between onResume and onPause; togglePlayback does nothing while it is false.
     */
    private boolean resumed;
    /**
     * Set before the playback thread has built the track, so the time loop and getVolume also
     * check audioTrack for null.
     */
    private boolean playing;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment T2VoiceTestPlaybackFragment.
     */
    public static T2VoiceTestPlaybackFragment newInstance(String audioPath, long playbackTime, ArrayList<Integer> volumes) {
        T2VoiceTestPlaybackFragment fragment = new T2VoiceTestPlaybackFragment();
        fragment.audioFile = new File(audioPath);
        fragment.playbackTime = playbackTime;
        fragment.volumes = volumes;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.t2_fragment_voice_test_playback, container, false);
        ButterKnife.bind(this, rootView);
        timeText.setText(formatTime(playbackTime));
        listener.getVolume();
        mVoiceView.setOnGetVolumeCallback(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Goes through togglePlayback, so the automatic start sets the button icon and time
        // updates just as a click would.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                togglePlayback();
            }
        }, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        playing = false;
        // Clearing playing also ends the time-update loop on its next run.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    public void setPlaybackTime(long time) {
        playbackTime = time;
        if (timeText != null) {
            timeText.setText(formatTime(playbackTime));
        }
    }

    public void togglePlayback() {
        if (resumed) {
            // The button is disabled for 200 ms so a quick double tap cannot start and stop
            // playback in one burst.
            playBackBtn.setClickable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playBackBtn.setClickable(true);
                }
            }, 200);
            // A live track with playing set means sound is active, so this branch stops it;
            // otherwise a new thread loads and plays the file.
            if (audioTrack != null && playing) {
                playBackBtn.setImageResource(R.drawable.playback_play_bg);
                handler.removeCallbacks(this);
                audioTrack.release();
                audioTrack = null;
                playing = false;
            } else {
                playing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        playAudioFile();
                    }
                }).start();
                startTimeUpdates();
                playBackBtn.setImageResource(R.drawable.playback_stop_bg);
            }
        }
    }

    private void playAudioFile() {
        Log.e("T2VoiceTestPlaybackFragment", "startPlayBack");
        playing = true;
        if (audioFile != null) {
            // For example, a 64000-byte file gives 32000 samples, which is 2 seconds at 16000 Hz.
            sampleCount = (int) (audioFile.length() / 2);
            int i = 0;
            short[] playSamples = new short[sampleCount];
            try {
                FileInputStream fis = new FileInputStream(audioFile);//创建文件输入流
                BufferedInputStream bis = new BufferedInputStream(fis);
                DataInputStream dis = new DataInputStream(bis);

                while (dis.available() > 0) {
                    // DataInputStream reads each short high byte first.
                    playSamples[i] = dis.readShort();//从录音数据文件读取录音数据
                    i++;
                }
                dis.close();
                // The buffer is sampleCount * 2 bytes, the whole clip, so the single write below
                // can pass every sample.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,//指定在流的类型
                        16000,//设置音频数据的采样率
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,//设置输出声道为单声道
                        AudioFormat.ENCODING_PCM_16BIT,//设置音频数据块是8位还是16位
                        sampleCount * 2,
                        AudioTrack.MODE_STREAM);//设置模式类型，在这里设置为流类型
                // Mono gives one frame per sample, so a marker at sampleCount frames fires when
                // the last sample has played.
                audioTrack.setNotificationMarkerPosition(sampleCount);
                audioTrack.setPositionNotificationPeriod(1);
                audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                    @Override
                    public void onPeriodicNotification(AudioTrack track) {
                        // 记得要添加一个空的实现，不能省略
                    }

                    @Override
                    public void onMarkerReached(AudioTrack track) {
                        Log.e("T2VoiceTestPlaybackFragment", "到达文件的音轨结束...");
                        // With an activity, the reset runs on the UI thread so the button icon can
                        // change; without one, only the state is reset.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playing = false;
                                    audioTrack.release();
                                    audioTrack = null;
                                    playBackBtn.setImageResource(R.drawable.playback_play_bg);
                                }
                            });
                        } else {
                            playing = false;
                            audioTrack.release();
                            audioTrack = null;
                        }
                    }
                });
                audioTrack.play();//开始播放
                // The track is already playing, so in stream mode this write feeds samples as they
                // are consumed.
                audioTrack.write(playSamples, 0, sampleCount);//往track中写数据

                Log.e("T2VoiceTestPlaybackFragment", "开始播放了");
            } catch (Throwable t) {
                Log.e("T2VoiceTestPlaybackFragment", "播放失败 : " + t.toString());
            }
        }
    }

    /**
     * Stops and frees the track; playing and the button icon are left as they are.
     */
    public void stopPlayback() {
        Log.e("T2VoiceTestPlaybackFragment", "stop");
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PlaybackListener fails here with a RuntimeException.
        if (context instanceof PlaybackListener) {
            listener = (PlaybackListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private void startTimeUpdates() {
        Log.w("T2VoiceTestPlaybackFragment", "initCurrentTime()");
        handler.post(this);
    }

    private String formatTime(long millis) {
        // Adding 500 ms rounds to the nearest second: 61499 ms shows 01:01, and 59499 ms shows
        // 00:59.
        millis += 500;
        int minute = (int) (millis / 1000 / 60);
        int second = (int) ((millis / 1000) % 60);
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void run() {
        if (audioTrack != null && playing) {
            int headPostion;
            headPostion = audioTrack.getPlaybackHeadPosition();
            // head position is in frames at 16000 Hz
            long millis = headPostion*1000/16000;
            // For example, head position 24000 gives 1500 ms, shown as 00:02.
            timeText.setText(formatTime(millis));
        } else {
            // Before the thread has built the track, or after playback ends, the label shows the
            // full clip length.
            timeText.setText(formatTime(playbackTime));
        }
        // Removed first so repeated posts never leave two update loops running; it then repeats
        // every 200 ms while playing.
        handler.removeCallbacks(this);
        if (playing) {
            handler.postDelayed(this, 200);
        }
    }

    @OnClick({R.id.play_back_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_back_btn:
                togglePlayback();
                break;
        }
    }

    @Override
    public int getVolume() {
        if (audioTrack != null && playing) {
            // With 100 volumes and 32000 samples, head position 16000 gives index 50; at the end,
            // position 32000 gives 100, which is out of range, so 0 is returned.
            int index = (int) (volumes.size() * audioTrack.getPlaybackHeadPosition() / (sampleCount * 1.0f));
            if (index < volumes.size()) {
                return volumes.get(index);
            } else {
                Log.e("T2VoiceTestPlaybackFragment", "越界， size = " + volumes.size() + ", index = " + index);
            }
        }
        return 0;
    }

    @Override
    public boolean isActive() {
        // True only while a track exists and playing is set.
        if (audioTrack != null && playing) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The host activity must implement this; onCreateView calls getVolume on it once.
     */
    public interface PlaybackListener {

        int getVolume();


    }


}
