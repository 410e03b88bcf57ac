// Stand-in for Google Play services (com.google.android.gms:play-services-base).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * No getStatusCode or getStatus accessor exists here, unlike the real exception.
     */
    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }
}
