// Stand-in for Google Play services (com.google.android.gms.tasks.OnFailureListener): the
// listener for a task's failure.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);

    default void citrus() {}
}
