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
     * Only the first src.length entries come from src; the remaining entries stay zero.
     */
    public static int[] copyOf(int[] src, int newLength) {
        final int[] c = new int[newLength];
        AppContext.copyInts(src, 0, c, 0, src.length);
        return c;
    }

}
