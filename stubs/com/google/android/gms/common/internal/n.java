// Stand-in for Google Play services (com.google.android.gms.common.internal, its argument
// checks): a(value) refuses null.
package com.google.android.gms.common.internal;

public final class n {
    public static <T> T a(T reference) {
        if (reference == null) throw new NullPointerException("null reference");
        return reference;
    }
}
