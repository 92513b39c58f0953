/*
 * Holds one achievement's definition, read by AchievementSet.load, and the progress that
 * ProgressTracker keeps for it.
 */
package mojo.achievements;

import mojo.Translatable;

public final class Achievement extends Translatable {
    public byte index;
    public String key;
    public int total;
    public int steps;
    public int percent;
    public String title;

    Achievement () { }
}
