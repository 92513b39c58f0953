/*
 * Runs four separate checks, each setting the static state it reads directly. Screen turns stick
 * and trigger samples into key presses and releases and remaps key codes. Game fits the logical
 * screen to a surface size. ResolutionPicker scales a display size by a row table. Strings and
 * GameData localise texts and file names for the default locale.
 */
package mojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the input, display and language jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {
    /** Records what the sticks and triggers report: +key for a press, -key for a release. */
    static final class Recorder extends Screen {
        /**
         * Cleared by axes before each sample. The Recorder keeps which keys are held between
         * calls, so a call can report the release of a key pressed by an earlier one.
         */
        final StringBuilder seen = new StringBuilder();
        @Override public void onKey(int key) { seen.append(" +").append(key); }
        @Override public void onKeyUp(int key) { seen.append(" -").append(key); }
        /**
         * The argument order is left x, left y, right x, right y, left trigger, right trigger.
         */
        String axes(int lx, int ly, int rx, int ry, int lt, int rt) {
            seen.setLength(0);
            handleAxes(new int[] { lx, ly, rx, ry, lt, rt });
            return seen.toString().trim();
        }
    }

    @Test
    public void sticksAndTriggersBecomeKeys() {
        Recorder s = new Recorder();
        // 15698 on both axes is still inside the dead zone; 15699 is the first value past it.
        assertEquals("", s.axes(15698, -15698, 0, 0, 0, 0));          // dead zone
        assertEquals("+6", s.axes(15699, 0, 0, 0, 0, 0));             // right
        // |y| 30000 beats |x| 20000, so up (3) is pressed and right (6) from the call before is
        // released.
        assertEquals("+3 -6", s.axes(20000, -30000, 0, 0, 0, 0));     // up dominates
        // With equal magnitudes the vertical key already held stays, so nothing changes.
        assertEquals("", s.axes(30000, -30000, 0, 0, 0, 0));          // a tie stays vertical
        assertEquals("-3 +5", s.axes(0, 0, -40000, 20000, 0, 0));     // centred left stick: the right one counts
        // The left trigger at 32768 presses 14 and the right at 32767 does not, so the threshold
        // includes 32768.
        assertEquals("-5 +14", s.axes(0, 0, 0, 0, 32768, 32767));     // triggers count from half travel
        assertEquals("-14 +15", s.axes(0, 0, 0, 0, 0, 65536));
        assertEquals("-15", s.axes(0, 0, 0, 0, 0, 0));
    }

    @Test
    public void keysAreRemapped() {
        Screen s = new Screen();
        // 8 and 9 become 7 and 2. The five codes with 0x10000 set become 7, 3, 5, 4 and 6.
        // 0x10045, 0x30057 and 3 come back unchanged.
        int[] in = { 8, 9, 0x10020, 0x10057, 0x10041, 0x10053, 0x10044, 0x10045, 0x30057, 3 };
        int[] out = { 7, 2, 7, 3, 5, 4, 6, 0x10045, 0x30057, 3 };
        for (int i = 0; i < in.length; i++) assertEquals(Integer.toHexString(in[i]), out[i], s.mapKeyCode(in[i]));
    }

    @Test
    public void viewportKeepsTheAspectWithinLimits() {
        AppContext.assets = RuntimeEnvironment.getApplication().getAssets();
        Renderer.init();
        int[][] cases = { // surface -> screen
            { 1280, 720, 1280, 720 }, { 1920, 1080, 1560, 877 }, { 800, 480, 1000, 600 }, { 1025, 768, 1026, 768 } };
        for (int[] c : cases) {
            // Both the view size and the game's window size are set to the surface size.
            EglSurfaceView.viewWidth = Game.windowWidth = c[0];
            EglSurfaceView.viewHeight = Game.windowHeight = c[1];
            Game.computeViewport();
            assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], Game.screenWidth + "x" + Game.screenHeight);
            // scaleX is the screen width over the surface width in 16.16 fixed point: for 1560
            // over 1920 that is (1560 << 16) / 1920 = 53248.
            assertEquals((c[2] << 16) / c[0], Game.scaleX);
        }
    }

    @Test
    public void resolutionPickerScalesDownToTheRowsReference() {
        ResolutionPicker p = new ResolutionPicker();
        // rows: from a 10.0 diagonal at 400 dpi, unchanged; else to 320 dpi, within 960x540..1440x900
        p.setTable(new short[] { 100, 400, 0, 0, 0, 0, 0, 0, 0, 320, 960, 540, 1440, 900 });
        assertEquals("1280x720", fit(p, 1920, 1080, 480));
        // 2000 × 320/480 = 1333, which snaps up to 1344. The height follows the aspect: 1344 ×
        // 1200 / 2000 = 806.
        assertEquals("1344x806", fit(p, 2000, 1200, 480));   // 1333 wide, snapped up to 16
        // 1920 × 320/160 = 3840, held to the maximum of 1440. The height is 1440 × 1080 / 1920 =
        // 810.
        assertEquals("1440x810", fit(p, 1920, 1080, 160));   // 3840 wide, held to the maximum
        assertEquals("none", fit(p, 1280, 720, 320));        // already at the reference
        assertEquals("none", fit(p, 3840, 2160, 400));       // first row: unchanged
        // 800x480 at 480 dpi scales to about 533x320, below the 960x540 minimum. Raising it to the
        // minimum would exceed the original size, so fit returns false.
        assertEquals("none", fit(p, 800, 480, 480));         // the minimum would grow it
    }

    private static String fit(ResolutionPicker p, int w, int h, float dpi) {
        // fit returns false when it leaves the size unchanged; then the out sizes are not read.
        return p.fit(w, h, dpi) ? p.getOutWidth() + "x" + p.getOutHeight() : "none";
    }

    @Test
    public void translationTableAndLocalisedFiles() {
        Locale.setDefault(Locale.GERMAN);
        AppContext.assets = RuntimeEnvironment.getApplication().getAssets();
        GameData.load();
        String[] names = GameData.fileNames;
        // names is GameData's own array, so the renaming in Strings.load shows in it. before keeps
        // the old names.
        String[] before = names.clone();
        GameData.localeLists[0] = "fr,de";
        GameData.localeLists[1] = "de_AT";
        // File 0 lists "de" and gets "@de" before its extension. Neither "de_AT" nor "d" matches
        // plain German, so files 1 and 2 keep their names.
        GameData.localeLists[2] = "d";
        Strings.load();
        assertEquals("LOS", Strings.localize("START"));
        // The leading "\f1" does not stop the lookup, and an unknown text comes back as it is.
        assertEquals("LOS", Strings.localize("\f1START"));
        assertEquals("UNKNOWN", Strings.localize("UNKNOWN"));
        int dot = before[0].lastIndexOf('.');
        assertEquals(before[0].substring(0, dot) + "@de" + before[0].substring(dot), names[0]);
        assertArrayEquals(new String[] { before[1], before[2] }, new String[] { names[1], names[2] });
    }
}
