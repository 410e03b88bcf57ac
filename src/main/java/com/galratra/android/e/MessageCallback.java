/*
 * Single hook for handing an Android Message to an implementer, which returns a boolean.
 */
package com.galratra.android.e;

import android.os.Message;

public interface MessageCallback {

    boolean handleMessage2(Message msg);
}
