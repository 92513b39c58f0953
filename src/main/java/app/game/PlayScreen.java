/*
 * Runs one play session: input routing to the player stage, a per-tick spatial-grid collision
 * pass, a phase state machine that walks a level's tasks, score and multiplier bookkeeping, and
 * the task intro panels. Sprites are held in a linked pool and copied into the sprites array by
 * syncSprites only when needsSync is set, so addSprite and removeSprite just mark that array
 * stale. Each level's progress is packed into a small DataBuffer at index stage*4+mode;
 * saveProgress fills it, startLevel reads it back to resume, and saveState/loadState move all of
 * them as one record. A session begins with startLevel, which resumes or calls startNewGame; both
 * paths end in initState and advanceScreen, after which update drives the phases.
 */
package app.game;

import mojo.DrawHelper;
import mojo.Element;
import mojo.Font;
import mojo.LayoutBuilder;
import mojo.NumberUtils;
import mojo.Screen;
import mojo.Sprite;
import mojo.Strings;
import mojo.TextAppender;
import mojo.AppContext;
import mojo.FixedMath;
import mojo.codec.DataBuffer;
import mojo.codec.ObjectHashMap;
import mojo.codec.RandomUtil;
import mojo.codec.StringUtil;
import mojo.geom.Affine2Fixed;
import mojo.geom.Curve;
import mojo.social.TextArrayItem;
import mojo.social.TextItem;

public final class PlayScreen extends Screen {
    @Override
    public void citrus() {
    }

    /**
     * Used by phase 2 of update to set up the intro, so it must point at the screen that is
     * running.
     */
    public static PlayScreen instance;

    /**
     * Per-level save records, indexed stage*4 + mode and created lazily by openLevelState with
     * four slots per level.
     */
    private static DataBuffer[] pixelBuffers;
    private static String[] labelTexts;
    /**
     * Resolution the curve nodes were last scaled to; rescaleAll compares the new size against
     * this pair and skips the work when both match.
     */
    private static int scaleW;
    private static int scaleH;
    /**
     * Copied from Game in initView; inBounds shifts them into 16.16 fixed point and draw uses them
     * for layout.
     */
    static int screenW;
    static int screenH;
    /**
     * Counts only ticks in which update runs past its pause and route-overlay checks; effect
     * expiry, the invulnerability blink and intro timing are all measured against it.
     */
    static int frameCounter;
    static int flawlessCount;
    static int bestMultiplier;
    static int bestBombKills;
    static int enemyKills;
    /**
     * Set in phase 2 when a task starts and ticked every gameplay tick in phase 4.
     */
    static Stage3 currentTask;
    /**
     * Indexed by the introKinds values, as are levelColors, levelTitleIds and menuTexts.
     */
    private static final int[] levelTimes = new int[] {11, 12, 9, 10};   // heading image ids
    private static final int[] levelColors = new int[] {65280, 16724480, 54015, 12320990};
    private static final int[] levelTitleIds = new int[] {934, 931, 928, 931}; // sound ids
    /**
     * Set by every change to spriteList; while it is false, syncSprites trusts the array and does
     * nothing.
     */
    private boolean needsSync;
    private int spriteCount;
    /**
     * Array view of spriteList. It only ever grows, so its length can exceed spriteCount.
     */
    private Actor[] sprites;
    private SpatialGrid spriteGrid;
    /**
     * Touch region id taken on pointer-down; pointer-up runs that region's action only when it is
     * released over the same region, and 0 means nothing is held.
     */
    private int pressedKey;
    private boolean levelLoaded;
    /**
     * Phase to restore when onFocus leaves the pause (phase 7).
     */
    private int savedPhase;
    private ScrollingBackground frameLayer;
    /**
     * Phase 1 counts phaseTimer down and then switches to nextPhase.
     */
    private int nextPhase;
    private int phaseTimer;
    /**
     * Number of live entries at the front of effects, never above 8.
     */
    private int effectCount;
    /**
     * Intro panel state: 0 hidden, 1 move to the next page (done in update), 3 fade in, 2 hold, 4
     * fade out. draw moves it from 3 to 2 and from 4 to 1.
     */
    private int menuState;
    /**
     * frameCounter value when the current menuState began; draw measures fades from it.
     */
    private int stateStartFrame;
    /**
     * Starts at -1 so the first advance in update shows page 0.
     */
    private int introPage;
    private int[] introKinds;
    private String[] introTexts;
    /**
     * Set when an intro starts; a tap on region 2 closes the panel only once more than 30 frames
     * have passed since then.
     */
    private int lastInputFrame;
    /**
     * Frame of the last intro sound; pages turned within 20 frames of it play no sound.
     */
    private int lastHintFrame;
    private Sprite levelHeading;
    private Sprite levelLabel;
    private LayoutBuilder hintText;
    private LayoutBuilder backButton;
    private LayoutBuilder[] menuTexts;
    private Font fontAtlas;
    private LayoutBuilder titleText;
    private LayoutBuilder statusText;
    private TextAppender textBuffer = new TextAppender(32);
    /**
     * Active floating labels. A label that arrives when all 8 are in use is not shown.
     */
    private final FadingLabel[] effects = new FadingLabel[8];
    /**
     * Recycle FadingLabels. Each label keeps its pool in parentScreen and goes back there once its
     * fade ends.
     */
    private final ObjectPool textPool = new ObjectPool();
    private final ObjectPool effectPool = new ObjectPool();
    private final Affine2Fixed drawBuffer = new Affine2Fixed();
    /**
     * Substitution table for intro texts, filled with the "pause" and "weapons" entries on first
     * use.
     */
    private final ObjectHashMap textStyles = new ObjectHashMap();
    /**
     * Region ids: 1 pause button, 2 full screen (closes an intro panel), 3 bottom-right corner
     * (skips it).
     */
    private RectTable touchRegions = new RectTable();
    private WarningBanner warningBanner = new WarningBanner();
    PulseEffect cameraOffset = new PulseEffect();
    private FadeEffect overlay = new FadeEffect();
    private Stage2 levelData;
    private Stage3[] levelTasks;
    private mojo.codec.ObjectPool spriteList; // linked list of game sprites
    /**
     * Save slot 0 to 3. Mode 2 raises the difficulty statics in startLevel, and mode 1 restarts
     * the level through a fade instead of leaving.
     */
    int mode;
    int stage;
    public int score;
    public int health;
    /**
     * Kept in tenths: 10 means 1.0x.
     */
    public int multiplier;
    /**
     * Phase 4 decays the multiplier no lower than this.
     */
    public int multiplierFloor;
    /**
     * Ticks left until the next multiplier decay step in phase 4.
     */
    public int tickCounter;
    int taskIndex;
    /**
     * Phases: 1 timed wait, 2 start the next task, 3 end-of-level bonus, 4 gameplay, 5 intro
     * showing, 6 on the board screen, 7 paused, 9 restart fade, 10 level done.
     */
    int phase;
    Stage player;

