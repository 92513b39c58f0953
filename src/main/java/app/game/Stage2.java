package app.game;

import mojo.Element;

public final class Stage2 extends Element {
   public String label;
   public int timeLimit;
   public boolean looping;
   public int difficulty;
   public Stage3[] entries;

   /**
    * Sums the cached totals of the first min(ignoreBelow, entries.length) entries. Zero or a
    * negative argument gives 0.
    */
   public final int sumWeights(int ignoreBelow) {
      final int count = Math.min(ignoreBelow, entries.length);
      int total = 0;
      for (int i = 0; i < count; i++) {
         Stage3 entry = entries[i];
         // Sum is computed once and cached in the entry
         if (entry.lastIndex == -1) {
            entry.lastIndex = 0;
            for (int j = 0, len = entry.objectIds.length; j < len; j++) {
               int objId = entry.objectIds[j];
               Actor obj = (Actor) Element.nodePool[objId];
               if (obj instanceof ChartTrack) {
                  ChartTrack reg = (ChartTrack) obj;
                  entry.lastIndex += reg.total;
               }
            }
         }
         total += entry.lastIndex;
      }

      return total;
   }

   @Override
   public final void load(mojo.BinaryReader in) {
      // The label is localized once, at load.
      label = mojo.Strings.localize(in.readAscii());
      timeLimit = in.readShort();
      looping = in.readBool();
      difficulty = in.readShort();
      int a = in.readShort();
      entries = new Stage3[a];
      for (int i = 0; i < a; i++) {
         Stage3 entry = (Stage3) in.readItem();
         entries[i] = entry;
      }
   }

   @Override
   public void citrus() {
   }
}
