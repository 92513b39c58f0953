/*
 * Hangs three listeners on one source. The first one removes itself and dispatches a second event
 * from inside its own handler. The recorded order shows how removal during dispatch and nesting
 * interact, and a later dispatch shows that the removal lasted.
 */
package mojo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Every listener hears each event once, also when a listener leaves and fires the source again while it is heard. */
public class EventSourceTest {
    @Test
    public void aNestedDispatchSkipsNoListenerOfTheOuterOne() {
        EventSource source = new EventSource();
        List<String> heard = new ArrayList<String>();
        Listener first = new Listener() {
            @Override
            public void onEvent(int type, Object from, Object data) {
                heard.add("first " + type);
                if (type == 1) {
                    source.removeListener(this);
                    source.dispatch(2, null);
                }
            }
        };
        source.addListener(first);
        for (String name : new String[] {"second", "third"}) {
            source.addListener(new Listener() {
                @Override
                public void onEvent(int type, Object from, Object data) {
                    heard.add(name + " " + type);
                }
            });
        }
        source.dispatch(1, null);
        // Traced: first hears 1 and leaves. The nested 2 then reaches second and third but not
        // first, which is already gone. The outer 1 then resumes with second and third.
        assertEquals(List.of("first 1", "second 2", "third 2", "second 1", "third 1"), heard);
        heard.clear();
        source.dispatch(3, null);
        // Only the two remaining listeners hear event 3.
        assertEquals(List.of("second 3", "third 3"), heard);
    }
}
