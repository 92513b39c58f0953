/*
 * Holds one firing pattern read from a BinaryReader: timing values, a FrameTicker, the Actor whose
 * obtain() supplies each missile, and seven ints per missile entry. Stage.onTick reads frameIndex
 * and startTime to time volleys and updates them after each one. restart rewinds both.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Element;

public final class Route extends Element {
    int repeatCount;
    int lowBound;
    int delay;
    FrameTicker animator;
    Actor sprite;
    int[] frameData;
    int frameIndex;
    int startTime;

    /**
     * frameIndex 0 makes Stage.onTick wait until lowBound frames have passed before the next
     * volley, then reload frameIndex from repeatCount.
     */
    public final void restart() {
        frameIndex = 0;
        startTime = PlayScreen.frameCounter;
    }

    @Override
    public final void load(BinaryReader reader) {
        repeatCount = reader.readShort();
        animator = (FrameTicker) reader.readItem();
        delay = reader.readShort();
        lowBound = reader.readShort();
        sprite = (Actor) reader.readItem();
        int count = reader.readShort();
        // count entries of seven ints each. The third value of each entry is read as a short but
        // stored like the rest.
        frameData = new int[count * 7];
        for (int i = 0, pos = 0; i < count; i++) {
            frameData[pos++] = reader.readInt();
            frameData[pos++] = reader.readInt();
            frameData[pos++] = reader.readShort();
            frameData[pos++] = reader.readInt();
            frameData[pos++] = reader.readInt();
            frameData[pos++] = reader.readInt();
            frameData[pos++] = reader.readInt();
        }
    }

    @Override
    public void citrus() {
    }
}
