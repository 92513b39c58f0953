/*
 * Converts between JSON text and the codec collections, with ObjectHashMap as objects and
 * ObjectList2 as arrays. Writing walks a value recursively, putting each array element or object
 * member on its own line indented with one tab per nesting level. Parsing goes through JsonParser,
 * and any exception or a top-level value of the wrong kind gives null instead of an error. getInt
 * and getString read single members of a parsed object, with a default or null for missing keys.
 */
package mojo.net;

import mojo.AppContext;
import mojo.NumberUtils;
import mojo.TextAppender;
import mojo.codec.ObjectHashMap;
import mojo.codec.ObjectList2;

public final class Json {
    /**
     * An Integer is returned as is; any other value is parsed from its toString as a long and cast
     * to int, which keeps only the low 32 bits. A NumberFormatException from the parse gives
     * defaultValue, as does a missing or null entry.
     */
    public static int getInt(ObjectHashMap root, String key, int defaultValue) {
        Object value = root.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        long longValue;
        try {
            longValue = NumberUtils.parseLong(value.toString(), 0);
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
        return (int) longValue;
    }

    /**
     * Returns null only when the key is missing or maps to null; anything else goes through
     * AppContext.toSafeString.
     */
    public static String getString(ObjectHashMap root, String key) {
        Object value = root.get(key);
        if (value == null) {
            return null;
        }
        return AppContext.toSafeString(value);
    }

    /**
     * Byte, Short, Integer and Long are written as integers and Float through writeNumber; any
     * type not listed, such as Double, throws IllegalArgumentException. indent is the nesting
     * depth of the value being written.
     */
    public static TextAppender writeValue(TextAppender writer, int indent, Object value) {
        if (value == null) {
            return writer.appendObject("null");
        }
        if (value instanceof String) {
            return writeString(writer, AppContext.toSafeString(value));
        }
        if (value instanceof Boolean) {
            return writer.appendBoolean((Boolean) value);
        }
        if (value instanceof Byte) {
            NumberUtils.appendInt(writer, (Byte) value);
            return writer;
        }
        if (value instanceof Short) {
            NumberUtils.appendInt(writer, (Short) value);
            return writer;
        }
        if (value instanceof Integer) {
            NumberUtils.appendInt(writer, (Integer) value);
            return writer;
        }
        if (value instanceof Long) {
            NumberUtils.appendLong(writer, (Long) value);
            return writer;
        }
        if (value instanceof Float) {
            return writeNumber(writer, value);
        }
        if (value instanceof ObjectHashMap) {
            return writeObject(writer, indent, (ObjectHashMap) value);
        }
        if (value instanceof ObjectList2) {
            return writeArray(writer, indent, (ObjectList2) value);
        }
        throw new IllegalArgumentException();
    }

    /**
     * An empty list prints "[]" on the current line. Otherwise, for [1, 2] at indent 0 the output
     * is "[", newline, tab, "1", ",", newline, tab, "2", newline, "]", so the closing bracket
     * returns to the caller's indent.
     */
    private static TextAppender writeArray(TextAppender writer, int indent, ObjectList2 value) {
        int count = value.size;
        if (count == 0) {
            return writer.appendObject("[]");
        }
        writer.appendChar('[');
        int idx = 0;
        indent++;
        writeIndent(writer, indent);
        writeValue(writer, indent, value.elements[idx]);
        // The first element is written before the loop so commas fall only between elements.
        for (++idx; idx < count; ++idx) {
            writer.appendObject(",");
            writeIndent(writer, indent);
            writeValue(writer, indent, value.elements[idx]);
        }
        indent--;
        writeIndent(writer, indent);
        writer.appendChar(']');
        return writer;
    }

    /**
     * Members follow the order of keyArray, each written as a quoted key, a colon with no space
     * and the value at one deeper indent; an empty map prints "{}". Keys are converted with
     * toSafeString before quoting.
     */
    private static TextAppender writeObject(TextAppender writer, int indent, ObjectHashMap value) {
        if (value.isEmpty()) {
            return writer.appendObject("{}");
        }
        writer.appendChar('{');
        int idx = 0;
        indent++;
        writeIndent(writer, indent);
        Object[] keys = value.keyArray();
        Object key = keys[idx];
        writeString(writer, AppContext.toSafeString(key));
        writer.appendChar(':');
        writeValue(writer, indent, value.get(key));
        for (++idx; idx < keys.length; ++idx) {
            writer.appendChar(',');
            writeIndent(writer, indent);
            key = keys[idx];
            writeString(writer, AppContext.toSafeString(key));
            writer.appendChar(':');
            writeValue(writer, indent, value.get(key));
        }
        indent--;
        writeIndent(writer, indent);
        writer.appendChar('}');
        return writer;
    }

    // Strips trailing zeros (and a trailing dot) from plain decimal notation
    private static TextAppender writeNumber(TextAppender writer, Object number) {
        String text = AppContext.toSafeString(number);
        // Only text with a '.' after its first char and no exponent is trimmed. "2.50" loses one
        // zero to become "2.5", "2.0" walks back past the zero and the dot to give "2", and
        // "1.5E10" is written unchanged.
        if (text.indexOf('.') > 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            int length = text.length();
            int i = length - 1;
            while (i > 0 && text.charAt(i) == '0') {
                --i;
            }
            if (text.charAt(i) == '.') {
                --i;
            }
            ++i;
            if (i < length) {
                text = text.substring(0, i);
            }
        }
        writer.appendObject(text);
        return writer;
    }

    private static TextAppender writeString(TextAppender writer, String value) {
        if (value == null || value.length() == 0) {
            return writer.appendObject("\"\"");
        }
        int length = value.length();
        writer.appendChar('\"');
        char prev = '\0';
        for (int i = 0; i < length; ++i) {
            char c = value.charAt(i);
            switch (c) {
                case '\"':
                case '\\':
                    writer.appendChar('\\');
                    break;
                case '/':
                    // escape "</" so the output is safe inside HTML script blocks
                    if (prev == '<') {
                        writer.appendChar('\\');
                    }
                    break;
                case '\b':
                    writer.appendObject("\\b");
                    prev = c;
                    continue;
                case '\f':
                    writer.appendObject("\\f");
                    prev = c;
                    continue;
                case '\n':
                    writer.appendObject("\\n");
                    prev = c;
                    continue;
                case '\r':
                    writer.appendObject("\\r");
                    prev = c;
                    continue;
                case '\t':
                    writer.appendObject("\\t");
                    prev = c;
                    continue;
                default:
                    if (c < ' ') {
                        writer.appendObject("\\u");
                        writer.appendHex(c);
                        prev = c;
                        continue;
                    }
                    break;
            }
            writer.appendChar(c);
            prev = c;
        }
        writer.appendChar('\"');
        return writer;
    }

    /**
     * Returns null for malformed text or when the top-level value is not an object.
     */
    public static ObjectHashMap parseObject(String text) {
        Object value = parseValue(text);
        if (!(value instanceof ObjectHashMap)) {
            return null;
        }
        return (ObjectHashMap) value;
    }

    /**
     * Starts a new line and writes indent tabs; a zero indent gives only the newline.
     */
    private static void writeIndent(TextAppender writer, int indent) {
        writer.appendChar('\n');
        for (int idx = 0; idx < indent; idx++) {
            writer.appendChar('\t');
        }
    }

    /**
     * Returns null for malformed text or a top-level value that is not an array.
     */
    public static ObjectList2 parseArray(String text) {
        Object value = parseValue(text);
        if (!(value instanceof ObjectList2)) {
            return null;
        }
        return (ObjectList2) value;
    }

    /**
     * Catches every Exception from JsonParser, so callers see malformed input only as null.
     */
    private static Object parseValue(String text) {
        try {
            return new JsonParser(text).parse();
        } catch (Exception e) {
            return null;
        }
    }

}
