/*
 * Robolectric routes the native whiteboard calls to the boards of the app client's room, while the
 * pen color, width, text size, tool and last touch point sit in static fields that every board
 * shares. Touch down, move and up become line segments on the board's current page, or erase the
 * segments within reach. View coordinates are mapped through the board's zoom and origin before
 * they are stored. Touch up and added text tell every member to redraw. Without a room, most
 * getters return 0, false or a default, and edits do nothing.
 */
package com.galratra.standin.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.galratra.android.constants.MessageDef;
import com.galratra.android.custom.FileListItem;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.wb.ToolType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native whiteboard (wmultiwhiteboard): the room's boards, pages and strokes; each
 * edit is reported to everyone in the room as an update so that their views redraw.
 */
@Implements(value = WhiteBoardImpl.class, isInAndroidSdk = false)
public class ShadowWhiteBoardImpl {

    private static int color = 0xff000000, lineWidth = 2, textSize = 24, tool = ToolType.MARK;
    private static int[] down;

    private static StandInEngine.Room room() {
        return StandInEngine.app().room;
    }

    private static StandInEngine.Board board(long id) {
        StandInEngine.Room r = room();
        return r == null ? null : r.boards.get(id);
    }

    private static void updated(long id) {
        StandInEngine.Room r = room();
        if (r != null) r.toAll(MessageDef.FSMC_MSG_WB_UPDATE, (int) id, 0, null, null);
    }

    @Implementation protected static int native_getWBCount() { return room() == null ? 0 : room().boards.size(); }

    @Implementation
    protected static void native_wbOpenNew() {
        open(null);
    }

    private static int open(String name) {
        StandInEngine.Client c = StandInEngine.app();
        StandInEngine.Room r = c.room;
        if (r == null) return -1;
        synchronized (r) {
            String title = name != null ? name : c.defaultWbName + (r.nextBoardId);
            r.openBoard(title, c);
        }
        return 0;
    }

    @Implementation
    protected static int native_wbInit(String path) {
        StandInEngine.app().post(MessageDef.FSMC_MSG_WB_LOGINWBSVR, 0, 0, null, null);
        return 0;
    }

    @Implementation protected static int native_wbOpenFromSvr(FileListItem item) { return open(String.valueOf(item)); }
    @Implementation protected static int native_wbOpenFromLocal(String path) { return open(path.substring(path.lastIndexOf('/') + 1)); }

    @Implementation
    protected static void native_wbCloseWB(long id) {
        StandInEngine.Room r = room();
        if (r == null) return;
        synchronized (r) {
            r.closeBoard(id);
        }
    }

    @Implementation
    protected static void native_clearWB() {
        StandInEngine.Room r = room();
        if (r == null) return;
        synchronized (r) {
            for (Long id : r.boards.keySet().toArray(new Long[0])) r.closeBoard(id);
        }
    }

    @Implementation
    protected static void native_wbSelectWB(long id) {
        StandInEngine.Room r = room();
        if (r == null || !r.boards.containsKey(id)) return;
        r.activeBoard = id;
        r.toOthers(StandInEngine.app(), MessageDef.FSMC_MSG_WB_ACTIVE, (int) id, 0, null, null);
    }

    @Implementation protected static void native_wbSelectTool(long id, int toolType) { tool = toolType; }

    /** A point of the view as a point of the board, after the view's zoom and move. */
    private static int[] onBoard(long id, int x, int y) {
        StandInEngine.Board b = board(id);
        return b == null ? new int[] {x, y} : new int[] {b.org.x + Math.round(x / b.scale), b.org.y + Math.round(y / b.scale)};
    }

    @Implementation
    protected static void native_wbTouchDown(long id, int x, int y) {
        down = onBoard(id, x, y);
    }

    /** The pen draws a line from the last point; the eraser takes away the lines of the page it touches. */
    @Implementation
    protected static void native_wbTouchMove(long id, int x, int y) {
        StandInEngine.Board b = board(id);
        if (b == null || down == null) return;
        int[] p = onBoard(id, x, y);
        if (tool == ToolType.ERASER) {
            b.strokes.removeIf(s -> s[0] == b.currentPage && distance(s, p[0], p[1]) <= lineWidth + s[2]);
        } else {
            b.strokes.add(new int[] {b.currentPage, color, lineWidth, down[0], down[1], p[0], p[1]});
        }
        down = p;
    }

