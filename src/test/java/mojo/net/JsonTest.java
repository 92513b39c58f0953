package mojo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mojo.TextAppender;
import mojo.codec.ObjectHashMap;
import mojo.codec.ObjectList2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the client writes (Json) the parser (JsonParser over org.json) reads back as written. */
@RunWith(RobolectricTestRunner.class)
public class JsonTest {
    private static final String TEXT = "q\" b\\ </a> \b\f\n\r\t \u0001\u001f é € 😀";

    @Test
    public void writtenValuesReadBack() {
        ObjectHashMap row = new ObjectHashMap();
        row.put("name", TEXT);
        row.put("empty", new ObjectHashMap());
        ObjectList2 rows = new ObjectList2();
        rows.add(row);
        rows.add(null);
        rows.add(new ObjectList2());
        ObjectHashMap root = new ObjectHashMap();
        root.put("rows", rows);
        root.put("int", -7);
        root.put("long", 1L << 40);
        root.put("yes", Boolean.TRUE);
        for (int i = 0; i < 40; i++) root.put("k" + i, "v" + i);

        ObjectHashMap read = Json.parseObject(Json.writeValue(new TextAppender(), 0, root).toString());
        ObjectList2 readRows = (ObjectList2) read.get("rows");
        assertEquals(3, readRows.size);
        assertEquals(TEXT, Json.getString((ObjectHashMap) readRows.elements[0], "name"));
        assertEquals(true, ((ObjectHashMap) ((ObjectHashMap) readRows.elements[0]).get("empty")).isEmpty());
        assertNull(readRows.elements[1]);
        assertEquals(0, ((ObjectList2) readRows.elements[2]).size);
        assertEquals(-7, Json.getInt(read, "int", 0));
        assertEquals(1L << 40, read.get("long"));
        assertEquals(Boolean.TRUE, read.get("yes"));
        assertEquals("v39", Json.getString(read, "k39"));
    }

    @Test
    public void readersAnswerNullOrTheDefaultForWhatTheyDoNotHold() {
        assertNull(Json.parseObject("[1]"));
        assertNull(Json.parseArray("{}"));
        assertNull(Json.parseObject("{\"a\":"));
        assertNull(Json.parseArray(""));
        ObjectHashMap map = Json.parseObject("{\"n\":\"42\",\"x\":\"abc\",\"z\":null}");
        assertEquals(42, Json.getInt(map, "n", -1));
        assertEquals(-1, Json.getInt(map, "x", -1));
        assertEquals(-1, Json.getInt(map, "z", -1));
        assertNull(Json.getString(map, "z"));
    }
}