    /**
     * Runs on every init and resize: picks up the current screen size, rebuilds the background
     * mesh, rebuilds touch regions 2 and 3 at the new size, then rescales the curve nodes.
     */
    private void initView() {
        screenW = Game.screenWidth;
        screenH = Game.screenHeight;

        frameLayer.rebuildMesh();

        touchRegions.replace(3, screenW - 200, screenH - 200, 200, 200);
        touchRegions.replace(2, 0, 0, screenW, screenH);

        rescaleAll(screenW, screenH);
    }

    /**
     * Phase 6 tells onShow that the board screen is closing, so play resumes after a 50-tick wait.
     */
    private void showResults() {
        phase = 6;

        BoardScreen board = (BoardScreen) Element.nodePool[15];
        board.parent = this;
        frameLayer.setZoom(1);
        player.resetTimer();
        Game.instance2.setScreen(board);
    }

    /**
     * Starts the current task and enters gameplay.
     */
    private void playLevel() {
        Stage3 task = levelTasks[taskIndex];
        task.onEnter();
        phase = 4;
        player.enterIdle();
        if (task.fadeIn) {
            addSprite(warningBanner);
        }
        // Progress is saved before the score is reported, so the record already holds the new
        // taskIndex.
        saveProgress();
        ResultsScreen.instance.recordScore(taskIndex, score);
    }

    /**
     * A zero score shows a row of dashes instead of "0".
     */
    private void drawScore() {
        int current = score;
        if (current == 0) {
            titleText.layout("-------", 0);
            return;
        }

        // textBuffer is shared by several methods, so its length is reset before each use and
        // layout has to consume it at once.
        TextAppender tb = textBuffer;
        tb.length = 0;
        tb.appendInt(current);
        titleText.layout(textBuffer, 0);
    }

    private void updateLabel() {
        textBuffer.length = 0;

        // Shows the multiplier with one decimal place, e.g. 25 becomes "2.5x".
        NumberUtils.appendInt(textBuffer, multiplier);
        // It is kept in tenths. A value below 10 has one digit only, so 5 shows as ".5x".
        int len = textBuffer.length;
        // The last digit is cut off and pushed back after the dot, so 137 becomes "13.7x" and 0
        // becomes ".0x".
        TextAppender tb = textBuffer;
        int last = len - 1;
        char lastChar = tb.chars[last];
        textBuffer.setLength(last);
        textBuffer.push('.');
        textBuffer.push(lastChar); // tenths digit
        textBuffer.push('x');

        statusText.layout(textBuffer, 0);
    }

    private void addEffect(FadingLabel effect) {
        // Effect storage is full.
        if (effectCount == 8) {
            return;
        }
        // The label is entered before it is stored, so its fade starts on the tick it is added.
        effect.onEnter();
        effects[effectCount++] = effect;
    }

    /**
     * Scales each (x, y) pair of a curve by newW/oldW and newH/oldH. For example x = 512 going
     * from 1024 to 2048 wide becomes 1024. The long cast keeps value*newW from overflowing, and a
     * trailing odd value is left alone.
     */
    private static void scaleBuffers(Curve curve, int oldW, int oldH, int newW, int newH) {
        int[] values = curve.values; // scaled in place
        int pairs = values.length / 2;
        int index = 0;

        for (int p = 0; p < pairs; p++) {
            int xi = index + 0;
            values[xi] = (int) ((long) values[xi] * newW / oldW);
            int yi = index + 1;
            values[yi] = (int) ((long) values[yi] * newH / oldH);
            index += 2;
        }
    }

    /**
     * Record layout: id byte, short entry count, then for each non-empty buffer a slot byte, level
     * byte, short length and that many bytes.
     */
    public static void saveState(DataBuffer out) {
        out.writeByte(3); // state record id

        if (pixelBuffers == null) {
            out.writeShort(0);
            return;
        }

        // count non-empty per-level buffers
        int used = 0;
        for (int index = 0; index < pixelBuffers.length; index++) {
            DataBuffer buffer = pixelBuffers[index];
            if (buffer != null && buffer.pos != 0) {
                used++;
            }
        }

        // save each level buffer: { mode slot, stage, length, bytes }
        out.writeShort(used);
        for (int index = 0; index < pixelBuffers.length; index++) {
            DataBuffer buffer = pixelBuffers[index];
            if (buffer != null) {
                int length = buffer.pos;
                if (length != 0) {

                // For example index 9 is slot 1 of level 2.
                int slot = index % 4;  // mode slot
                int level = index / 4;  // stage index
                out.writeByte(slot);
                out.writeByte(level);
                out.writeShort(length);

                byte[] bytes = buffer.data;
                // Throws before copying if the source range or the room left in out is too small.
                DataBuffer.checkBounds(0, length, bytes.length);
                if (out.pos + length > out.limit) {
                    throw new RuntimeException();
                }
                AppContext.copyBytes(bytes, 0, out.data, out.pos, length);
                out.pos += length;
                }
            }
        }
    }


    /**
     * Compares 16.16 fixed-point coordinates with the screen size. It returns true only when x and
     * y do not pass the right and bottom edges and both dx and dy are zero or more.
     */
    public static boolean inBounds(int x, int y, int dx, int dy) {
        int maxX = screenW << 16;
        int maxY = screenH << 16;
        if (x > maxX) {
            return false;
        }
        if (dx < 0) {
            return false;
        }
        if (y > maxY) {
            return false;
        }
        return dy >= 0;
    }


