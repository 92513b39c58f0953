// Stand-in for Google Play services (com.google.android.gms.tasks.OnSuccessListener): the
// listener for a task's success.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);

    default void citrus() {}
}
