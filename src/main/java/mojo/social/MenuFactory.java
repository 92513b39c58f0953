/*
 * Holds the shared menu style as public static fields (fonts, colors, paddings, key codes and
 * image ids) that the screens read directly. It also keeps a single active instance, to which
 * MenuScreen2 delegates button creation, focus highlighting and lifecycle hooks. createButton
 * builds a panel holding an icon and a text label that share one cached style. addButtonWithIcon
 * and addOptionButton differ only in which of the two comes first. MenuScreen2.onShow stores
 * itself in currentScreen and then calls refresh, so subclasses overriding onRefresh can see the
 * screen being shown.
 */
package mojo.social;

import mojo.DrawHelper;
import mojo.Element;
import mojo.Rect;
import mojo.Sprite;
import mojo.Strings;

public abstract class MenuFactory extends Element {
    public static String headerText;
    public static int newsIconId;
    public static mojo.Font titleFont;
    public static int textColor;
    public static int selectedColor;
    public static int borderColor;
    public static int shadowColor;
    public static int highlightColor;
    public static int disabledColor;
    public static int newsPaddingTop;
    public static int newsPaddingSide;
    public static int newsPaddingBottom;
    public static int newsIconTint;
    public static int newsSubtitleColor;
    public static int newsTextColor;

    public static mojo.Font smallFont;
    public static mojo.Font bigFont;

    public static int itemGap;
    public static int leaderboardPaddingSidePercent;
    public static int leaderboardPaddingBottom;
    public static int keyDown;
    public static int leaderboardHighlightColor;
    public static int leaderboardTextColor;
    public static int keyFire;
    public static int keySoft;
    public static int[] leaderboardModes;
    public static int splashImageId;

    public static String[] leaderboardModeLabels;
    public static int menuWidth;
    public static int itemHeight;
    public static int spriteId;
    public static int iconIndex;
    public static int profilePaddingBottom;
    public static int profileLabelColor;
    public static int paddingLeft;
    public static int labelGap;
    public static int cellX;
    public static int cellY;
    public static int cellStyle;
    public static int labelsVisible;
    public static int cellsPerRow;

    public static mojo.Font headerFont;

    public static int leaderboardScope;
    public static int scrollYPadding;
    public static int rowSpacing;
    public static int columnSpacing;

    /**
     * The active factory, set on construction.
     */
    static public MenuFactory instance;

    public static int paddingTop;
    public static mojo.Font labelFont;
    public static mojo.Font optionFont;
    /**
     * DialogScreen uses this font for its title, and MenuScreen2 uses it to create its message
     * popup.
     */
    public static mojo.Font buttonFont;
    public static mojo.Font fontTitle;
    /**
     * DialogScreen uses this font for its wrapped body lines.
     */
    public static mojo.Font pressedFont;
    public static mojo.Font menuFont;
    public static mojo.Font hintFont;
    public static int paddingBottom;
    public static int buttonTextColor;
    public static int labelAlign;
    /**
     * drawItem fills the focused widget's bounds with this color.
     */
    public static int windowColor = 3158064;
    public static int buttonMargin;
    /**
     * DialogScreen uses this as the bottom padding of its box, in pixels.
     */
    public static int dialogPaddingBottom;
    /**
     * A percentage of the screen width, converted by percentOfWidth into each side's padding in
     * DialogScreen.
     */
    public static int dialogPaddingSidePercent;
    public static int dialogTextColor;
    public static int menuPaddingVert;
    public static int menuPaddingSidePercent;
    public static int menuGap;
    public static int titleColor;
    public static int bodyColor;
    public static int linkColor;
    public static mojo.Font dimFont;
    public static mojo.Font textFont;
    // Read by LeaderboardScreen: the mode selected at first.
    public static int initialLeaderboardMode;
    // Read by ProfileScreen, UsernameInput and ConfirmDialog (padding, name and field color).
    public static int profilePaddingTop;
    public static int profilePaddingSidePercent;
    public static int profileValueColor;
    // Read by the About page (social MenuScreen): image id of the link icon.
    public static int linkIconId;
    // Read by SplashScreen: image id of the background shown after the logo.
    public static int splashBackgroundId;
    // Read by TermsScreen: the option bit its YES clears (no style sets one).
    public static int termsOptionFlag;

    /** Which screen is currently active? */
    protected MenuScreen2 currentScreen;

    /**
     * The last factory constructed replaces instance. MenuScreen2's helpers dereference instance
     * without a null check, so a factory must exist before any menu screen is shown.
     */
    public MenuFactory() {
        instance = this;
    }

