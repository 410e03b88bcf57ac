/*
 * Captures the device screen at half its size and feeds each frame to a native VNC host.
 * createCaptureIntent gets the user's consent intent, and its result goes to startCapture.
 * startCapture builds a MediaProjection virtual display that renders into an ImageReader. The
 * inner listener strips row padding from each RGBA frame, hands the bytes to ScreenShareImpl, and
 * starts the host on the first frame it forwards. shareState is shared by the public methods and
 * the listener and decides whether frames are forwarded. While capturing, a local broadcast
 * receiver rebuilds the reader on orientation changes; stopCapture tears everything down and
 * release drops the remaining references.
 */
package com.galratra.android.f;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galratra.android.nativeclass.ScreenShareImpl;
import com.galratra.android.nativeclass.UserManager;
import com.galratra.android.utils.LogUtil;

import java.nio.ByteBuffer;

/**
 * Class for screen share
 */
public class ScreenShareManager {

    private static final String LOG_TAG = "AndroidScreenShareMgr";

    /**
     * Density read once here and passed to the virtual display on create and on resize.
     */
    private final DisplayMetrics displayMetrics;

    private MediaProjectionManager projectionManager;

    private MediaProjection mediaProjection;

    private VirtualDisplay virtualDisplay;

    private ImageReader imageReader;

    private ScreenImageListener imageListener;

    private ScreenOffReceiver screenOffReceiver;

    private final IntentFilter screenOffFilter;

    private final IntentFilter configChangeFilter;

    private OrientationChangeReceiver orientationReceiver;

    private Context context;

    // share thread state: 0 running, 1 paused, 2 not started
    private int shareState = 2;

    /**
     * Tracks whether the native host was started, so startVnc and stopVnc call into it only on a
     * change.
     */
    private boolean vncRunning;

    /**
     * Last orientation seen; the orientation receiver rebuilds only when the current configuration
     * differs from it.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Capture size in pixels, half the display in each dimension; set by updateShareSize and used
     * for both the reader and the virtual display.
     */
    private int shareWidth;
    private int shareHeight;

    public ScreenShareManager(Context context) {
        // MediaProjection needs API 21, so construction fails here rather than at capture time.
        if (Build.VERSION.SDK_INT < 21) {
            throw new RuntimeException("NEED ANDROID LOLLIPOP AT LEAST !");
        }

        this.context = context;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        // startCapture does nothing when this is null.
        this.projectionManager = (MediaProjectionManager) context.getSystemService(Context
                .MEDIA_PROJECTION_SERVICE);
        this.orientation = context.getResources().getConfiguration().orientation;

        // The filters are built here, but the receivers are registered only in startCapture and
        // unregistered in stopCapture.
        screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffReceiver = new ScreenOffReceiver();

        configChangeFilter = new IntentFilter();
        // Custom action delivered through LocalBroadcastManager, which is where the receiver for
        // it is registered.
        configChangeFilter.addAction("com.galratra.config.change");
        orientationReceiver = new OrientationChangeReceiver();
    }

