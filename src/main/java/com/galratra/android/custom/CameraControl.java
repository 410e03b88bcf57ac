/*
 * Drives one shared device camera: it opens the camera, picks a preview size, works out display
 * and data rotation, and passes each preview frame to native code. Call order matters:
 * getInstance, then setContext, then openCamera, setPreViewDisplay and startCameraPreview.
 * openCamera registers the supported sizes with ResolutionManager, takes the selected size, snaps
 * it to a supported one, and then computes the rotation. Every rotation update goes through
 * setDisplayOrientation, which restarts the preview, sends the rotation to ConfDataContainer and
 * reinstalls PreviewFrameCallback, so frames start flowing to native_writeLocalVideoData. All
 * methods share one state: the camera, its id, the preview size and the rotation fields.
 */
package com.galratra.android.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.galratra.android.manager.ResolutionManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraControl {
    private static final String TAG = "CameraControl";

    public static final int FRAME_RATE = 15;
    /**
     * Read by the preview size initializers and by resetResolution. These are not final, so
     * changing them affects later resets.
     */
    public static int DEFAULT_W = 640;
    public static int DEFAULT_H = 360;

    /**
     * Starts as the requested size; after openCamera or setResolution it holds the size actually
     * applied, which also drives the bitrate and getAspectRatio.
     */
    private int previewWidth = DEFAULT_W;
    private int previewHeight = DEFAULT_H;

    private Camera mCamera;
    private PreviewFrameCallback myPreviewCallback;
    private SurfaceHolder mHolder;
    private int currentCameraId;
    private Context context = null;
    private CameraInfo cameraInfo = new CameraInfo();
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static CameraControl instance = null;
    private WindowManager mWm;
    /**
     * Set only in init, when more than one camera exists and camera 1 reports front facing with
     * sensor orientation 90.
     */
    private boolean isFrontConversed;
    /**
     * Last display rotation enum handled; -1 means none yet, and openCamera resets it so the next
     * rotation pass never returns early.
     */
    private int mDeviceRotation = -1;
    /**
     * A value of 0 or more replaces the computed data rotation in the no-argument
     * setLocalVideoRotation; -1 means unset.
     */
    private int mDataRotation = -1;
    /**
     * Display orientation in degrees, always reduced into 0..359 before use.
     */
    private int mRotation;
    private boolean isLandscape;

    private CameraControl() {
        init();
    }

    /**
     * The facing constants are used directly as camera ids, so id 1 is chosen when more than one
     * camera exists, otherwise id 0.
     */
    private void init() {
        isFrontConversed = false;
        if (Camera.getNumberOfCameras() > 1) {
            currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
            Camera.getCameraInfo(CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT
                    && cameraInfo.orientation == 90)
                isFrontConversed = true;
        } else {
            currentCameraId = CameraInfo.CAMERA_FACING_BACK;
        }
        LogUtil.logDebug(TAG, "isFrontConversed = " + isFrontConversed);
        mCamera = null;
        myPreviewCallback = new PreviewFrameCallback();
    }

    /**
     * True only while camera 1 is selected and init found its sensor orientation to be 90.
     */
    public boolean isCameraUpsideDown() {
        return currentCameraId == CameraInfo.CAMERA_FACING_FRONT
                && isFrontConversed;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build only one
     * instance.
     */
    public static CameraControl getInstance() {
        if (instance == null) {
            synchronized (CameraControl.class) {
                if (instance == null)
                    instance = new CameraControl();
            }
        }
        return instance;
    }

    /**
     * Must run before openCamera, because opening reaches the rotation code that reads mWm.
     * Without it the exception is caught there and openCamera returns false.
     */
    public void setContext(Context ctx) {
        context = ctx;
        mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean openCamera() {
        return openCamera(currentCameraId);
    }

    public boolean isOpenCamera() {
        return mCamera != null;
    }

    /**
     * Reports false both when no camera exists and when the count query throws.
     */
    public boolean hasValidCamera() {
        boolean result = false;
        try {
            if (Camera.getNumberOfCameras() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private Context getContext() {
        return context;
    }

    public void setDefaultResolution(int w, int h) {
        previewWidth = w;
        previewHeight = h;
    }

    /**
     * Opens only if no camera is held. When one is already open it returns true without switching
     * to cameraId. Any exception during opening, sizing or rotation makes it return false.
     */
    public boolean openCamera(int cameraId) {
        LogUtil.logWarn(TAG, "openCamera " + previewWidth + previewHeight);
        boolean result = false;
        mDeviceRotation = -1;
        if (mCamera == null) {
            try {
                mCamera = Camera.open(cameraId);
                mCamera.getParameters().setPreviewFormat(ImageFormat.NV21);
                
                // Size table index 0 is used both to register the list and to read back the
                // choice.
                ResolutionManager.getInstance().setPreviewSizes(getSupportedPreviewSizes(),0);
                Pair<Integer, Integer> sizePair = ResolutionManager.getInstance()
                        .getSelectedSize(0);
                previewWidth = sizePair.first;
                previewHeight = sizePair.second;
                
                // calculateResolution matches against the previewWidth and previewHeight fields,
                // so they must be assigned first.
                calculateResolution(previewWidth, previewHeight);
                
                setPreviewDegree();
                LogUtil.logWarn(TAG, "openCamera successed");
                result = true;
            } catch (Exception e) {
                LogUtil.logWarn(TAG, "openCamera Exception");
                e.printStackTrace();
                result = false;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * The preview callback is detached while the native rotation changes, then reinstalled by
     * startWriteDataToNative. That also resends resolution and bitrate and starts frame forwarding
     * even if it was off before.
     */
    public void setDisplayOrientation(int rotation, int cameraRotation) {
        if (mCamera != null) {

            try {
                mCamera.stopPreview();
                mCamera.setDisplayOrientation(rotation);
                mCamera.startPreview();
                stopWriteDataToNative();
                ConfDataContainer.getInstance().native_setVideoRotation(
                        cameraRotation);
                startWriteDataToNative();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the frame callback before release, so native writes stop first. With no camera it
     * only logs.
     */
    public void closeCamera() {
        LogUtil.logWarn(TAG, "closeCamera");
        stopWriteDataToNative();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            LogUtil.logWarn(TAG, "release mCamera = null");
        }
    }

    public void setPreviewDegree() {
        LogUtil.logWarn(TAG, "setPreviewDegree");
        setLocalVideoRotation();
    }

    /**
     * Returns early when the display rotation has not changed since the last call. Display
     * rotation 0, 90, 180 and 270 map to offsets 90, 0, 270 and 180, and the preset is added to
     * the offset. For example, preset 90 at ROTATION_0 gives mRotation 180; on the back camera the
     * data rotation becomes 0.
     */
    public void setLocalVideoRotation(int presetRotation) {
        int rotationEnum = mWm.getDefaultDisplay().getRotation();
        LogUtil.logVerbose(TAG, "setLocalVideoRotation, mDeviceRotation "
                + mDeviceRotation + ", rotationEnum " + rotationEnum);
        if (mDeviceRotation == rotationEnum)
            return;
        mDeviceRotation = rotationEnum;
        int degree = 0;
        switch (rotationEnum) {
        case Surface.ROTATION_0: {
            degree = 90;
            break;
        }
        case Surface.ROTATION_90: {
            break;
        }
        case Surface.ROTATION_180: {
            degree = 270;
            break;
        }
        case Surface.ROTATION_270: {
            degree = 180;
            break;
        }
        default:
            break;
        }

        mRotation = (presetRotation + degree) % 360;
        int cameraRotation = mRotation;
        if (currentCameraId == CameraInfo.CAMERA_FACING_BACK
                && (rotationEnum == Surface.ROTATION_0 || rotationEnum == Surface.ROTATION_180)) {
            // The sum is reduced modulo 360 before it is passed to the native layer.
            cameraRotation = (mRotation + 180) % 360;
        }
        mDeviceRotation = rotationEnum;
        setDisplayOrientation(mRotation, cameraRotation);
        LogUtil.logVerbose(TAG, "setLocalVideoRotation, end, mRotation"
                + mRotation + ", presetRotation " + presetRotation);
    }

    /**
     * Always recomputes; there is no early return on an unchanged rotation. The preset comes from
     * the sensor orientation. If the camera info query fails, the preset is 0 and the camera is
     * treated as front. Adding 360 keeps the negative display degrees in range. Front example:
     * orientation 270 at ROTATION_90 gives (-90+270+180+360)%360 = 0. Back example: orientation 90
     * at ROTATION_0 gives 90, and the data rotation becomes 270.
     */
    public void setLocalVideoRotation() {
        int rotationEnum = mWm.getDefaultDisplay().getRotation();
        CameraInfo cameraInfo = new CameraInfo();
        int presetRotation = 0;
        // treated as front-facing unless the camera info says otherwise
        boolean isFrontCamera = true;
        try {
            Camera.getCameraInfo(currentCameraId, cameraInfo);
            presetRotation = cameraInfo.orientation;
            isFrontCamera = cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
            LogUtil.logDebug(TAG, "setLocalVideoRotation_facing = "
                    + cameraInfo.facing + " orientation = "
                    + cameraInfo.orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int degree = 0;
        switch (rotationEnum) {
        case Surface.ROTATION_0: {
            degree = 0;
            break;
        }
        case Surface.ROTATION_90: {
            degree = -90;
            break;
        }
        case Surface.ROTATION_180: {
            degree = -180;
            break;
        }
        case Surface.ROTATION_270: {
            degree = -270;
            break;
        }
        default:
            break;
        }
        // The extra 180 applies only when the info reports front facing and the id is not the back
        // id.
        if (isFrontCamera && (currentCameraId != CameraInfo.CAMERA_FACING_BACK)) {
            mRotation = (degree + presetRotation + 180 + 360) % 360;
        } else {
            mRotation = (degree + presetRotation + 360) % 360;
        }
        int cameraRotation = mRotation;
        if (!isFrontCamera
                && (currentCameraId == CameraInfo.CAMERA_FACING_BACK)
                && (rotationEnum == Surface.ROTATION_0 || rotationEnum == Surface.ROTATION_180)) {
            cameraRotation = (mRotation + 180) % 360;
        }
        mDeviceRotation = rotationEnum;
        // An explicit data rotation from setDataRotation wins over the computed one.
        if (mDataRotation >= 0) {
            setDisplayOrientation(mRotation, mDataRotation);
        } else {
            setDisplayOrientation(mRotation, cameraRotation);
        }
        LogUtil.logVerbose(TAG, "setLocalVideoRotation, end, mRotation"
                + mRotation + ", presetRotation " + presetRotation);
    }

    public void setDataRotation(int datarotation) {
        mDataRotation = datarotation;
    }

    public void setCameraLandscape(boolean res) {
        isLandscape = res;
    }

    public boolean isCameraLandscape() {
        return isLandscape;
    }

    /**
     * Stand-alone helper for any camera and activity; it does not touch this instance's state.
     * Front example: orientation 270 at rotation 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
     * Back example: orientation 90 at rotation 0 gives 90. An unknown rotation value leaves the
     * degrees at 0.
     */
    public static void setCameraDisplayOrientation(Activity activity,
            int cameraId, android.hardware.Camera camera) {
        int result = 0;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        Log.i(TAG, "setCameraDisplayOrientation: result = " + result
                + ",rotation = " + rotation + ",degrees = " + degrees);
        camera.setDisplayOrientation(result);
    }

    /**
     * setPreviewDegree itself restarts the preview and reinstalls the frame callback, so starting
     * the preview also starts native frame delivery. Focus is requested only after the preview is
     * running.
     */
    public void startCameraPreview() {
        if (mCamera != null) {
            LogUtil.logWarn(TAG, "startCameraPreview");
            try {
                setPreviewDegree();
                mCamera.startPreview();
                autoFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call only while a camera is open, since mCamera is used directly.
     */
    public void unsetPreviewHolder() {
        try {
            mCamera.setPreviewDisplay(null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The holder is stored even when no camera is open, so switchCamera and later callers can
     * apply it again.
     */
    public void setPreViewDisplay(SurfaceHolder holder) {
        LogUtil.logWarn(TAG, "setPreViewDisplay ");
        mHolder = holder;
        try {
            if (mCamera != null && mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public SurfaceHolder getPreViewHolder() {
        return mHolder;
    }

    public void stopCameraPreview() {
        LogUtil.logWarn(TAG, "stopCameraPreview");
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Resolution and bitrate are sent to native before the callback is installed, so the first
     * frame already matches them.
     */
    public void startWriteDataToNative() {
        LogUtil.logWarn(TAG, "startWriteUnderlyingData");

        if (mCamera != null) {

            ConfDataContainer.getInstance().native_setVideoResolution(
                    previewWidth, previewHeight);

            // 76800 is 320x240, and the pixel ratio is taken as a floating-point value before the log.
            // For 640x360, 230400/76800 = 3, log3(3) = 1, so the rate is 150000 * 2 = 300000. An
            // area under 76800 gives a ratio below 1 and a rate below 150000.
            int videoBitrate = (int) (75000 * 2 * Math.pow(
                    2,
                    Math.log(previewWidth * previewHeight / 76800.0)
                            / Math.log(3)));
            ConfDataContainer.getInstance().native_setVideoBitrate(videoBitrate);

            LogUtil.logDebug(TAG, "previewWidth = " + previewWidth
                    + ",previewHeight =" + previewHeight + ",bitrate = "
                    + videoBitrate);
            mCamera.setPreviewCallback(myPreviewCallback);
        }
    }

    public void stopWriteDataToNative() {
        LogUtil.logWarn(TAG, "stopWriteUnderlyingData");
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    public int getCurrentCameraId() {
        return currentCameraId;
    }

    public void setCurrentCameraId(int cameraId) {
        currentCameraId = cameraId;
    }

    /**
     * Opens a camera just for the query when none is held, and in that case releases it in
     * finally, so the held camera stays as it was. Returns null if opening or the query fails.
     */
    public List<Size> getSupportedSizes() {
        List<Size> supportedSizes = null;
        boolean isCameraOpened = false;
        try {
            if (mCamera == null) {
                isCameraOpened = true;
                mCamera = Camera.open(currentCameraId);
            }
            if (mCamera != null) {
                supportedSizes = mCamera.getParameters()
                        .getSupportedPreviewSizes();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases only a camera that this call opened itself.
            if (isCameraOpened && mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
        return supportedSizes;
    }

    /**
     * Returns the list only when a camera is open and the list has at least one entry, otherwise
     * null.
     */
    public List<Size> getSupportedPreviewSizes() {
        List<Size> supportedSizes = null;
        if (mCamera != null) {
            supportedSizes = mCamera.getParameters().getSupportedPreviewSizes();
            
            
            int min = 0;
            if (min < supportedSizes.size()){
                Size size3 = supportedSizes.get(min);
                LogUtil.logVerbose(TAG, "SupportedPreviewSizes.....w=" + size3.width + ",h" + size3.height);
                return supportedSizes;
            }
            
        }
        return null;
    }

    /**
     * On an exact match of previewWidth by previewHeight, that size is applied. Otherwise an entry
     * is kept when both its differences are below those of the entry just before it. Example: the
     * target is 640x360 and the list is 1280x720, 800x600, 320x240. The first entry is kept
     * (640,360), then 800x600 (160,240); 320x240 (320,120) is not kept. The fields become 800x600.
     * Any exception, such as an empty list, leaves the parameters unapplied.
     */
    private void calculateResolution(int w, int h) {
        try {
            Camera.Parameters p = mCamera.getParameters();

            List<Camera.Size> vs = p.getSupportedPreviewSizes();

            int xx = vs.get(0).width;
            int yy = vs.get(0).height;
            boolean ret = false;
            int tempXY = Integer.MAX_VALUE;
            int tempX = Integer.MAX_VALUE;
            for (int i = 0; i < vs.size(); i++) {
                Camera.Size size = vs.get(i);
                LogUtil.logDebug(TAG, "... supportedPreviewSizes   w=" + size.width + ",h=" + size.height);
                int cx = Math.abs(size.width - previewWidth);
                int cy = Math.abs(size.height - previewHeight);
                if (cx < tempX && cy < tempXY) {
                    xx = size.width;
                    yy = size.height;
                }

                if (size.width == previewWidth && size.height == previewHeight) {

                    p.setPreviewSize(previewWidth, previewHeight);
                    LogUtil.logVerbose(TAG, "[find]... setPreviewSize.w=" + previewWidth
                                    + ",h=" + previewHeight);
                    ret = true;
                    break;
                }
                // These hold the previous entry's differences, not the smallest seen so far.
                tempX = cx;
                tempXY = cy;
            }

            if (!ret) {
                LogUtil.logVerbose(TAG, "[no find]... setPreviewSize.w=" + xx + ",h=" + yy);
                p.setPreviewSize(xx, yy);
                previewWidth = xx;
                previewHeight = yy;
            }

            mCamera.setParameters(p);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    

    /**
     * Reads the size currently set in the camera parameters; null when no camera is open.
     */
    public Camera.Size getResolution() {
        if (mCamera == null) {
            return null;
        }
        Camera.Parameters p = mCamera.getParameters();
        return p.getPreviewSize();
    }

    /**
     * Double division: a height of 0 gives Infinity, or NaN when the width is also 0, rather than
     * an exception.
     */
    public double getAspectRatio() {
        return (double) previewWidth / previewHeight;
    }

    /**
     * With no camera open this only stores the size, which openCamera later replaces with the
     * ResolutionManager choice.
     */
    public void setResolution(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        if (mCamera != null) {
            stopCameraPreview();
            calculateResolution(width, height);
            startCameraPreview();
        }
    }

    /**
     * Changes only the fields; an open camera is not reconfigured.
     */
    public void resetResolution() {

        previewWidth = DEFAULT_W;
        previewHeight = DEFAULT_H;
    }

    /**
     * Does nothing unless a camera is open. It flips between ids 1 and 0, and any other id becomes
     * 1. The new camera is reopened with the stored holder, and the preview is restarted.
     */
    public void switchCamera() {
        if (mCamera != null) {
            currentCameraId = currentCameraId == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK
                    : CameraInfo.CAMERA_FACING_FRONT;
            stopCameraPreview();
            closeCamera();
            openCamera(currentCameraId);
            setPreViewDisplay(mHolder);
            setPreviewDegree();
            startCameraPreview();
        }
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Focus is triggered only in "auto" or "macro" mode, with no completion callback.
     */
    public void autoFocus() {
        if (mCamera != null) {
            String mode = mCamera.getParameters().getFocusMode();
            if (mode.equals("auto") || mode.equals("macro")) {
                mCamera.autoFocus(null);
            }
        }
    }

    /**
     * Appends to the named file under the shared storage root, creating it if needed. All failures
     * are printed and swallowed.
     */
    @SuppressLint("SdCardPath")
    public static void writeImageToDisk(byte[] image, String fileName) {
        try {
            File rawImageFile = new File("/sdcard/" + fileName);
            if (!rawImageFile.exists())
                rawImageFile.createNewFile();
            FileOutputStream rawFileOs = new FileOutputStream(rawImageFile,
                    true);
            rawFileOs.write(image);
            rawFileOs.flush();
            rawFileOs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats data as a full luma plane followed by interleaved chroma pairs, and returns a buffer
     * rotated 90 degrees clockwise with width and height swapped. Example: 4x2 gives 12 bytes, 8
     * luma and 4 chroma. If any source index passes the end of data, the input is returned
     * unchanged.
     */
    private byte[] rotateYUV420Degree90(byte[] data, int imageWidth,
            int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                if (y * imageWidth + x >= data.length)
                    return data;
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight * 3 / 2 - 1;
        // Chroma pairs are written from the end of the output backwards, and the two bytes of each
        // pair stay in order.
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                if (imageWidth * imageHeight + y * imageWidth + x >= data.length)
                    return data;
                yuv[i] = data[imageWidth * imageHeight + y * imageWidth + x];
                i--;
                if (imageWidth * imageHeight + y * imageWidth + (x - 1) >= data.length)
                    return data;
                yuv[i] = data[imageWidth * imageHeight + y * imageWidth
                        + (x - 1)];
                i--;
            }
        }
        return yuv;
    }

    /**
     * Counter-clockwise counterpart: luma columns are read from right to left. Chroma pairs are
     * written forwards from the end of the luma plane. An input that is too short is returned
     * unchanged.
     */
    private byte[] rotateYUV420Degree270(byte[] data, int imageWidth,
            int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int x = imageWidth - 1; x >= 0; x--) {
            for (int y = 0; y < imageHeight; y++) {
                if (y * imageWidth + x >= data.length)
                    return data;
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = imageWidth * imageHeight;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                if (imageWidth * imageHeight + y * imageWidth + (x - 1) >= data.length)
                    return data;
                yuv[i] = data[imageWidth * imageHeight + y * imageWidth
                        + (x - 1)];
                i++;
                if (imageWidth * imageHeight + y * imageWidth + x >= data.length)
                    return data;
                yuv[i] = data[imageWidth * imageHeight + y * imageWidth + x];
                i++;
            }

        }
        return yuv;
    }

    /**
     * Receives every non-empty preview frame, with its byte length, from PreviewFrameCallback.
     */
    public native void native_writeLocalVideoData(byte[] data, int len);

    public native void native_rgb2yuvAndSendData(int[] rgbBuf, int w, int h);

    @Deprecated
    private native void native_writeAndRotateLocalVideoData(byte[] buf, int w,
            int h, int rotation, int dataRotation, boolean isUpsideDown,
            boolean isFront);

    /**
     * Frame counter for PreviewFrameCallback. Logging happens when it is a multiple of 1000, and
     * it is then reset to 0 and incremented, so the first frame logs and after that roughly one
     * frame in every thousand.
     */
    int times = 0;

    /**
     * A failure while querying parameters only skips logging. The frame is still forwarded,
     * because the native call sits outside the try.
     */
    private class PreviewFrameCallback implements PreviewCallback {
        Size size = null;

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Empty frames are only logged and are never passed to native.
            if (data.length != 0) {
                try {
                    Camera.Parameters parameters = camera.getParameters();

                    size = parameters.getPreviewSize();
                    if (times % 1000 < 1) {
                        times = 0;

                        LogUtil.logVerbose(TAG, "***  data.length--->" + data.length
                                        + "size.w=" + size.width + "size.h="
                                        + size.height);
                        LogUtil.logDebug(TAG, "mRotation = " + mRotation
                                + ",isFrontConversed = " + isFrontConversed);
                    }
                    ++times;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                native_writeLocalVideoData(data, data.length);
            } else {
                LogUtil.logWarn(TAG, "data.length ==0");
            }

        }
    }
}
