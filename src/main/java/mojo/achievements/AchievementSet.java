/*
 * Parses achievement and stat definitions from a binary stream and publishes the result as the
 * shared ProgressTracker.achievementSet. The trackers then search that set by index or key when
 * progress is reported or a leaderboard is shown.
 */
package mojo.achievements;

import mojo.BinaryReader;
import mojo.Element;

public final class AchievementSet extends Element {

    Achievement[] achievements;
    public Stat[] stats;

    /**
     * Linear scan by the byte index read in load; it returns null when no stat matches, and every
     * caller treats that as a silent no-op.
     */
    public final Stat findStat (int index) {
        for (int i = 0; i < stats.length; i++) {
            Stat stat = stats[i];
            if (index == stat.index)
                return stat;
        }
        return null;
    }

    @Override
    public void citrus () { }

    @Override
    public final void load (BinaryReader reader) {
        ProgressTracker.achievementSet = this;

        // Each section is a short count followed by that many records; the read order here must
        // match the stream exactly.
        int size = reader.readShort();
        achievements = new Achievement[size];
        for (int i = 0; i < size; i++) {
            Achievement achievement = new Achievement();
            achievement.index = (byte) reader.readByte();
            achievement.key = reader.readAscii();
            achievement.title = reader.readAscii();
            achievement.total = reader.readInt();
            achievements[i] = achievement;
        }

        size = reader.readShort();
        stats = new Stat[size];
        for (int i = 0; i < size; i++) {
            Stat stat = new Stat();
            stat.index = (byte) reader.readByte();
            stat.key = reader.readAscii();
            stat.title = reader.readAscii();
            stats[i] = stat;
        }
    }

    /**
     * PlayGamesTracker.onSignedIn checks this to skip loading server achievements when the set is
     * empty.
     */
    public final boolean hasAchievements () {
        return achievements.length > 0;
    }
}
