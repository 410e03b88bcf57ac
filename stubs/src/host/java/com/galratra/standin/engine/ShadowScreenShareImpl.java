package com.galratra.standin.engine;

import android.graphics.Rect;
import android.view.SurfaceView;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.nativeclass.ScreenShareImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native screen share (VNC): who shares in the room and who views; no pixels travel. */
@Implements(value = ScreenShareImpl.class, isInAndroidSdk = false)
public class ShadowScreenShareImpl {

    @Implementation
    protected static void native_startVncHost() {
        StandInEngine.Client c = StandInEngine.app();
        if (c.room != null && c.self != null) c.room.vncHost = c.self.id;
    }

    @Implementation
    protected static void native_stopVncHost() {
        StandInEngine.Client c = StandInEngine.app();
        if (c.room != null && c.self != null && c.room.vncHost == c.self.id) c.room.vncHost = 0;
    }

    /** A frame from the host: every viewer of the room gets its first-frame notice. */
    @Implementation
    protected static void native_setVncHostData(byte[] data, int size, int type) {
        StandInEngine.Room r = StandInEngine.app().room;
        if (r == null) return;
        synchronized (r) {
            r.screenFrame();
        }
    }

    @Implementation
    protected static int native_startVncView(SurfaceView view) {
        StandInEngine.Client c = StandInEngine.app();
        c.viewingScreen = true;
        if (c.room != null && c.room.vncHost > 0) c.post(MessageDef.FSMC_MSG_SCREEN_VIEW, 10001, 10001, null, null);
        return 0;
    }

    @Implementation protected static void native_stopVncView() { StandInEngine.app().viewingScreen = false; }
    @Implementation protected static Rect native_getViewRect() { return new Rect(StandInEngine.app().screenViewRect); }

    /** The view the screen is drawn in: the screen is fitted to it, unzoomed. */
    @Implementation
    protected static void native_setViewRect(Rect rect) {
        if (rect == null) return;
        StandInEngine.app().screenViewRect = new Rect(rect);
        StandInEngine.app().screenFitRect = new Rect(rect);
    }

    /** A pinch: the drawn screen grows (or shrinks) by the fingers' spread, never below its fitted size. */
    @Implementation
    protected static void native_zoomViewSize(int spreadX, int spreadY, int centerX, int centerY) {
        StandInEngine.Client c = StandInEngine.app();
        c.screenViewRect.inset(-spreadX / 2, -spreadY / 2);
        if (c.screenViewRect.width() < c.screenFitRect.width() || c.screenViewRect.height() < c.screenFitRect.height()) {
            c.screenViewRect.set(c.screenFitRect);
        }
    }

    /** A drag from one point to another moves the drawn screen with the finger. */
    @Implementation
    protected static void native_moveViewPos(int fromX, int fromY, int x, int y) {
        StandInEngine.app().screenViewRect.offset(x - fromX, y - fromY);
    }

    /** State 2: the user shares; the room's layout turns to that share. Any other state ends it. */
    @Implementation
    protected static void native_writeUserVncState(long userId, int state) {
        StandInEngine.Client c = StandInEngine.app();
        StandInEngine.Room r = c.room;
        StandInEngine.Member m = ShadowUserManager.member(userId);
        if (r == null || m == null) return;
        synchronized (r) {
            r.shareScreen(m, state, c);
        }
    }
}
