package mojo.social;

import mojo.AppContext;
import mojo.Game;
import mojo.Rect;
import mojo.Screen;
import mojo.Sprite;

/**
 * Menu screen that shows one widget root and sends input to it. In arrow-key mode, keys first move
 * a selection through the menu group, then cycle the focus list, and only unused keys
 * reach the root.
 */
public class MenuScreen2 extends Screen
{
    /** Shared empty root used when a screen builds none. */
    private static mojo.widget.Screen defaultRoot;

    /** Handle to this system's built-in message box. */
    protected mojo.widget.TextOverlay messagePopup;

    /**
     * Value of Game.frameCount before which the message popup can't be dismissed.
     */
    protected int ignoreInputUntil;

    /** The root node currently being displayed */
    protected mojo.widget.Screen displayRoot;

    mojo.codec.ObjectList2 focusList;

    protected String title;

    private int selectedIndex;

    private mojo.widget.Container menuGroup;

    public boolean active;

    public boolean fullScreen;

    /**
     * Holds one entry per alignX and alignY pair, at index alignX * 6 + alignY, so both must be
     * 0..5. For example, alignX 1 and alignY 4 use slot 10.
     */
    static private mojo.widget.LayoutParams[] styleCache = new mojo.widget.LayoutParams[36];

    /**
     * Tells whether arrow keys are used for navigating the menu.
     */
    public static boolean useArrowKeys;

    @Override
    public final void onChar(char ch) {
        // Needs displayRoot to be set, which onShow guarantees.
        displayRoot.onChar(ch);
    }

    // Re-fit the root to the new screen size.
    @Override
    public void onResize(int w, int h) {
        Game.instance.adjustViewport();
        if (displayRoot != null) {
            // Re-fits the root to the new screen size. onInit then runs again so subclasses can
            // redo size-dependent layout.
            displayRoot.setBounds(0, 0, Game.screenWidth,
                                        Game.screenHeight);
            onInit();
        }
        // The factory is told even when no root exists yet.
        MenuFactory.instance.onAppear();
    }

    @Override
    public void onEvent(int callbackId, Object source, Object arg) {
        // Sources that are not widgets are ignored. Otherwise the widget's tag picks the item.
        if (source instanceof mojo.widget.Widget) {
            onItemChosen(((mojo.widget.Widget) source).getTag());
        }
    }