    /** The distance from a point to a line {page, color, width, x1, y1, x2, y2}. */
    private static double distance(int[] s, int x, int y) {
        double dx = s[5] - s[3], dy = s[6] - s[4];
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((x - s[3]) * dx + (y - s[4]) * dy) / (dx * dx + dy * dy)));
        return Math.hypot(x - s[3] - t * dx, y - s[4] - t * dy);
    }

    @Implementation
    protected static void native_wbTouchUp(long id, int x, int y) {
        native_wbTouchMove(id, x, y);
        down = null;
        updated(id);
    }

    @Implementation protected static void native_setTextSize(long id, int size) { textSize = size; }
    @Implementation protected static void native_wbSetColor(long id, int c) { color = c; }
    @Implementation protected static void native_wbSetLineWidth(long id, int w) { lineWidth = w; }

    @Implementation
    protected static Rect native_getViewRect(long id) {
        StandInEngine.Board b = board(id);
        return b == null ? new Rect(0, 0, 1280, 720) : new Rect(b.viewRect);
    }

    @Implementation
    protected static void native_wbSizeChanged(long id, Rect rc) {
        StandInEngine.Board b = board(id);
        if (b != null && rc != null) b.viewRect = new Rect(rc);
    }

    @Implementation
    protected static void native_wbSetCurrPage(long id, int page) {
        StandInEngine.Board b = board(id);
        if (b == null) return;
        if (page >= b.totalPages) b.totalPages = page + 1;
        b.currentPage = page;
        room().toAll(MessageDef.FSMC_MSG_WB_CURRPAGE, (int) id, page, null, null);
    }

    @Implementation protected static int native_wbGetCurrPage(long id) { return board(id) == null ? 0 : board(id).currentPage; }
    @Implementation protected static int native_wbGetTotalPage(long id) { return board(id) == null ? 0 : board(id).totalPages; }
    @Implementation protected static void native_wbSetDefaultWBName(String name) { StandInEngine.app().defaultWbName = ShadowLoginParam.nz(name); }
    @Implementation protected static void native_setAcessMode(int mode) { StandInEngine.app().accessMode = mode; }

    @Implementation
    protected static void native_wbAllowAllWBMarkState(int allow) {
        StandInEngine.Room r = room();
        if (r == null) return;
        r.allowAllMark = allow != 0;
        r.toAll(MessageDef.ALLOWALLWBMARK, r.allowAllMark ? 2 : 0, 0, null, null);
    }

    @Implementation protected static boolean native_getRoomWBMarkState() { return room() != null && room().allowAllMark; }

    @Implementation
    protected static boolean native_getLocalWBMarkState() {
        return native_getRoomWBMarkState() || StandInEngine.app().accessMode != WhiteBoardImpl.WB_ACCESS_READ;
    }

    @Implementation protected static Point native_getViewOrg(long id) { return board(id) == null ? new Point() : new Point(board(id).org); }
    @Implementation protected static float native_getScale(long id) { return board(id) == null ? 1.0f : board(id).scale; }

    /** A pinch: the zoom grows (or shrinks) as the fingers' spread does against the view's width. */
    @Implementation
    protected static void native_wbZoomViewSize(long id, int spreadX, int spreadY) {
        StandInEngine.Board b = board(id);
        if (b != null) b.scale *= 1 + spreadX / (float) b.viewRect.width();
    }

    /** A drag of the zoomed view from one point to another: the board follows the finger. */
    @Implementation
    protected static void native_wbMoveViewPos(long id, int fromX, int fromY, int x, int y) {
        StandInEngine.Board b = board(id);
        if (b != null) b.org.offset(Math.round((fromX - x) / b.scale), Math.round((fromY - y) / b.scale));
    }

    @Implementation
    protected static void native_wbResetZoom(long id) {
        StandInEngine.Board b = board(id);
        if (b == null) return;
        b.scale = 1;
        b.org.set(0, 0);
    }

    /** Draws the board's strokes of its current page onto the canvas. */
    @Implementation
    protected static void native_wbDrawImage(long id, Canvas canvas, Rect rect) {
        StandInEngine.Board b = board(id);
        if (b == null || canvas == null) return;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.save();
        canvas.scale(b.scale, b.scale);
        canvas.translate(-b.org.x, -b.org.y);
        for (int[] s : b.strokes) {
            if (s[0] != b.currentPage) continue;
            p.setColor(s[1]);
            p.setStrokeWidth(s[2]);
            canvas.drawLine(s[3], s[4], s[5], s[6], p);
        }
        canvas.restore();
    }

    @Implementation protected static long native_getActiveWbId() { return room() == null ? 0 : room().activeBoard; }

    @Implementation
    protected static void native_setMarkText(long id, int mode, String text, Rect rect) {
        StandInEngine.Board b = board(id);
        if (b == null) return;
        b.texts.add(text);
        updated(id);
    }

    @Implementation protected static boolean native_findWb(long id) { return board(id) != null; }
}
