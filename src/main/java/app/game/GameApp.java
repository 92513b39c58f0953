/*
 * Supplies the menu look for the app by overriding MenuFactory hooks. initStyles fills the
 * inherited style fields. The button builders adjust padding or wrap option buttons in an
 * AnchoredWidget through addPanel. onAttach sizes the root's row stack to the screen, and
 * addNewsItems offers at most one promo item. A star field held in the static starField is built
 * on the first onRefresh, animated and drawn by drawBackground, and has its transform reset by
 * onAppear, so onRefresh must run before the first drawBackground. The static drawItem(Item) opens
 * a chosen news item's title as a link.
 */
package app.game;

import mojo.AppContext;
import mojo.DrawHelper;
import mojo.Element;
import mojo.FixedMath;
import mojo.FontRegistry;
import mojo.GameData;
import mojo.Listener;
import mojo.Rect;
import mojo.Sprite;
import mojo.Sprite2;
import mojo.Strings;
import mojo.codec.ObjectList2;
import mojo.codec.RandomUtil;
import mojo.codec.TypeRegistry;
import mojo.geom.Curve;
import mojo.social.CarouselScreen;
import mojo.social.Item;
import mojo.social.ItemListScreen;
import mojo.social.MenuFactory;
import mojo.social.MenuScreen2;
import mojo.social.TextArrayItem;
import mojo.widget.Container;
import mojo.widget.LayoutParams;
import mojo.widget.Panel;
import mojo.widget.Widget;

public final class GameApp extends MenuFactory {
    /**
     * initStyles copies this reference into headerText, so reassigning versionText afterwards does
     * not change the header until initStyles runs again.
     */
    public static String versionText = "Radiant 3.33.0-250 ";
    /**
     * initStyles resets this to false on every call.
     */
    public static boolean debugMode;
    public static int frameCount;

    /**
     * Static, so one star field is shared by every GameApp; it stays null until the first
     * onRefresh, and drawBackground dereferences it without a check.
     */
    static Particles starField;

    public GameApp() {
        splashImageId = 79;
        splashBackgroundId = 83;
    }

    /**
     * Called from MenuScreen.onEvent when ItemListScreen reports event 2 with the chosen Item.
     */
    public static void drawItem(Item item) {
        // Only items built by addNewsItems carry sortOrder 1, so key state 64 is cleared just for
        // those before the link opens.
        if (item.sortOrder == 1) {
            Game.instance.setFlag(64, false);
        }

        AppContext.openUrl(item.title);
    }

    public static void addPanel(Container root, Widget widget, int offsetY, int angle, int type) {
        // Only the wrapper is added to root; the widget is handed to it together with the offset,
        // the angle and the image that Sprite.getImage returns for type, e.g. addOptionButton
        // passes -12 or -28, 1 and 7.
        AnchoredWidget wrapper = new AnchoredWidget();
        wrapper.setStyle(LayoutParams.DEFAULT);
        wrapper.attach(widget, offsetY, angle, Sprite.getImage(type));
        root.add(wrapper);
    }

    /**
     * Fills the inherited style fields. The fonts (labelFont through hintFont) are looked up first
     * because several later fields copy them.
     */
    public static void initStyles() {
        labelFont = FontRegistry.findFont(1);
        optionFont = FontRegistry.findFont(2);
        buttonFont = FontRegistry.findFont(3);
        fontTitle = FontRegistry.findFont(4);
        pressedFont = FontRegistry.findFont(4);
        menuFont = FontRegistry.findFont(5);
        hintFont = FontRegistry.findFont(6);
        paddingBottom = 20;
        buttonTextColor = -1;
        buttonMargin = 0x28;
        dialogPaddingBottom = 0x78;
        dialogPaddingSidePercent = 10;
        dialogTextColor = -1;
        menuPaddingVert = 0x28;
        menuPaddingSidePercent = 5;
        menuGap = 0x28;
        // Colour fields hold 32-bit values written as signed ints, e.g. -0x8000 is 0xFFFF8000 and
        // -1 is 0xFFFFFFFF.
        titleColor = -0x8000;
        bodyColor = -1;
        linkColor = -0xff2301;
        dimFont = buttonFont;
        textFont = fontTitle;
        headerText = versionText;
        newsIconId = 0x12;
        titleFont = fontTitle;
        textColor = 0xe;
        selectedColor = 0x10;
        borderColor = 0x28;
        shadowColor = 10;
        highlightColor = -0xae00;
        disabledColor = -1;
        newsPaddingTop = 20;
        newsPaddingSide = 10;
        newsPaddingBottom = 0x64;
        newsIconTint = -0xff4b01;
        newsSubtitleColor = -0xff2301;
        newsTextColor = -1;
        smallFont = fontTitle;
        bigFont = fontTitle;
        itemGap = 20;
        leaderboardPaddingSidePercent = 5;
        leaderboardPaddingBottom = 0;
        keyDown = -0x50545e;
        leaderboardHighlightColor = -0xff0100;
        leaderboardTextColor = -1;
        keyFire = -1;
        keySoft = -0x444445;
        profilePaddingTop = 20;
        profilePaddingSidePercent = 5;
        profilePaddingBottom = 0x64;
        profileLabelColor = -1;
        profileValueColor = -0x50545e;
        labelGap = 20;
        cellX = 5;
        cellY = 0x64;
        cellStyle = -1;
        labelsVisible = -0x186e;
        headerFont = buttonFont;
        // leaderboardModes and leaderboardModeLabels are parallel: entry i of one goes with entry i of the other.
        leaderboardModes = new int[]{1, 0, 2};
        // With the parallel order, mode 1 is labelled CASUAL, mode 0 SURVIVAL and mode 2 HARDCORE.
        leaderboardModeLabels = new String[]{Strings.localize("CASUAL"), Strings.localize("SURVIVAL"), Strings.localize("HARDCORE")};
        initialLeaderboardMode = 1;
        leaderboardScope = 3;
        scrollYPadding = 2;
        rowSpacing = -1;
        linkIconId = 16;
        columnSpacing = -1;
        paddingTop = -1;
        debugMode = false;
    }