    /**
     * Reads the record written by saveState. The id byte is skipped, and entries whose slot or
     * level is out of range are stepped over using their stored length, so the rest of the stream
     * still lines up.
     */
    public static void loadState(DataBuffer src) {
        src.readByte();

        int levelCount = ResultsScreen.instance.levels.length;
        int count = src.readShort();
        for (int entry = 0; entry < count; entry++) {
            int slot = src.readByte();
            int level = src.readByte();
            int length = src.readShort();

            if (slot < 4 && level < levelCount) {
                // Copy saved level progress into the corresponding slot (mode + stage).
                DataBuffer target = openLevelState(slot, level);
                // The slot is emptied before copying, so loaded data replaces any progress it
                // held.
                target.reset();
                if (target.pos + length > target.limit) {
                    throw new RuntimeException();
                }
                byte[] bytes = target.data;
                int offset = target.pos;
                DataBuffer.checkBounds(offset, length, bytes.length);
                if (src.pos + length > src.limit) {
                    throw new RuntimeException();
                }
                AppContext.copyBytes(src.data, src.pos, bytes, offset, length);
                src.pos += length;
                target.pos += length;
            } else {
                src.skip(length);
            }
        }
    }

    /**
     * Returns the short at byte offset 10. In saveProgress's layout (an int at 0, an int at 4, a
     * short at 8) that is taskIndex. Fewer than 12 bytes means no record, and the result
     * is 0.
     */
    public static int readLevelScore(int mode, int stage) {
        // Creates an empty buffer for this slot if none exists yet.
        DataBuffer buffer = openLevelState(mode, stage);
        int end = buffer.pos;
        if (end < 12) {
            return 0;
        }
        buffer.pos = 10;
        int value = buffer.readShort();
        // Restores pos so that pos still gives the record length that startLevel and later reads
        // test.
        buffer.pos = end;
        return value;
    }

    /**
     * Creates the buffer array on first use, four slots per level, then the slot's buffer. For
     * example stage 2 mode 1 is index 9.
     */
    private static DataBuffer openLevelState(int mode, int stage) {
        if (pixelBuffers == null) {
            pixelBuffers = new DataBuffer[ResultsScreen.instance.levels.length * 4];
        }
        int index = stage * 4 + mode;
        DataBuffer buffer = pixelBuffers[index];
        if (buffer == null) {
            // A new buffer has pos 0, which startLevel and readLevelScore treat as no saved
            // progress.
            buffer = new DataBuffer(60);
            pixelBuffers[index] = buffer;
        }
        return buffer;
    }

    private void setPhase(int ticks) {
        // Waits the given number of ticks, then moves on to phase 2.
        phase = 1;
        nextPhase = 2;
        // With the post-decrement test in phase 1, a count of 20 switches on the 21st tick.
        phaseTimer = ticks;
    }

    private static void rescaleAll(int newW, int newH) {
        int oldW = scaleW;
        int oldH = scaleH;

        // Returns only when both dimensions are unchanged.
        if (oldW == newW) {
            if (oldH == newH) {
                return;
            }
        }

        scaleW = newW;
        scaleH = newH;

        // Rescale all curve coordinates.
        for (int id = 219; id <= 906; id++) {
            // Every node in this id range is cast to Curve, so each must be one.
            scaleBuffers((Curve) Element.nodePool[id], oldW, oldH, newW, newH);
        }
    }

    /**
     * Emptying each buffer makes readLevelScore return 0 and makes startLevel start a new game for
     * every slot.
     */
    public static void resetStats() {
        if (pixelBuffers == null) {
            return;
        }
        for (int index = 0; index < pixelBuffers.length; index++) {
            DataBuffer buffer = pixelBuffers[index];
            if (buffer != null) {
                buffer.reset();
            }
        }
    }

    public static void setDefaultSize() {
        scaleW = 1024;
        scaleH = 768;
    }

    /**
     * Copies spriteList into sprites when it has changed. The pool's nodes 0 and 1 are the head
     * and end markers, so size - 2 is the actor count and the walk starts at next[0].
     */
    private void syncSprites() {
        if (!needsSync) {
            return;
        }

        int count = spriteList.size - 2;
        if (sprites.length < count) {
            sprites = new Actor[count];
        }

        mojo.codec.ObjectPool list = this.spriteList;
        Actor[] arr = sprites;
        int min = Math.min(count, list.size - 2);
        int index = list.next[0];
        for (int i = 0; i < min; i++) {
            ((Object[]) arr)[i + 0] = list.values[index];
            index = list.next[index];
        }
        spriteCount = count;
    }

    /**
     * Syncs first so the array holds every live actor, deactivates each and takes it out of the
     * grid, frees the list nodes, and relinks markers 0 and 1 so the list is empty.
     */
    private void clearSprites() {
        syncSprites();
        int count = spriteCount;
        Actor[] arr = sprites;
        int index = 0;
        for (int i = 0; i < count; i++) {
            Actor actor = arr[i];
            actor.active = 0;
            spriteGrid.remove(actor);
        }
        // The array is out of date from here, so the next sync sees the empty list.
        needsSync = true;
        mojo.codec.ObjectPool list = this.spriteList;
        for (int node = list.next[0]; node != 1; node = list.next[node]) {
            list.free(node);
            list.values[node] = null;
        }
        list.next[0] = 1;
        list.prev[1] = 0;
        // Clears every slot of the array, including those past spriteCount, so no old actor is
        // still referenced.
        while (true) {
            Actor[] all = sprites;
            if (index >= all.length) {
                return;
            }
            all[index] = null;
            index++;
        }
    }

    /**
     * In mode 1 the level restarts after the overlay fade (phase 9 in update); in any other mode
     * play goes to the results screen.
     */
    private void showMenu() {
        Game.instance.playClick();

        if (mode == 1) {
            phase = 9;
            overlay.start(0, 255, 60, false);
            addSprite(overlay);
            return;
        }
        Game.instance2.setScreen(ResultsScreen.instance);
    }

    /**
     * Writes the record that startLevel reads: score at offset 0, multiplier at 4, health at 8 and
     * taskIndex at 10 (the short readLevelScore returns), then the player fields.
     */
    private void saveProgress() {
        DataBuffer buf = openLevelState(mode, stage);

        // Header: score(int), multiplier(int), health(short), taskIndex(short)
        buf.reset();

        buf.writeInt(score);
        buf.writeInt(multiplier);
        buf.writeShort(health);
        buf.writeShort(taskIndex);

        Stage p = this.player;
        buf.writeByte(p.lives);
        // Masked to 7 bits so the value fits in one byte.
        buf.writeByte(p.timeLeft & 0x7f);
        buf.writeByte(p.speed);
        buf.writeShort(p.reloads);
        buf.writeInt(p.cash);

        // Route state: route index (byte), route progress (int array)
        buf.writeByte(p.routeIndex);
        // startLevel reads this back as a short count followed by that many ints.
        buf.writeIntArray(p.routeProgress);
        Game.instance.requestSave();
    }

