// Stand-in for Google Play services (com.google.android.gms:play-services-base), not served for the support-library era.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