    /**
     * Returns null while Game.shieldEnabled is set, so callers must accept a missing back button.
     * Otherwise it calls the parent's addButtonWithIcon directly with button index 1, bypassing
     * the override below, and sets the same left padding of 10 itself.
     */
    @Override
    public final Panel addBackButton(Container root, Listener listener) {
        if (Game.shieldEnabled) {
            return null;
        }
        Panel button = super.addButtonWithIcon(root, listener, 1, Strings
            .localize("MENU"), null, -1);
        button.getStyle().paddingLeft = 10;
        return button;
    }

    @Override
    public final Panel addLabeledButton(Container container, Listener listener, int buttonIndex, String label) {
        // The tag carries buttonIndex so that the listener can tell the buttons apart.
        // MenuScreen.populate relies on this for ids 1 to 4. The label is drawn in labelFont with
        // buttonTextColor run through premultiplyAlpha.
        TintOverlay button = new TintOverlay();
        button.setTag(buttonIndex);
        button.addListener(listener);
        MenuScreen2.addText(button, label, labelFont, DrawHelper.premultiplyAlpha(buttonTextColor, 1),
            LayoutParams.TOP_LEFT);
        container.add(button);
        return button;
    }

    /**
     * Icon-only buttons, whose label is null, keep the padding the parent gave them; only labelled
     * ones get 10 on the left.
     */
    @Override
    public final Panel addButtonWithIcon(
        Container container, Listener listener, int buttonIndex, String label, Sprite icon, int flags) {
        Panel result = super.addButtonWithIcon(container, listener, buttonIndex, label, icon, flags);
        if (label != null) {
            result.getStyle().paddingLeft = 10;
        }
        return result;
    }

    @Override
    public final void onAttach(Container root) {
        // Spreads the root's rows over the screen height minus paddingBottom at top and bottom.
        int lineHeight = labelFont.getLineHeight();
        // The gap between rows is bounded below by half a line height and above by one line
        // height.
        int minSpacing = lineHeight;
        minSpacing /= 2;
        int maxSpacing = lineHeight;
        maxSpacing /= 1;
        int availHeight = Game.screenHeight - (paddingBottom * 2);
        int childCount = root.childCount;
        int spacing = 0;
        // With zero or one row there is no gap to share and childCount - 1 would be zero, so
        // spacing stays 0 and height becomes childCount * lineHeight.
        if (childCount > 1) {
            int spaceAvail = availHeight - (childCount * lineHeight);
            int spaceBase = spaceAvail / (childCount - 1);
            // Example: screen 480, paddingBottom 20, five rows of lineHeight 20 give 440 - 100 = 340
            // to share, 85 per gap, passed with bounds of 10 and 20.
            spacing = RandomUtil.clampOffset(spaceBase, minSpacing, maxSpacing);
        }
        // The root spans the full screen width from the top-left alignment; only its height
        // depends on the rows.
        LayoutParams layout = LayoutParams.withAlignment(0, 0);
        layout.setWidth(Game.screenWidth, 0);
        // height gets the stacked extent of all rows plus gaps, in pixels, e.g. five rows of 20
        // with spacing 20 give 100 + 80 = 180.
        layout.height = (childCount * lineHeight) + (spacing * (childCount - 1));
        layout.heightMode = 0;
        root.setStyle(layout);
    }