    /**
     * At stage 0, before task 2, pickScreenType may choose a Timeline node that is shown first and
     * then returns here. Otherwise a shop-first level at task 0 opens the board, and any other
     * case shows this screen.
     */
    private void advanceScreen() {

        int screenType;
        if ((stage == 0)) {
            if (taskIndex < 2) {
                screenType = pickScreenType();
            } else {
                    screenType = -1;
            }
        }
        else {
                screenType = -1;
        }
        if (screenType != -1) {
            Timeline timeline = (Timeline) Element.nodePool[screenType];
            timeline.parent = this;
            timeline.nextScreen = this;
            Game.instance2.setScreen(timeline);
            return;
        }

        // A shop-first level at task 0 goes to the board instead of resuming play.
        if ((levelData.shopFirst && taskIndex == 0)) {
            showResults();
            return;
        }
        Game.instance2.setScreen(this);
    }

    /**
     * Picks a node id from the platform flags and the device model string, or -1 when no extra
     * screen applies.
     */
    private static int pickScreenType() {
        if (!AppContext.isFlagSet(3)) {
            if (AppContext.isFlagSet(5)) {
                return 207;
            }
            return -1;
        }
        if ("SHIELD".equals(AppContext.getDeviceModel())) {
            return 206;
        }
        return 205;
    }

    /**
     * The first call allocates the sprite pool, a 256-slot array and the grid; later calls empty
     * them instead.
     */
    private void initState() {
        needsSync = true;
        if (spriteList == null) {
            spriteList = new mojo.codec.ObjectPool();
            sprites = new Actor[256];
            spriteGrid = new SpatialGrid();
        } else {
            clearSprites();
        }

        frameLayer = ScrollingBackground.getInstance();
        effectCount = 0;
        warningBanner.show();
        if (titleText == null) {
            titleText = Font.getFont(3).getGlyphs();
            statusText = Font.getFont(2).getGlyphs();
        }

        // Zero amounts redraw both labels and reset multiplierFloor and the decay timer without
        // changing the score or multiplier.
        addScore(0);
        addMultiplier(0);

        flawlessCount = 0;
        menuState = 0;
        levelLabel = Sprite.getImage(21);
        levelLabel.setColor(16777215);

        // Removes every region, including the pause region; initView then adds regions 2 and 3
        // back.
        touchRegions.count = 0;
        pressedKey = 0;
        initView();
        // The player is added as a sprite before its own state is set, and the phase 1 wait then
        // leads into phase 2.
        addSprite(player);
        player.initState();
        setPhase(20);
    }

    @Override
    public final void onShow() {
        frameLayer.setZoom(1);

        // Coming back from the board (phase 6): reset the player and start the next task after 50
        // ticks.
        if (phase == 6) {
            player.initState();
            setPhase(50);
        }
        AppContext.onPauseHook();
    }

    @Override
    public final void onResize(int width, int height) {
        Game.instance.adjustViewport();
        // The old size is kept before initView overwrites screenW and screenH, so each sprite can
        // scale from the old size to the new one.
        int oldW = screenW;
        int oldH = screenH;
        initView();
        syncSprites();
        int count = spriteCount;
        for (int i = 0; i < count; i++) {
            sprites[i].rescale(oldW, oldH, screenW, screenH);
        }
    }

    /**
     * Shows "+amount" using a pooled label, making a new one bound to effectPool when the pool is
     * empty.
     */
    public final void showFloatingText(int amount, int x, int y) {
        FadingLabel label = (FadingLabel) effectPool.pop();
        if (label == null) {
            label = new FadingLabel(Font.getFont(3));
            label.parentScreen = effectPool;
        }

        textBuffer.length = 0;
        textBuffer.push('+'); // leading sign
        NumberUtils.appendInt(textBuffer, amount);

        label.configure(textBuffer, 16711680, x, y, 20);
        addEffect(label);
    }

    public final void addSprite(Actor actor) {
        needsSync = true;
        // The handle returned by the pool is stored in active; removeSprite frees it, and 0 means
        // the actor is inactive.
        actor.active = spriteList.add(actor);
        actor.onEnter();
        actor.onReset();
        spriteGrid.insert(actor);
    }

    public final void showMessage(String message, int x, int y) {
        FadingLabel label = (FadingLabel) textPool.pop();
        if (label == null) {
            label = new FadingLabel(GameApp.fontTitle);
            label.parentScreen = textPool;
        }

        textBuffer.length = 0;
        textBuffer.appendObject(message);

        label.configure(textBuffer, 16777215, x, y, 30);
        addEffect(label);
    }

    @Override
    public final void onFocus() {
        // Leaving the pause restores the phase and clears the player's scroll input, so keys held
        // while the menu was up do not keep it moving.
        if (phase == 7) {
            phase = savedPhase;
            Stage p = this.player;
            p.scrollFlags = 0;
            p.velocityX = 0;
            p.scrollX = 0;
            p.scrollLimit = 0;
        }
    }

    @Override
    public final void onKey(int key) {
        int phase = this.phase;

        // In gameplay without the route overlay, keys 7, 10 and 11 (the bits of 3200) scatter
        // targets and other keys set their scroll bit. With the overlay shown, keys move or
        // confirm the route choice.
        if (phase == 4) {
            Stage p = this.player;
            if (p.routesVisible == 0) {
                int bit = 1 << key;
                if ((bit & 3200) != 0) {
                    p.scatterTargets();
                    return;
                }
                // Keys with bit 16 set never change scrollFlags. onKeyUp applies the same rule
                // when it clears the bit.
                if ((key & 65536) == 0) {
                    p.scrollFlags |= bit;
                    p.updateMotion();
                    return;
                }
                return;
            }
            // Keys 3, 6 and 15 search forward and keys 4, 5 and 14 search backward for the next
            // route whose progress is not -1. Key 7 plays the chosen route, and if no route is
            // found lastRoute stays the same.
            int route = p.lastRoute;
            int length = p.routeSizes.length;
            routeSwitch:
            {
                switch (key) {
                    case 3:
                    case 6:
                        break routeSwitch;
                    case 4:
                    case 5:
                        break;
                    case 7:
                        p.stopRoutes();
                        p.playRouteEffect(route);
                        return;
                    default:
                        switch (key) {
                            case 14:
                                break;
                            case 15:
                                break routeSwitch;
                            default:
                                return;
                        }
                        break;
                }
                while (route > 0) {
                    route--;
                    if (p.routeProgress[route] != -1) {
                        p.lastRoute = route;
                        return;
                    }
                }
                return;
            }
            while (route < length - 1) {
                route++;
                if (p.routeProgress[route] != -1) {
                    p.lastRoute = route;
                    break;
                }
            }
            return;
        }

        // Key 7 also starts the intro fade-out while a panel is open.
        if (phase == 8 && key == 7) {
            showMenu();
            return;
        }
        if (menuState != 0) {
            if (key == 7) {
                Game.instance.playClick();
                menuState = 4;
                return;
            }
        }
    }


