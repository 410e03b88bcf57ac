/*
 * An Input whose icon is always null; it needs only its identifier and adds nothing else to the
 * base class.
 */
package com.renriro.composer.input.empty;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renriro.composer.input.Input;

/**
 * Placeholder slot in the icon bar; it is drawn as empty space and has no icon or panel.
 */
public class EmptyInput extends Input {

    public EmptyInput(String uniqueIdentifier) {
        super(uniqueIdentifier);
    }

    @Override
    public Drawable getIconDrawable(Context context) {
        return null;
    }
}
