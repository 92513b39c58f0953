package mojo;

public final class FontBlock extends Element {
   String[] keys;
   short[] offsets;
   byte[] codes;

   @Override
   public final void load(BinaryReader reader) {
      this.keys = reader.readAsciiArray();
      int count = reader.readShort();
      this.offsets = new short[count];
      this.codes = new byte[count];

      // Offsets and codes are read interleaved, one pair per entry, and narrowed to short and
      // byte.
      for(int i = 0; i < count; ++i) {
         this.offsets[i] = (short)reader.readShort();
         this.codes[i] = (byte)reader.readByte();
      }

   }

   @Override
   public void citrus() {
   }
}
