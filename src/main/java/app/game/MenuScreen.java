/*
 * Runs the main menu, with its single instance exposed in the static instance from the
 * constructor. populate adds labelled buttons 1 to 4, and populateAlt adds an optional option
 * button 5 and the leaderboard button 8. Presses, plus key 11 for the news button, reach
 * onItemChosen, which maps ids to screens and pushes them. onEvent handles two sources besides the
 * parent's: ItemListScreen, which creates or updates the news button and opens chosen items, and
 * the progress tracker, which drives flag 256, score submission and any pending games-menu
 * request. update starts a sign-in once a tracker exists, if flag 256 was set.
 */
package app.game;

import mojo.AppContext;
import mojo.DrawHelper;
import mojo.GameData;
import mojo.SoundSource;
import mojo.Sprite;
import mojo.Strings;
import mojo.achievements.ProgressTracker;
import mojo.social.CarouselScreen;
import mojo.social.GamesMenuScreen;
import mojo.social.Item;
import mojo.social.ItemListScreen;
import mojo.social.MenuFactory;
import mojo.social.MenuScreen2;
import mojo.social.ScoresScreen;
import mojo.social.TextArrayItem;
import mojo.widget.Container;
import mojo.widget.ImageView;
import mojo.widget.Layout;
import mojo.widget.Panel;
import mojo.widget.Widget;

public final class MenuScreen extends MenuScreen2 {
    public static MenuScreen instance;

    /**
     * Created in buildDefaultRoot and pushed for item 1; it is null before that.
     */
    private ModeSelectScreen mainPanel;
    /**
     * Stays null until ItemListScreen sends event 1, and onKey only handles key 11 once it exists.
     */
    private Panel newsButton;
    private Widget leaderboardPanel;
    /**
     * Set by showGamesMenu when the player is not signed in, so that a later log-in event opens
     * the games menu.
     */
    private boolean pendingStart;
    /**
     * populateAlt overwrites the initial true with flag 256, so update signs in automatically only
     * when that flag was set.
     */
    private boolean firstFrame = true;

    public MenuScreen() {
        instance = this;
        setTitle("/menu");
    }

    private void buildLeaderboard(Container container) {
        // Button index 8 reaches onItemChosen, which routes it to showGamesMenu; the image is
        // tinted with 0xcc in each channel.
        leaderboardPanel = addButton(
            container, 8, null, Sprite.getImage(17),
            DrawHelper.replicateByteToChannels(0xcc));
    }

    private void openItemList() {
        // Requires that the ItemListScreen event already created newsButton with an ImageView as
        // its first child.
        ImageView view = (ImageView) newsButton.children[0];
        // Swaps the icon to image 20; the next ItemListScreen event 1 sets it back to image 19.
        Sprite newImage = Sprite.getImage(20);
        view.image = newImage;
        Game.instance.pushScreen(ItemListScreen.INSTANCE);
    }

    private void showGamesMenu() {
        pendingStart = true;
        // The progress tracker must exist here, as it is used without a check.
        boolean shouldAuthenticate = AppContext.getProgressTracker().isSignedIn();
        if (shouldAuthenticate) {
            // Served at once, so no later sign-in opens the games menu again.
            pendingStart = false;
            GamesMenuScreen.showMenu(this);
            return;
        }
        // When not signed in, a PauseScreen labelled from text array 1176 is pushed, and
        // pendingStart stays true until the log-in event.
        String[] strings = TextArrayItem.itemsAt(1176);
        PauseScreen screen = new PauseScreen();
        screen.firstLabel = strings[0];
        screen.secondLabel = strings[1];
        Game.instance.pushScreen(screen);
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Flag 13 also decides whether populateAlt adds option button 5.
        boolean toggleChanged = AppContext.isFlagSet(13);
        if (toggleChanged) {
            ItemListScreen.INSTANCE.refreshNews();
        }
    }

