package mojo.social;

public final class LeaderboardRow {

    /**
     * Zero-based. Displayed to the user one-based.
     */
    public int rank;

    public String playerId;

    public String playerName;

    public int score;

    /**
     * Rows with this set are drawn in the highlight color, and ScoresScreen renames them when the
     * player's name changes.
     */
    public boolean isMine;
}
