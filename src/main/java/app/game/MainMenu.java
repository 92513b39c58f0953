package app.game;

import mojo.Element;
import mojo.Game;
import mojo.Strings;
import mojo.social.DialogScreen;
import mojo.screen.LabelItem;
import mojo.social.MenuScreen2;
import mojo.widget.Container;
import mojo.widget.Widget;

public final class MainMenu extends MenuScreen2 {
    static MainMenu instance;
    private DialogScreen newGameDialog;

    @Override
    public final void buildContent(Container c) {
        addButton(c, this, 1, Strings.get("CONTINUE"));
        addButton(c, this, 2, Strings.get("NEW GAME"));
        addButton(c, this, 3, Strings.get("OPTIONS"));
        addButton(c, this, 4, Strings.get("QUIT"));
        finishMenu(c);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Selection returns to the first item each time the menu is shown.
        setSelectedIndex(0);
    }

    @Override
    public final void init() {
        super.init();
        // The confirmation dialog is built once and reused for every new game request.
        this.newGameDialog = new DialogScreen(((LabelItem) Element.nodePool[1175]).text);
        this.newGameDialog.setListener(this);
    }

    @Override
    public final void onAction(int resultCode, Object target, Object data) {
        PlayScreen gameScreen = PlayScreen.instance;
        // Answer from the new game confirmation dialog.
        if (target == this.newGameDialog) {
            switch (resultCode) {
                case 0:
                    ScreenManager.instance.show(this);
                    return;
                case 1:
                    gameScreen.startNewGame();
                    return;
                default:
                    return;
            }
        }
        Game.instance.playClick();
        switch (((Widget) target).getId()) {
            case 1:
                // Continue shows the play screen as it stands.
                ScreenManager.instance.show(gameScreen);
                return;
            case 2:
                ScreenManager.instance.push(this.newGameDialog);
                return;
            case 3:
                ScreenManager.instance.push(OptionsMenu.instance);
                return;
            case 4:
                // Button 4 resets the results screen before showing scores.
                ResultsScreen.instance.reset();
                ScreenManager.instance.show(ScoresScreen.instance);
                return;
            default:
                return;
        }
    }

    @Override
    public final void buildFooter(Container c) {
    }

    @Override
    public void citrus() {
    }

    public MainMenu() {
        instance = this;
    }
}
