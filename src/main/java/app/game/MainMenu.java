/*
 * A main menu of four tagged buttons whose clicks arrive in onEvent, along with the answers from a
 * new game confirmation dialog built in onInit. The tags select between resuming PlayScreen,
 * confirming a new game, opening options, and submitting the total before showing scores.
 */
package app.game;

import mojo.Element;
import mojo.Game;
import mojo.Strings;
import mojo.social.DialogScreen;
import mojo.social.MenuScreen2;
import mojo.social.ScoresScreen;
import mojo.social.TextArrayItem;
import mojo.widget.Container;
import mojo.widget.Widget;

public final class MainMenu extends MenuScreen2 {
    static MainMenu instance;
    private DialogScreen newGameDialog;

    @Override
    public final void populate(Container c) {
        // The numbers 1 to 4 are the tags onEvent switches on, so they must stay in step with its
        // cases.
        addLabeledButton(c, this, 1, Strings.localize("CONTINUE"));
        addLabeledButton(c, this, 2, Strings.localize("NEW GAME"));
        addLabeledButton(c, this, 3, Strings.localize("OPTIONS"));
        addLabeledButton(c, this, 4, Strings.localize("QUIT"));
        setMenuGroup(c);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Moves focus back to the first button each time the menu appears.
        selectIndex(0);
    }

    @Override
    public final void onInit() {
        super.onInit();
        // The dialog's text comes from the text items at node pool slot 1175; registering as
        // listener routes its answers into onEvent.
        this.newGameDialog = new DialogScreen(((TextArrayItem) Element.nodePool[1175]).items);
        this.newGameDialog.addListener(this);
    }

    @Override
    public final void onEvent(int resultCode, Object target, Object data) {
        PlayScreen gameScreen = PlayScreen.instance;
        // Answer from the new game confirmation dialog.
        if (target == this.newGameDialog) {
            switch (resultCode) {
                case 0:
                    // Answer 0 returns to this menu and answer 1 starts a new game; any other code
                    // is ignored.
                    Game.instance.setScreen(this);
                    return;
                case 1:
                    gameScreen.startNewGame();
                    return;
                default:
                    return;
            }
        }
        // The click sound plays only for menu buttons, never for dialog answers, and any other
        // source must be a Widget for the cast below.
        Game.instance.playClick();
        switch (((Widget) target).getTag()) {
            case 1:
                Game.instance.setScreen(gameScreen);
                return;
            case 2:
                Game.instance.pushScreen(this.newGameDialog);
                return;
            case 3:
                Game.instance.pushScreen(OptionsMenu.instance);
                return;
            case 4:
                // Button 4 stores and submits the mode's total before showing the scores, where a
                // pending score is sent first.
                ResultsScreen.instance.submitTotal();
                Game.instance.setScreen(ScoresScreen.instance);
                return;
            default:
                return;
        }
    }

    @Override
    public final void populateAlt(Container c) {
    }

    @Override
    public void citrus() {
    }

    /**
     * Each construction replaces the static instance that OptionsMenu and others reach this menu
     * through.
     */
    public MainMenu() {
        instance = this;
    }
}
