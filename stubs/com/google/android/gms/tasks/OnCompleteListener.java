// Stand-in for Google Play services (com.google.android.gms.tasks.OnCompleteListener): the
// listener for a task's completion, however it ended.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);

    default void citrus() {}
}
