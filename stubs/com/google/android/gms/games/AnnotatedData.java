// Stand-in for Google Play Games (com.google.android.gms.games.AnnotatedData): a loaded value.
package com.google.android.gms.games;

public final class AnnotatedData<T> {
    public final T value;

    public AnnotatedData(T value) {
        this.value = value;
    }
}
