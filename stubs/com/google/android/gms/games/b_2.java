// Stand-in for Google Play Games (com.google.android.gms.games, AnnotatedData): a loaded value a.
package com.google.android.gms.games;

public final class b_2<T> {
    public final T a;

    public b_2(T value) {
        a = value;
    }
}
