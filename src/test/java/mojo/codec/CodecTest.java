/*
 * Calls the collection and template helpers directly: array copying, LongHashMap with key 0 and
 * under a heavy load, and placeholder filling in StringUtil.substitute.
 */
package mojo.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The engine's own collections and its text template, as the pools, strings and levels use them. */
public class CodecTest {
    @Test
    public void copyOfGrowsAndTruncates() {
        // Growing pads with zeros and shrinking keeps the leading elements.
        assertArrayEquals(new int[] {1, 2, 3, 0}, ArrayUtil.copyOf(new int[] {1, 2, 3}, 4));
        assertArrayEquals(new int[] {1, 2}, ArrayUtil.copyOf(new int[] {1, 2, 3}, 2));
    }

    @Test
    public void keyZeroIsStoredLikeAnyOther() {
        LongHashMap map = new LongHashMap();
        // put returns the previous value, or null for a new key. Key 0 behaves like any other key.
        assertNull(map.put(0, "zero"));
        map.put(7, "seven");
        assertEquals("zero", map.get(0));
        assertEquals("zero", map.put(0, "again"));
        assertEquals("again", map.get(0));
        assertEquals("seven", map.get(7));
    }

    @Test(timeout = 5000)
    public void aLoadAboveTheLimitStillLeavesFreeSlots() {
        // Forty keys, spread as multiples of 7919. The timeout fails the test if an insert or
        // lookup never ends, and the lookup of 5 must end with null.
        LongHashMap map = new LongHashMap(16, 200);
        for (long key = 1; key <= 40; key++) map.put(key * 7919, key);
        for (long key = 1; key <= 40; key++) assertEquals(key, map.get(key * 7919));
        assertNull(map.get(5));
    }

    @Test
    public void placeholdersAfterAPlainDollarAreFilled() {
        ObjectHashMap names = new ObjectHashMap();
        names.put("NAME", "Nova");
        // Only ${NAME} is filled. "$5", "$x" and a trailing "$" stay as written.
        assertEquals("$5 for Nova, $x stays", StringUtil.substitute("$5 for ${NAME}, $x stays", names));
        assertEquals("no placeholder $", StringUtil.substitute("no placeholder $", names));
    }
}
