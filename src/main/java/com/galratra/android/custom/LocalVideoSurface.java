/*
 * The static previewSurface marks which instance owns the preview, and the created flag tracks
 * whether that instance's surface exists. The preview starts once both hold, whichever happens
 * second: setPreview(true) on a created surface, or surfaceCreated on the chosen one. Losing the
 * surface only stops the preview and keeps ownership, so a recreated surface resumes; detach gives
 * ownership up.
 */
package com.galratra.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that shows the local camera preview. The camera has one preview display, so only the
 * surface last set to preview holds it; it hands its holder to CameraControl once it exists.
 */
public class LocalVideoSurface extends SurfaceView implements SurfaceHolder.Callback {

    private static LocalVideoSurface previewSurface;

    private boolean created;

    public LocalVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setPreview(boolean preview) {
        if (preview) {
            // The previous owner is not detached; this surface takes the reference and, once
            // created, replaces the display.
            previewSurface = this;
            if (created) {
                attach();
            }
        } else if (previewSurface == this) {
            // Turning preview off on a surface that does not own it changes nothing.
            detach();
        }
    }

    private void attach() {
        CameraControl.getInstance().setPreViewDisplay(getHolder());
        CameraControl.getInstance().startCameraPreview();
    }

    private void detach() {
        previewSurface = null;
        CameraControl.getInstance().stopCameraPreview();
        CameraControl.getInstance().setPreViewDisplay(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        created = true;
        if (previewSurface == this) {
            attach();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        created = false;
        if (previewSurface == this) {
            // The display and ownership stay as they are, so the next surfaceCreated attaches
            // again.
            CameraControl.getInstance().stopCameraPreview();
        }
    }

    public void release() {
        if (previewSurface == this) {
            detach();
        }
        // The callback is removed only after detaching, so later events from this holder are no
        // longer received.
        getHolder().removeCallback(this);
    }

    /**
     * Takes the preview away from whichever surface holds it.
     */
    public static void reset() {
        if (previewSurface != null) {
            previewSurface.detach();
        }
    }
}
