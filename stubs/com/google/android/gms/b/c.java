// Stand-in for Google Play services (com.google.android.gms.b, the Tasks API): the listener for a
// task's failure.
package com.google.android.gms.b;

public interface c {
    void a(Exception e);

    default void citrus() {}
}