    // A null root restores the shared default root.
    public final void setDisplayRoot(mojo.widget.Screen root) {
        displayRoot = (root == null) ? defaultRoot : root;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    static public int percentOfWidth(int percent) {
        // Multiplies before dividing to keep integer precision. For example, 80 percent of 480 is
        // 384.
        return percent * Game.screenWidth / 100;
    }

    public static mojo.widget.Panel addLabeledButton(
            mojo.widget.Container parent, mojo.Listener listener, int tag, String text) {
        return MenuFactory.instance.addLabeledButton(parent, listener, tag, text);
    }

    public final mojo.widget.Panel addBackButton(mojo.widget.Container menu) {
        return MenuFactory.instance.addBackButton(menu, this);
    }

    public final mojo.widget.Panel addButton(
            mojo.widget.Container parent, int tag, String text, Sprite icon, int tint) {
        return MenuFactory.instance.addButtonWithIcon(
                parent, this, tag, text, icon, tint);
    }

    public final mojo.widget.Panel addOptionButton(
            mojo.widget.Container parent, int tag, String text, Sprite icon, int tint) {
        return MenuFactory.instance.addOptionButton(parent,
                                                  this, tag, text, icon, tint);
    }

    /**
     * When we arrive at a menu screen, we want to build a root container (if we haven't already) and add that root to
     * displayRoot.
     */
    @Override
    public void onShow() {
        // Set before refresh so the factory's hook sees this screen as current.
        MenuFactory.instance.currentScreen = this;
        MenuFactory.instance.refresh();
        // If the screen hasn't been built yet, do so.
        if (displayRoot == null) {
            buildDefaultRoot();
            // An overridden buildDefaultRoot may install nothing. In that case one lazily created
            // empty root is shared by every such screen.
            if (displayRoot == null) {
                if (defaultRoot == null) {
                    defaultRoot = new mojo.widget.Screen();
                }
                displayRoot = defaultRoot;
            }
        }

        // Arrow-key mode is recomputed on every entry, which discards any switch made by key 7
        // earlier.
        useArrowKeys = AppContext.isFlagSet(4)
                       || AppContext.isFlagSet(3);

        focusSelected();
    }

    @Override
    public void onKey(int keyCode) {
        boolean accepted = false;
        // Outside arrow mode, key 7 only switches the mode on and is consumed. It does not
        // activate anything on that press.
        if (!useArrowKeys && keyCode == 7) {
            useArrowKeys = true;
            focusSelected();
            return;
        }
        if (useArrowKeys) {
            int key = keyCode;
            // Up and down move the selection within the menu group
            if (menuGroup != null) {
                // This local shadows the field. It is the first selected panel, or -1 when none is
                // selected.
                int selectedIndex = findSelectedIndex();

                switch (key) {
                    // Key 3 steps to the previous enabled panel and key 4 to the next, with no
                    // wrap at the ends. The key is consumed even when nothing moves.
                    case 3:
                        selectedIndex = findFocusable(selectedIndex, -1);
                        if (selectedIndex != -1) {
                            Game.instance.playClick();
                            selectIndex(selectedIndex);
                        }
                        accepted = true;
                        break;
                    case 4:
                        selectedIndex = findFocusable(selectedIndex, 1);
                        if (selectedIndex != -1) {
                            Game.instance.playClick();
                            selectIndex(selectedIndex);
                        }
                        accepted = true;
                        break;
                    case 7: {
                        // Key 7 fires the selected panel as if it had been chosen. With none
                        // selected, the key is still consumed.
                        if (selectedIndex != -1) {
                            mojo.widget.Widget selected = menuGroup.children[selectedIndex];
                            onEvent(selected.getTag(), selected, null);
                        }
                        accepted = true;
                        break;
                    }
                }
            }
            // Reached when there is no menu group, or when the group did not use the key.
            if (!accepted) {
                if (focusList != null) {
                    mojo.widget.Widget focus = displayRoot.focus;
                    // The focus list cycles only when the focused widget declines the key.
                    if (!focus.acceptsKey(key)) {
                        int direction = (key == 3) ? -1 : ((key == 4) ? 1 : 0);
                        if (direction != 0) {
                            // Cycle through the focus list
                            int index = -1;
                            for (int i = 0; i < focusList.size; i++) {
                                if (focus == focusList.elements[i]) {
                                    index = i;
                                    break;
                                }
                            }
                            // A focus outside the list restarts at entry 0 without applying the
                            // direction.
                            index = (index == -1) ? 0 : index + direction;
                            // Adding size before the modulo makes -1 wrap to the end. With size 5,
                            // index 0 going up gives 4, and index 4 going down gives 0.
                            index = (index + focusList.size) % focusList.size;
                            focus = (mojo.widget.Widget) focusList.elements[index];
                            displayRoot.setFocus(focus);
                            Game.instance.playClick();
                            accepted = true;
                        }
                    }
                }
                // Keys 14 and 15 press the button in the lower left or right half
                if (!accepted && key < 0x20 && ((1 << key) & 0xc000) != 0) {
                    mojo.widget.Panel button = null;
                    if (key == 14) {
                        button = findButtonInHalf(true);
                    } else {
                        button = findButtonInHalf(false);
                    }
                    if (button != null) {
                        button.dispatch(button.getTag(), null);
                        accepted = true;
                    }
                }
            }
        }
        // Every key not consumed above, and every key outside arrow mode except the mode switch,
        // goes to the root.
        if (!accepted) {
            displayRoot.onKey(keyCode);
        }
    }

    @Override
    public void onPointerDown(int x, int y) {
        // A press only marks the point as pending. The root's press handling runs on release.
        displayRoot.onPointerDown(x, y);
    }

    @Override
    public final void onKeyUp(int keyCode) {
        // The root sees the back key before the base class handles it.
        displayRoot.onKeyUp(keyCode);
        super.onKeyUp(keyCode);
    }

    @Override
    public void onPointerUp(int x, int y) {
        displayRoot.onPointerUp(x, y);
    }

    @Override
    public void onPointerMove(int x, int y) {
        displayRoot.onPointerMove(x, y);
    }

    @Override
    public void update() {
        displayRoot.update();
    }

    @Override
    public void draw() {
        // Order matters: the background is drawn first, then the focus highlight, then the
        // root.
        drawBackground();
        if (useArrowKeys && focusList != null) {
            // Highlight the last focus if it's one of the focus list's widgets:
            mojo.widget.Widget lastFocus = displayRoot.focus;
            // The highlight is drawn only for a real focused widget that belongs to the focus
            // list.
            if (lastFocus != null && lastFocus != displayRoot) {
                boolean inbounds = false;
                for (int i = 0, n = focusList.size; i < n; ++i) {
                    Object focus = focusList.elements[i];
                    if (focus == lastFocus) {
                        inbounds = true;
                        break;
                    }
                }
                if (inbounds) {
                    MenuFactory.instance.drawItem(lastFocus);
                }
            }
        }
        displayRoot.draw();
    }

    protected void onItemChosen(int tag) {}

    @Override
    public void returnToParent() {
        // While the popup shows, leaving is ignored until the frame count reaches
        // ignoreInputUntil.
        if (displayRoot == messagePopup) {
            if (Game.frameCount < ignoreInputUntil) {
                return;
            }
        }
        super.returnToParent();
    }

    protected void onInit() {
    }

    protected void drawBackground() {
        MenuFactory.instance.drawBackground();
    }

    protected final void returnToParentNow() {
        // Calls the base class directly, bypassing the popup input delay.
        super.returnToParent();
    }

    @Override
    public void onHide() {
    }

    /**
     * Add an ImageView to a layout.
     * 
     * @param icon sprite holding the icon frames.
     * @param tint the color the icon is drawn in.
     */
    public static mojo.widget.ImageView addIcon(mojo.widget.Container container, Sprite icon, int tint,
            mojo.widget.LayoutParams style) {
        mojo.widget.ImageView image = new mojo.widget.ImageView();
        image.setStyle(style);
        image.image = icon;
        image.tint = tint;
        container.add(image);
        return image;
    }

    /**
     * Builds a full-screen root. populate fills a vertical group, and populateAlt then adds
     * widgets directly to the root after that group. The root is invalidated once, after all
     * widgets are added.
     */
    protected final mojo.widget.Screen createRoot() {
        mojo.widget.Screen root = new mojo.widget.Screen();
        root.layout = new mojo.widget.FillLayout();
        root.setBounds(0, 0, Game.screenWidth,
                       Game.screenHeight);
        mojo.widget.Container group = new mojo.widget.Container();
        group.layout = mojo.widget.LinearLayout.VERTICAL;
        group.setStyle(mojo.widget.LayoutParams.FILL);
        populate(group);
        root.add(group);

        // Add anything else onto the root
        populateAlt(root);

        root.invalidate();
        return root;
    }

    protected void populateAlt(mojo.widget.Container root) {
    }

    protected void populate(mojo.widget.Container container) {
    }

    protected final void addFocusable(mojo.widget.Widget widget) {
        // Created on first use. Adding a widget twice lists it twice, and cycling stops at its
        // first entry.
        if (focusList == null) {
            focusList = new mojo.codec.ObjectList2(8);
        }
        focusList.add(widget);
    }

    private void focusSelected() {
        // attempt to preserve selection:
        if (focusList != null) {
            // The field is an index into focusList, so it must be below focusList.size. A value of
            // -1 leaves focus unchanged.
            int index = selectedIndex;
            if (index != -1) {
                mojo.widget.Widget focus = (mojo.widget.Widget) focusList.elements[index];
                displayRoot.setFocus(focus);
            }
        }
    }

    private int findSelectedIndex() {
        // Returns the first selected panel, or -1 when none is selected.
        for (int i = 0, n = menuGroup.childCount; i < n; ++i) {
            mojo.widget.Widget child = menuGroup.children[i];
            if (child instanceof mojo.widget.Panel) {
                mojo.widget.Panel button = (mojo.widget.Panel) child;
                if (button.selected) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int findFocusable(int index, int direction) {
        // The scan starts one step past index and ends at either edge without wrapping. From -1
        // going down it starts at 0, and from -1 going up it finds nothing.
        for (int i = index + direction, n = menuGroup.childCount; i >= 0 && i < n; i += direction) {
            mojo.widget.Widget child = menuGroup.children[i];
            if (child instanceof mojo.widget.Panel && child.isEnabled()) {
                return i;
            }
        }
        return -1;
    }

    private mojo.widget.Panel findButtonInHalf(boolean leftHalf) {
        // These are half the screen size. On a 480 by 320 screen, left means a left edge below 240
        // and lower means a top edge above 160.
        int halfWidth = Game.screenWidth / 2;
        int halfHeight = Game.screenHeight / 2;
        // Only interactive panels that are direct children of the root are checked. The first match
        // in child order wins.
        for (int i = 0, n = displayRoot.childCount; i < n; ++i) {
            mojo.widget.Widget child = displayRoot.children[i];
            if (child instanceof mojo.widget.Panel) {
                mojo.widget.Panel button = (mojo.widget.Panel) child;
                if (button.isInteractive()) {
                    Rect r = button.getBounds();

                    // Do the buttons pass our test?
                    boolean inHalf = r.left < halfWidth == leftHalf;
                    inHalf &= r.top > halfHeight;

                    if (inHalf) {
                        return button;
                    }
                }
            }

        }
        return null;
    }

    public final void setMenuGroup(mojo.widget.Container group) {
        // The factory is notified before the field is set. Index 0 is then selected, and if child 0
        // is not a panel, nothing is selected.
        active = true;
        MenuFactory.instance.onAttach(group);
        this.menuGroup = group;
        selectIndex(0);
    }

    protected final void selectIndex(int index) {
        if (menuGroup == null) {
            return;
        }
        int i = 0;
        for (int n = menuGroup.childCount; i < n; ++i) {
            mojo.widget.Widget child = menuGroup.children[i];
            if (child instanceof mojo.widget.Panel) {
                ((mojo.widget.Panel) child).selected = (i == index);
            }
        }
    }

    /**
     * Builds the screen's root and installs it as the display root.
     */
    protected void buildDefaultRoot() {
        setDisplayRoot(createRoot());
        // onInit runs only after the root is installed, so it can reach displayRoot.
        onInit();
    }

    protected final void showPopup(String message, boolean wrapped) {
        if (messagePopup == null) {
            messagePopup = new mojo.widget.TextOverlay(MenuFactory.buttonFont);
        }
        // The popup wraps the current root so restoreRoot can return to it. Showing the popup
        // twice does not make it its own child.
        if (displayRoot != messagePopup) {
            messagePopup.child = displayRoot;
        }
        mojo.widget.TextOverlay popup = messagePopup;
        // Text is re-wrapped to 80 percent of the screen width only when the message changes.
        if (!AppContext.equalsSafe(popup.text, message)) {
            int width = percentOfWidth(80);
            popup.text = popup.display.wrapText(width, message);
            if (popup.font == null) {
                popup.font = popup.display.getGlyphs();
            }
            popup.font.layout(popup.text, 16);
        }
        // Leaving is blocked for 500 frames. Without wrapping, the block is cleared and the screen
        // listens to the popup, so a tap dismisses it.
        ignoreInputUntil = Game.frameCount + 500;
        messagePopup.removeListener(this);
        if (!wrapped) {
            ignoreInputUntil = 0;
            messagePopup.addListener(this);
        }
        setDisplayRoot(messagePopup);
    }

    protected final void restoreRoot() {
        // Does nothing unless the popup is the current root.
        if (displayRoot == messagePopup) {
            setDisplayRoot(messagePopup.child);
        }
    }

    public static mojo.widget.TextLabel addText(
            mojo.widget.Container parent, String text, mojo.Font font,
            int tint, mojo.widget.LayoutParams style) {
        mojo.widget.TextLabel label = new mojo.widget.TextLabel();
        label.setStyle(style);
        label.setTextWithFont(text, font);
        label.tint = tint;
        parent.add(label);
        return label;
    }

    public static void addBox(mojo.widget.Container parent, int paddingVert, int paddingHoriz) {
        addBoxAt(parent, paddingVert, paddingHoriz, paddingVert, paddingHoriz);
    }

    public static void addBox(mojo.widget.Container parent, int paddingTop, int paddingHoriz,
                              int paddingBottom) {
        addBoxAt(parent, paddingTop, paddingHoriz, paddingBottom, paddingHoriz);
    }

    private static void addBoxAt(
            mojo.widget.Container parent, int paddingTop, int paddingRight,
            int paddingBottom, int paddingLeft) {
        // The parent's style is replaced with a new object on each call, so later changes to it
        // affect only this parent.
        mojo.widget.LayoutParams style = new mojo.widget.LayoutParams();
        style.alignX = 5;
        style.alignY = 5;
        style.setPadding(paddingTop, paddingRight, paddingBottom, paddingLeft);
        parent.setStyle(style);
    }

    public static mojo.widget.TextLabel addWrappedText(
            mojo.widget.Container parent, String text, mojo.Font font,
            int tint, mojo.widget.LayoutParams style) {
        mojo.widget.TextLabel w = new mojo.widget.TextLabel();
        w.setStyle(style);
        w.setTextWithFont(text, font);
        w.tint = tint;
        // Unlike addText, this marks the label as wrapped.
        w.setWrapped();
        parent.add(w);
        return w;
    }

    public static mojo.widget.LayoutParams getCachedStyle(int alignX, int alignY) {
        int index = (alignX * 6) + alignY;
        mojo.widget.LayoutParams style = styleCache[index];
        if (style == null) {
            // Built once, then shared by every caller, so changing a returned style changes it
            // everywhere.
            style = mojo.widget.LayoutParams.withAlignment(alignX, alignY);
            styleCache[index] = style;
        }
        return style;
    }
}
