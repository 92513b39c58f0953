/*
 * Builds a full-screen leaderboard whose rows are rebuilt from the LeaderboardRow arrays handed to
 * populateRows. buildDefaultRoot reads mode, scope, fonts, colors and keys from MenuFactory into a
 * Settings2. That Settings2 is shared with a LayoutBuilder that also holds every row's layout
 * parameters, and then the root is created. populate stores the content container that
 * populateRows later fills. Each populateRows call builds a fresh ScrollPane and stores it as
 * scroller, which handleAxes and onScroll fling. Events from the LayoutBuilder reach handleEvent,
 * where code 1 changes the mode through setSelected, which subclasses override to fetch new rows.
 */
package mojo.social;

import mojo.Font;
import mojo.Game;
import mojo.widget.Container;
import mojo.widget.Divider;
import mojo.widget.FlexLayout;
import mojo.widget.LayoutParams;
import mojo.widget.Screen;
import mojo.widget.ScrollPane;

/**
 * A leaderboard that shows players' rank, display name and score. If one of
 * them is the current player, it is highlighted in a different color.
 */
public class LeaderboardScreen extends MenuScreen2 {
    /**
     * mode and scope come from the theme in buildDefaultRoot and are copied into the row
     * settings on every populateRows.
     */
    protected int mode;
    protected int scope;
    /**
     * Row count that ScoresScreen passes to requestLeaderboard. buildDefaultRoot sets 10 only
     * while it is still 0, so a value set earlier is kept.
     */
    protected int pageSize;
    protected Settings2 settings;
    private Screen layout;
    private LayoutBuilder rowBuilder;
    /**
     * Content container given to populate; populateRows clears and refills it.
     */
    private Container builder;
    /**
     * Scroll pane made by the latest populateRows. It is null before the first call, and input
     * scrolling does nothing until then.
     */
    private ScrollPane scroller;

    LeaderboardScreen() {
        fullScreen = true;
    }

    @Override
    public void citrus() {
    }

    @Override
    protected final void populate(Container root) {
        addBox(root, MenuFactory.itemGap, percentOfWidth(MenuFactory.leaderboardPaddingSidePercent), MenuFactory.leaderboardPaddingBottom);
        // populate only adds the padding box and keeps root; the rows come later from
        // populateRows.
        this.builder = root;
    }

    @Override
    public final void handleAxes(int[] delta) {
        if (this.scroller == null) {
            return;
        }

        // delta[1] is taken as a 16.16 fraction of two font heights, then negated. With a 20 pixel
        // font, 32768 gives a fling of 20.
        int dy = delta[1];
        if (dy != 0) {
            int scrollUnit = this.settings.font.getLineHeight() * 2;
            dy = dy * scrollUnit >> 16;
            this.scroller.fling(-dy);
        } else {
            super.handleAxes(delta);
        }
    }

    protected final void populateRows(LeaderboardRow[] rows) {
        Settings2 settings = this.settings;
        // The current mode and scope are copied in so rowBuilder sees the values in effect when
        // buildRow runs.
        settings.entries = rows;
        settings.selectedId = this.mode;
        settings.scope = this.scope;
        // Focus entries from the previous rows are dropped before their widgets are removed.
        if (this.focusList != null) {
            this.focusList.clear();
        }

        this.builder.removeAll();
        LayoutBuilder rowBuilder = this.rowBuilder;
        Container builder = this.builder;
        builder.layout = new FlexLayout(4, 2);
        rowBuilder.buildRow(this, builder);
        // A new scroll pane is made on each call, so rows from earlier calls never remain; it
        // replaces scroller at the end.
        rowBuilder.scrollPane = new ScrollPane();
        rowBuilder.scrollPane.layout = new FlexLayout(4, 2);
        builder.add(rowBuilder.scrollPane);

        // One row per entry: rank, name and score, followed by a divider
        LeaderboardRow[] entries = rowBuilder.settings.entries;
        for (int i = 0; i < entries.length; i++) {
            LeaderboardRow row = entries[i];
            Container list = rowBuilder.scrollPane;
            int color;
            // The current player's row uses highlightColor and all others normalColor. Rank is
            // stored zero-based and shown plus one, so rank 0 reads "1".
            if (row.isMine) {
                color = rowBuilder.settings.highlightColor;
            } else {
                color = rowBuilder.settings.normalColor;
            }
            Font font = rowBuilder.settings.font;
            Container rowBox = new Container();
            rowBox.layout = rowBuilder.rowLayout;
            rowBox.setStyle(rowBuilder.rowParams);
            LayoutBuilder.addLabel(rowBox, String.valueOf(row.rank + 1), font, color, rowBuilder.rankParams);
            Container nameBox = new Container();
            nameBox.layout = rowBuilder.nameLayout;
            nameBox.setStyle(rowBuilder.nameBoxParams);
            LayoutBuilder.addLabel(nameBox, row.playerName, font, color, LayoutParams.DEFAULT);
            rowBox.add(nameBox);
            LayoutBuilder.addLabel(rowBox, String.valueOf(row.score), font, color, rowBuilder.scoreParams);
            list.add(rowBox);
            Divider divider = new Divider();
            divider.color = 0x80808080;
            rowBuilder.scrollPane.add(divider);
        }
        // invalidate makes the container lay out the new rows.
        this.builder.invalidate();
        this.scroller = this.rowBuilder.scrollPane;
    }

