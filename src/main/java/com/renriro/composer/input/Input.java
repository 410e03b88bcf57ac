/*
 * Each input is known by the identifier given at construction, which doubles as the tag for the
 * fragment manager lookup; subclasses supply only the icon. findFragment casts whatever is under
 * that tag, so only InputFragment instances may be added with it.
 */
package com.renriro.composer.input;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;

/**
 * One input panel of the composer (text, image, ...), shown as an icon in the icon bar. Its panel
 * fragment is added under the input's unique identifier as tag.
 */
public abstract class Input {

    private final String uniqueIdentifier;

    protected Input(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public abstract Drawable getIconDrawable(Context context);

    /**
     * The panel fragment of this input, or null while it is not added.
     */
    public InputFragment findFragment(FragmentManager fragmentManager) {
        return (InputFragment) fragmentManager.findFragmentByTag(uniqueIdentifier);
    }
}
