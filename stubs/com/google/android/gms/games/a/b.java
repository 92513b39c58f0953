// Stand-in for Google Play Games (com.google.android.gms.games.a, the loaded achievements): a()
// counts them, b(i) is the i-th.
package com.google.android.gms.games.a;

public final class b {
    private final a_2[] entries;

    public b(a_2[] entries) {
        this.entries = entries;
    }

    public int a() {
        return entries.length;
    }

    public a_2 b(int index) {
        return entries[index];
    }
}
