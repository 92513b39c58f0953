package app.game;

import java.lang.reflect.Field;

import mojo.Rect;
import mojo.Screen;
import mojo.social.MenuScreen2;
import mojo.widget.Container;
import mojo.widget.Widget;

import net.brinevio.radiant.hd.GameHost;

/** A player's hand on the menus: finds a widget on the screen by its tag and taps its middle. */
public final class MenuDriver {
    private MenuDriver() {
    }

    static void tap(GameHost host, Screen screen, int tag) {
        Rect r = widget(screen, tag).getBounds();
        host.tap(r.left + r.right / 2, r.top + r.bottom / 2);
    }

    /** Runs frames until the screen of that type is on stage, its fade done. */
    static <T extends Screen> T shown(GameHost host, Class<T> type) {
        host.runUntil(type.getSimpleName(), 60, () -> type.isInstance(host.screenShown()));
        return type.cast(host.screenShown());
    }

    static Widget widget(Screen screen, int tag) {
        try {
            Field root = MenuScreen2.class.getDeclaredField("displayRoot");
            root.setAccessible(true);
            Widget found = find((Widget) root.get(screen), tag);
            if (found == null) throw new AssertionError("no widget with tag " + tag + " on " + screen);
            return found;
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The widget in the tree under widget whose tag is tag, or null. */
    public static Widget find(Widget widget, int tag) {
        if (widget.getTag() == tag) return widget;
        if (widget instanceof Container) {
            Container container = (Container) widget;
            for (int i = 0; i < container.childCount; i++) {
                Widget found = find(container.children[i], tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
