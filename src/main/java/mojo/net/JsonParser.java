package mojo.net;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import mojo.codec.ObjectHashMap;
import mojo.codec.ObjectList2;

/**
 * Reads one JSON value into the types Json's readers take: ObjectHashMap for objects, ObjectList2
 * for arrays, String, Integer, Long or Double for numbers, Boolean, and null.
 */
final class JsonParser {
    private final String text;

    JsonParser(String text) {
        this.text = text;
    }

    /**
     * Throws JSONException for text the tokenizer cannot read; callers check the value's type.
     */
    Object parse() throws JSONException {
        return convert(new JSONTokener(text).nextValue());
    }

    private static Object convert(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            ObjectHashMap map = new ObjectHashMap();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ObjectList2 list = new ObjectList2(array.length() + 1);
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        return value;
    }
}