    /**
     * Final, so the call order stays fixed while subclasses customize only onRefresh.
     */
    public final void refresh() {
        onRefresh();
    }

    protected void onRefresh() {
    }

    protected void drawBackground() {
    }

    public void onAppear() {
    }

    /**
     * Icon and text get the same tint, and each is skipped when null, so a button can hold either
     * one, both or neither. The panel's style gets buttonMargin on every side.
     */
    public static mojo.widget.Panel createButton(
            String text, Sprite icon, int tint, int alignX, int alignY) {
        mojo.widget.Panel button = new mojo.widget.Panel();
        button.layout = new mojo.widget.FlexLayout(8, 1);
        mojo.widget.LayoutParams style = mojo.widget.LayoutParams.withAlignment(alignX, alignY);
        style.setMargin(MenuFactory.buttonMargin);
        button.setStyle(style);
        // This object is the cached one for the pair (1, 4) and is shared by every button built
        // here. Changing it would change all of them.
        mojo.widget.LayoutParams textStyle = MenuScreen2.getCachedStyle(1, 4);
        // alignX 2 puts the text before the icon, and any other alignX puts the icon first. Children
        // share one cached style.
        if (alignX != 2) {
            if (icon != null) {
                MenuScreen2.addIcon(button, icon, tint, textStyle);
            }
            if (text != null) {
                mojo.Font font = MenuFactory.optionFont;
                MenuScreen2.addText(button, text, font, tint, textStyle);
            }
        } else {
            if (text != null) {
                mojo.Font font = MenuFactory.optionFont;
                MenuScreen2.addText(button, text, font, tint, textStyle);
            }
            if (icon != null) {
                MenuScreen2.addIcon(button, icon, tint, textStyle);
            }
        }
        return button;
    }

    public mojo.widget.Panel addBackButton(mojo.widget.Container parent, mojo.Listener listener) {
        // The back button uses tag 1 with no icon and a tint of -1.
        return addButtonWithIcon(parent, listener, 1, Strings.localize("BACK"), null, -1);
    }

    /**
     * Adds a button showing only a text label.
     */
    public mojo.widget.Panel addLabeledButton(
            mojo.widget.Container parent, mojo.Listener listener, int tag, String text) {
        mojo.widget.Panel button = new mojo.widget.Panel();
        button.setTag(tag);
        button.addListener(listener);
        mojo.widget.LayoutParams outputStyle = MenuScreen2.getCachedStyle(0, 5);
        button.setStyle(outputStyle);
        mojo.Font font = MenuFactory.labelFont;
        int tint = buttonTextColor;
        // The label uses labelFont and buttonTextColor, and its alignFlags are then overwritten
        // with labelAlign.
        mojo.widget.TextLabel label = MenuScreen2.addText(button, text, font, tint,
                mojo.widget.LayoutParams.TOP_LEFT);
        label.alignFlags = labelAlign;
        parent.add((mojo.widget.Widget) button);
        return button;
    }

    public mojo.widget.Panel addButtonWithIcon(
            mojo.widget.Container parent, mojo.Listener listener, int tag, String text,
            Sprite icon, int tint) {
        // Uses alignX 1, which puts the icon first.
        mojo.widget.Panel button = createButton(text, icon, tint, 1, 4);
        button.setTag(tag);
        button.addListener(listener);
        parent.add((mojo.widget.Widget) button);
        return button;
    }

    public mojo.widget.Panel addOptionButton(
            mojo.widget.Container parent, mojo.Listener listener, int tag, String text,
            Sprite icon, int tint) {
        // Uses alignX 2, which puts the text first.
        mojo.widget.Panel button = createButton(text, icon, tint, 2, 4);
        button.setTag(tag);
        button.addListener(listener);
        parent.add((mojo.widget.Widget) button);
        return button;
    }

    public void drawItem(mojo.widget.Widget widget) {
        Rect bounds = widget.getBounds();
        // MenuScreen2.draw calls this before drawing the root, so the quad appears behind the
        // focused widget.
        DrawHelper.drawQuad(MenuFactory.windowColor, bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    /**
     * setMenuGroup calls this before it stores the group and selects index 0, so overrides cannot
     * yet rely on a selection.
     */
    public void onAttach(mojo.widget.Container root) {
    }

    protected void addNewsItems(mojo.codec.ObjectList2 items) {
    }

    @Override
    public void citrus() {
    }
}