    @Override
    public final void onPointerDown(int x, int y) {
        // A press on a touch region is only recorded; its action runs in onPointerUp.
        int id = touchRegions.findIdAt(x, y);
        if (id != -1) {
            pressedKey = id;
            return;
        }

        if (phase == 4) {
            Stage p = this.player;
            // Touching inside the player scatters targets; anywhere else steers toward the touch
            // x.
            if (p.routesVisible <= 0) {
                if (p.isInside(x, y)) {
                    p.scatterTargets();
                    return;
                }
                p.steerToward(x);
            }
        }
    }

    /**
     * Frees the pool node, marks the actor inactive and takes it out of the grid; the array
     * catches up on the next sync.
     */
    public final void removeSprite(Actor actor) {
        needsSync = true;
        spriteList.remove(actor.active);
        actor.active = 0;
        spriteGrid.remove(actor);
    }

    @Override
    public final void onHide() {
        AppContext.onPauseHook();
    }

    @Override
    public final void onKeyUp(int key) {
        super.onKeyUp(key);
        if (phase == 4) {
            Stage p = this.player;
            if ((65536 & key) == 0) {
                // Clears the bit that onKey set for this key.
                p.scrollFlags = ~(1 << key) & p.scrollFlags;
                p.updateMotion();
            }
        }
    }


    @Override
    public final void onPointerUp(int x, int y) {
        int id = touchRegions.findIdAt(x, y);

        // A region's action runs only when the release lands on the region that was pressed.
        if (id == pressedKey) {
            pressedKey = 0;

            switch (id) {
                case 1:
                    pauseGame();
                    return;
                case 2:
                    if (menuState != 0) {
                        // The 30-frame guard stops the tap that opened an intro from closing it at
                        // once.
                        if ((frameCounter - lastInputFrame) > 30) {
                            Game.instance.playClick();
                            menuState = 4;
                        }
                    }
                    return;
                case 3:
                    Game.instance.playClick();
                    // The skip corner closes the intro at once, with no fade-out.
                    menuState = 0;
                    return;
            }
            return;
        }

        pressedKey = 0;
        int phase = this.phase;
        if (phase == 4) {
            Stage p = this.player;
            // With the route overlay shown, a release outside the player closes it and plays the
            // route whose 96x96 box, centred on its position, holds the point. Releases inside
            // count up, and the third one closes the overlay.
            if (p.routesVisible > 0) {
                if (!p.isInside(x, y)) {
                    p.stopRoutes();
                    int length = p.routeSizes.length;
                    for (int route = 0; route < length; route++) {
                        int offset = route * 2;
                        if (RenderUtil.inBounds(x, y, p.routePositions[offset] - 48, p.routePositions[offset + 1] - 48, 96, 96)) {
                            p.playRouteEffect(route);
                            return;
                        }
                    }
                    return;
                }

                p.routesVisible++;
                if (p.routesVisible > 2) {
                    p.stopRoutes();
                }
                return;
            }

            p.scrollFlags = 0;
            p.updateMotion();
            return;
        }
        if (phase == 8) {
            showMenu();
        }
    }


    @Override
    public final void onPointerMove(int x, int y) {
        // No steering while a touch region is held.
        if (pressedKey != 0) {
            return;
        }
        if (phase == 4) {
            Stage p = this.player;
            if (p.routesVisible <= 0) {
                p.steerToward(x);
            }
        }
    }


