/*
 * Lets an implementer report, through one boolean query, whether it is active.
 */
package com.galratra.android.e;

public interface ActionGate {

    boolean isActive();

}
