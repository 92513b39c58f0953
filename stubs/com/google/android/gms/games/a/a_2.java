// Stand-in for Google Play Games (com.google.android.gms.games.a, an achievement as loaded): its
// id b(), type c() (1 = incremental), state k() (0 = unlocked), steps l() of total h().
package com.google.android.gms.games.a;

public final class a_2 {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    public a_2(String id, int type, int state, int currentSteps, int totalSteps) {
        this.id = id;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String b() {
        return id;
    }

    public int c() {
        return type;
    }

    public int k() {
        return state;
    }

    public int l() {
        return currentSteps;
    }

    public int h() {
        return totalSteps;
    }
}
