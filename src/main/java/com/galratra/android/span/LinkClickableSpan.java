/*
 * A clickable text span that passes clicks to an optional listener and draws its text in the
 * paint's link colour without an underline.
 */
package com.galratra.android.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkClickableSpan extends ClickableSpan {
    View.OnClickListener clickListener;

    @Override
    public void onClick(View widget) {
        // Without a listener, the click does nothing.
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        // linkColor is the link colour the TextPaint carries from the hosting text view.
        ds.setColor(ds.linkColor);
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

}
