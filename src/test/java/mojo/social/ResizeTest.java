package mojo.social;

import static org.junit.Assert.assertEquals;

import mojo.EglSurfaceView;
import mojo.Game;
import mojo.Rect;
import mojo.widget.Container;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The surface grows to 1920x1080: the game's screen refits to 1560x877, the menu with it, and taps still land. */
@RunWith(RobolectricTestRunner.class)
public class ResizeTest {
    @Test
    public void sizeChangeRefitsTheViewportAndTheMenu() throws Exception {
        GameHost host = GameHost.launch();
        MenuScreen2 menu = host.waitForScreen(app.game.MenuScreen.class, 30);
        assertEquals(1280, Game.screenWidth);
        // The 1280x720 screen at 160 dpi keeps its own size: the resolution table gives no fixed one.
        assertEquals(false, ReflectionHelpers.getStaticField(EglSurfaceView.class, "fixedSize"));
        host.resizeSurface(1920, 1080);
        assertEquals(1560, Game.screenWidth);
        assertEquals(877, Game.screenHeight);
        assertEquals((1560 << 16) / 1920, Game.scaleX);
        Rect root = menu.displayRoot.getBounds();
        assertEquals(1560, root.right);
        assertEquals(877, root.bottom);

        // OPTIONS, the third button, taken at its new place.
        Rect options = ((Container) menu.displayRoot.children[0]).children[2].getBounds();
        host.tap(options.left + options.right / 2, options.top + options.bottom / 2);
        host.runUntil("the options", 60, () -> host.screenShown() instanceof app.game.OptionsMenu);
    }
}
