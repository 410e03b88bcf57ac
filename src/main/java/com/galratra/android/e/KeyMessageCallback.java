/*
 * Extends MessageCallback with key-consumption checks, a reset, and notifications for being shown
 * or hidden.
 */
package com.galratra.android.e;

import android.os.Message;

public interface KeyMessageCallback extends MessageCallback{

    boolean isKeyConsumed(int keyCode);

    void reset();

    @Override
    boolean handleMessage2(Message msg);

    void onShown();

    void onHidden();
}
