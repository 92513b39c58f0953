// Stand-in for Google Play services (com.google.android.gms.b, the Tasks API): the listener for a
// task's success.
package com.google.android.gms.b;

public interface d<T> {
    void a(T result);

    default void citrus() {}
}
