/*
 * Creates one shared instance lazily on the first call. getMovementMethod returns that same
 * object, typed as a MovementMethod for TextView.setMovementMethod.
 */
package com.galratra.android.custom;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * The one movement method that lets clickable spans in a TextView receive taps.
 */
public class ClickableLinkHelper extends LinkMovementMethod {

    private static ClickableLinkHelper instance;

    public static ClickableLinkHelper getInstance() {
        if (instance == null) {
            instance = new ClickableLinkHelper();
        }
        return instance;
    }

    public static MovementMethod getMovementMethod() {
        return getInstance();
    }
}