    @Override
    public final void update() {
        // Paused, or (below) the route overlay is shown: the whole tick is skipped and
        // frameCounter does not advance.
        if (phase == 7) {
            return;
        }

        if (this.player.routesVisible > 0) {
            return;
        }

        frameCounter++;
        SpatialGrid grid = spriteGrid;
        grid.stamp++;
        grid.pairCount = 0;
        // Grid levels are visited from 8 down to 5, so by the time an actor checks coarser levels,
        // the actors of those levels have already been handled in this tick.
        for (int lvl = 8; lvl >= 5; lvl--) {
            int count = grid.counts[lvl];
            Actor[] arr = grid.levels[lvl];
            for (int i = 0; i < count; i++) {
                Actor actor = arr[i];
                actor.pairStamp = -1;

                // Cell coordinates are bounds shifted by the actor's level; for example left = 300
                // at level 6 is cell 4.
                int shift = actor.gridLevel;
                int minX = actor.left >> shift;
                int minY = actor.top >> shift;
                int maxX = actor.right >> shift;
                int maxY = actor.bottom >> shift;

                int level = actor.gridLevel;

                // Link the actor into the buckets at its own level.
                for (int cellY = minY; cellY <= maxY; cellY++) {
                    for (int cellX = minX; cellX <= maxX; cellX++) {
                        ListBucket bucket = grid.bucketFor(grid.buckets, cellX, cellY, level);
                        grid.collide(actor, bucket, cellX, cellY, level);
                        SpatialGrid.insertNode(actor, bucket, cellX, cellY, level);
                    }
                }

                // Collect collisions against the coarser levels.
                for (int coarser = level + 1; coarser <= 8; coarser++) {
                    // Each coarser level halves the cell coordinates, so cell 4 at level 6 is cell
                    // 2 at level 7.
                    minX >>= 1;
                    minY >>= 1;
                    maxX >>= 1;
                    maxY >>= 1;
                    for (int cellY = minY; cellY <= maxY; cellY++) {
                        for (int cellX = minX; cellX <= maxX; cellX++) {
                            grid.collide(actor, grid.bucketFor(grid.buckets, cellX, cellY, coarser), cellX, cellY, coarser);
                        }
                    }
                }
            }
        }

        // Check the collected pairs and notify each side whose mask matches the other's type.
        int pairTotal = grid.pairCount / 2;
        int idx = 0;
        for (int i = 0; i < pairTotal; i++) {
            Actor[] firstPairs = grid.pairs;
            int next = idx + 1;
            Actor first = firstPairs[idx];
            Actor[] secondPairs = grid.pairs;
            idx = next + 1;
            Actor second = secondPairs[next];

            // A dispatch earlier in this loop can deactivate an actor, so both are checked again.
            if (first.active != 0) {
                if (second.active != 0) {
                    if (SpatialGrid.overlaps(first, second)) {

                        // The low 16 bits of flags give the type and the high 16 bits the mask of
                        // types it reacts to. If first's mask holds bit 4 and second's type has
                        // bit 4, first is notified.
                        int firstType = first.flags & 65535;
                        int secondType = second.flags & 65535;
                        int firstMask = (first.flags >> 16) & 65535;
                        int secondMask = (second.flags >> 16) & 65535;
                        if ((firstMask & secondType) != 0) {
                            first.dispatch(1, second);
                        }
                        if ((secondMask & firstType) != 0) {
                            second.dispatch(1, first);
                        }
                    }
                }
            }
        }

        frameLayer.onTick();
        // State 1 is set by phase 2 and by draw after a fade-out. Each one turns to the next page,
        // and going past the last page closes the intro.
        if (menuState == 1) {
            introPage++;

            int index = introPage;
            String[] names = introTexts;
            if ((index >= names.length)) {
                menuState = 0;
            } else {
                String text = StringUtil.substitute(names[index], textStyles);
                String wrapped = fontAtlas.wrapText(426, text);
                hintText.layout(wrapped, 16);
                stateStartFrame = frameCounter;
                menuState = 3;

                // introKinds entries index levelTimes, levelColors, levelTitleIds and menuTexts, so
                // each must be below 4.
                int levelId = introKinds[introPage];
                levelHeading = Sprite.getImage(levelTimes[levelId]);
                int now = frameCounter;
                if ((now - lastHintFrame) > 20) {
                    lastHintFrame = now;
                    RenderUtil.playRandomSound(levelTitleIds[levelId], 3);
                }
            }
        }
        int effCount = effectCount;
        int kept = 0;
        for (int i = 0; i < effCount; i++) {
            FadingLabel label = effects[i];
            label.onTick();

            // A label is kept while fewer than 10 frames have passed since its fadeStart. Kept
            // labels are packed to the front in order, and expired ones go back to their pool.
            if ((frameCounter - label.fadeStart < 10)) {
                    effects[kept] = label;
                    kept++;
            } else {
                label.parentScreen.push(label);
            }
        }
        effectCount = kept;
        syncSprites();
        int spriteTotal = spriteCount;
        Actor[] all = sprites;
        // An actor removed during this loop stays in the array until the next sync, so active is
        // tested before each tick.
        for (int i = 0; i < spriteTotal; i++) {
            Actor actor = all[i];
            if (actor.active != 0) {
                actor.onTick();
            }
        }
        // A case that changes phase uses continue to run the new phase in the same tick; return
        // ends the tick.
        while (true) {
            switch (phase) {
                case 1: // wait, then switch to the next phase
                    if (phaseTimer-- > 0) {
                        return;
                    }
                    phase = nextPhase;
                    return;
                case 2: // start the next task or finish the level
                    int taskIndex = this.taskIndex;
                    Stage3[] tasks = this.levelTasks;
                    // All tasks are done: save, send the player off, report the finished level,
                    // then phase 10 waits for the player.
                    if (taskIndex >= tasks.length) {
                        phase = 10;
                        saveProgress();
                        this.player.startEscape();
                        ResultsScreen.instance.onLevelFinished(true, taskIndex, score);
                        continue;
                    }
                    // A task with no intro pages starts at once.
                    if ((currentTask = tasks[taskIndex]).names.length == 0) {
                        playLevel();
                        continue;
                    }
                    this.player.initState();
                    PlayScreen screen;
                    screen = instance;
                    int[] values = currentTask.values;
                    String[] taskNames = currentTask.names;

                    // Fonts, labels and the text table are built on first use and reused by later
                    // intros.
                    if (screen.backButton == null) {
                        screen.fontAtlas = GameApp.fontTitle;
                        screen.hintText = screen.fontAtlas.getGlyphs();
                        screen.backButton = screen.fontAtlas.getGlyphs();

                        // Back button label (localized).
                        screen.backButton.layout(Strings.localize("SKIP"), 0);

                        labelTexts = TextArrayItem.itemsAt(1177);
                        screen.menuTexts = new LayoutBuilder[labelTexts.length];
                        for (int i = 0; i < screen.menuTexts.length; i++) {
                            LayoutBuilder label = screen.fontAtlas.getGlyphs();
                            screen.menuTexts[i] = label.layout(labelTexts[i], 0);
                        }

                        int pauseTextId = 1171;
                        int weaponsTextId = 1174;
                        if (AppContext.isFlagSet(3)) {
                            pauseTextId = 1169;
                            weaponsTextId = 1172;
                        } else if (AppContext.isFlagSet(4) && !AppContext.isFlagSet(5)) {
                            pauseTextId = 1170;
                            weaponsTextId = 1173;
                        }

                        // Pause legend and weapon help (depends on device capabilities).
                        screen.textStyles.put("pause", TextItem.textAt(pauseTextId));
                        screen.textStyles.put("weapons", TextItem.textAt(weaponsTextId));
                    }

                    screen.touchRegions.add(3, screenW - 128, screenH - 128, 128, 128);
                    screen.touchRegions.add(2, 0, 0, screenW, screenH);

                    screen.introKinds = values;
                    screen.introTexts = taskNames;
                    screen.introPage = -1;
                    // Setting lastHintFrame 100 frames back lets the first page play its sound.
                    screen.lastHintFrame = (screen.lastInputFrame = frameCounter) - 100;
                    // Phase 5 waits while update and draw page through the intro, until menuState
                    // returns to 0.
                    screen.menuState = 1;
                    phase = 5;
                    continue;
                case 3:
                    // Once the player is idle, the multiplier becomes bonus points. For example
                    // multiplier 25 and health 40 give 25*1000/10 = 2500, then 2500*60/100 = 1500.
                    if (!this.player.isBusy()) {
                        // Convert the multiplier into bonus score, reduced by the health value.
                        int bonus = multiplier * 1000 / 10 * Math.max(0, 100 - health) / 100;
                        score += bonus;
                        health = 0;
                        drawScore();
                        showResults();
                    }
                    return;
                case 4: // gameplay
                    tickCounter--;
                    // Every 90 ticks, a multiplier above multiplierFloor drops by one tenth. For
                    // example, 57 with a floor of 50 reaches 50 after 7 drops.
                    if (tickCounter <= 0) {
                        tickCounter = 90;
                        int shown = multiplier;
                        if (shown > multiplierFloor) {
                            shown--;
                            multiplier = shown;
                            updateLabel();
                        }
                    }

                    currentTask.onTick();
                    // Task state 3 ends the task, but not while the player's phase is 3. A fadeOut
                    // task sends the player off and then pays the bonus; any other task goes
                    // straight to the next one.
                    if (currentTask.state == 3) {
                        if (!(this.player.phase == 3)) {
                            if (currentTask.fadeOut) {
                                phase = 3;
                                this.player.startEscape();
                            } else {
                                phase = 2;
                            }
                            this.taskIndex++;
                            continue;
                        }
                    }
                    return;
                case 5: // wait for the level intro to finish
                    // Once the intro closes, its two touch regions are removed before play starts.
                    if (menuState == 0) {
                        touchRegions.remove(2);
                        touchRegions.remove(3);
                        playLevel();
                    }
                    return;
                case 9:
                    FadeEffect fade = overlay;
                    // After the fade-out the same level and mode load again, resumed or new.
                    // startLevel empties the sprite list, so the overlay is added again for the
                    // fade-in.
                    if (fade.elapsed > fade.fadeFrames) {
                        startLevel(mode, stage);
                        Stage p = this.player;
                        p.lives = Math.max(p.lives, 2);
                        multiplier = 10;
                        multiplierFloor = 10;
                        updateLabel();
                        overlay.start(255, 0, 50, true);
                        addSprite(overlay);
                        continue;
                    }
                    return;
                case 10:
                    // Returns to the results screen only after the player stops being busy.
                    if (!this.player.isBusy()) {
                        phase = 0;
                        Game.instance2.setScreen(ResultsScreen.instance);
                    }
                    return;
                default:
                    return;
            }
        }
    }


