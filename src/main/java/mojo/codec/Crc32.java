/*
 * Computes the standard CRC-32 with reflected polynomial 0xEDB88320 over len bytes starting at
 * offset. It uses a 256-entry table that buildTable fills on first use and then caches in
 * crcTable.
 */
package mojo.codec;

public final class Crc32 {
    public static int crc32(final byte[] data, final int offset, int len) {
        final int[] crc_table = buildTable();
        // The register starts at all ones and is inverted at the end, the common CRC-32 convention
        // used by zip and PNG.
        int crc = 0xFFFFFFFF;
        for (int i = offset; --len >= 0; i++)
            crc = (crc >>> 8) ^ crc_table[(crc ^ data[i]) & 0xFF];
        return ~crc;
    }

    private static int[] crcTable;

    private static int[] buildTable() {
        if (crcTable == null) {
            final int CRCPOLY = 0xEDB88320;
            final int[] crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 8; --k >= 0; )
                    if ((c & 1) != 0) c = CRCPOLY ^ (c >>> 1);
                    else c = c >>> 1;
                crcTable[n] = c;
            }
            return Crc32.crcTable = crcTable;
        }
        return crcTable;
    }

}
