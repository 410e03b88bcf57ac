/*
 * Hosts a whiteboard page inside the horizontal ScrollLayout and switches a page between drawing
 * and dragging. setWBPage wraps the page in a full-size RelativeLayout, records its id for the
 * layout and resets the native zoom.
 */
package com.galratra.android.wb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galratra.android.nativeclass.WhiteBoardImpl;
import com.galratra.android.utils.LogUtil;

public class CWBView extends ScrollLayout {

    private boolean moveAble;

    private String wbIdString2;
    private long wbId;

    public CWBView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CWBView(Context context) {
        this(context, null);
    }

    public void setWBPage(CWBPage page) {
        moveAble = true;
        wbIdString2 = String.valueOf(page.getWBId());
        wbId = page.getWBId();
        // The id goes to ScrollLayout as a string, while the long form is kept for native calls.
        setWbID(wbIdString2);
        addView(createPageLayout(page));

        WhiteBoardImpl.native_wbResetZoom(wbId);
    }

    private RelativeLayout createPageLayout(CWBPage page) {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(page, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setMoveAble(boolean moveAble, CWBView activeWhiteBoard) {

        LogUtil.logDebug("CWBView ","wbID = "+wbIdString2+",setMoveAble "+moveAble);

        this.moveAble = moveAble;

        // The cast chain requires activeWhiteBoard's first child to be a RelativeLayout from
        // createPageLayout holding the page; it changes that view's page, while moveAble is stored
        // on this view.
        CWBPage bitmapView = (CWBPage) ((RelativeLayout) activeWhiteBoard.getChildAt(0)).getChildAt(0);

        // Movable means drag mode, so drawing is turned off; not movable turns drawing on.
        if (moveAble) {
            bitmapView.setIsonDraw(false);
        } else {
            bitmapView.setIsonDraw(true);
        }
    }

}
