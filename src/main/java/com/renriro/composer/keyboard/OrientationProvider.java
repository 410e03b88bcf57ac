/*
 * Reads the current orientation from the context's configuration each time it is asked.
 */
package com.renriro.composer.keyboard;

import android.content.Context;

public class OrientationProvider {
    private final Context context;

    public OrientationProvider(Context context) {
        this.context = context;
    }

    public int getOrientation() {
        return context.getResources().getConfiguration().orientation;
    }
}
