/*
 * Runs one wave of actors as a small state machine. onEnter renders the optional root container to
 * mark its textures, then waits delay frames. onTick then adds every listed actor to the play
 * screen and counts the required ones. unregister counts those back down, and when none are left
 * it also removes the optional actors still active. State 2 then waits a short time and the exit
 * delay before settling in state 3.
 */
package app.game;

import mojo.AppContext;
import mojo.BinaryReader;
import mojo.Element;
import mojo.Strings;

/**
 * Spawns a group of actors after a delay and waits until the required ones
 * are gone.
 */
public final class Stage3 extends Actor {

    Container root;
    int delay;
    int exitDelay;

    boolean[] required;
    short[] objectIds;

    String[] names;
    int[] values;

    int state;

    boolean fadeIn;
    boolean fadeOut;

    /**
     * Static, so every Stage3 shares it; it is set when actors spawn and compared in state 2.
     */
    static int lastChangeFrame;

    private int nextState;
    private int deadline;
    private int activeCount;

    int cachedTotal = -1;

    private void releaseUnused() {
        int totalItems = objectIds.length;

        for (int i = 0; i < totalItems; i++) {
            short itemId = objectIds[i];
            Actor actor = (Actor)Element.nodePool[itemId];

            // Only optional actors that are still active are removed from the play screen.
            if (!required[i] && actor.isActive()) {
                PlayScreen.instance.removeSprite(actor);
            }
        }
    }

    @Override
    public final void onEnter() {
        // States: 0 waits for the deadline and then takes nextState, 1 spawns, and 2 waits for the
        // required actors. State 3 has no case, so after the exit delay onTick does nothing.
        activeCount = 0;
        state = 0;
        nextState = 1;
        deadline = PlayScreen.frameCounter + delay;

        // root is null when the stream held no container; otherwise rendering it marks its
        // textures as in use, and then garbage collection is requested.
        if (root != null) {
            root.render();
            AppContext.collectGarbage();
        }
    }

    @Override
    public final void load(BinaryReader stream) {
        int totalItems = stream.readShort();
        // A count above 0 means one container item follows; only one is read whatever the count
        // is.
        if (totalItems > 0) {
            root = (Container)stream.readItem();
        }
        delay = stream.readShort();
        exitDelay = stream.readShort();
        fadeIn = stream.readBool();
        fadeOut = stream.readBool();

        totalItems = stream.readShort();
        required = new boolean[totalItems];
        objectIds = new short[totalItems];

        for (int i = 0; i < totalItems; i++) {
            required[i] = stream.readBool();
            objectIds[i] = (short)stream.readShort();
        }
        totalItems = stream.readShort();
        values = new int[totalItems];
        names = new String[totalItems];

        for (int i = 0; i < totalItems; i++) {
            this.values[i] = stream.readByte();
            String name = Strings.localize(stream.readAscii());
            names[i] = name;
        }
    }

    @Override
    public final void onTick() {
        switch (state) {
            case 0:
                // Strictly greater, so even with a delay of 0 the switch comes at least one frame
                // after the deadline was set.
                if (PlayScreen.frameCounter > deadline) {
                    state = nextState;
                }
                break;
            case 1:
                int totalActors = objectIds.length;
                // The player's countingDown is set whenever this stage spawns any actor, and
                // cleared when the list is empty.
                boolean usePlayer = totalActors > 0;
                PlayScreen.instance.player.countingDown = usePlayer;

                for (int i = 0; i < totalActors; i++) {
                    boolean isRequired = required[i];
                    short itemId = objectIds[i];
                    Actor actor = (Actor)Element.nodePool[itemId];
                    PlayScreen.instance.addSprite(actor);
                    
                    if (isRequired) {
                        // Only required actors are counted; unregister counts them back down.
                        activeCount++;
                    }
                }

                state = 2;
                lastChangeFrame = PlayScreen.frameCounter;
                break;
            case 2:
                int countLoaded = activeCount;
                if (countLoaded == 0) {
                    // The wait is measured from spawning, not from when the last required actor
                    // left. Example: spawn at frame 100 and all required actors gone at 105 gives
                    // the switch at 111; gone at 200 gives it at once. With no required actors at
                    // all, activeCount is already 0.
                    int frameDelta = PlayScreen.frameCounter - lastChangeFrame;
                    if (frameDelta > 10) {                    
                        state = 0;
                        nextState = 3;
                        this.deadline = PlayScreen.frameCounter + exitDelay;
                    }
                }
        }
    }

    public final void unregister(Actor actor) {
        int totalActors = objectIds.length;

        for (int i = 0; i < totalActors; i++) {
            short id = objectIds[i];
            // Only the first matching entry is handled; an optional actor ends the search without
            // changing the count.
            if (actor != Element.nodePool[id]) continue;

            if (required[i]) {
                activeCount--;

                if (activeCount == 0) {
                    releaseUnused();
                    return;
                }
            }
            break;
        }
    }

    @Override
    public void citrus() {}
}
