// Stand-in for Google Play services (com.google.android.gms.common.api.PendingResult): the
// result of a call made through an GoogleApiClient. The stand-in's calls are answered at once, so it
// holds its result from the start; PendingResultUtil turns it into a task.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
