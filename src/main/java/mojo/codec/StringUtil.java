package mojo.codec;

import mojo.AppContext;
import mojo.NumberUtils;
import mojo.TextAppender;

/**
 * Набор утилит для работы со строками.
 */
public final class StringUtil {
    private static TextAppender buffer;

    static {
        buffer = new TextAppender(32);
    }

    /**
     * Заменяет вхождения ${XXX} в {@code source} на значения из
     * {@code environment}.
     * Если нет ключа XXX, то вхождение заменяется пустой строкой.
     * Пример:
     * <pre>
     *     String source = "global ${HOST} variable ${PATH}";
     *     ObjectHashMap environment = new ObjectHashMap();
     *
     *     environment.put("HOST", "host.example");
     *     environment.put("PATH", "/tmp");
     *
     *     String result = StringUtil.substitute(source, environment);
     *
     *     result:
     *         global host.example variable /tmp
     * </pre>
     *
     * @param source      строка с шаблоном
     * @param environment окружение с ключом XXX и соответствующим значением
     * @return результат замены
     */
    public static String substitute(String source, ObjectHashMap environment) {
        int sourceLength = source.length();

        int i = 0;
        // The first "${" starts the work; a plain '$' before it stays as ordinary text.
        i = source.indexOf("${");

        // A placeholder needs at least "${x}", four characters. A '$' at index length-3 or later
        // cannot start one, which also keeps charAt(i + 1) in range. For example, with length 10 a
        // '$' at index 6 still fits "${x}".
        int endRange = sourceLength - 3;
        // In this case the source instance itself is returned.
        if ((i == -1) || (i >= endRange)) {
            // шаблон ${} не найден в строке
            return source;
        }

        // запас в 64 символа под подстановки
        int initialSize = source.length() + 64;
        TextAppender result = new TextAppender(initialSize);

        int lastReadIndex = 0;
        while ((i != -1) && (i < endRange)) {
            int index = i + 1;
            if (source.charAt(index) != '{') {
                // неправильный формат, ищем дальше без {
                i = source.indexOf('$', index);
                // The search resumes after this '$', so "$$" or "$x" text is kept as ordinary
                // text.
                continue;
            }

            // найден формат ${, ищем }
            index = i + 2;
            int end = source.indexOf('}', index);
            // An unclosed "${" stops substitution. The final append copies it and the rest of the
            // string unchanged.
            if (end < 0) {
                // не найден закрывающий символ, подстановка прекращается,
                // остаток строки копируется как есть
                break;
            }

            // копируем текст перед началом подстановки
            if (i > lastReadIndex) {
                result.appendString(source, lastReadIndex, i);
            }

            Object value = null;

            // достаем имя переменной для подстановки
            String varName = source.substring(index, end);
            // A null environment is allowed and removes every placeholder.
            if (environment != null) {
                // The first '}' closes the name, so "${a${b}}" looks up "a${b" and leaves a
                // trailing '}'.
                value = environment.get(varName);
            }

            // добавляем заменяемое значение; если value не найден в
            // environment, то ничего не добавляем
            if (value != null) {
                result.appendObject(value.toString());
            }

            // обновляем индекс чтения за закрывающим символом
            lastReadIndex = end + 1;

            // перемещаем значение индекса для поиска следующего вхождения
            // открывающего символа
            i = source.indexOf('$', lastReadIndex);
        }

        // This copies any text after the last placeholder.
        if (lastReadIndex < sourceLength) {
            // записываем в конец строки остаток оригинальной строки
            result.appendString(source, lastReadIndex, sourceLength);
        }
        return result.toString();
    }

    /**
     * Преобразует последовательность байт в строку в hex-формате
     * без разделителей.
     *
     * @return строковое представление байтов в hex формате, по два символа
     *         на байт
     */
    public static String toHex(byte[] data) {
        char[] strChars = NumberUtils.DIGITS;
        char[] result = new char[data.length * 2];
        for (int j = 0; j < data.length; j++) {
            // The byte is sign-extended, but masking with 0xf still picks the right nibbles. For
            // example, byte 0xAB gives indices 10 and 11.
            int v = data[j];
            result[j * 2 + 0] = strChars[(v >> 4) & 0xf];
            result[j * 2 + 1] = strChars[v & 0xf];
        }
        return AppContext.charsToString(result, result.length);
    }