    @Override
    public final void onTrackball(int amount) {
        if (phase == 4) {
            Stage p = this.player;
            // 16.16 fixed point. With speed 3, velocity is limited to ±6.0 (393216), and each
            // scroll step to ±2.0 (131072).
            int limit = p.speed * 2 << 16;
            // The step grows with speed and amount and is clamped before being added to the
            // velocity, which is then clamped as well.
            int delta = RandomUtil.clampOffset(p.speed * FixedMath.multiply(655360, amount), -131072, 131072);
            p.velocityX = RandomUtil.clampOffset(p.velocityX + delta, -limit, limit);
            p.scrollX = 0;
            p.scrollLimit = 1310;
        }
    }


    /**
     * Sets the difficulty statics for the mode, then resumes from the slot's saved record if one
     * can be used, or starts a new game.
     */
    public final void startLevel(int newMode, int stageIndex) {
        levelData = ResultsScreen.instance.levels[stageIndex];
        levelTasks = levelData.entries;
        this.player = (Stage) Element.nodePool[919];
        this.mode = newMode;
        stage = stageIndex;
        { boolean resumable = false; Turret.moveSpeed = 0;
        Stage.levelNumber = 0;
        HomingMissile.speedScale = 0;
        if (mode == 2) {
            Turret.moveSpeed = 10;
            Stage.levelNumber = 1;
            HomingMissile.speedScale = 2;
        }

        levelLoaded = false;
        DataBuffer saved = openLevelState(mode, stage);
        // pos != 0 means saveProgress has written this slot since it was created or reset.
        if (saved.pos != 0) {
            saved.reset();
            score = saved.readInt();
            multiplier = saved.readInt();
            // multiplier 137 gives 100. Anything under 50 gives 10.
            multiplierFloor = Math.max(10, (multiplier / 50) * 50);
            health = saved.readShort();
            taskIndex = saved.readShort();
            Stage p = this.player;
            p.lives = saved.readByte();
            // The saved timeLeft, speed and reloads are read only to keep the read position; they
            // are replaced below.
            p.timeLeft = saved.readByte();
            p.speed = saved.readByte();
            p.reloads = saved.readShort();
            p.cash = saved.readInt();
            int routeIndex = saved.readByte();
            int progressCount = saved.readShort();
            // Reads the route progress as a short count followed by that many ints.
            int[] progress = progressCount == 0 ? DataBuffer.EMPTY_INTS : new int[progressCount];
            if (progressCount != 0) {
                for (int i = 0; i < progressCount; i++) {
                    progress[i] = saved.readInt();
                }
            }
            // Saved progress is capped at each route's last index, and entries beyond the player's
            // route count are ignored.
            int min = Math.min(progress.length, p.routeProgress.length);
            for (int i = 0; i < min; i++) {
                int value = progress[i];
                int maxValue = p.routes[i].length - 1;
                p.routeProgress[i] = Math.min(value, maxValue);
            }
            p.timeLeft = p.roundTime;
            p.reloads = 0;
            p.speed = p.startSpeed + Stage.levelNumber;
            p.currentRoute = null;
            p.selectRoute(routeIndex);
            // Mode 1 always resumes with at least 2 lives.
            if (mode == 1 && p.lives <= 0) {
                p.lives = 2;
            }
            // A record can only resume with lives left and a task index strictly between 0 and the
            // task count; any other record starts a new game.
            if (p.lives > 0) {
                int taskIndex = this.taskIndex;
                if (taskIndex > 0 && taskIndex < levelTasks.length) {
                    resumable = true;
                }
            }
            levelLoaded = resumable;
        }
        }
        if (!levelLoaded) {
            startNewGame();
            return;
        }
        initState();
        advanceScreen();
    }