    /**
     * Draws a pulsing quad over the widget's bounds in colour 0xff00. The frame counter modulo
     * curve.last picks a sample of curve 104 from the node pool, and the first component is scaled
     * by 128 and shifted right by 16. A sample of 0x10000 gives alpha 128, and 0x8000 gives 64.
     * curve.last must be non-zero, or the modulo throws.
     */
    @Override
    public final void drawItem(Widget widget) {
        Rect bounds = widget.getBounds();
        Curve curve = (Curve) Element.nodePool[104];
        int density = Game.frameCount % curve.last;
        int[] curveSample = curve.sample(density);
        int alpha = (curveSample[0] * 128) >> 16;
        int barColor = DrawHelper.withAlpha(0xff00, alpha, 1);
        DrawHelper.drawQuad(barColor, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * Adds nothing unless a first-install time is known (greater than 0) and the current time
     * falls within ItemListScreen's window for that install time. Even then, it adds at most one
     * item.
     */
    @Override
    public final void addNewsItems(ObjectList2 items) {
        long date = AppContext.getFirstInstallTime();
        if (date <= 0) {
            return;
        }
        long promoTime = AppContext.now();
        boolean isWithinWindow = ItemListScreen.isWithinWindow(promoTime, date);
        if (!isWithinWindow) {
            return;
        }
        Item promo = null;
        // The promo item is built only when not paused and flag 64 is set, and only if the
        // carousel exists and has a title.
        boolean promoBlocked = Game.paused || !Game.instance.hasFlag(64);
        if (!promoBlocked) {
            CarouselScreen carousel = CarouselScreen.instance;
            if (carousel != null) {
                if (carousel.title3 != null) {
                    promo = new Item();
                    // Opening this item through drawItem clears flag 64, and with the flag cleared
                    // the check above stops the promo from being built again.
                    promo.sortOrder = 1;
                    promo.title = carousel.title3;
                    // Text array 923 must hold at least two entries: the first becomes the
                    // subtitle and the second the description.
                    String[] lines = ((TextArrayItem) Element.nodePool[923]).items;
                    promo.subtitle = lines[0];
                    promo.description = lines[1];
                    promo.url = GameData.fileNames[81];
                }
            }
        }
        if (promo != null) {
            // The timestamp is the install time, not the current time read above.
            promo.timestamp = date;
        }
        if (promo != null) {
            items.add(promo);
        }
    }

    /**
     * The sprite offset is -12 for icon-only buttons and -28 when text is present. The
     * AnchoredWidget wrapper is skipped when either the current screen or the listener is the main
     * MenuScreen.
     */
    @Override
    public final Panel addOptionButton
    (Container container, Listener button, int option, String text, Sprite sprite, int icon) {
        Panel widget = super.addOptionButton(container, button, option, text, sprite, icon);
        int spriteXOffset = -12;
        if (text != null) {
            spriteXOffset = -28;
        }
        if (currentScreen != MenuScreen.instance && button != MenuScreen.instance) {
            addPanel(container, widget, spriteXOffset, 1, 7);
        }
        return widget;
    }

    /**
     * Builds the star field once and on later calls only updates whether it animates. The aspect
     * ratio (screen width over height) scales the view height and the horizontal spread, so the
     * field keeps its shape on any screen.
     */
    @Override
    public final void onRefresh() {
        if (starField == null) {
            starField = new Particles();
            starField.sprite = TypeRegistry.loadImage(80);
            starField.initTransform();
            Sprite2 shapeMesh = Sprite2.getSprite(28);
            starField.shapes = shapeMesh;
            int aspect = FixedMath.divide(starField.screenW, starField.screenH);
            int zoom = 0xa0000;
            int fov = FixedMath.getLn2();
            int depth = FixedMath.multiply(zoom, fov);
            int viewHeight = FixedMath.multiply(depth, aspect);
            starField.layerA.setCamera(depth, viewHeight, zoom, 0x320000);
            starField.spreadY = FixedMath.multiply(0x320000, fov);
            starField.spreadX = FixedMath.multiply(starField.spreadY, aspect);
            starField.lifetime = 60;
            // Seeding each of the 30 slots with a random value below 61, instead of the current
            // lifetime of 60, gives the particles different starting ages.
            for (int i = 0; i < 30; i++) {
                starField.setParticle(i, RandomUtil.nextRandom() % 61);
            }
        }
        // Full-screen screens stop the animation; drawBackground then draws only the backdrop
        // sprite.
        starField.active = !currentScreen.fullScreen;
    }

    /**
     * Always draws the backdrop. While active, it moves each of the 30 particles toward the camera
     * and projects it through layerA's 4x4 matrix with a perspective divide. The particle is drawn
     * rotated and scaled by age, and it respawns once it comes too close or leaves the screen
     * margin.
     */
    @Override
    public final void drawBackground() {
        starField.sprite.drawWithTransform(starField.transform);
        if (!starField.active) {
            return;
        }
        final int la = 0x5555, lb = 0x320000;
        final int lc = 500;
        int age;
        for (int i = 0; i < 30; i++) {
            // lifetime grows by one per active call, so age counts the drawBackground calls since
            // the particle was last set.
            age = starField.lifetime - starField.particles[i * 3 + 2];
            // z starts at -0x320000 at age 0 and rises by 0x5555 per call. At age 120 it is
            // -655400, still below -655360, and at age 121 it is -633555, so a particle lives 121
            // calls.
            if (age * la - lb > -0xa0000) {
                starField.setParticle(i, starField.lifetime);
                continue;
            }
            int px = starField.particles[i * 3 + 0];
            int py = starField.particles[i * 3 + 1];
            starField.layerC.x = px;
            starField.layerC.y = py;
            starField.layerC.z = age * la - lb;
            starField.layerC.w = 0x10000;
            // Project the particle through the camera matrix.
            int tx = FixedMath.multiply(starField.layerA.m00, starField.layerC.x)
                + FixedMath.multiply(starField.layerA.m01, starField.layerC.y)
                + FixedMath.multiply(starField.layerA.m02, starField.layerC.z) + starField.layerA.m03;
            int ty = FixedMath.multiply(starField.layerA.m10, starField.layerC.x)
                + FixedMath.multiply(starField.layerA.m11, starField.layerC.y)
                + FixedMath.multiply(starField.layerA.m12, starField.layerC.z) + starField.layerA.m13;
            int tz = FixedMath.multiply(starField.layerA.m20, starField.layerC.x)
                + FixedMath.multiply(starField.layerA.m21, starField.layerC.y)
                + FixedMath.multiply(starField.layerA.m22, starField.layerC.z) + starField.layerA.m23;
            int tw = FixedMath.multiply(starField.layerA.m30, starField.layerC.x)
                + FixedMath.multiply(starField.layerA.m31, starField.layerC.y)
                + FixedMath.multiply(starField.layerA.m32, starField.layerC.z) + starField.layerA.m33;
            // tw is kept as the particle's w after the divide.
            starField.layerC.x = FixedMath.divide(tx, tw);
            starField.layerC.y = FixedMath.divide(ty, tw);
            starField.layerC.z = FixedMath.divide(tz, tw);
            starField.layerC.w = tw;
            int angle = age * 0x477;
            int scale = (age * 0x28f) + 10922;
            int value = Math.min(RandomUtil.lerp(lc, 0, starField.layerC.z), 0xff);
            int alpha = DrawHelper.replicateByteToRgb(value);
            int cx = starField.screenW / 2, cy = starField.screenH / 2;
            // Screen coordinates stay in 16.16. With screenW 480 (cx 240) and x 0x8000, the result
            // is (240 << 16) + 240 * 0x8000 = 360 << 16, pixel 360. y is subtracted so that
            // positive y moves up.
            int offsetX = (cx << 16) + cx * starField.layerC.x;
            int offsetY = (cy << 16) - cy * starField.layerC.y;
            // The margin test admits pixels from -50 up to screenW + 49 (and likewise in height);
            // anything outside respawns instead of being drawn.
            if (!RenderUtil.inBounds(offsetX >> 16, offsetY >> 16,
                -50, -50, starField.screenW + 100, starField.screenH + 100)) {
                starField.setParticle(i, starField.lifetime);
                continue;
            }
            // Both angle and scale grow with age, and cos and sin times scale form the
            // rotate-and-scale part of layerB.
            int cos = FixedMath.cos(angle);
            int sin = FixedMath.sin(angle);
            starField.layerB.scaleX = FixedMath.multiply(cos, scale);
            starField.layerB.skewX = FixedMath.multiply(-sin, scale);
            starField.layerB.skewY = FixedMath.multiply(sin, scale);
            starField.layerB.scaleY = FixedMath.multiply(cos, scale);
            starField.layerB.setTranslation(offsetX, offsetY);
            starField.shapes.color = alpha;
            starField.shapes.draw(starField.layerB);
        }
        // This is skipped by the early return while inactive, so particle ages freeze while a
        // full-screen screen is shown.
        starField.lifetime++;
    }

    /**
     * Does nothing before the first onRefresh has created the field.
     */
    @Override
    public final void onAppear() {
        if (starField != null) {
            starField.initTransform();
        }
    }

    @Override
    public void citrus() {
    }
}
