// Stand-in for Google Play services (com.google.android.gms.common.api.Status): the status code
// of a Play services call; 0 or below is success.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int ACHIEVEMENT_UNKNOWN = 3001;
    public static final int ACHIEVEMENT_NOT_INCREMENTAL = 3002;
    public static final int SIGN_IN_CANCELLED = 12501;

    /** The status code. */
    public final int statusCode;

    public Status(int code) {
        statusCode = code;
    }

    /** True for a success. */
    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
