// Stand-in for Google Play Games (com.google.android.gms.games.achievement.AchievementBuffer, the
// loaded achievements): getCount() counts them, get(i) is the i-th.
package com.google.android.gms.games.achievement;

public final class AchievementBuffer {
    private final Achievement[] entries;

    public AchievementBuffer(Achievement[] entries) {
        this.entries = entries;
    }

    public int getCount() {
        return entries.length;
    }

    public Achievement get(int index) {
        return entries[index];
    }
}
