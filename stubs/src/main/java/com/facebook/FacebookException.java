// Stand-in for the Facebook Android SDK 4.x (com.facebook:facebook-core).
package com.facebook;

/**
 * Only the no-argument constructor exists here; the SDK's exception also takes a message, a cause
 * or both.
 */
public class FacebookException extends RuntimeException {
}
