/*
 * Draws a one-day vertical timeline: hour rows, existing events as filled blocks, a red line at
 * the current time, and an editable selection block with drag handles at both ends. Time and
 * vertical position are linked through msPerPixel, which onDraw derives from dayStart, dayEnd and
 * the drawable height, and which touch handling and scrolling reuse. Touches move the block, drag
 * either end, tap an existing event, or scroll the parent ScrollView. selectedEvent holds the live
 * edit and resultRange the last accepted one; on release the edit is kept only if isSlotFree
 * passes, otherwise it is restored. Setters and TimeManager callbacks recompute the day bounds and
 * pick a slot through createDefaultEvent and findFreeRange.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.galratra.android.R;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.galratra.android.manager.TimeManager;
import com.galratra.android.span.DateFormatManager;
import com.galratra.android.utils.ScreenUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class TimeLinePicker extends View implements TimeManager.TimeChangeListener {

    /**
     * 15 minutes: the shortest selection a resize may leave, and the smallest free gap
     * findFreeRange accepts.
     */
    private final long defaultDuration = 15 * 60 * 1000;

    private final long snapStep = 5 * 60 * 1000;


    private final long hourMillis = 60 * 60 * 1000;

    private final long minDuration = 60 * 60 * 1000;

    /**
     * 2 minutes added to the clock by getMinTime2CurTime, so a selection can never start sooner
     * than this.
     */
    private final long minTimeLead = 2 * 60 * 1000;

    /**
     * Pixel distance from the ScrollView's top or bottom edge at which autoScroll starts scrolling
     * during a drag; this initializer runs after the View super constructor, so getContext() is
     * already set.
     */
    private final long scrollTrigger = dpToPx(40.0f);

    // rect的上下内边距
    private int paddingTop;

    private int paddingBottom;

    // 字体大小
    private int titleTextSize;

    private int timeTextSize;

    // 字体颜色
    private int grayTextColor;

    private int blackTextColor;

    private int whiteTextColor;

    // 时间文本的宽度、高度
    private int labelWidth;

    /**
     * onDraw shifts each hour label down by a quarter of this height so the text sits roughly
     * centred on its line.
     */
    private int timeLabelHeight;

    // 事件注释的高度
    private int labelTextHeight;

    private int redColor;

    private int historyColor;

    private int newEventColor;

    private int lineColor;

    private Bitmap pickIcon;

    private int iconWidth;

    private int iconHeight;

    private Date date;

    private TimeZone timeZone;

    private long dayStart;

    private long dayEnd;

    /**
     * Milliseconds per vertical pixel; stays zero until onDraw or scrollToSelected computes it.
     */
    private float msPerPixel;

    /**
     * Starts as the screen height; the first autoScroll replaces it with the screen y of the
     * ScrollView's bottom edge.
     */
    private int screenHeight;

    /**
     * Screen y of the ScrollView's top, cached lazily by autoScroll.
     */
    private int scrollTop;

    /**
     * Existing events; null entries are skipped by every loop, and findFreeRange walks them in
     * list order.
     */
    private List<TimeRange> historyEvents;

    private DateFormat hourFormat;

    private DateFormat timeFormat;

    private Paint timeLabelPaint;

    private Paint futureLinePaint, pastLinePaint;

    private Paint nowPaint;

    private Paint historyPaint;

    private Paint newEventPaint;

    private Paint eventTextPaint;

    private Paint iconPaint;

    /**
     * -1 none, 0 move the whole block, 1 drag start, 2 drag end, 3 pressed on an existing event, 4
     * scrolling the parent.
     */
    private int touchMode;

    /**
     * Y of the previous touch event, so each move applies only the delta since the last one.
     */
    private float touchDownY;

    private float touchY;

    /**
     * Y of ACTION_DOWN, used for the 30-pixel threshold that turns mode 3 into scrolling.
     */
    private float touchStartY;

    /**
     * Screen y, compared with scrollTop and screenHeight in autoScroll.
     */
    private float touchRawY;

    /**
     * Set only when the direct parent is a ScrollView; while null, scrolling and auto-scrolling do
     * nothing.
     */
    private ScrollView scrollView;

    private TimePickListener listener;

    /**
     * Last accepted selection, kept as its own object and updated by copying values into it.
     */
    private TimeRange resultRange;

    /**
     * Hides the selection, excludes it from hit tests and suppresses onRangeChanged.
     */
    private boolean readOnly;

    /**
     * Live selection mutated by drags; null when no free slot of at least 15 minutes exists.
     * dragTarget is the existing event pressed on ACTION_DOWN.
     */
    private TimeRange selectedEvent;
    private TimeRange dragTarget;

    /**
     * Height of one hour row; 44dp.
     */
    private long hourHeight;

    /**
     * Every constructor runs initViews, which registers with TimeManager; onDetachedFromWindow
     * unregisters.
     */
    public TimeLinePicker(Context context) {
        super(context);
        initViews(context);
    }

    public TimeLinePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TimeLinePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public TimeLinePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is both paddings plus whole hours times hourHeight; a 24-hour day gives 24 × 44dp
        // + 40dp, and the long division drops any partial hour.
        int height = paddingTop + paddingBottom + (int) ((dayEnd - dayStart) / hourMillis * hourHeight);
        setMeasuredDimension(width, height);
        // scrollToSelected posts its work, so the scroll happens after this layout pass.
        scrollToSelected();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = (View) getParent();
        if (view != null && view instanceof ScrollView) {
            scrollView = (ScrollView)view;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        TimeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private void initViews(Context context) {
        screenHeight = ScreenUtils.getScreenSize(context).y;
        paddingTop = dpToPx(20.0f);
        paddingBottom = dpToPx(20.0f);
        hourHeight = dpToPx(44);

        blackTextColor = context.getResources().getColor(R.color.blacktxt);
        lineColor = context.getResources().getColor(R.color.color_line);
        redColor = context.getResources().getColor(R.color.solid_red);
        historyColor = context.getResources().getColor(R.color.bg_history_event);
        newEventColor = context.getResources().getColor(R.color.bg_new_event);
        whiteTextColor = context.getResources().getColor(R.color.whitetxt);
        grayTextColor = context.getResources().getColor(R.color.graytxt);

        titleTextSize = spToPx(12);
        timeTextSize = spToPx(13);

        pickIcon = BitmapFactory.decodeResource(getResources(), R.drawable.pick_time_icon);  // 选中图标

        historyEvents = new ArrayList<TimeRange>();
        date = new Date();
        timeZone = TimeZone.getDefault();
        // Bounds start on today in the default zone until setInitParam, setDate or setTimezone
        // change them.
        dayStart = dayStartMillis(date, timeZone);
        dayEnd = dayEndMillis(date, timeZone);
        hourFormat = new SimpleDateFormat("HH:mm");

        hourFormat.setTimeZone(timeZone);

        timeLabelPaint = new Paint();
        timeLabelPaint.setTextSize(timeTextSize);
        timeLabelPaint.setColor(grayTextColor);

        futureLinePaint = new Paint();
        futureLinePaint.setColor(blackTextColor);
        futureLinePaint.setStrokeWidth(dpToPx(0.5f));

        pastLinePaint = new Paint();
        pastLinePaint.setColor(lineColor);
        pastLinePaint.setStrokeWidth(dpToPx(0.5f));

        nowPaint = new Paint();
        nowPaint.setColor(redColor);
        nowPaint.setStrokeWidth(dpToPx(0.5f));

        historyPaint = new Paint();
        historyPaint.setColor(historyColor);

        eventTextPaint = new Paint();
        eventTextPaint.setTextSize(titleTextSize);
        eventTextPaint.setColor(whiteTextColor);

        newEventPaint = new Paint();
        newEventPaint.setColor(newEventColor);

        iconPaint = new Paint();

        // History is still empty here, so on today this yields the hour from the earliest allowed
        // start; the copy constructor leaves resultRange at 0–0 if it is null.
        selectedEvent = createDefaultEvent(date);
        resultRange = new TimeRange(selectedEvent);
        // Width of a sample time string reserves the left column; lines and blocks start after it.
        labelWidth = (int)timeLabelPaint.measureText("00:55 ");
        timeLabelHeight = (int)(timeLabelPaint.descent() - timeLabelPaint.ascent());
        labelTextHeight = (int)(eventTextPaint.descent() - eventTextPaint.ascent());
        iconWidth = pickIcon.getWidth();
        iconHeight = pickIcon.getHeight();

        TimeManager.getInstance().addListener(this);
        timeFormat = DateFormatManager.getInstance().getMediumDateTime();
    }

    private TimeRange createDefaultEvent(Date d) {
        // On today the slot starts at the earliest allowed time. On another day an existing
        // selection keeps its time of day: its start is moved by the difference in whole
        // 86,400,000 ms days since the epoch, so a 10:00 selection moved two days ahead becomes
        // 10:00 two days later. If that is taken it falls back to the day's start, which callers
        // update first. With no selection the slot starts at d's own time. Returns null when no
        // slot fits.
        long minTime = getMinTime2CurTime();
        long start, end;
        if (isToday(d)) {
            start = minTime;
            end = start + hourMillis;
        } else {
            if (selectedEvent != null) {
                start = selectedEvent.start;
                long dayMillis = 24 * 60 * 60 * 1000;
                long newDay = d.getTime() / dayMillis;
                long oldDay = new Date(selectedEvent.start).getTime() / dayMillis;
                start += (newDay - oldDay) * dayMillis;
                end = start + hourMillis;
                TimeRange r = findFreeRange(start, end, minTime);
                if (r != null) {
                    return r;
                }
                start = dayStart;
                end = start + hourMillis;
            } else {
                start = d.getTime();
                end = start + hourMillis;
            }
        }
        return findFreeRange(start, end, minTime);
    }

    private TimeRange findFreeRange(long start, long end, long minTime) {
        if (historyEvents != null) {
            for (TimeRange r : historyEvents) {
                if (r == null) {
                    continue;
                }
                // Skips events already over by the earliest allowed time or ending before the
                // candidate start.
                if (r.end <= minTime || r.end < start) {
                    // 跳过已经不在事件范围内
                    continue;
                }
                // An event beginning less than 15 minutes after the candidate start, or
                // overlapping it, pushes the candidate to its end. For a start of 9:00 and an
                // event 9:10–10:00, the 10-minute gap is too short, so the candidate becomes
                // 10:00–11:00.
                if (r.start - start < defaultDuration) {
                    // 小于最小的时间
                    start = r.end;
                    end = start + hourMillis;
                    continue;
                }
                // Otherwise the candidate ends where this event begins, capped to one hour: an
                // event at 11:30 after a 10:00 start gives 10:00–11:00.
                end = r.start;
                if (end - start > hourMillis) {
                    end = start + hourMillis;
                }
                break;
            }
        }
        // Clamps to midnight, so a 23:30 start yields 23:30–24:00.
        if (end < start || end > dayEnd) {
            end = dayEnd;
        }
        if (end - start < defaultDuration || start < minTime) {
            // 当前时间后没有足进15分钟空闲时间的返回null
            return null;
        }
        if (end - start > hourMillis) {
            end = start + hourMillis;
        }
        return new TimeRange(start, end, "");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float top = paddingTop;
        float left = labelWidth;
        float right = getWidth() - iconWidth;
        float bottom = getHeight() - paddingBottom;
        // For a 24-hour day over 1056 drawable pixels this is about 81,818 ms per pixel.
        msPerPixel = (dayEnd - dayStart) / (bottom - top);
        // 绘制时间线
        long now = System.currentTimeMillis();
        long ms = dayStart;
        long offset = 0;
        float h;
        // draw lines
        while (ms <= dayEnd) {
            // The loop includes dayEnd, so a 24-hour day draws 25 labels, 00:00 through the next
            // midnight; lines after now are black and earlier ones use the line colour.
            h = offset * hourMillis / msPerPixel + paddingTop;
            canvas.drawText(hourFormat.format(ms), 0, h + timeLabelHeight / 4, timeLabelPaint);
            canvas.drawLine(left, h, right, h, ms > now ? futureLinePaint : pastLinePaint);
            offset += 1;
            ms += hourMillis;
        }
        // 绘制所有已添加的事件
        for (TimeRange event : historyEvents) {
            if (event == null) {
                continue;
            }
            h = paddingTop + (event.getStart() - dayStart) / msPerPixel;
            canvas.drawRect(left, h, right, paddingTop + (event.getEnd() - dayStart) / msPerPixel, historyPaint);
            // The label sits one text height below the event's top edge.
            canvas.drawText("  " + event.getLabel(), left, h + labelTextHeight, eventTextPaint);
        }

        if (!readOnly && selectedEvent != null) {
            // 根据开始时间和结束时间绘制矩形
            h = paddingTop + (selectedEvent.getStart() - dayStart) / msPerPixel;
            float bottomH = paddingTop + (selectedEvent.getEnd() - dayStart) / msPerPixel;
            canvas.drawRect(left, h, right, bottomH, newEventPaint);
            // 绘制调整图标
            canvas.drawBitmap(pickIcon, right, h - iconHeight / 2, iconPaint);
            // 结束时间
            canvas.drawBitmap(pickIcon, right, bottomH - iconHeight / 2, iconPaint);
        }
        // 绘制红线
        h = paddingTop + (now - dayStart) / msPerPixel;
        canvas.drawLine(left, h, right, h, nowPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getAction();
        boolean redraw = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 根据当前点位置判断操作模式
                touchMode = hitTest(e.getX(), e.getY());
                if (touchMode != -1) {
                    // Stops the parent ScrollView from taking over so drags move the block; with
                    // mode -1 the parent keeps scrolling.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // 赋值当前点y(down位置)
                touchDownY = e.getY();
                touchStartY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取当前点y
                touchY = e.getY();
                touchRawY = e.getRawY();
                // 偏移距离
                long offset = (long)((touchY - touchDownY) * msPerPixel);
                switch (touchMode) {
                    case 0:
                        redraw = moveEvent(offset);
                        autoScroll();
                        break;
                    case 1:
                        // 移动开始时间
                        redraw = moveStart(offset);
                        autoScroll();
                        break;
                    case 2:
                        // 移动结束时间
                        redraw = moveEnd(offset);
                        autoScroll();
                        break;
                    case 3:
                        // Because the parent was told not to intercept, a press on an event
                        // scrolls manually once the finger has moved more than 30 px from the down
                        // point.
                        if (Math.abs(touchY - touchStartY) > 30) {
                            // 移动超过阈值后切换为滚动模式
                            touchMode = 4;
                            scrollBy(-(int)(touchY - touchStartY));
                        }
                        break;
                    case 4:
                        scrollBy(-(int)(touchY - touchDownY));
                        break;
                }
                // 接收当前点y
                touchDownY = touchY;
                // Reports the live range while dragging; scrolling and rejected moves report
                // nothing.
                if (touchMode != -1 && touchMode != 4 && redraw) {
                    notifyRange(selectedEvent.start, selectedEvent.end);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode != -1 && touchMode != 4) {
                    // A press on an event counts as a selection only when the finger lifts over
                    // the same event it went down on.
                    if (touchMode == 3) {
                        if (hitHistory(e.getX(), e.getY(), false) == 3) {
                            notifyEventSelected(dragTarget);
                        }
                    } else {
                        // An overlapping or past edit snaps back to the last accepted range.
                        if (isSlotFree(selectedEvent)) {
                            setResultEvent(selectedEvent);
                        } else {
                            restoreEvent(resultRange);
                        }

                        notifyRange(selectedEvent.start, selectedEvent.end);
                        invalidate();
                    }
                }
                touchMode = -1;
                break;
        }
        // Returning false when nothing was hit lets the gesture go to the parent.
        return touchMode != -1;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    private void scrollBy(int offset) {
        if (scrollView != null) {
            // Called with the negative finger delta, so the content follows the finger.
            scrollView.scrollTo(0, scrollView.getScrollY() + offset);
        }
    }

    private void autoScroll() {
        if (scrollView == null || selectedEvent == null) {
            return;
        }
        // Bounds are read lazily on the first drag, once the view is on screen.
        if (screenHeight == 0 || scrollTop == 0) {
            int[] location = new int[2];
            scrollView.getLocationOnScreen(location);
            scrollTop = location[1];
            // Top y plus the view's height gives the bottom edge in screen coordinates.
            screenHeight = location[1] + scrollView.getBottom() - scrollView.getTop();
        }
        // Scrolls by the same delta as the finger, but only while the finger is near the edge it
        // moves toward and the block can still go that way.
        if (touchY - touchDownY > 0) {
            // 向下移动事件，拖动底部滚动时，判断底部的接近程度
            if (selectedEvent.end < dayEnd && touchRawY > screenHeight - scrollTrigger) {
                scrollView.scrollTo(0, scrollView.getScrollY() + (int)(touchY - touchDownY));
            }
        } else {
            // 向上移动事件时，判断顶部的接近程度
            long minTime = getMinTime2CurTime();
            // Upward the limit is the later of day start and the earliest allowed time.
            long dayMinMS = dayStart > minTime ? dayStart : minTime;
            if (selectedEvent.start > dayMinMS && touchRawY < scrollTop + scrollTrigger) {
                scrollView.scrollTo(0, scrollView.getScrollY() + (int) (touchY - touchDownY));
            }
        }
    }

    private boolean moveStart(long offset) {
        long newStart = selectedEvent.start + offset;
        long minTime = getMinTime2CurTime();
        boolean redraw = false;
        // The new start must lie inside the day, not after the end, after the earliest allowed
        // time, and leave at least 15 minutes; otherwise nothing changes and no redraw is asked
        // for.
        if (newStart >= dayStart && newStart <= selectedEvent.end && newStart > minTime
                && selectedEvent.end - newStart >= defaultDuration) {
            selectedEvent.start = newStart;
            redraw = true;
        }
        return redraw;
    }

    private boolean moveEnd(long offset) {
        long newEnd = selectedEvent.end + offset;
        long minTime = getMinTime2CurTime();
        boolean redraw = false;
        // Same bounds as moveStart, mirrored for the end.
        if (newEnd <= dayEnd && newEnd >= selectedEvent.start && newEnd > minTime
                && newEnd - selectedEvent.start >= defaultDuration) {
            selectedEvent.end = newEnd;
            redraw = true;
        }
        return redraw;
    }

    private boolean moveEvent(long offset) {
        long newStart = selectedEvent.start + offset;
        long newEnd = selectedEvent.end + offset;
        long minTime = getMinTime2CurTime();
        // Both ends shift together, keeping the length, only while they stay inside the day and
        // the start is not before the earliest allowed time; a redraw is reported on every move.
        if (newEnd <= dayEnd && newStart >= dayStart && newStart >= minTime) {
            selectedEvent.start = newStart;
            selectedEvent.end = newEnd;
        }
        return true;
    }

    private void setResultEvent(TimeRange event) {
        // Values are copied into the existing resultRange; a null selection is stored as 0–0.
        if (event != null) {
            resultRange.setStart(event.getStart());
            resultRange.setEnd(event.getEnd());
        } else {
            resultRange.setStart(0);
            resultRange.setEnd(0);
        }
    }

    private void restoreEvent(TimeRange event) {
        selectedEvent.setStart(event.getStart());
        selectedEvent.setEnd(event.getEnd());
    }
    // newEvent是否可以用
    private boolean isSlotFree(TimeRange newEvent) {
        if (newEvent == null) {
            return false;
        }
        long minTime = getMinTime2CurTime();
        // Anything starting or ending before the earliest allowed time is rejected.
        if (newEvent.start < minTime || newEvent.end < minTime) {
            return false;
        }
        for (TimeRange event : historyEvents) {
            if (event == null) {
                continue;
            }
            // Half-open overlap test, so touching ends are allowed: an 11:00–12:00 slot beside a
            // 10:00–11:00 event passes because 11:00 < 11:00 is false.
            if (newEvent.start < event.end && newEvent.end > event.start) {
                // 有时间片重叠，不可以用
                return false;
            }
        }
        return true;
    }

    private int hitTest(float x, float y) {
        float top, left, bottom;
        int mode = 1;
        // Handles are hit within one icon height above or below each end.
        int threshold = iconHeight;
        if (selectedEvent != null && !readOnly) {
            // 点击的位置是否在选择的矩形范围内
            top = paddingTop + (selectedEvent.start - dayStart) / msPerPixel;
            bottom = paddingTop + (selectedEvent.end - dayStart) / msPerPixel;
            left = getWidth() - iconWidth;
            // In the handle column right of getWidth() - iconWidth, the top end gives mode 1
            // before the bottom end gives 2; left of that column a press inside the block gives
            // mode 0. Anything else goes to hitHistory.
            if (y >= top - threshold && y <= bottom + threshold) {
                // 点x在条线上
                if (x > left) {
                    if (y >= top - threshold && y <= top + threshold) {
                        return mode;
                    }
                    if (y >= bottom - threshold && y <= bottom + threshold) {
                        return 2;
                    }
                } else if (y >= top && y <= bottom) {
                    return 0;
                }
            }
        }
        mode = hitHistory(x, y, true);
        return mode;
    }

    /**
     * x is ignored. With selectTarget true the first event whose vertical span contains y becomes
     * dragTarget and 3 is returned; with false, 3 comes back only if the event under y is that
     * same object.
     */
    private int hitHistory(float x, float y, boolean selectTarget) {
        if (selectTarget) {
            if (historyEvents != null) {
                for (TimeRange range : historyEvents) {
                    if (range == null) {
                        continue;
                    }
                    float top = paddingTop + (range.start - dayStart) / msPerPixel;
                    float bottom = paddingTop + (range.end - dayStart) / msPerPixel;
                    if (y >= top && y <= bottom) {
                        dragTarget = range;
                        return 3;
                    }
                }
            }
        } else {
            if (historyEvents != null) {
                for (TimeRange range : historyEvents) {
                    if (range == null) {
                        continue;
                    }
                    float top = paddingTop + (range.start - dayStart) / msPerPixel;
                    float bottom = paddingTop + (range.end - dayStart) / msPerPixel;
                    if (y >= top && y <= bottom) {
                        return range == dragTarget ? 3 : -1;
                    }
                }
            }
        }
        return -1;
    }

    private void scrollToSelected() {
        if (getHandler() != null) {
            // Posted so the parent's height and position are known when it runs.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = getParent();
                    if (parent instanceof ScrollView) {
                        ScrollView p = (ScrollView) parent;
                        int h = p.getHeight() / 2;
                        int top = p.getTop();
                        long scrollTo = 0;
                        // The target is the selection start; in read-only mode or with no
                        // selection it is the first event's start, else the earliest allowed time.
                        if (selectedEvent == null || readOnly) {
                            if (historyEvents == null || historyEvents.isEmpty() || historyEvents.get(0) == null) {
                                scrollTo = getMinTime2CurTime();
                            } else {
                                scrollTo = historyEvents.get(0).start;
                            }
                        } else {
                            scrollTo = selectedEvent.start;
                        }
                        // Scrolls only when the target lies below the parent's vertical centre,
                        // bringing it to about the middle.
                        int center = h + paddingTop + top;
                        // Before the first onDraw, msPerPixel is derived here from the view's own
                        // bounds.
                        if (msPerPixel == 0) {
                            float top1 = getTop() + paddingTop;
                            float bottom = getBottom() - paddingBottom;
                            msPerPixel = (dayEnd - dayStart) / (bottom - top1);
                        }
                        float scrollY = (scrollTo - dayStart) / msPerPixel + paddingTop + top;
                        if (scrollY > center) {
                            p.scrollTo(0, (int)scrollY - center);
                        }
                    }
                }
            });
        }
    }

    private int dpToPx(float dpValue) {
        // The result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                getContext().getResources().getDisplayMetrics());
    }

    private int spToPx(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                getContext().getResources().getDisplayMetrics());
    }


    public void setTimePickListener(TimePickListener listener) {
        this.listener = listener;
        // Pushes the current range to the new listener at once, or 0–0 when there is none.
        if (selectedEvent != null) {
            notifyRange(selectedEvent.start, selectedEvent.end);
        } else {
            notifyRange(0, 0);
        }
    }

    private void notifyRange(long start, long end) {
        if (listener != null && !readOnly) {
            // Truncates both ends to whole minutes: 10:07:42.500 is reported as 10:07:00.
            listener.onRangeChanged(start / 60000 * 60000, end / 60000 * 60000);
        }
    }

    private void notifyEventSelected(TimeRange event) {
        if (listener != null) {
            listener.onEventChanged(event);
        }
    }

    public interface TimePickListener {
        void onRangeChanged(long start, long end);
        void onEventChanged(TimeRange event);
    }

    public long getMinTime2CurTime() {
        // Now plus 2 minutes, truncated to the minute: at 14:03:50 this returns 14:05:00.
        return (System.currentTimeMillis() + minTimeLead) / 60000 * 60000;
    }

    public void setDate(Date date) {
        this.date = date;
        // History is cleared before refresh, so the default slot is chosen against an empty list.
        historyEvents = new ArrayList<TimeRange>();
        refresh(date);
    }

    public void setHistoryEvents(List<TimeRange> historyEvents) {
        if (historyEvents == null) {
            this.historyEvents = new ArrayList<TimeRange>();
        } else {
            // The given list itself is kept and later drawn and hit-tested.
            this.historyEvents = historyEvents;
        }
        // The selection is replaced only when it is null, past, or now overlaps an event.
        if (!isSlotFree(selectedEvent)) {
            selectedEvent = createDefaultEvent(date);
            setResultEvent(selectedEvent);
            if (selectedEvent != null) {
                notifyRange(selectedEvent.start, selectedEvent.end);
            } else {
                notifyRange(0, 0);
            }
        }
        invalidate();
        scrollToSelected();
    }

    public void setInitParam(long start, long end, TimeZone timeZone, boolean readOnly) {
        // A start of zero or less means today.
        if (start <= 0) {
            date = new Date();
        } else {
            date = new Date(start);
        }
        this.timeZone = timeZone;
        hourFormat.setTimeZone(timeZone);
        // Bounds are set before the slot checks because createDefaultEvent falls back to dayStart.
        dayStart = dayStartMillis(date, timeZone);
        dayEnd = dayEndMillis(date, timeZone);
        this.readOnly = readOnly;
        TimeRange toBeUsed = new TimeRange(start, end, "");
        // The requested range is used only if it is free; otherwise a default slot is picked.
        if (isSlotFree(toBeUsed)) {
            selectedEvent = toBeUsed;
        } else {
            selectedEvent = createDefaultEvent(date);
        }
        if (selectedEvent != null) {
            setResultEvent(selectedEvent);
            notifyRange(selectedEvent.start, selectedEvent.end);
        } else {
            notifyRange(0, 0);
        }
        invalidate();
    }

    public void setTimezone(TimeZone timeZone) {
        // Only the day bounds and labels change; the selection keeps its times.
        this.timeZone = timeZone;
        hourFormat.setTimeZone(timeZone);
        dayStart = dayStartMillis(date, timeZone);
        dayEnd = dayEndMillis(date, timeZone);
        invalidate();
    }

    private void refresh(Date date) {
        // A null date means today.
        if (date == null) {
            date = new Date();
        }
        dayStart = dayStartMillis(date, timeZone);
        dayEnd = dayEndMillis(date, timeZone);
        selectedEvent = createDefaultEvent(date);
        setResultEvent(selectedEvent);
        if (selectedEvent != null) {
            notifyRange(selectedEvent.start, selectedEvent.end);
        } else {
            notifyRange(0, 0);
        }
        invalidate();
    }

    private void clampToNow() {
        if (selectedEvent == null) {
            invalidate();
            return;
        }
        long now = getMinTime2CurTime();
        // Once the start falls behind the earliest allowed time the block shifts forward keeping
        // its length: 14:00–15:00 with a 14:05 minimum becomes 14:05–15:05. If that now overlaps,
        // a new default slot is chosen.
        if (selectedEvent.start < now) {
            selectedEvent.end += now - selectedEvent.start;
            selectedEvent.start = now;
            if (!isSlotFree(selectedEvent)) {
                selectedEvent = createDefaultEvent(date);
            }
            setResultEvent(selectedEvent);
            if (selectedEvent != null) {
                notifyRange(selectedEvent.start, selectedEvent.end);
            } else {
                notifyRange(0, 0);
            }
        }
        invalidate();
    }

    private long dayStartMillis(Date date, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTime(date);
        // Midnight at the start of date's day in tz, with milliseconds zeroed.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private long dayEndMillis(Date date, TimeZone tz) {
        Calendar c = Calendar.getInstance(tz);
        c.setTime(date);
        // Day + 1 relies on Calendar's lenient rollover, so the last day of a month moves to the
        // next month.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE) + 1, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private boolean isToday(Date date) {
        Date now = new Date();
        // Year, month and day are compared in the JVM default time zone.
        return now.getYear() == date.getYear() && now.getMonth() == date.getMonth()
                && now.getDate() == date.getDate();
    }

    @Override
    public void onDateChanged() {
        refresh(date);
    }

    @Override
    public void onClockChanged() {
        refresh(date);
    }

    @Override
    public void onTimeTick() {
        clampToNow();
    }

    /**
     * Ranges built inside the picker get id -1; the copy constructor leaves zeros and a null label
     * for null input. The setters are private, so only TimeLinePicker changes start and end after
     * construction.
     */
    public static class TimeRange {
        private long id;
        private String label;
        private long start;
        private long end;

        private TimeRange(long start, long end, String label) {
            this.id = -1;
            this.start = start;
            this.end = end;
            this.label = label;
        }

        public TimeRange(long id, long start, long end, String label) {
            this.id = id;
            this.start = start;
            this.end = end;
            this.label = label;
        }

        public TimeRange(TimeRange o) {
            if (o != null) {
                this.id = o.id;
                this.start = o.start;
                this.end = o.end;
                this.label = o.label;
            }
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public String getLabel() {
            return label;
        }

        public long getId() {
            return id;
        }

        private void setStart(long start) {
            this.start = start;
        }

        private void setEnd(long end) {
            this.end = end;
        }
    }
}
