/*
 * A full-screen text-entry screen that shows an optional prompt label above one edit field and
 * reports the entered text through the Connection in result. The field is built in populate,
 * prefilled with the initial text and focused in onShow. Pressing OK, or any event from the field
 * itself, completes result with status 0 and the field's text; CANCEL or going back completes it
 * with status 1 and null. Each of these exits goes through finish, so result is completed before
 * the screen returns to its parent.
 */
package mojo.social;

import mojo.AppContext;
import mojo.Connection;
import mojo.Font;
import mojo.Game;
import mojo.Strings;
import mojo.widget.Container;
import mojo.widget.EditField;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.codec.GapBuffer;

public final class ConfirmDialog extends MenuScreen2 {
    private EditField view;
    private String prompt;
    private String email;
    private String initialText;
    private int maxLength;
    /**
     * Created in the constructor so a caller such as UsernameInput can listen to it before the
     * screen is shown.
     */
    Connection result;

    public ConfirmDialog(String prompt, String initialText, int maxLength) {
        this.prompt = prompt;
        this.email = null;
        this.initialText = initialText;
        this.maxLength = maxLength;
        this.fullScreen = true;
        this.result = new Connection();
    }

    private void finish(int status, String str) {
        this.result.complete(status, str);
        // Calls the superclass version directly, because the overridden returnToParent below calls
        // finish and would loop.
        super.returnToParent();
    }

    @Override
    public final int mapKeyCode(int keyCode) {
        // Key codes pass through unchanged.
        return keyCode;
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Paired with onDestroyHook in onHide.
        AppContext.onCreateHook();
        // view is the field created in populate, so input goes straight to the text field.
        this.displayRoot.setFocus(this.view);
    }

    @Override
    public final void onEvent(int event, Object source, Object data) {
        if (source == this.view) {
            Game.instance.playClick();
            // Any event from the field counts as confirming, the same as OK.
            finish(0, this.view.getText());
            return;
        }
        super.onEvent(event, source, data);
    }

    @Override
    protected final void populate(Container container) {
        addBox(container, 80, percentOfWidth(15));
        container.layout = new FlexLayout(32, 2);
        Font font = MenuFactory.hintFont;
        Font font2 = MenuFactory.hintFont;
        String str = this.prompt;
        if (str != null) {
            addText(container, str, font, MenuFactory.profileLabelColor, LayoutParams.TOP_LEFT);
        }
        String email = this.email;
        if (email != null) {
            addText(container, email, font2, MenuFactory.profileValueColor, LayoutParams.TOP_LEFT);
        }
        LayoutParams layoutParams = new LayoutParams();
        layoutParams.alignX = 5;
        this.view = new EditField();
        EditField field = this.view;
        // The font, cached canvas and dirty flag are touched only when the font actually differs,
        // so an unchanged font keeps its rendered canvas.
        if (field.font != font2) {
            field.font = font2;
            field.canvas = null;
            field.dirty = true;
        }
        EditField field2 = this.view;
        field2.maxLength = this.maxLength;
        field2.color = MenuFactory.profileValueColor;
        this.view.setStyle(layoutParams);
        this.view.addListener(this);
        String code = this.initialText;
        if (code != null) {
            EditField edit = this.view;
            GapBuffer buffer = edit.buffer;
            // The initial text becomes the whole buffer, and gapStart and gapEnd both at -1 give a
            // gap length of 0.
            buffer.buffer = (code == null ? "" : code).toCharArray();
            buffer.gapStart = -1;
            buffer.gapEnd = -1;
            GapBuffer current = edit.buffer;
            // With the empty gap, selected is 0, so for initial text "abc" the cursor and length
            // both become 3.
            int selected = current.gapEnd - current.gapStart;
            // Place the cursor at the end of the initial text.
            edit.cursor = current.buffer.length - selected;
            edit.length = edit.cursor;
            edit.dirty = true;
        }
        container.add(this.view);
    }

    @Override
    protected final void populateAlt(Container container) {
        // Tags 2 and 1 are the values onItemChosen maps to cancel and OK.
        addButton(container, 2, Strings.localize("CANCEL"), null, -1);
        addOptionButton(container, 1, Strings.localize("OK"), null, -1);
    }

    @Override
    public final void onHide() {
        AppContext.onDestroyHook();
        super.onHide();
    }

    @Override
    public void citrus() {}

    @Override
    protected final void onItemChosen(int tag) {
        if (tag == 2) {
            Game.instance.playClick();
            finish(1, null);
        } else if (tag == 1) {
            Game.instance.playClick();
            finish(0, this.view.getText());
        }
    }

    @Override
    public final void returnToParent() {
        // Back navigation counts as cancel, so the listener on result still receives a status.
        finish(1, null);
    }
}
