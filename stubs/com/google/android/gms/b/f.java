// Stand-in for Google Play services (com.google.android.gms.b, the Tasks API): f is a Task, the
// result of a Play services call. The stand-in's calls finish at once; the listeners hear of it
// afterwards on the main thread (each listener added, also one added after completion).
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public class f<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private T result;
    private Exception exception;

    /** Adds a listener called with the result if the task succeeds. */
    public f<T> a(final d<? super T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (a()) listener.a(result);
            }
        });
    }

    /** Adds a listener called with the exception if the task fails. */
    public f<T> a(final c listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) listener.a(exception);
            }
        });
    }

    /** Adds a listener called if the task is canceled. */
    public f<T> a(final a_2 listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (canceled) listener.a();
            }
        });
    }

    /**
     * Adds a listener called with this task once it completes, however it ends. (Play services
     * drops it when the activity stops; the stand-in's tasks complete at once, so it is kept.)
     */
    public f<T> a(Activity activity, final b<T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.a(f.this);
            }
        });
    }

    /** True if the task completed with a result. */
    public synchronized boolean a() {
        return complete && !canceled && exception == null;
    }

    /** The result of a successful task. */
    public synchronized T c() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (canceled) throw new CancellationException("Task is canceled");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public void setResult(T value) {
        finish(value, null, false);
    }

    public void setException(Exception e) {
        finish(null, e, false);
    }

    public void setCanceled() {
        finish(null, null, true);
    }

    private void finish(T value, Exception e, boolean cancel) {
        ArrayList<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            canceled = cancel;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toRun) mainHandler.post(r);
    }

    private f<T> whenComplete(Runnable call) {
        synchronized (this) {
            if (!complete) {
                waiting.add(call);
                return this;
            }
        }
        mainHandler.post(call);
        return this;
    }
}
