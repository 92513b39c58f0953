/*
 * A vertex format packs six attribute component counts, one per 4-bit field; attribute 1 takes one
 * byte per component and the others take four. For 0x412 the counts are 2, 1 and 4, which gives a
 * stride of 8 + 1 + 16 = 25 and offsets 0, 8, 9, 25, 25, 25.
 */
package mojo;

class VertexFormat {
   public static int computeStride(int format) {
      if(format == 0) {
         // Format 0 is a 16-bit index.
         return 2;
      } else {
         return getComponent(format, 0) * 4 + getComponent(format, 1) + getComponent(format, 2) * 4 + getComponent(format, 3) * 4 + getComponent(format, 4) * 4 + getComponent(format, 5) * 4;
      }
   }

   // each attribute's component count is stored in a 4-bit field of the format
   public static int getComponent(int format, int attribute) {
      return format >> attribute * 4 & 15;
   }

   public static int[] computeOffsets(int format) {
      int[] offsets = new int[6];
      offsets[0] = 0;
      int offset = offsets[0];
      offset += getComponent(format, 0) * 4;
      offsets[1] = offset;
      offset = offsets[1];
      offset += getComponent(format, 1);
      offsets[2] = offset;
      offset = offsets[2];
      offset += getComponent(format, 2) * 4;
      offsets[3] = offset;
      offset = offsets[3];
      offset += getComponent(format, 3) * 4;
      offsets[4] = offset;
      offset = offsets[4];
      offset += getComponent(format, 4) * 4;
      offsets[5] = offset;
      return offsets;
   }
}
