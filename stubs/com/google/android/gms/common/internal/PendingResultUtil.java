// Stand-in for Google Play services (com.google.android.gms.common.internal.PendingResultUtil):
// turns a pending result into a task: a successful result is converted into the task's value, any
// other status fails the task with an ApiException.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class PendingResultUtil {
    /** Turns a call's result into the value its task delivers. */
    public interface ResultConverter<R extends Result, T> {
        T convert(R result);
    }

    public static <R extends Result, T> Task<T> toTask(PendingResult<R> pending, ResultConverter<? super R, T> converter) {
        Task<T> task = new Task<>();
        R result = pending.await();
        Status status = result.getStatus();
        if (status.isSuccess()) {
            task.setResult(converter.convert(result));
        } else {
            task.setException(new ApiException(status));
        }
        return task;
    }

    /** A task that only tells whether the call succeeded. */
    public static <R extends Result> Task<Void> toVoidTask(PendingResult<R> pending) {
        return toTask(pending, new ResultConverter<R, Void>() {
            @Override
            public Void convert(R result) {
                return null;
            }
        });
    }
}
