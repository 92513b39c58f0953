// Stand-in for Google Play services (com.google.android.gms.common.internal, the helper that turns
// a pending result into a task): a successful result is converted into the task's value, any
// other status fails the task with an ApiException.
package com.google.android.gms.common.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class m {
    /** Turns a call's result into the value its task delivers. */
    public interface Converter<R extends Result, T> {
        T convert(R result);
    }

    public static <R extends Result, T> Task<T> a(PendingResult<R> pending, Converter<? super R, T> converter) {
        Task<T> task = new Task<>();
        R result = pending.await();
        Status status = result.a();
        if (status.c()) {
            task.setResult(converter.convert(result));
        } else {
            task.setException(new ApiException(status));
        }
        return task;
    }

    /** A task that only tells whether the call succeeded. */
    public static <R extends Result> Task<Void> a(PendingResult<R> pending) {
        return a(pending, new Converter<R, Void>() {
            @Override
            public Void convert(R result) {
                return null;
            }
        });
    }
}
