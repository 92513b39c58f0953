// Stand-in for Google Play services (com.google.android.gms.tasks.OnCanceledListener): the
// listener for a task's cancellation.
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();

    default void citrus() {}
}
