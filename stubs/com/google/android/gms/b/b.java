// Stand-in for Google Play services (com.google.android.gms.b, the Tasks API): the listener for a
// task's completion, however it ended.
package com.google.android.gms.b;

public interface b<T> {
    void a(f<T> task);

    default void citrus() {}
}
