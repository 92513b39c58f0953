/*
 * A plain point pair that Enemy2 fills from two shorts per node.
 */
package app.game;

public final class PathPoint {
   public int pointX;
   public int pointY;

}
