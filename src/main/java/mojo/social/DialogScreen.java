/*
 * A full-screen confirmation dialog built on MenuScreen2. populate lays out an optional title and
 * the non-blank option strings as wrapped lines in a padded box. populateAlt adds one or two
 * buttons chosen by buttonType. Button taps arrive through onEvent, and keys 5 to 7 and returning
 * to the parent are handled here too. These paths end in confirm or decline, which play a click
 * and dispatch 1 or 0.
 */
package mojo.social;

import mojo.Game;
import mojo.Strings;
import mojo.codec.StringUtil;

public final class DialogScreen extends MenuScreen2 {
    private int optionCount;
    /**
     * options holds the body lines. When label is non-null, it is drawn above them in the title
     * color.
     */
    private String label, options[];
    private int scrollIndex;
    /**
     * 1 shows only OK, 3 shows CANCEL and OK, and any other value shows NO and YES. Values 2 and 3
     * also enable keys 5 and 6 in onKey.
     */
    protected int buttonType = 2;

    /**
     * optionCount is the array length, so an empty array gives a dialog with only its buttons.
     */
    public DialogScreen(String options[]) {
        this.options = options;

        this.optionCount = options.length;
        fullScreen = true;
    }

    private void confirm() {
        Game.instance.playClick();
        dispatch(1, null);
    }

    private void decline() {
        Game.instance.playClick();
        dispatch(0, null);
    }

    @Override
    public final void onEvent(int callbackId, Object source, Object arg) {
        // The tags come from populateAlt: 2 on NO or CANCEL and 1 on YES or OK. Any other tag is
        // ignored.
        int resultCode = ((mojo.widget.Widget) source).getTag();
        if (resultCode == 2) {
            decline();
        } else if (resultCode == 1) {
            confirm();
        }
    }

    @Override
    protected final void populate(mojo.widget.Container root) {
        int width = percentOfWidth(MenuFactory.dialogPaddingSidePercent);
        final int padding = MenuFactory.dialogPaddingBottom;
        // The top padding is 0, each side gets the computed pixel width, and the bottom gets the
        // factory padding. For example, 10 percent of a 240-pixel-wide screen gives 24 pixels on
        // each side.
        addBox(root, 0, width, padding);

        mojo.widget.LayoutParams previous = root.getStyle();
        previous.alignY = 0;

        root.layout = new mojo.widget.FlexLayout(8, 2);

        // Add the title and the option lines, if any.
        mojo.widget.LayoutParams params = new mojo.widget.LayoutParams();
        params.alignX = 5;
        params.paddingBottom = 8;
        params.paddingTop = 8;
        if (label != null) {
            mojo.Font font = MenuFactory.buttonFont;
            mojo.widget.TextLabel labelObj = addText(root, label, font, MenuFactory.titleColor, params);
            labelObj.alignFlags = 16;
        }
        mojo.Font optionFont = MenuFactory.pressedFont;
        for (int i = 0; i < optionCount; ++i) {
            // Blank entries add no label but still use up one of the optionCount slots.
            String text = options[scrollIndex + i];
            if (!StringUtil.isBlank(text)) {
                mojo.widget.TextLabel widget = addWrappedText(root, text, optionFont, MenuFactory.dialogTextColor, params);
                widget.alignFlags = 16;
            }
        }
    }

    @Override
    protected final void populateAlt(mojo.widget.Container root) {
        if (buttonType == 1) {
            addOptionButton(root, 1, Strings.localize("OK"), null, -1);
        } else if (buttonType == 3) {
            addButton(root, 2, Strings.localize("CANCEL"), null, -1);
            addOptionButton(root, 1, Strings.localize("OK"), null, -1);
        } else {
            addButton(root, 2, Strings.localize("NO"), null, -1);
            addOptionButton(root, 1, Strings.localize("YES"), null, -1);
        }
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void returnToParent() {
        decline();
    }

    @Override
    public final void onKey(int keyCode) {
        // Key 7 confirms whatever the button type, including the OK-only dialog.
        if (keyCode == 7) {
            confirm();
            return;
        }
        if (buttonType == 3 || buttonType == 2) {
            if (keyCode == 6) {
                confirm();
                return;
            } else if (keyCode == 5) {
                decline();
                return;
            }
        }
        // Other keys fall through to MenuScreen2's arrow-key navigation and then to the display
        // root.
        super.onKey(keyCode);
    }
}
