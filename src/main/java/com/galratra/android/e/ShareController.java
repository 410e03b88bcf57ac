/*
 * Contract to start and stop refreshing, plus a boolean-returning time zone update.
 */
package com.galratra.android.e;

public interface ShareController {

    void startRefresh();

    void stopRefresh();

    boolean updateTimeZone();
}
