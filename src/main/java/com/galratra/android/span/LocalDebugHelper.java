/*
 * Holds one eagerly created instance whose init switches LogUtil output and the
 * AppConstants.enableLocalLog flag on or off together, both taking the same value from its boolean
 * argument.
 */
package com.galratra.android.span;

import android.app.Application;

import com.galratra.android.constants.AppConstants;
import com.galratra.android.utils.LogUtil;

/**
 * Switches on debug logging for a local debug build.
 */
public class LocalDebugHelper {

    private static final LocalDebugHelper instance = new LocalDebugHelper();

    public static LocalDebugHelper getInstance() {
        return instance;
    }

    public void init(Application app, boolean enabled) {
        LogUtil.setEnabled(enabled);
        AppConstants.enableLocalLog = enabled;
    }
}
