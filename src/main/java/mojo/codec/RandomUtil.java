package mojo.codec;

import mojo.FixedMath;

/**
 * Утилиты генерации случайных чисел.
 */
final public class RandomUtil {
    /**
     * Внутреннее состояние линейного конгруэнтного генератора.
     */
    public static long seed;

    /**
     * Возвращает ближайшую степень двойки, не меньшую {@code value}.
     */
    public static int nextPowerOfTwo(int value) {
        // Decrementing first makes an exact power of two map to itself: 16 becomes 15 and smears
        // to 15, giving 16, while 17 becomes 16, smears to 31 and gives 32.
        value--;
        value |= value >> 16;
        value |= value >> 8;
        value |= value >> 4;
        value |= value >> 2;
        value |= value >> 1;
        return value + 1;
    }

    /**
     * Генерирует случайное неотрицательное целое число (31 бит).
     */
    public static int nextRandom() {
        // These are the java.util.Random multiplier and increment, and the mask keeps the state at
        // 48 bits. Shifting by 17 keeps the top 31 bits, so the result is never negative.
        seed = (seed * 25214903917L + 11L) & 0xffffFFFFffffL;
        return (int) (seed >> 17);
    }

    /**
     * Генерирует случайное целое число [{@code min}, {@code max}].
     */
    public static int nextInRange(int min, int max) {
        int length = max - min + 1;
        // The remainder is in [0, length - 1] because nextRandom is non-negative. For example, min
        // 3 and max 5 give length 3 and results 3..5. max must not be below min.
        return min + nextRandom() % length;
    }

    /**
     * Ограничивает {@code x} отрезком [{@code l}, {@code r}] без ветвлений.
     */
    public static int clampOffset(int x, int l, int r) {
        l -= x;
        r -= x;
        // For negative l, l >> 31 is all ones, so the first term is max(l, 0) and the second is
        // min(r, 0). For example, x=15, l=0, r=10 gives 15 + 0 - 5 = 10.
        return x + (l & ~(l >> 31)) + (r & (r >> 31));
    }

    /**
     * Выполняет интерполяцию числа в отрезке [{@code min}, {@code max}]
     * согласно соотношению {@code t / s}.
     */
    public static int scaleBetween(int min, int max, int t, int s) {
        // Multiplying before dividing keeps precision, so t * (max - min) must fit in an int. For
        // example, min 10, max 20, t 1, s 4 gives 12.
        return min + t * (max - min) / s;
    }

    /**
     * Генерирует число, близкое к заданному.
     *
     * @param n число, вокруг которого будет генерироваться результат
     */
    public static int nextNear(int n) {
        // The spread is 30% of |n|, truncated. n=-50 gives [-65, -35], and n=3 gives spread 0, so
        // it always returns 3.
        int r = Math.abs(n * 30 / 100);
        int min = n - r;
        int max = n + r;
        return nextInRange(min, max);
    }

    /**
     * Возвращает {@code start}, смещенный на долю {@code offset} (число с
     * фиксированной точкой) от длины отрезка [{@code start}, {@code end}].
     */
    public static int lerp(int start, int end, int offset) {
        return start + FixedMath.multiply(offset, end - start);
    }

    /**
     * Возвращает {@code true} с вероятностью {@code percent/100}.
     */
    public static boolean chance(int percent) {
        // The remainder is 0..99, so 0 never succeeds and 100 or more always does.
        return (nextRandom() % 100) < percent;
    }
}
