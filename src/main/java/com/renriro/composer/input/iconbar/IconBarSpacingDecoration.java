/*
 * Indents the icon bar with a left inset before the item at adapter position 0 only. The inset
 * size is read once from a dimension resource.
 */
package com.renriro.composer.input.iconbar;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renriro.composer.R;

public class IconBarSpacingDecoration extends RecyclerView.ItemDecoration {
    final int iconBarLeftSpacing;

    public IconBarSpacingDecoration(Context context) {
        iconBarLeftSpacing = context.getResources().getDimensionPixelSize(R.dimen.intercom_composer_icon_bar_left_spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // only the first item gets the left spacing
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(iconBarLeftSpacing, 0, 0, 0);
        }
    }
}
