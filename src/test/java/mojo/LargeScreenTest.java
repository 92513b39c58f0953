package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A 2560x1600 screen at 320 dpi: the view takes a fixed buffer size from the shipped resolution table. */
@RunWith(RobolectricTestRunner.class)
public class LargeScreenTest {
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void denseScreenGetsAFixedBufferSize() throws Exception {
        // The first frames lay the view out, where it asks for its buffer size.
        GameHost.launch().frames(3);
        assertTrue(EglSurfaceView.fixedSize);
        // Brought down to 160 dpi, with the screen's aspect.
        assertEquals("1280x800", EglSurfaceView.fixedWidth + "x" + EglSurfaceView.fixedHeight);
    }
}
