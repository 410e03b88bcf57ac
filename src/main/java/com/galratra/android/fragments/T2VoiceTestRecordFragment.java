/*
 * startRecording sets recording and starts a thread running record, whose loop reads the
 * microphone until stopRecording clears the flag and waits for the thread to end. The thread
 * writes every sample to the file, counts them in sampleCount and stores each buffer's peak level
 * in volume and volumes. The VoiceLineView reads the level back through isActive and getVolume.
 * onPause stops a running recording, so the microphone and file are released when the screen is
 * left.
 */
package com.galratra.android.fragments;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.view.VoiceLineView;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The record half of the microphone test: records 16 kHz mono 16-bit PCM into the given file, in
 * the big-endian order that T2VoiceTestPlaybackFragment reads, and shows the input level as it
 * goes. volumes keeps one level (0 to 100) per read buffer of the last recording.
 */
public class T2VoiceTestRecordFragment extends Fragment implements VoiceLineView.VolumeCallback {

    private static final int SAMPLE_RATE = 16000;

    /**
     * Cleared by stopRecording or by a failure in record. It is volatile so the record thread sees
     * the change and leaves its loop.
     */
    public volatile boolean recording;
    public ArrayList<Integer> volumes = new ArrayList<>();
    private String audioPath;
    /**
     * Written only by the record thread, and it counts samples, not bytes.
     */
    private volatile long sampleCount;
    private volatile int volume;
    private Thread recordThread;

    /**
     * The path is kept in a field, not in arguments, like the playback fragment's.
     */
    public static T2VoiceTestRecordFragment newInstance(String audioPath) {
        T2VoiceTestRecordFragment fragment = new T2VoiceTestRecordFragment();
        fragment.audioPath = audioPath;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VoiceLineView voiceView = new VoiceLineView(getActivity());
        voiceView.setOnGetVolumeCallback(this);
        return voiceView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recording) {
            stopRecording();
        }
    }

    /**
     * Length of the last recording in milliseconds.
     */
    public long getDuration() {
        // At 16000 samples a second, 24000 samples give 24000 * 1000 / 16000 = 1500 ms.
        return sampleCount * 1000 / SAMPLE_RATE;
    }

    public void startRecording() {
        // A second start while recording is ignored, so only one thread ever writes the file.
        if (recording) {
            return;
        }
        recording = true;
        // Reset before the thread starts, so getDuration and volumes describe only the new
        // recording.
        sampleCount = 0;
        volumes.clear();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        recordThread.start();
    }

    /**
     * Waits for the recording thread, so the file is complete when this returns.
     */
    public void stopRecording() {
        recording = false;
        if (recordThread != null) {
            try {
                // join waits for record to leave its loop and close the stream. If interrupted
                // while waiting, it restores the interrupt flag and returns without finishing the
                // wait.
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        // Reset so the level view shows silence after stopping.
        volume = 0;
    }

    private void record() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = null;
        DataOutputStream out = null;
        try {
            // If getMinBufferSize returned an error code, this constructor rejects it and the
            // catch below ends the recording.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioPath)));
            // getMinBufferSize is in bytes and each sample takes two, hence the halving. At least
            // 160 samples, which is 10 ms at 16 kHz, are read per call.
            short[] buffer = new short[Math.max(bufferSize / 2, 160)];
            audioRecord.startRecording();
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A zero or negative result writes nothing, and the loop reads again as long as
                // recording stays true.
                if (read <= 0) {
                    continue;
                }
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    // writeShort puts the high byte first, which is what makes the file
                    // big-endian.
                    out.writeShort(buffer[i]);
                    // The short widens to int before abs, so -32768 gives 32768 and the level
                    // reaches exactly 100. A peak of 16384 gives 50.
                    peak = Math.max(peak, Math.abs(buffer[i]));
                }
                sampleCount += read;
                // The loudest sample of the buffer as 0 to 100.
                volume = peak * 100 / 32768;
                volumes.add(volume);
            }
            audioRecord.stop();
        } catch (IOException | RuntimeException e) {
            Log.e("T2VoiceTestRecordFragment", "record failed: " + e);
            recording = false;
        } finally {
            // Runs in finally whether or not the loop ran, so the microphone is freed after a
            // failure too. Closing the stream flushes its buffer into the file.
            if (audioRecord != null) {
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("T2VoiceTestRecordFragment", "close failed: " + e);
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        return recording;
    }

    @Override
    public int getVolume() {
        return volume;
    }
}
