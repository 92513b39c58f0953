// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException): how a
// failed call's status reaches a task's failure listener.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        super(status.statusCode + ": " + status);
        this.status = status;
    }
}
