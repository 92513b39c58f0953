// Stand-in for Google Play services (com.google.android.gms.games.internal, the games helper that
// turns a pending result into a task): the same as PendingResultUtil.
package com.google.android.gms.games.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.Task;

public final class GamesPendingResultUtil {
    public static <R extends Result, T> Task<T> toTask(PendingResult<R> pending, PendingResultUtil.ResultConverter<? super R, T> converter) {
        return PendingResultUtil.toTask(pending, converter);
    }
}
