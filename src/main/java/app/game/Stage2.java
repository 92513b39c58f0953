/*
 * Holds a stage record read from a stream: a localized label, a thumbnail id, a shop flag, a
 * difficulty and a list of Stage3 entries. sumWeights adds up ChartTrack totals across the first
 * entries and caches each entry's sum inside that entry.
 */
package app.game;

import mojo.Element;

public final class Stage2 extends Element {
   public String label;
   public int thumbnailId;
   public boolean shopFirst;
   public int difficulty;
   public Stage3[] entries;

   /**
    * Sums the cached totals of the first min(taskCount, entries.length) entries. Zero or a
    * negative argument gives 0.
    */
   public final int sumWeights(int taskCount) {
      // A negative count gives an empty loop, so the result is 0.
      final int count = Math.min(taskCount, entries.length);
      int total = 0;
      for (int i = 0; i < count; i++) {
         Stage3 entry = entries[i];
         // Sum is computed once and cached in the entry
         if (entry.cachedTotal == -1) {
            entry.cachedTotal = 0;
            for (int j = 0, len = entry.objectIds.length; j < len; j++) {
               int objId = entry.objectIds[j];
               Actor actor = (Actor) Element.nodePool[objId];
               if (actor instanceof ChartTrack) {
                  ChartTrack track = (ChartTrack) actor;
                  entry.cachedTotal += track.total;
               }
            }
         }
         total += entry.cachedTotal;
      }

      return total;
   }

   @Override
   public final void load(mojo.BinaryReader in) {
      label = mojo.Strings.localize(in.readAscii());
      thumbnailId = in.readShort();
      shopFirst = in.readBool();
      difficulty = in.readShort();
      // The count is read first, and then one item is read for each entry.
      int count = in.readShort();
      entries = new Stage3[count];
      for (int i = 0; i < count; i++) {
         Stage3 entry = (Stage3) in.readItem();
         entries[i] = entry;
      }
   }

   @Override
   public void citrus() {
   }
}
