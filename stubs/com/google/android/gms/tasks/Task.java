// Stand-in for Google Play services (com.google.android.gms.tasks.Task): the result of a Play
// services call. The stand-in's calls finish at once; the listeners hear of it afterwards on the
// main thread (each listener added, also one added after completion).
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private boolean canceled;
    private T result;
    private Exception exception;

    /** Adds a listener called with the result if the task succeeds. */
    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) listener.onSuccess(result);
            }
        });
    }

    /** Adds a listener called with the exception if the task fails. */
    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) listener.onFailure(exception);
            }
        });
    }

    /** Adds a listener called if the task is canceled. */
    public Task<T> addOnCanceledListener(final OnCanceledListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (canceled) listener.onCanceled();
            }
        });
    }

    /**
     * Adds a listener called with this task once it completes, however it ends. (Play services
     * drops it when the activity stops; the stand-in's tasks complete at once, so it is kept.)
     */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    /** True if the task completed with a result. */
    public synchronized boolean isSuccessful() {
        return complete && !canceled && exception == null;
    }

    /** The result of a successful task. */
    public synchronized T getResult() {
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

    private Task<T> whenComplete(Runnable call) {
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
