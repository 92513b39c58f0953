package mojo.widget;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import mojo.Listener;

import org.junit.Test;

/** The options' slider (0..10, 64 wide with insets of 16): where a touch sets it, and its keys. */
public class SliderTest {
    @Test
    public void touchAndKeysSetTheValueWithinItsRange() {
        Slider slider = new Slider();
        slider.resetInsets();
        slider.maxValue = 10;
        slider.setBounds(608, 69, 64, 64); // its track runs from x 624 to 655
        List<Integer> events = new ArrayList<>();
        slider.addListener(new Listener() {
            @Override
            public void onEvent(int value, Object source, Object data) {
                events.add(value);
            }
        });

        int[][] touches = {{640, 6}, {624, 0}, {625, 1}, {655, 10}, {700, 10}, {600, 0}};
        for (int[] touch : touches) {
            slider.onPointerDown(touch[0], 90);
            assertEquals("x " + touch[0], touch[1], events.get(events.size() - 1).intValue());
        }
        assertEquals(5, events.size()); // 700 repeats 10 and sends nothing
        slider.onKey(5);
        assertEquals(5, events.size()); // already at 0
        slider.onKey(6);
        slider.onKey(6);
        assertEquals(2, events.get(events.size() - 1).intValue());
    }
}
