package mojo.codec;

import mojo.AppContext;

public final class ArrayUtil {
    public static boolean bytesEqual(final byte[] a, final byte[] b) {
        // The same reference, including both null, counts as equal.
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.length != b.length) return false;
        for (int i = 0, len = a.length; i < len; i++) {
            if (a[i] != b[i]) return false;
        }
        return true;
    }

    /**
     * Copies as many entries as both lengths hold: a longer copy leaves the rest zero, a shorter
     * one is truncated.
     */
    public static int[] copyOf(int[] src, int newLength) {
        final int[] c = new int[newLength];
        AppContext.copyInts(src, 0, c, 0, Math.min(src.length, newLength));
        return c;
    }

}
