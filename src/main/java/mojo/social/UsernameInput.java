/*
 * Tappable row showing a label and the current username; tapping asks for a new name in a dialog
 * and reports it to listeners. A tap first dispatches event 1 with the displayed name. Then, when
 * the row is active, it opens either the platform input dialog or a ConfirmDialog, depending on
 * app flags, and listens to the returned Connection. A completion with event 0 whose text differs
 * from value is dispatched as event 2.
 */
package mojo.social;

import mojo.AppContext;
import mojo.Connection;
import mojo.Font;
import mojo.Game;
import mojo.widget.Container;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.widget.Panel;
import mojo.widget.TextLabel;

public final class UsernameInput extends InputScreen {
    int maxLength;
    String value;
    Container node;
    private String lastValue;
    private Connection checker;
    private TextLabel view;

    @Override
    public final void onEvent(int event, Object source, Object data) {
        if (source instanceof Panel) {
            // Dispatched before the dialog opens, so a listener can set value, which prefills the
            // dialog.
            dispatch(1, this.lastValue);
            if (this.active) {
                Game.instance.playClick();
                Connection connection;
                if (((AppContext.isFlagSet(5) && AppContext.isFlagSet(9))
                        || (!AppContext.isFlagSet(4) && !AppContext.isFlagSet(10)))) {
                    connection = AppContext.showInputDialog(this.text, this.value, this.maxLength);
                } else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(this.text, this.value, this.maxLength);
                    // The owning screen becomes the parent, so the dialog returns there.
                    confirmDialog.parent = this.owner;
                    Game.instance.pushScreen(confirmDialog);
                    connection = confirmDialog.result;
                }
                this.checker = connection;
                this.checker.addListener(this);
            }
        } else if (source == this.checker && event == 0) {
            String str = (String) data;
            if (!AppContext.equalsSafe(str, this.value)) {
                dispatch(2, str);
            }
        }
    }

    @Override
    protected final void populate(Container container) {
        Font font = MenuFactory.hintFont;
        LayoutParams labelStyle = MenuScreen2.getCachedStyle(1, 3);
        LayoutParams panelStyle = MenuScreen2.getCachedStyle(5, 3);
        FlexLayout flexLayout = new FlexLayout(0, 2);
        Panel panel = new Panel();
        panel.layout = flexLayout;
        panel.setStyle(panelStyle);
        panel.pendingColor = 1073741824;
        panel.addListener(this);
        // Defaults to an empty string so the value label always gets text.
        if (this.lastValue == null) {
            this.lastValue = "";
        }
        MenuScreen2.addText(panel, this.text, font, MenuFactory.profileLabelColor, labelStyle);
        this.view = MenuScreen2.addText(panel, this.lastValue, font, MenuFactory.profileValueColor, labelStyle);
        container.add(panel);
        // Kept so the owning screen can register the row as focusable.
        this.node = panel;
    }

    public final void setUsername(String str) {
        // An unchanged name causes no redraw; before populate runs, view is null, so the name is
        // only stored and populate shows it later.
        if (!AppContext.equalsSafe(str, this.lastValue)) {
            this.lastValue = str;
            TextLabel view = this.view;
            if (view != null) {
                view.setText(str);
                this.view.invalidate();
            }
        }
    }

    @Override
    public void citrus() {}
}
