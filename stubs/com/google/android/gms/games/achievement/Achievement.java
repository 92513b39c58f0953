// Stand-in for Google Play Games (com.google.android.gms.games.achievement.Achievement, an
// achievement as loaded): its id, type (1 = incremental), state (0 = unlocked), and current steps
// of total steps.
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    public Achievement(String id, int type, int state, int currentSteps, int totalSteps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
