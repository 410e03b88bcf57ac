package com.galratra.standin.engine;

import android.os.Bundle;
import android.view.SurfaceView;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.custom.RemoteVideoSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** Stand-in for the native remote-video renderer: opening a user's video reports it open and its first frame. */
@Implements(value = RemoteVideoSurface.class, isInAndroidSdk = false)
public class ShadowRemoteVideoSurface extends ShadowSurfaceView {

    @Implementation
    protected boolean native_createVideo(long userId, int mediaId, SurfaceView view) {
        StandInEngine.Client c = StandInEngine.app();
        // Posts the open result and then the first-frame notice at once, whether or not that
        // user's video is on. Nothing is drawn into the view.
        c.post(MessageDef.OPENREMOTEVIDEORET, (int) userId, mediaId, null, null);
        c.post(MessageDef.REMOTEVIDEODATA, (int) userId, mediaId, null, null);
        return true;
    }

    @Implementation protected static boolean native_removeAllVideos() { return true; }
    /**
     * These only return true; the rect, view and pause value are ignored.
     */
    @Implementation protected boolean native_setVideoPos(long userId, int mediaId, android.graphics.Rect rect) { return true; }
    @Implementation protected boolean native_removeVideo(long userId, int mediaId, SurfaceView view) { return true; }
    @Implementation protected boolean native_pauseVideo(long userId, int mediaId, int pause) { return true; }

    @Implementation
    protected static Bundle native_getVideoParam(long userId) {
        StandInEngine.Member m = ShadowUserManager.member(userId);
        if (m == null || m.video != 2) return null;
        Bundle b = new Bundle();
        b.putInt("nFrameRate", 15);
        b.putInt("nBitrate", 512);
        b.putInt("nEncoderID", 0);
        b.putInt("dwWidth", 640);
        b.putInt("dwHeight", 480);
        return b;
    }

    @Implementation
    protected static Bundle native_checkVideoParam(long userId) {
        return native_getVideoParam(userId);
    }
}