    /**
     * Returns true when the event is consumed. That covers every event from rowBuilder, where code
     * 1 carries the new mode index as an Integer, and any event from the message popup, which
     * leaves at once. ScoresScreen calls this before its own handling.
     */
    protected final boolean handleEvent(int code, Object source, Object arg) {
        if (source == this.rowBuilder) {
            if (code == 1) {
                Integer index = (Integer) arg;
                setSelected(index.intValue());
            }
            return true;
        } else if (source == this.messagePopup) {
            returnToParentNow();
            return true;
        }
        return false;
    }

    @Override
    public final void onScroll(int movement) {
        ScrollPane scroller = this.scroller;
        if (scroller == null) {
            return;
        }

        // The movement is negated, as in handleAxes, before it is passed to fling.
        scroller.fling(-movement);
    }

    /**
     * Repeating the current mode does nothing and plays no click.
     */
    protected void setSelected(int index) {
        if (this.mode == index) {
            return;
        }
        this.mode = index;
        Game.instance.playClick();
    }

    @Override
    protected final void buildDefaultRoot() {
        this.mode = MenuFactory.initialLeaderboardMode;
        this.scope = MenuFactory.leaderboardScope;
        if (this.pageSize == 0) {
            this.pageSize = 10;
        }

        this.settings = new Settings2();
        this.settings.optionIds = MenuFactory.leaderboardModes;
        this.settings.optionLabels = MenuFactory.leaderboardModeLabels;
        this.settings.font = MenuFactory.headerFont;
        this.settings.labelFont = MenuFactory.headerFont;
        this.settings.keyDown = MenuFactory.keyDown;
        this.settings.highlightColor = MenuFactory.leaderboardHighlightColor;
        this.settings.normalColor = MenuFactory.leaderboardTextColor;
        this.settings.keyFire = MenuFactory.keyFire;
        this.settings.keySoft = MenuFactory.keySoft;
        // With one or no mode labels, labelFont switches to buttonFont.
        if (MenuFactory.leaderboardModeLabels.length <= 1) {
            this.settings.labelFont = MenuFactory.buttonFont;
        }

        this.rowBuilder = new LayoutBuilder();
        LayoutBuilder rowBuilder = this.rowBuilder;
        rowBuilder.settings = this.settings;
        if (rowBuilder.listParams == null) {
            rowBuilder.listParams = new LayoutParams();
            rowBuilder.listParams.alignY = 5;
            rowBuilder.listParams.alignX = 5;
            rowBuilder.listParams.setPadding(10, 10, 10, 10);
            // The rank column is as wide as "0000" in the settings font, room for four digits.
            int digitsWidth = rowBuilder.settings.font.getStringWidth("0000");
            rowBuilder.rowLayout = new FlexLayout(0, 1);
            rowBuilder.rowParams = new LayoutParams();
            rowBuilder.rowParams.alignY = 5;
            rowBuilder.rowParams.alignX = 5;
            rowBuilder.rowParams.setWidth(100, 1);
            rowBuilder.rankParams = new LayoutParams();
            rowBuilder.rankParams.setWidth(digitsWidth, 0);
            rowBuilder.rankParams.alignX = 2;
            rowBuilder.nameBoxParams = new LayoutParams();
            rowBuilder.nameBoxParams.alignX = 1;
            rowBuilder.nameBoxParams.setWidth(1, 2);
            rowBuilder.scoreParams = new LayoutParams();
            rowBuilder.scoreParams.alignX = 2;
            rowBuilder.nameLayout = new FlexLayout(12, 1);
        }
        // Listening lets the builder's events reach onEvent. The root is created only after
        // rowBuilder and settings are ready.
        this.rowBuilder.addListener(this);
        this.layout = createRoot();
        setDisplayRoot(this.layout);
    }
}