    /**
     * Returns the points added. For example 100 at multiplier 25 gives 250, and integer division
     * drops remainders, so 3 at multiplier 15 gives 4.
     */
    public final int addScore(int amount) {
        // Scale the points by the current multiplier.
        int points = amount * multiplier / 10;
        score += points;
        drawScore();
        return points;
    }


    @Override
    public final void draw() {
        frameLayer.onDraw();
        titleText.drawAt(20.00f, 4.00f, 5);
        statusText.drawAt(screenW / 2, 6.00f, 20);

        Sprite lifeIcon = Sprite.getImage(13);
        int iconWidth = lifeIcon.getWidth();
        // Life icons are drawn from the right edge leftward, one icon width apart.
        int posX = (screenW - 24) - iconWidth;

        int livesLeft = player.lives;
        for (int i = 0; i < livesLeft; i++) {
            lifeIcon.drawAt(posX, 10.00f, 5);
            posX -= iconWidth;
        }

        // While invulnerable, one extra icon blinks, switching every 8 frames.
        if (player.invulnerable && (frameCounter & 8) != 0) {
            lifeIcon.drawAt(posX, 10.00f, 5);
        }

        // The level label shows only while the route overlay is up.
        if (!Game.shieldEnabled) {
            Sprite sprite = levelLabel;
            if (player.routesVisible > 0) {
            sprite.drawAt(26.00f, screenH - 26, 9);
            }
        }

        syncSprites();
        int spriteTotal = spriteCount;
        for (int i = 0; i < spriteTotal; i++) {
            sprites[i].onDraw();
        }

        int effectTotal = effectCount;
        for (int i = 0; i < effectTotal; i++) {
            effects[i].onDraw();
        }

        // State 1 draws no panel because update has not yet turned the page. State 3 fades alpha
        // from 0 to 191 over 8 frames and then holds in state 2. State 2 turns to 4 after 1000000
        // frames, and state 4 fades back to 0 and then returns to state 1 for the next page.
        int state = menuState;
        if (state != 0) {
            int alpha = 255;
            int now = frameCounter;
            int elapsed = now - stateStartFrame;

            switch (state) {
                case 1:
                    return;
                case 2:
                    if (elapsed >= 1000000) {
                    stateStartFrame = now;
                    menuState = 4;
                    }
                    break;
                case 3:
                    alpha = RandomUtil.scaleBetween(0, 191, elapsed, 8);
                    if (elapsed >= 8) {
                    stateStartFrame = frameCounter;
                    menuState = 2;
                    }
                    break;
                case 4:
                    alpha = RandomUtil.scaleBetween(191, 0, elapsed, 8);
                    if (elapsed >= 8) {
                    stateStartFrame = frameCounter;
                    menuState = 1;
                    return;
                    }
                    break;
            }

            Sprite panel = Sprite.getImage(3);
            int left = (screenW - panel.getWidth() * 2) / 2;
            int top = ((screenH - panel.getHeight() * 2) / 2) - 20;

            // introPage here is the page update last set, so it is valid whenever the panel is
            // drawn.
            int levelId = introKinds[introPage];
            int panelColor = DrawHelper.withAlpha(levelColors[levelId], alpha, 0);
            // Drawn at twice the image size (131072 is 2.0 in 16.16), centred and raised by 20
            // pixels.
            drawBuffer.setUniformScale(131072);
            panel.setColor(panelColor);
            panel.drawTransformed(left, top, 0, drawBuffer);

            int textColor = DrawHelper.replicateByteToChannels(alpha);
            LayoutBuilder label = menuTexts[levelId];
            // Only the alpha byte of the text colour is kept for this label.
            label.setColor(textColor & -16777216);
            label.drawAt(left + 409, top + 81, 48);

            levelHeading.setColor(textColor);
            levelHeading.drawAt((left + 190), (top + 272), 48);

            hintText.setColor(textColor);
            hintText.drawAt(left + 296 + 213, (top + 138 + 126), 48);

            if (!Game.shieldEnabled) {
                backButton.drawAt(screenW - 26, screenH - 26, 10);
            }
        }
    }


    /**
     * Back closes an open intro at once. Otherwise, in gameplay with the route overlay up, it
     * closes the overlay, and in any other case it pauses.
     */
    @Override
    public final void returnToParent() {
        if (this.menuState != 0) {
            this.menuState = 0;
        } else {
            if (this.phase == 4 && this.player.routesVisible > 0) { this.player.stopRoutes(); return; }
            this.pauseGame();
        }
    }


    public final void addMultiplier(int amount) {
        multiplier += amount;
        // Restarts the 90-tick wait before the multiplier decays.
        tickCounter = 90;

        // Target value is rounded down to a multiple of 50, at least 10.
        multiplierFloor = Math.max(10, (multiplier / 50) * 50);
        updateLabel();

        // Track the highest multiplier reached.
        bestMultiplier = Math.max(bestMultiplier, multiplier);
    }

    public final int getSpriteCount() {
        syncSprites();
        return spriteCount;
    }

    /**
     * Entries at and past getSpriteCount may be null or stale.
     */
    public final Actor[] getSprites() {
        syncSprites();
        return sprites;
    }

    /**
     * Score, health, multiplier and task progress start over; only cash takes a per-level value.
     */
    public final void startNewGame() {
        health = 0;
        score = 0;
        multiplier = 10;
        multiplierFloor = 10;
        taskIndex = 0;
        player.reset();
        // cash starts from the level's difficulty value.
        player.cash = levelData.difficulty;
        initState();
        advanceScreen();
    }

    /**
     * Keeps the score, drops the multiplier back to 1.0x and writes the record again.
     */
    public final void restartLevel() {
        multiplier = 10;
        multiplierFloor = 10;
        updateLabel();
        saveProgress();
    }

    public final void pauseGame() {
        int phase = this.phase;
        // Pausing twice would overwrite savedPhase with 7, so onFocus could never leave the
        // pause.
        if (phase == 7) {
            return;
        }
        savedPhase = phase;
        this.phase = 7;
        Game.instance.playClick();
        // The menu is pushed over this screen; onFocus restores savedPhase when the menu closes.
        Game.instance2.pushScreen(MainMenu.instance);
    }

    /**
     * An 88x88 pause button in the bottom-left corner. initState clears it along with all other
     * regions.
     */
    public final void addPauseRegion() {
        touchRegions.add(1, 0, screenH - 88, 88, 88);
    }

    public final void removePauseRegion() {
        touchRegions.remove(1);
    }
}