    @Override
    public final void onEvent(int eventType, Object source, Object data) {
        // Events from ItemListScreen and from the progress tracker are handled here and never
        // reach the parent; all others are passed on at the end.
        if (source == ItemListScreen.INSTANCE) {
            if (eventType == 1) {
                Sprite icon = Sprite.getImage(19);
                if (newsButton == null) {
                    Panel widget = MenuFactory.createButton(null, icon, -1, 2, 3);
                    // Index 6 routes a press of this button to onItemChosen(6) and so to
                    // openItemList.
                    widget.setTag(6);
                    widget.addListener(this);
                    boolean shouldDisplay = AppContext.isFlagSet(12);
                    if (shouldDisplay) {
                        // With flag 12 set, the button also gets an AnchoredWidget wrapper added
                        // to displayRoot, in addition to the widget added below.
                        GameApp.addPanel(displayRoot, widget, 0, 5, 8);
                    }
                    newsButton = widget;
                    displayRoot.add(widget);
                    // Placed by its own alignment within the whole screen, as the root's
                    // FillLayout places the other buttons.
                    Layout.arrange(widget, 0, 0, Game.screenWidth, Game.screenHeight);
                    return;
                }
                // On later event 1 only the icon of the first child is reset to image 19.
                ImageView view2 = (ImageView) newsButton.children[0];
                view2.image = icon;
                return;
            }
            if (eventType == 2) {
                Item item = (Item) data;
                GameApp.drawItem(item);
            }
            return;
        }
        if (source == AppContext.getProgressTracker()) {
            final int USER_AUTHENTICATED = 1;
            final int USER_LOGGED_OUT = 2;
            final int USER_LOGGED_IN = 3;
            // Runs for every tracker event, before the type is checked.
            restoreRoot();
            if (eventType == USER_LOGGED_IN) {
                Game.instance.setFlag(256, true);
                // On the first log-in without a leaderboard button, the button is built and
                // placed, and pendingStart is left as it is in that branch.
                if (leaderboardPanel == null) {
                    buildLeaderboard(displayRoot);
                    Layout.arrange(leaderboardPanel, 0, 0, Game.screenWidth, Game.screenHeight);
                } else if (pendingStart) {
                    pendingStart = false;
                    GamesMenuScreen.showMenu(this);
                }

                // Expects ResultsScreen.instance to exist whenever the tracker reports being
                // signed in.
                ResultsScreen score = ResultsScreen.instance;
                ProgressTracker client = AppContext.getProgressTracker();
                if (client != null) {
                    if (client.isSignedIn()) {
                        // Totals are sent for modes 1, 0, 2, the same order as leaderboardModes.
                        GamesMenuScreen.submitScore(1, score.sumScores(1));
                        GamesMenuScreen.submitScore(0, score.sumScores(0));
                        GamesMenuScreen.submitScore(2, score.sumScores(2));
                        score.reportAchievements();
                    }
                }
            } else if (eventType == USER_LOGGED_OUT) {
                // Log-out clears flag 256 only when the tracker reports state 3; other states keep
                // it.
                if (AppContext.getProgressTracker().getState() == 3) {
                    Game.instance.setFlag(256, false);
                }
            } else if (eventType == USER_AUTHENTICATED) {
                Game.instance.setFlag(256, false);
            }
            return;
        }
        super.onEvent(eventType, source, data);
    }

    @Override
    public final void populate(Container root) {
        // The ids 1 to 4 given here are the ones onItemChosen maps to screens 0 to 3.
        addLabeledButton(root, this, 1, Strings.localize("START"));
        addLabeledButton(root, this, 2, Strings.localize("LEADERBOARD"));
        addLabeledButton(root, this, 3, Strings.localize("OPTIONS"));
        addLabeledButton(root, this, 4, Strings.localize("ABOUT"));
        setMenuGroup(root);
    }

    @Override
    public final void onKey(int keyCode) {
        if (keyCode == 11 && newsButton != null) {
            onItemChosen(6);
            return;
        }
        super.onKey(keyCode);
    }

    @Override
    public final void populateAlt(Container root) {
        boolean shouldDisplay = AppContext.isFlagSet(13);
        if (shouldDisplay) {
            addOptionButton(root, 5, null, Sprite.getImage(15), DrawHelper.replicateByteToChannels(0xa0))
                .getStyle().setPadding(0, 0, 0, 0);
        }
        // Read before buildLeaderboard so that the next update decides on sign-in from the stored
        // flag.
        firstFrame = Game.instance.hasFlag(256);
        buildLeaderboard(root);
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void update() {
        super.update();
        // The sign-in retry waits for a graphics context, because signIn uses it without a
        // check.
        if (AppContext.getProgressTracker() == null) {
            return;
        }
        if (firstFrame) {
            firstFrame = false;
            signIn();
        }
    }

    @Override
    public final void onItemChosen(int itemId) {
        // The click plays for every choice, including unknown ids that do nothing more.
        Game.instance.playClick();
        int screenId;
        // Item ids map to screen ids: 1 main panel, 2 scores, 3 options, 4 about, 5 carousel, 8
        // games menu; 6 opens the item list instead.
        switch (itemId) {
        case 1:
            screenId = 0;
            break;
        case 2:
            screenId = 1;
            break;
        case 3:
            screenId = 2;
            break;
        case 4:
            screenId = 3;
            break;
        case 5:
            screenId = 4;
            break;
        case 8:
            screenId = 5;
            break;
        case 6:
            openItemList();
            return;
        default:
            return;
        }
        MenuScreen2 next = null;
        switch (screenId) {
        case 5:
            // The games-menu choice plays the click a second time, after the one above.
            Game.instance.playClick();
            showGamesMenu();
            return;
        case 4:
            next = CarouselScreen.instance;
            break;
        case 3:
            next = mojo.social.MenuScreen.instance;
            break;
        case 2:
            next = OptionsMenu.instance;
            break;
        case 1:
            next = ScoresScreen.instance;
            break;
        case 0:
            next = mainPanel;
            break;
        }
        // For item 1 this pushes mainPanel, which is null until buildDefaultRoot has run.
        Game.instance.pushScreen(next);
    }

    @Override
    public final void buildDefaultRoot() {
        // The parent's root is built first, then the other screens are created, and this screen is
        // registered with ItemListScreen so that the news events above arrive. The music is
        // created once as a looping sound on Game.instance2, while volumes are synced on every
        // call.
        super.buildDefaultRoot();
        mainPanel = new ModeSelectScreen();
        new app.game.MainMenu();
        new app.game.OptionsMenu();
        ItemListScreen.INSTANCE.addListener(this);
        Game game = Game.instance2;
        if (game.music == null) {
            SoundSource music = AppContext.createSound(0, GameData.fileNames[20]);
            music.setLooping();
            game.music = music;
        }
        game.syncVolumes();
    }

    protected final void signIn() {
        ProgressTracker client = AppContext.getProgressTracker();
        // Removing before adding keeps repeated sign-ins from registering this screen twice.
        client.removeListener(this);
        client.addListener(this);
        client.signIn();
    }
}
