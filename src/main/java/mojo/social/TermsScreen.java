/*
 * Shows terms text and links through MenuScreen under a localized title, with YES and NO buttons.
 * Key 6 and YES run action 3, which clears the game flag MenuFactory.termsOptionFlag and switches
 * to the listener screen. Key 5 and NO run action 4, which returns to the parent.
 */
package mojo.social;

import mojo.BinaryReader;
import mojo.Game;
import mojo.Screen;
import mojo.Strings;
import mojo.widget.Container;

/**
 * A confirmation screen for agreeing to user agreements.
 */
public final class TermsScreen extends MenuScreen {
    private Screen listener;
    public static TermsScreen instance3;

    @Override
    public void citrus() {
    }

    @Override
    public final void load(BinaryReader loader) {
        instance3 = this;
        fullScreen = true;
        this.title2 = (Strings.localize("Terms of Service"));
        readItems(loader);
    }

    @Override
    public final void onKey(int keyCode) {
        int itemIndex;

        boolean isDirectional = keyCode == 6;
        if (isDirectional) {
            itemIndex = 3;
        } else if (keyCode == 5) {
            itemIndex = 4;
        } else {
            super.onKey(keyCode);
            return;
        }

        onItemChosen(itemIndex);
    }

    @Override
    protected final void populateAlt(Container actions) {
        addButton(actions, 4,
                Strings.localize("NO"), null, -1);
        addOptionButton(actions, 3, Strings.localize("YES"), null, -1);
    }

    @Override
    protected final void onItemChosen(int index) {
        switch (index) {
        default:
            break;
        case 3:
            Game.instance.setFlag(
                    MenuFactory.termsOptionFlag, false);
            // The next screen inherits this screen's parent rather than this screen.
            this.listener.parent = this.parent;
            Game.instance.setScreen(this.listener);
            break;
        case 4:
            returnToParent();
            break;
        }
    }
}
