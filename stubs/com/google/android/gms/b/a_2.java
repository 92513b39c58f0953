// Stand-in for Google Play services (com.google.android.gms.b, the Tasks API): the listener for a
// task's cancellation.
package com.google.android.gms.b;

public interface a_2 {
    void a();

    default void citrus() {}
}