    /**
     * Starts capturing the screen with the result of the capture intent.
     *
     * @param resultCode 请求共享的返回码
     * @param data      请求中的confirm时带有返回值的Intent
     */
    public void startCapture(int resultCode, Intent data) {
        // Re-read so later orientation broadcasts are compared against the orientation at capture
        // start.
        this.orientation = context.getResources().getConfiguration().orientation;

        if (projectionManager != null) {
            // resultCode and data must be the pair returned for the intent from
            // createCaptureIntent.
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);

            // The order matters: first the size, then a reader of that size, then the display
            // drawing into the reader's surface, so the display and the reader agree on
            // dimensions.
            updateShareSize();
            setupImageReader();
            virtualDisplay = mediaProjection.createVirtualDisplay("ScreenSharing", shareWidth,
                    shareHeight, displayMetrics.densityDpi, DisplayManager
                            .VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, null);
            // Frames are forwarded only from here on; the listener checks this value for each
            // image.
            shareState = 0;
            // Registered here and unregistered in stopCapture, which runs its teardown only when
            // shareState is not 2.
            context.registerReceiver(screenOffReceiver, screenOffFilter);
            LocalBroadcastManager.getInstance(context).registerReceiver(orientationReceiver, configChangeFilter);
        }
    }

    /**
     * code for createIntent
     */
    public Intent createCaptureIntent() {
        // The caller launches this to ask the user for consent and passes the result to
        // startCapture.
        return projectionManager.createScreenCaptureIntent();
    }


    /*-----------------------Vnc stop and start-----------------------------------*/

    private void updateShareSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        LogUtil.logDebug(LOG_TAG, "setShareSize size.x = " + size.x + ",size.y =" + size.y);

        // Example: a 1080x1920 display gives 540x960; odd sizes round down, so 1081 becomes 540.
        shareWidth = size.x/2;
        shareHeight = size.y/2;
    }

    private void setupImageReader() {
        // The listener is kept across rebuilds so its frame buffers survive; stopCapture nulls it
        // so the next capture starts fresh.
        if (imageListener == null) {
            imageListener = new ScreenImageListener();
        }
        // RGBA_8888 gives 4 bytes per pixel, and maxImages 1 allows only one acquired image at a
        // time, so the listener must close each image before the next can arrive.
        imageReader = ImageReader.newInstance(shareWidth, shareHeight,
                PixelFormat.RGBA_8888, 1);
        imageReader.setOnImageAvailableListener(imageListener, null);
    }

    private void resizeVirtualDisplay() {
        if (null != virtualDisplay) {
            virtualDisplay.resize(shareWidth, shareHeight, displayMetrics.densityDpi);
        }
    }

    /**
     * The native host is started only on the first call after a stop, and state 2 is recorded for
     * the local user; stopVnc records 0.
     */
    private void startVnc() {
        if (!vncRunning) {
            ScreenShareImpl.native_startVncHost();
            ScreenShareImpl.native_writeUserVncState(UserManager.native_getLocalUserId(), 2);
        }
        vncRunning = true;
    }

    private void stopVnc() {
        if (vncRunning) {
            ScreenShareImpl.native_stopVncHost();
            ScreenShareImpl.native_writeUserVncState(UserManager.native_getLocalUserId(), 0);
        }
        vncRunning = false;
    }

    @SuppressWarnings("Duplicates")
    private class ScreenImageListener implements ImageReader.OnImageAvailableListener {

        private Bitmap bitmap = null;
        /**
         * Frame bytes without padding, passed to the native host; reused between frames until a
         * resize forces reallocation.
         */
        private byte[] frameData = null;
        private int frameCount;
        private Image currentImage = null;
        /**
         * Set by the orientation receiver so the next frame sizes the buffers to the new width and
         * height.
         */
        private boolean needsRealloc;
        /**
         * Staging buffer that collects rows before they are copied into frameData.
         */
        private ByteBuffer clipBuffer;
        /**
         * One row of pixel bytes, width times pixelStride long.
         */
        private byte[] rowBuffer;

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Acquired even when paused and closed below, because with maxImages 1 an unclosed
            // image would keep the reader from delivering further frames.
            currentImage = imageReader.acquireNextImage();
            if (shareState == 0) {
                if (null != currentImage) {
                    int width = currentImage.getWidth();
                    int height = currentImage.getHeight();

                    Image.Plane[] planes = currentImage.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    // Bytes after each row's pixels. Example: width 540 at 4 bytes per pixel uses
                    // 2160 bytes, so a row stride of 2176 leaves 16.
                    int rowPadding = rowStride - pixelStride * width;

                    copyFrame(width, height, buffer, pixelStride, rowPadding);
                    // Called after the frame data is set, so the host starts with data; later
                    // calls do nothing while it runs.
                    startVnc();
                }
            }
            if (null != currentImage) {
                currentImage.close();
            }
            // Counts every callback, whether forwarded or not.
            frameCount++;
        }

        public void setNeedReallocate(boolean needsRealloc) {
            this.needsRealloc = needsRealloc;
        }

        /**
         * Copies the frame without the row padding and passes it to the VNC host.
         */
        private void copyFrame(int width, int height, ByteBuffer buffer, int pixelStride, int rowPadding) {
            long st = System.currentTimeMillis();
            // 得到实际buffer大小，重新创建,覆盖的数据
            if (frameData == null || needsRealloc) {
                frameData = new byte[width * height * pixelStride];
                rowBuffer  = new byte[width * pixelStride];
                clipBuffer = ByteBuffer.allocate(width * height * pixelStride);
                needsRealloc = false;
                LogUtil.logDebug(LOG_TAG, "useClippedData width : " + width + ",height : " + height);
            }
            for (int row = 0; row < height; row ++)  {
                // Copies only one row's pixel bytes, then skips the padding; the min keeps the
                // position within the limit when the last row has no full padding after it.
                buffer.get(rowBuffer, 0, width * pixelStride);
                clipBuffer.put(rowBuffer);
                buffer.position(Math.min(buffer.limit(), buffer.position() + rowPadding));
            }

            // flip, get and clear move the collected rows into frameData and empty clipBuffer for
            // the next frame.
            clipBuffer.flip();
            clipBuffer.get(frameData);
            clipBuffer.clear();

            st = System.currentTimeMillis();
            // The native side receives packed rows with no padding between them.
            ScreenShareImpl.native_setVncHostData(frameData, width, height);
            System.currentTimeMillis();
        }
    }

     /*-----------------------control the thread state-----------------------------------*/

    /**
     * Stops capturing and releases the capture resources
     */
    public void stopCapture() {
        // Teardown runs only after startCapture, and only once until the next start.
        if (shareState != 2) {
            // The listener is detached before the reader closes, and nulled so the next capture
            // builds one with new buffers.
            imageReader.setOnImageAvailableListener(null, null);
            imageListener = null;
            imageReader.close();
            imageReader = null;

            // The display is released before the projection is stopped.
            if (null != virtualDisplay) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (null != mediaProjection) {
                mediaProjection.stop();
                mediaProjection = null;
            }
            // Also stops the native host if a frame had started it.
            stopVnc();

            shareState = 2;

            // Unregisters the two receivers registered in startCapture.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(orientationReceiver);
            context.unregisterReceiver(screenOffReceiver);
        }
    }

    /**
     * Stops capturing and drops all held references
     */
    public void release() {
        // Tears down a running capture first; with no capture running, stopCapture does nothing.
        stopCapture();

        screenOffReceiver = null;
        orientationReceiver = null;

        // After this the manager cannot start again, since startCapture reads context.
        projectionManager = null;
        context = null;
    }

    /**
     * Pauses sharing and stops the VNC host
     */
    public void pause() {
        // Stops the host now; frames keep arriving but are closed without copying while the state
        // is 1.
        stopVnc();
        shareState = 1;
    }

    /**
     * Resumes sharing
     */
    public void resume() {
        // The next frame sees state 0 and is forwarded, and startVnc restarts the host.
        shareState = 0;
    }

    public int getState() {
        // 0 while capturing, 1 while paused, 2 when not capturing.
        return shareState;
    }

    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {
            }
        }
    }

    /**
     * Rebuilds the capture pipeline at the new size when the orientation changes; it is registered
     * only while capturing, so the display and reader exist.
     */
    private class OrientationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logDebug(LOG_TAG, "OrientationChangeReceiver");
            if (intent.getAction().equals("com.galratra.config.change")) {
                // Broadcasts with an unchanged orientation are ignored.
                if (context.getResources().getConfiguration().orientation != orientation) {
                    LogUtil.logDebug(LOG_TAG, "orientation changed to " + context.getResources()
                            .getConfiguration().orientation);
                    orientation = context.getResources().getConfiguration().orientation;

                    //释放surface
                    virtualDisplay.setSurface(null);
                    // The old reader loses its listener, and the display its surface, before the
                    // new pair is built.
                    imageReader.setOnImageAvailableListener(null, null);

                    updateShareSize();
                    setupImageReader();
                    // Needed because the row length changes: 540x960 becomes 960x540, the same
                    // total bytes, but rowBuffer grows from 2160 to 3840.
                    imageListener.setNeedReallocate(true);

                    // The display is resized to the new size, then pointed at the new reader's
                    // surface.
                    resizeVirtualDisplay();
                    virtualDisplay.setSurface(imageReader.getSurface());

                    // The host is stopped directly and the flag cleared, so the next forwarded
                    // frame restarts it through startVnc with the new size.
                    ScreenShareImpl.native_stopVncHost();
                    vncRunning = false;
                }
            }
        }
    }
}
