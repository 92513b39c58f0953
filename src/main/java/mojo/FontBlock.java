package mojo;

public final class FontBlock extends Element {
   String[] keys;
   short[] fontIndices;
   byte[] codes;

   @Override
   public final void load(BinaryReader reader) {
      this.keys = reader.readAsciiArray();
      int count = reader.readShort();
      this.fontIndices = new short[count];
      this.codes = new byte[count];

      // Font indices and codes are read interleaved, one pair per entry, and narrowed to short and
      // byte.
      for(int i = 0; i < count; ++i) {
         this.fontIndices[i] = (short)reader.readShort();
         this.codes[i] = (byte)reader.readByte();
      }

   }

   @Override
   public void citrus() {
   }
}
