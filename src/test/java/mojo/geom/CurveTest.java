package mojo.geom;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;

import mojo.BinaryReader;

import org.junit.Test;

/**
 * The game's paths are two-channel curves (x, y): in every mode each channel follows its own row
 * values, so a y that is x moved by 1000 stays 1000 away, and each knot gives its own row.
 */
public class CurveTest {
    private static final int[] KNOTS = {0, 100, 200, 300};
    private static final int[] XS = {0, 60 << 16, 20 << 16, 90 << 16};
    private static final int OFFSET = 1000 << 16;

    @Test
    public void eachModeKeepsTheChannelsApartAndPassesThroughTheKnots() throws Exception {
        int[] out = new int[2];
        for (int mode = 0; mode <= 4; mode++) {
            Curve curve = load(mode);
            for (int x = 0; x <= 300; x += 20) {
                curve.evaluate(x, out);
                assertEquals("mode " + mode + " at " + x, OFFSET, out[1] - out[0], 2);
            }
            for (int k = 0; k < KNOTS.length; k++) {
                if (mode == 3 && k == KNOTS.length - 1) break; // a step holds the segment's left row
                curve.evaluate(KNOTS[k], out);
                assertEquals("mode " + mode + " at knot " + k, XS[k], out[0], 2);
            }
        }
    }

    private static Curve load(int mode) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(KNOTS.length);
        for (int k : KNOTS) out.writeInt(k);
        out.writeShort(XS.length * 2);
        for (int x : XS) {
            out.writeInt(x);
            out.writeInt(x + OFFSET);
        }
        out.writeByte(2);
        out.writeByte(mode);
        Constructor<BinaryReader> reader = BinaryReader.class.getDeclaredConstructor(byte[].class, int.class);
        reader.setAccessible(true);
        Curve curve = new Curve();
        curve.load(reader.newInstance(bytes.toByteArray(), bytes.size()));
        return curve;
    }
}