    /**
     * Декодирует строку из UTF-8.
     *
     * @return строка или {@code null} при некорректных данных
     */
    public static String decodeUtf8(byte[] bytes, int length) {
        int offset = 0;
        int count = 0;

        // предварительно вычисляем количество символов
        int endIndex = offset + length;
        // Only bytes [0, length) are decoded, and length must not exceed the array.
        if (endIndex > bytes.length) {
            return null;
        }
        int i = offset;
        while (i < endIndex) {
            i++;
            count++;
            // The first pass only counts characters by lead byte, so chars has the exact size for
            // valid input. Invalid input is rejected in the second pass.
            switch ((bytes[i - 1] & 0xff) >> 4) {
                case 0xe:
                    // 3 байта: 1110 xxxx  10xx xxxx  10xx xxxx
                    i += 2;
                    break;
                case 0xd:
                case 0xc:
                    // 2 байта: 110x xxxx  10xx xxxx
                    i++;
                    break;
                case 0xb:
                case 0xa:
                case 0x9:
                case 0x8:
                case 0x7:
                case 0x6:
                case 0x5:
                case 0x4:
                    break;
                default:
                    break;
            }
        }
        char[] chars = new char[count];
        int position = 0;
        while (offset < endIndex) {
            // Masking with 0xff makes b0 range 0..255, so b0 >> 4 is 0..15.
            int b0 = bytes[offset++] & 0xff;
            switch (b0 >> 4) {
                case 0xe: {
                    // 3 байта
                    // 1110 xxxx  10xx xxxx  10xx xxxx
                    if (offset + 2 > endIndex) {
                        return null;
                    }
                    byte b1 = bytes[offset++];
                    byte b2 = bytes[offset++];
                    // Continuation bytes must have the top bits 10.
                    if ((b1 & 0xc0) != 0x80 || (b2 & 0xc0) != 0x80) {
                        return null;
                    }
                    // For example, E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    int codePoint = (b0 & 0xf) << 12
                            | (b1 & 0x3f) << 6
                            | (b2 & 0x3f) << 0;
                    chars[position++] = (char) codePoint;
                    break;
                }
                case 0xd:
                case 0xc: {
                    // 2 байта (11 бит)
                    // 110x xxxx  10xx xxxx
                    if (offset + 1 > endIndex) {
                        return null;
                    }
                    byte b1 = bytes[offset++];
                    if ((b1 & 0xc0) != 0x80) {
                        return null;
                    }
                    // For example, C3 A9 gives 0xC0 | 0x29 = 0xE9. C0 80 decodes to 0, matching
                    // how encodeUtf8 writes char 0.
                    int codePoint = (b0 & 0x1f) << 6 | (b1 & 0x3f);
                    chars[position++] = (char) codePoint;
                    break;
                }
                case 0x7:
                case 0x6:
                case 0x5:
                case 0x4:
                case 0x3:
                case 0x2:
                case 0x1:
                case 0x0: {
                    // 1 байт
                    // 0xxx xxxx
                    int codePoint = b0;
                    chars[position++] = (char) codePoint;
                    break;
                }
                // Four-byte leads (0xF_) are rejected, so text outside the 16-bit range is
                // readable only when each surrogate half was written as its own three-byte
                // sequence.
                default:
                    // байты продолжения и неподдерживаемые последовательности
                    return null;
            }
        }
        return AppContext.charsToString(chars, chars.length);
    }

    /**
     * Возвращает {@code true} если строка пустая или содержит только
     * пробельные символы, иначе {@code false}.
     *
     * @param source строка для проверки
     * @return {@code true} если строка пустая или содержит только
     *         пробельные символы, иначе {@code false}
     */
    public static boolean isBlank(String source) {
        if (source == null) {
            return true;
        }
        int l = source.length();
        for (int index = 0, l2 = l; index < l2; ++index) {
            // Every char up to and including space counts as blank, control characters too. A null
            // string is blank.
            if (source.charAt(index) > ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * Кодирование строки {@code s} в UTF-8.
     *
     * @param s строка для кодирования
     */
    public static byte[] encodeUtf8(String s) {
        int sUtf8Length = 0;
        for (int i = 0, l = s.length(); i < l; i++) {
            char character = s.charAt(i);
            // Char 0 takes two bytes (C0 80), so the output never holds a zero byte. Each
            // surrogate half is written as its own three-byte sequence.
            if (character > 0x0000 && character <= 0x007f) {
                sUtf8Length++;
            } else if (character == 0x0000 || (character >= 0x0080 && character <= 0x07ff)) {
                sUtf8Length += 2;
            } else {
                sUtf8Length += 3;
            }
        }

        // The first pass sized the array exactly, so k ends at b.length.
        byte[] b = new byte[sUtf8Length];
        for (int i = 0, l = s.length(), k = 0; i < l; i++) {
            char character = s.charAt(i);
            if (character > 0x0000 && character <= 0x007f) {
                b[k++] = (byte) character;
            } else if (character == 0x0000 || (character >= 0x0080 && character <= 0x07ff)) {
                b[k++] = (byte) (0xc0 | (0x1f & (character >> 6)));
                b[k++] = (byte) (0x80 | (0x3f & character));
            } else {
                b[k++] = (byte) (0xe0 | (0x0f & (character >> 12)));
                b[k++] = (byte) (0x80 | (0x3f & (character >> 6)));
                b[k++] = (byte) (0x80 | (0x3f & character));
            }
        }
        return b;
    }

    /**
     * Кодирование строки {@code s} в ISO-8859-1 (Latin-1).
     *
     * @param s строка для кодирования
     * @return байты строки в ISO-8859-1 (Latin-1)
     */
    public static byte[] encodeLatin1(String s) {
        byte[] b = new byte[s.length()];
        for (int index = 0, l = b.length; index < l; ++index) {
            char ch = s.charAt(index);
            // Only the low 8 bits survive. For example, 0x0141 becomes 0x41.
            b[index] = (byte) (ch & 0xff);
        }
        return b;
    }
}
