/*
 * Reads a list of FontBlocks and makes the current block the first one that either has no keys or
 * has a key equal to AppContext.getLanguage(). findFont then maps a code to a font through the
 * first matching entry of that block. When no block matches, currentBlock keeps its earlier value,
 * and findFont returns null while that value is null.
 */
package mojo;

public final class FontRegistry extends Element {
   private static FontBlock currentBlock;
   private FontBlock[] blocks;

   public static Font findFont(int code) {
      FontBlock block = currentBlock;
      if(block == null) {
         return null;
      } else {
         int count = block.fontIndices.length;

         for(int i = 0; i < count; ++i) {
            if(block.codes[i] == code) {
               return Font.getFont(block.fontIndices[i]);
            }
         }

         return null;
      }
   }

   @Override
   public final void load(BinaryReader reader) {
      // Blocks are read back to back from the same reader, so their order here follows the data.
      int count = reader.readShort();
      this.blocks = new FontBlock[count];

      for(int i = 0; i < count; ++i) {
         FontBlock block = new FontBlock();
         block.load(reader);
         this.blocks[i] = block;
      }

      // pick the first block without keys or with a key matching the current language
      String language = AppContext.getLanguage();
      for(int i = 0; i < this.blocks.length; ++i) {
         FontBlock block = this.blocks[i];
         boolean matches = true;
         if(block.keys.length != 0) {
            matches = false;
            for(int k = 0; k < block.keys.length; ++k) {
               if(language.equals(block.keys[k])) {
                  matches = true;
                  break;
               }
            }
         }

         if(matches) {
            currentBlock = block;
            return;
         }
      }
   }

   @Override
   public void citrus() {
   }
}
