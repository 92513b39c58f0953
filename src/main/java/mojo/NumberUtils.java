/*
 * Parses signed integers in any radix up to 36 and appends int and long values to a TextAppender
 * as decimal or hex digits. A radix of 0 detects a "0x", "0b" or "#" prefix. The decimal writers
 * size their output from power-of-ten tables that the static initializer fills.
 */
package mojo;

public final class NumberUtils {

  public static long parseLong(final String string) {
    return parseLong(string, 10);
  }

  public static long parseLong(final String string, final int radix) {
    int index = 0;
    final int length = string.length();
    if (length == 0)
      throw new NumberFormatException();
    char ch = string.charAt(0);
    boolean negative = false;
    if (ch == '-' || ch == '+') {
      if (1 == length)
        throw new NumberFormatException();
      index = 1;
      if (ch == '-')
        negative = true;
      ch = string.charAt(1);
    }
    // Radix 0 picks the base from the text. "0x1F" reads from index 2 in base 16. "0" alone
    // returns 0. In "017" the leading zero is consumed and the rest is read as decimal 17.
    int base = radix;
    if (base == 0) {
      if (ch == '0') {
        if (++index == length)
          return 0;
        ch = string.charAt(index);
        // Clearing bit 0x20 turns 'x' into 'X' and 'b' into 'B', so either case matches.
        final int upper = ch & 0xFFFFFFDF;
        if (upper == 'X') {
          index++;
          base = 16;
        } else if (upper == 'B') {
          base = 2;
          index++;
        } else
          base = 10;
      } else if (ch == '#') {
        index++;
        base = 16;
      } else
        base = 10;
    }
    // A sign or prefix with no digits after it, such as "0x" or "-#", fails here.
    if (index == length)
      throw new NumberFormatException();
    long tot = 0;
    for (int i = index;;) {
      ch = string.charAt(i);
      int digit;
      // Characters below '0' give a negative digit, and anything outside 0-9, A-Z and a-z gives
      // -1. The next check rejects those, as well as any digit not below the base.
      if (ch <= '9')
        digit = ch - '0';
      else if (ch <= 'Z' && ch >= 'A')
        digit = ch - 'A' + 10;
      else if (ch > 'z' || ch < 'a')
        digit = -1;
      else
        digit = ch - 'a' + 10;
      if (digit < 0 || digit >= base)
        throw new NumberFormatException();
      final long prev = tot;
      tot = tot * base + digit;
      if (tot < prev && tot >= 0)
        throw new NumberFormatException();
      if (++i >= length) {
        // For negative input the magnitude may set the top bit only when it is exactly 2^63.
        // Negating that value leaves Long.MIN_VALUE, so "-9223372036854775808" parses.
        if (!(!negative || (tot & 0x8000000000000000L) == 0 || tot == 0x8000000000000000L))
          throw new NumberFormatException();
        if (negative)
          tot = -tot;
        return tot;
      }
    }
  }

  public static void appendInt(final TextAppender destination, final int value) {
    int i = value;
    if (i <= 0) {
      // Integer.MIN_VALUE has no positive counterpart, so it is written out literally.
      if (i == Integer.MIN_VALUE) {
        destination.appendObject("-2147483648");
        return;
      }
      if (i == 0) {
        destination.push('0');
        return;
      }
      i = -i;
      destination.push('-');
    }
    int pm = 1;
    // Counts the digits by stopping at the first power above i. For 345 it stops at 3, because
    // 10^3 is 1000, and the loop then emits the digits for 100, 10 and 1.
    for (; pm < 10 && i >= POW10_INT[pm]; pm++);
    while (--pm >= 0) {
      final int d = POW10_INT[pm];
      final int dig = i / d;
      i -= d * dig;
      destination.push(DIGITS[dig]);
    }
  }

  public static void appendLong(final TextAppender destination, final long value) {
    long i;
    if ((i = value) <= 0) {
      if (i == Long.MIN_VALUE) {
        destination.appendObject("-9223372036854775808");
        return;
      }
      if (i == 0) {
        destination.push('0');
        return;
      }
      i = -i;
      destination.push('-');
    }
    int pm = 1;
    // POW10_LONG ends at 10^18, so pm is capped at 19, which covers the 19 digits of
    // Long.MAX_VALUE.
    for (; pm < 19 && i >= POW10_LONG[pm]; pm++);
    while (--pm >= 0) {
      final long d = POW10_LONG[pm];
      final int dig = (int) (i / d);
      i -= dig * d;
      destination.push(DIGITS[dig]);
    }
  }

  public static void appendHexInt(final TextAppender destination, int value) {
    // Digits are written backwards into 32 spare slots past the end, then copied down to the end
    // by appendChars. The unsigned shift gives a negative value eight digits, 255 gives "ff", and
    // 0 gives "0".
    destination.ensureCapacity(destination.length + 32);
    final char[] d = destination.chars;
    final int end = destination.length + 32;
    int start = end;
    do {
      d[--start] = DIGITS[value & 0xf];
      value >>>= 4;
    } while (value != 0);
    destination.appendChars(d, start, end - start);
  }

  /**
   * Holds 10^0 through 10^9.
   */
  public static final int[] POW10_INT = new int[10];

  /**
   * Holds 10^0 through 10^18.
   */
  public static final long[] POW10_LONG = new long[19];

  /**
   * Indexed by digit value 0 to 35, in lowercase. The decimal writers use entries 0 to 9 and the
   * hex writer uses entries 0 to 15.
   */
  public static final char DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
                                       '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
                                       'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
                                       'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
                                       'w', 'x', 'y', 'z'};

  static {
    for (int pow10 = 1, i = 0; i < POW10_INT.length; ++i) {
      POW10_INT[i] = pow10;
      pow10 *= 10;
    }
    long pow10L = 1L;
    for (int i = 0; i < POW10_LONG.length; ++i) {
      POW10_LONG[i] = pow10L;
      pow10L *= 10L;
    }
  }
}
