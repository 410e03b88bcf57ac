/*
 * A floating, draggable whiteboard toolbar shown as its own application panel window through
 * WindowManager. The constructor sets the window parameters and starting position, inflates the
 * layout, wires the tool and color buttons to onClick, and wires the toolbox and mark buttons to a
 * drag listener. resetDefaults then selects the pencil and black and collapses the toolbox.
 * onClick keeps the exclusive tool flags, the color panel state and the button backgrounds in
 * step, and reports changes to the two optional listeners. show adds the window only when the
 * native mark state allows it, and hide removes it.
 */
package com.galratra.android.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galratra.android.R;
import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.utils.AppUtils;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.ScreenUtils;

public class WhiteBoardToolbar implements View.OnClickListener {

    /**
     * These are color resource ids, not ARGB values; selectedColor holds one of them, and
     * updateColorIcon compares against them.
     */
    public static final int COLOR_BLACK = R.color.solid_black;
    public static final int COLOR_GREEN = R.color.solid_green;
    public static final int COLOR_RED = R.color.solid_red;
    public static final int COLOR_ORANGE = R.color.solid_orange;
    public static final int COLOR_PURPLE = R.color.solid_purple;
    public static final int COLOR_BLUE = R.color.solid_blue;

    private Context context;
    /**
     * 窗口管理对象
     */
    private WindowManager windowManager;
    /**
     * Status bar height in pixels, used as the lowest allowed y while the color panel is visible
     * during a drag.
     */
    private int topOffset;
    /**
     * A single params object holds the window position; dragging, opening the color panel and
     * expanding the toolbox all change x or y and then push it with updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Refreshed on every ACTION_DOWN, so a drag after rotation clamps against the current screen
     * size.
     */
    private Point screenSize;
    private DragTouchListener dragListener;

    private View rootView;
    private ImageView toolboxView;
    private ImageView pencilView;
    private ImageView highlighterView;
    private ImageView eraserView;
    private ImageView colorView;
    private ImageView textView;
    private ImageView markView;

    private View colorsPanel;
    
    /**
     * At most one of the four tool flags is true, because each tool setter first calls
     * resetToolStates.
     */
    private boolean pencilActive = false;
    private boolean highlighterActive = false;
    private boolean eraserActive = false;
    private boolean toolboxOpen = false;
    private boolean colorPanelOpen = false;
    private boolean textActive = false;

    /**
     * 0 to 3 map to pencil, highlighter, eraser and text in selectTool.
     */
    private int selectedTool;
    private int selectedColor;

    private ToolSelectListener toolSelectListener;
    private ToolboxStateListener toolboxStateListener;

    /**
     * Whether rootView is currently attached to the window manager; it stops show from adding it
     * twice and hide from removing it twice.
     */
    private boolean showing = false;

