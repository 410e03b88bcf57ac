package com.galratra.standin.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * Stand-in for the system's screen capture (MediaProjection), which the host cannot run: a granted capture
 * request gives a projection; its virtual display shows the screen in the given surface, one frame as it
 * starts. Frames carry blank RGBA pixels (nothing is drawn under the host); their size is the display's.
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
            VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        // One blank frame is posted at once; on Android frames arrive only as the system draws the
        // screen.
        Canvas frame = surface.lockCanvas(null);
        surface.unlockCanvasAndPost(frame);
        return display;
    }

    /**
     * Android's stop ends the capture and calls each registered callback's onStop; here nothing
     * happens.
     */
    @Implementation
    protected void stop() {
    }

    /** The system's answer to the capture request: a projection when the user allowed it. */
    @Implements(MediaProjectionManager.class)
    public static class Manager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // Android also needs the projection token in the intent; here any non-null intent
            // does.
            return resultCode == Activity.RESULT_OK && resultData != null
                    ? new MediaProjection(RuntimeEnvironment.getApplication(), null, null) : null;
        }
    }

    /** A captured frame: one RGBA plane, rows without padding. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            final int w = getWidth(), h = getHeight();
            final ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
            return new Image.Plane[]{new Image.Plane() {
                @Override public int getRowStride() { return w * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }
    }
}
