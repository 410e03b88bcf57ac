/*
 * One-method contract for anything that can be asked to refresh itself.
 */
package com.galratra.android.e;

public interface Refreshable {

    void refresh();
}
