/*
 * One stat definition from AchievementSet.load, plus the highest value reported so far.
 */
package mojo.achievements;

import mojo.Translatable;

public final class Stat extends Translatable {
    public byte index;
    public String key;
    public String title;
    long progress;

    Stat () { }
}
