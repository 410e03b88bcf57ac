// Stand-in for QuickSideBar (com.bigkoo:quicksidebar 1.0.x), not on Maven Central: the bubble that shows the touched
// letter, moved to the height it is given.
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuickSideBarTipsView extends RelativeLayout {
    private final TextView tipsView;

    /**
     * The attrs go only to the superclass in this stub, so the bubble's colour, text colour and
     * size stay fixed; the library's view reads these from its XML attributes.
     */
    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.GRAY);
        tipsView = new TextView(context);
        tipsView.setBackground(background);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setTextColor(Color.WHITE);
        tipsView.setTextSize(28);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(tipsView, params);
    }

    public void setText(String text, int position, float y) {
        tipsView.setText(text);
        LayoutParams params = (LayoutParams) tipsView.getLayoutParams();
        params.topMargin = (int) y;
        tipsView.setLayoutParams(params);
    }
}
