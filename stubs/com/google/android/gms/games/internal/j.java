// Stand-in for Google Play services (com.google.android.gms.games.internal, the games helper that
// turns a pending result into a task): the same as common.internal.m.
package com.google.android.gms.games.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.m;
import com.google.android.gms.tasks.Task;

public final class j {
    public static <R extends Result, T> Task<T> a(PendingResult<R> pending, m.Converter<? super R, T> converter) {
        return m.a(pending, converter);
    }
}