    public WhiteBoardToolbar(Context context) {
        super();
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        topOffset = AppUtils.getStatusBarHeight(getContext());
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, so key input keeps going to the window underneath, and the screen stays
        // on while the toolbar is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        screenSize = ScreenUtils.getScreenSize(getContext());
        // 2 is Configuration.ORIENTATION_LANDSCAPE; for a size of (1920, 1080) the start is x =
        // 384, y = 720.
        if(context.getResources().getConfiguration().orientation == 2){
            layoutParams.x = screenSize.x / 5;
            layoutParams.y = screenSize.y * 2 / 3;
        }
        else{
            // Axes are swapped relative to the landscape branch: a size of (1080, 1920) also gives
            // x = 1920 / 5 = 384, y = 1080 * 2 / 3 = 720.
            layoutParams.x = screenSize.y / 5;
            layoutParams.y = screenSize.x * 2 /3;
        }
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        dragListener = new DragTouchListener();
        rootView = View.inflate(context, R.layout.layout_wb_toolbar, null);
        toolboxView = (ImageView) rootView.findViewById(R.id.wbtool_toolbox_view);
        // The toolbox and mark buttons get no click listener; a tap reaches onClick only through
        // DragTouchListener on ACTION_UP.
        toolboxView.setOnTouchListener(dragListener);
        pencilView = (ImageView) rootView.findViewById(R.id.wbtool_pencil_view);
        pencilView.setOnClickListener(this);
        highlighterView = (ImageView) rootView.findViewById(R.id.wbtool_highlighter_view);
        highlighterView.setOnClickListener(this);
        eraserView = (ImageView) rootView.findViewById(R.id.wbtool_eraser_view);
        eraserView.setOnClickListener(this);
        colorView = (ImageView) rootView.findViewById(R.id.wbtool_color_view);
        colorView.setOnClickListener(this);
        textView = (ImageView) rootView.findViewById(R.id.wbtool_text_view);
        textView.setOnClickListener(this);
        markView = (ImageView) rootView.findViewById(R.id.wbtool_mark_view);
        markView.setOnTouchListener(dragListener);
        colorsPanel = rootView.findViewById(R.id.colors);
        rootView.findViewById(R.id.iv_color_black).setOnClickListener(this);
        rootView.findViewById(R.id.iv_color_green).setOnClickListener(this);
        rootView.findViewById(R.id.iv_color_red).setOnClickListener(this);
        rootView.findViewById(R.id.iv_color_orange).setOnClickListener(this);
        rootView.findViewById(R.id.iv_color_purple).setOnClickListener(this);
        rootView.findViewById(R.id.iv_color_blue).setOnClickListener(this);
        // Runs last because it touches the color panel, the color icon and the tool views, which
        // must already be found; no listener is set yet, so it fires no callbacks.
        resetDefaults();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wbtool_toolbox_view) {
            // Any toolbox tap closes the color panel before the toolbox is toggled.
            hideColorPanel();
            if (toolboxOpen) {
                collapseToolbox();
            } else {
                expandToolbox();
            }
        } else if (v.getId() == R.id.wbtool_pencil_view) {
            // set to pencil
            if (!pencilActive) {
                // Runs only when the pencil is not already active, so repeated taps send nothing;
                // the listener receives true because selectTool has set the flag by then.
                hideColorPanel();
                selectTool(0);
                if (null != toolSelectListener) {
                    toolSelectListener.onToolSelected(0, pencilActive);
                }
            }

        } else if (v.getId() == R.id.wbtool_highlighter_view) {
            // set to highlighter
            if (!highlighterActive) {
                hideColorPanel();
                selectTool(1);
                if (null != toolSelectListener) {
                    toolSelectListener.onToolSelected(1, highlighterActive);
                }
            }

        } else if (v.getId() == R.id.wbtool_eraser_view) {
            // set to eraser
            if (!eraserActive) {
                hideColorPanel();
                selectTool(2);
                if (null != toolSelectListener) {
                    toolSelectListener.onToolSelected(2, eraserActive);
                }
            }

        } else if (v.getId() == R.id.wbtool_text_view) {
            // set to text
            if (!textActive) {
                hideColorPanel();
                selectTool(3);
                if (null != toolSelectListener) {
                    toolSelectListener.onToolSelected(3, textActive);
                }
            }
        } else if (v.getId() == R.id.wbtool_color_view) {
            // Opening the panel first pulls the window down so the panel has room above the
            // toolbox: with rootView measured at 400 px and the toolbox 100 px tall, y = 120
            // becomes y = 300.
            colorPanelOpen = !colorPanelOpen;
            if (colorPanelOpen) {
                if (layoutParams.y < rootView.getMeasuredHeight() - toolboxView.getHeight()) {
                    layoutParams.y = rootView.getMeasuredHeight() - toolboxView.getHeight();
                    windowManager.updateViewLayout(rootView, layoutParams);
                }
                colorsPanel.setVisibility(View.VISIBLE);
            } else {
                hideColorPanel();
            }
            // Runs after both branches, so the icon matches the new open or closed state with the
            // current color.
            updateColorIcon(colorPanelOpen, selectedColor);
        } else if (v.getId() == R.id.iv_color_black) {
            // setSelectedColor also closes the panel, so the icon drawn next is the closed variant
            // and the listener gets the resource id.
            setSelectedColor(COLOR_BLACK);
            updateColorIcon(colorPanelOpen, selectedColor);
            if (null != toolSelectListener) {
                toolSelectListener.onColorSelected(selectedColor);
            }
        } else if (v.getId() == R.id.iv_color_green) {
            setSelectedColor(COLOR_GREEN);
            updateColorIcon(colorPanelOpen, selectedColor);
            if (null != toolSelectListener) {
                toolSelectListener.onColorSelected(selectedColor);
            }
        } else if (v.getId() == R.id.iv_color_red) {
            setSelectedColor(COLOR_RED);
            updateColorIcon(colorPanelOpen, selectedColor);
            if (null != toolSelectListener) {
                toolSelectListener.onColorSelected(selectedColor);
            }
        } else if (v.getId() == R.id.iv_color_orange) {
            setSelectedColor(COLOR_ORANGE);
            updateColorIcon(colorPanelOpen, selectedColor);
            if (null != toolSelectListener) {
                toolSelectListener.onColorSelected(selectedColor);
            }
        } else if (v.getId() == R.id.iv_color_purple) {
            setSelectedColor(COLOR_PURPLE);
            updateColorIcon(colorPanelOpen, selectedColor);
            if (null != toolSelectListener) {
                toolSelectListener.onColorSelected(selectedColor);
            }
        } else if (v.getId() == R.id.iv_color_blue) {
            setSelectedColor(COLOR_BLUE);
            updateColorIcon(colorPanelOpen, selectedColor);
            if (null != toolSelectListener) {
                toolSelectListener.onColorSelected(selectedColor);
            }
        } else if (v.getId() == R.id.wbtool_mark_view) {
            // The mark button toggles its selected state and passes 2 to the native call when
            // turning on and 0 when turning off.
            if (markView.isSelected()) {
                markView.setSelected(false);
                WhiteBoardImpl.native_wbAllowAllWBMarkState(0);
            } else {
                markView.setSelected(true);
                WhiteBoardImpl.native_wbAllowAllWBMarkState(2);
            }
        }
    }

    public int getSelectedTool() {
        return selectedTool;
    }

    /**
     * Values 0 to 3 make exactly one tool active. Any other value, such as -1, clears all four
     * flags and backgrounds but is still stored as selectedTool.
     */
    public void selectTool(int tool) {
        selectedTool = tool;
        if (tool == 0) {
            setPencilActive(true);
        } else if (tool == 1) {
            setHighlighterActive(true);
        } else if (tool == 2) {
            setEraserActive(true);
        }else if (tool == 3) {
            setTextActive(true);
        }
        else {
            setPencilActive(false);
            setHighlighterActive(false);
            setEraserActive(false);
            setTextActive(false);
        }
    }

    /**
     * Setting a color also closes the panel as a side effect.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        hideColorPanel();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Panel visibility, its flag and the color icon change together here so the three never
     * disagree.
     */
    private void hideColorPanel() {
        colorsPanel.setVisibility(View.GONE);
        colorPanelOpen = false;
        updateColorIcon(false, selectedColor);
    }

    private void resetDefaults() {
        hideColorPanel();
        selectedTool = 0;
        selectedColor = COLOR_BLACK;
        setPencilActive(true);
        // toolboxOpen is forced true so the guard in collapseToolbox passes and the tool rows are
        // actually hidden at start.
        toolboxOpen = true;
        collapseToolbox();
    }

    public void show() {
        LogUtil.logDebug("MyCustomWBTools", "show: isShow = " + showing);
        LogUtil.logDebug("MyCustomWBTools", "show:  WhiteBoardImpl.native_getLocalWBMarkState() = " + WhiteBoardImpl.getLocalWBMarkState());

        // The window is added only when the native local mark state is true; otherwise show does
        // nothing and showing stays false.
        if (!showing && WhiteBoardImpl.getLocalWBMarkState()) {
            windowManager.addView(rootView, layoutParams);
            showing = true;
        }
    }

    public void hide() {
        LogUtil.logDebug("MyCustomWBTools", "show: isShow = " + showing);

        if (showing) {
            // removeViewImmediate detaches the view at once, so a following show can add it again
            // right away.
            windowManager.removeViewImmediate(rootView);
            showing = false;
        }
    }

    /**
     * Changes only the button's look; unlike a tap on the mark button, it makes no native call.
     */
    public void setMarkSelected(boolean permit) {
        LogUtil.logInfo("MyCustomWBTools", "updateMarkBG: permit =" + permit);

        markView.setSelected(permit);
    }


    /**
     * Shows the rows holding the five tool buttons, then clamps x so the wider bar stays on
     * screen. For a 1080 px screen, a 300 px measured width and x = 900, x becomes 780. The width
     * comes from the last measure pass. Both listeners hear about the open state, and the current
     * tool is reported as selected.
     */
    public void expandToolbox() {
        if (!toolboxOpen) {
            ((ViewGroup) pencilView.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) highlighterView.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) eraserView.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) colorView.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) textView.getParent()).setVisibility(View.VISIBLE);
            toolboxOpen = true;
            toolboxView.setBackgroundResource(R.drawable.btn_selector_wb_tools_open);
            if(layoutParams.x > screenSize.x - rootView.getMeasuredWidth()) {
                layoutParams.x = screenSize.x - rootView.getMeasuredWidth();
                windowManager.updateViewLayout(rootView, layoutParams);
            }
            if (null != toolSelectListener) {
                toolSelectListener.onToolSelected(selectedTool, true);
            }
            if (null != toolboxStateListener) {
                toolboxStateListener.onToolboxStateChanged(true);
            }
        }

    }

    public boolean isToolboxOpen(){
        return toolboxOpen;
    }

    /**
     * The guard means repeated calls send no duplicate callbacks; collapsing reports tool -1 as
     * unselected and the toolbox as closed.
     */
    private void collapseToolbox() {
        if (toolboxOpen) {
            ((ViewGroup) pencilView.getParent()).setVisibility(View.GONE);
            ((ViewGroup) highlighterView.getParent()).setVisibility(View.GONE);
            ((ViewGroup) eraserView.getParent()).setVisibility(View.GONE);
            ((ViewGroup) colorView.getParent()).setVisibility(View.GONE);
            ((ViewGroup) textView.getParent()).setVisibility(View.GONE);
            toolboxOpen = false;
            toolboxView.setBackgroundResource(R.drawable.btn_selector_wb_tools_close);
            if (null != toolSelectListener) {
                toolSelectListener.onToolSelected(-1, false);
            }
            if (null != toolboxStateListener) {
                toolboxStateListener.onToolboxStateChanged(false);
            }
        }
    }

    /**
     * Each of the four tool setters clears every tool and then marks its own; passing false leaves
     * all four cleared.
     */
    private void setPencilActive(boolean pencilActive) {
        resetToolStates();
        if (pencilActive) {
            this.pencilActive = true;
            pencilView.setBackgroundResource(R.drawable.btn_selector_wb_quanbi_open);
        }
    }

    private void setHighlighterActive(boolean highlighterActive) {
        resetToolStates();
        if (highlighterActive) {
            this.highlighterActive = true;
            highlighterView.setBackgroundResource(R.drawable.btn_selector_wb_yinguan_open);
        }
    }

    private void setEraserActive(boolean eraserActive) {
        resetToolStates();
        if (eraserActive) {
            this.eraserActive = true;
            eraserView.setBackgroundResource(R.drawable.btn_selector_wb_eraser_open);
        }
    }

    private void setTextActive(boolean textActive){
        resetToolStates();
        if(textActive){
            this.textActive=true;
            textView.setBackgroundResource(R.drawable.btn_selector_wb_marktext_open);
        }
    }

    /**
     * Picks the open or closed icon for the given color resource id; an id not listed leaves the
     * icon unchanged.
     */
    private void updateColorIcon(boolean colorOpen, int selectedColor) {
        if (selectedColor == R.color.solid_black) {
            if (colorOpen) {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_open_black);
            } else {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_close_black);
            }
        } else if (selectedColor == R.color.solid_red) {
            if (colorOpen) {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_open_red);
            } else {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_close_red);
            }
        } else if (selectedColor == R.color.solid_orange) {
            if (colorOpen) {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_open_orange);
            } else {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_close_orange);
            }
        } else if (selectedColor == R.color.solid_blue) {
            if (colorOpen) {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_open_blue);
            } else {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_close_blue);
            }
        } else if (selectedColor == R.color.solid_purple) {
            if (colorOpen) {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_open_purple);
            } else {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_close_purple);
            }
        } else if (selectedColor == R.color.solid_green) {
            if (colorOpen) {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_open_green);
            } else {
                colorView.setBackgroundResource(R.drawable.btn_selector_wb_color_close_green);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    private void resetToolStates(){
        pencilActive = false;
        highlighterActive = false;
        eraserActive = false;
        textActive = false;
        pencilView.setBackgroundResource(R.drawable.btn_selector_wb_quanbi_close);
        highlighterView.setBackgroundResource(R.drawable.btn_selector_wb_yinguan_close);
        eraserView.setBackgroundResource(R.drawable.btn_selector_wb_eraser_close);
        textView.setBackgroundResource(R.drawable.btn_selector_wb_marktext_close);
    }

    /**
     * One instance serves both the toolbox and mark buttons, so they share press state; it moves
     * the whole window and turns short touches into taps.
     */
    private class DragTouchListener implements View.OnTouchListener {

        int lastRawX;
        int lastRawY;
        private int pressRawX;
        private int pressRawY;
        private boolean clickPending;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    screenSize = ScreenUtils.getScreenSize(getContext());
                    clickPending = true;
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    pressRawX = lastRawX;
                    pressRawY = lastRawY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // dx and dy are measured from the previous event, not the press point, so the
                    // window follows the finger step by step.
                    int dx = x - lastRawX;
                    int dy = y - lastRawY;
                    // moved too far from the press point: treat as a drag, not a tap
                    if (Math.abs(x - pressRawX) > 15 || Math.abs(y - pressRawY)> 15){
                        // For example, a press at (100, 100) moving to (110, 116) exceeds 15 px
                        // vertically, so lifting will not count as a tap.
                        clickPending = false;
                    }
                    layoutParams.x += dx;
                    layoutParams.y += dy;
                    // Clamping runs in order: left and top to 0, the status bar while the panel is
                    // visible, then right and bottom. If the window is wider than the screen, the
                    // right clamp wins and x goes negative.
                    if (layoutParams.x < 0) {
                        layoutParams.x = 0;
                    }
                    if (layoutParams.y < 0) {
                        layoutParams.y = 0;
                    }
                    if(layoutParams.y < topOffset && colorsPanel.getVisibility() == View.VISIBLE) {
                        layoutParams.y = topOffset;
                    }
                    if (layoutParams.x > screenSize.x - rootView.getMeasuredWidth()) {
                        layoutParams.x = screenSize.x - rootView.getMeasuredWidth();
                    }
                    if (layoutParams.y > screenSize.y - rootView.getMeasuredHeight()) {
                        layoutParams.y = screenSize.y - rootView.getMeasuredHeight();
                    }
                    windowManager.updateViewLayout(rootView, layoutParams);
                    // lastRaw takes the finger position even when the window was clamped, so the
                    // window moves again as soon as the finger turns back, without first returning
                    // to the edge.
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A pending tap is passed to onClick with the toolbox or mark view, according
                    // to which view was touched.
                    if (clickPending) {
                        if(v.getId() == R.id.wbtool_toolbox_view){
                            onClick(toolboxView);
                        }else {
                            onClick(markView);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture never counts as a tap.
                    clickPending = false;
                    break;
            }
            // Returning true consumes the DOWN event, which is needed to receive the MOVE and UP
            // events that follow.
            return true;
        }

    }

    public void setToolSelectListener(ToolSelectListener listener) {
        toolSelectListener = listener;
    }

    public void setToolboxStateListener(ToolboxStateListener listener) {
        toolboxStateListener = listener;
    }

    /**
     * toolType is 0 to 3 from selectTool, or -1 when the toolbox collapses; colorType is a color
     * resource id.
     */
    public interface ToolSelectListener {

        void onToolSelected(int toolType, boolean selected);

        void onColorSelected(int colorType);

    }

    /**
     * Told true on expand and false on collapse, once per actual state change.
     */
    public interface ToolboxStateListener {

        void onToolboxStateChanged(boolean open);

    }

}
