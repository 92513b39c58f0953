/*
 * Shows leaderboard rows fetched through FacebookClient for the current mode, scope and page size.
 * requestScores performs one step per call, chosen by the client's state: log in, submit a pending
 * score, or request the leaderboard, each with a progress popup. The client's events drive the
 * sequence. Codes 2 and 4 call requestScores again, code 6 delivers the rows, and codes 1, 3 and 5
 * show a failure popup. The screen listens to the client from onShow until onHide.
 */
package mojo.social;

import mojo.AppContext;
import mojo.Game;
import mojo.Strings;
import mojo.widget.Container;

/**
 * A leaderboard screen fed by {@link FacebookClient}.
 */
public final class ScoresScreen extends LeaderboardScreen {
    /**
     * Holds the user name seen when the profile screen was opened. Non-null means onShow is
     * returning from that screen.
     */
    private String pendingId;
    public static final ScoresScreen instance = new ScoresScreen();

    private void requestScores() {
        FacebookClient client = FacebookClient.instance;
        if (!client.isLoggedIn()) {
            showPopup(Strings.localize(
                    "Connecting..."), true);
            client.login();
        } else if (Game.instance.hasFlag(MenuFactory.itemGap)
                && FacebookClient.hasScore(this.mode)) {
            showPopup(Strings.localize(
                    "Sending Score..."), true);
            client.submitPendingScore(this.mode);
        } else {
            showPopup(Strings.localize(
                    "Retrieving Data..."), true);
            client.requestLeaderboard(this.mode, this.scope, this.pageSize);
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Without a network, the screen only shows the failure popup and registers no listener.
        if (!AppContext.isNetworkConnected()) {
            showPopup(Strings.localize("Connection Failed"), false);
            return;
        }

        FacebookClient.instance.addListener(this);
        // Returning from the profile screen keeps the rows already shown instead of fetching
        // again. If the user name changed, each row marked isMine takes the new name and the rows
        // are rebuilt.
        if (this.pendingId != null) {
            String newId = FacebookClient.instance.userName;
            boolean playerChanged = !AppContext.equalsSafe(newId, this.pendingId);
            if (playerChanged) {
                LeaderboardRow[] rows = this.settings.entries;
                for (int i = 0; i < rows.length; i++) {
                    LeaderboardRow row = rows[i];
                    if (row.isMine) {
                        row.playerName = newId;
                        populateRows(rows);
                    }
                }
            }
            this.pendingId = null;
        } else {
            requestScores();
        }
    }

    @Override
    public final void onEvent(int code, Object source, Object arg) {
        // Row-builder and popup events are handled by the base class first.
        if (super.handleEvent(code, source, arg)) {
            return;
        }

        if (source == FacebookClient.instance) {
            switch (code) {
            case 1:
            case 3:
            case 5:
                showPopup(Strings.localize("Connection Failed"), false);
                break;
            case 2:
            case 4:
                requestScores();
                break;
            case 6:
                restoreRoot();
                populateRows((LeaderboardRow[]) arg);
                break;
            default:
                break;
            }
        } else {
            super.onEvent(code, source, arg);
        }
    }

    @Override
    protected final void populateAlt(Container actions) {
        addBackButton(actions);
        addOptionButton(actions, 2, Strings.localize(
                "Profile"), null, -1);
    }

    @Override
    public final void onHide() {
        // Paired with the addListener call in onShow.
        FacebookClient.instance.removeListener(this);
        super.onHide();
    }

    @Override
    public void citrus() {
    }

    @Override
    protected final void onItemChosen(int index) {
        switch (index) {
        default:
            break;
        case 2:
            Game.instance.playClick();
            // Stored before the profile screen opens so onShow can tell whether the name changed.
            this.pendingId = FacebookClient.instance.userName;
            ProfileScreen screen = ProfileScreen.INSTANCE;
            Game.instance.pushScreen(screen);
            break;
        case 1:
            returnToParent();
            break;
        }
    }

    @Override
    protected final void setSelected(int index) {
        if (this.mode == index) {
            return;
        }
        this.mode = index;
        Game.instance.playClick();
        // A mode change fetches rows for the new mode, then asks for garbage collection.
        requestScores();
        AppContext.collectGarbage();
    }
}
