package mojo.social;

import mojo.Font;

/**
 * The row settings a LeaderboardScreen hands to its LayoutBuilder: the rows to show, the option
 * tabs (ids and labels, read at the same index) with the selected one, and the fonts and colors.
 */
final class Settings2 {

    LeaderboardRow[] entries;

    /** Option id of the selected tab. */
    int selectedId;

    int scope;

    int[] optionIds;

    String[] optionLabels;

    /** Drawn above the tabs when non-null. */
    String title;

    /** Font of the leaderboard rows. */
    Font font;

    /** Font of the title and the option tabs. */
    Font labelFont;

    /** Color of the selected tab and of the player's own rows. */
    int highlightColor;

    int normalColor;

    int keyDown;

    int keyFire;

    int keySoft;
}
