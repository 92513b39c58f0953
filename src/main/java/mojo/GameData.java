/*
 * Loads and verifies the mf manifest asset. An eight-byte header with a magic value, size and
 * CRC32 guards the body, which is unscrambled in place and then read field by field into static
 * fields. Until load has run, verifyEntry accepts every entry; afterwards it checks named entries
 * against the recorded sizes and checksums.
 */
package mojo;

import mojo.codec.Crc32;

/**
* Holds the application manifest read from the {@code mf} asset.
*/
public final class GameData {
	public static String appCopyright;
	public static String appHomepage;
	public static String appAuthor;
	public static String[] fileNames;
	static short[] codeTable;
	static String appTitle;
	static String[] localeLists;
	//hashes
	private static String[] keyNames;
	private static int[] keyLengths;
	private static int[] keyChecksums;
	
	/** Returns null if the entry's size or checksum doesn't match the manifest. */
	static BinaryReader verifyEntry (String fileName, BinaryReader in) {
		// With no manifest loaded there is nothing to check, so the reader passes through
		// unchanged.
		if (keyNames == null) return in;
		// Only the first entry with a matching name is checked; names absent from the manifest
		// pass.
		for (int i = 0; i < keyNames.length; i++) if (fileName.equals(keyNames[i])) {
			int compareLength = keyLengths[i];
			int checksum = keyChecksums[i];
			if (in.limit != compareLength) return null;
			int crc = Crc32.crc32(in.data, 0, compareLength);
			if (crc != checksum) return null;
			break;
		}
		return in;
	}
	
	static void load() {
		BinaryReader in = AppContext.loadAsset("mf");
		if (in == null) throw new IllegalStateException();
		int totalSize = in.remaining();
		// Header layout: two bytes of magic, two of total size, four of checksum over everything
		// after them.
		if (totalSize < 8) throw new IllegalStateException();
		int magic = in.readShort() & 0xFFFF;
		if (magic != 0xACDC) throw new IllegalStateException();
		int declaredSize = in.readShort() & 0xFFFF;
		// The size is read as an unsigned 16-bit value, so a valid asset is at most 65535 bytes.
		if (totalSize != declaredSize) throw new IllegalStateException();
		int checksum = in.readInt();
		int computed = Crc32.crc32(in.data, 8, declaredSize - 8);
		if (computed != checksum) throw new IllegalStateException();
		// The checksum covers the scrambled bytes, so it is checked before unscrambling. The
		// reader then continues at offset 8 over plain data.
		decrypt(in.data, 8, declaredSize - 8);
		appTitle = in.readAscii();
		appAuthor = in.readAscii();
		appCopyright = in.readAscii();
		appHomepage = in.readAscii();
		int codeLength = in.readShort();
		if (codeLength > 0) {
			// Seven shorts per code entry, so codeLength 3 reads 21 shorts.
			codeTable = new short[codeLength * 7];
			in.readShorts(codeTable, 0, codeTable.length);
		}
		int keyCount = in.readShort();
		keyNames = new String[keyCount];
		keyLengths = new int[keyCount];
		keyChecksums = new int[keyCount];
		for (int i = 0; i < keyCount; i++) {
			keyNames[i] = in.readAscii();
			keyLengths[i] = in.readInt();
			keyChecksums[i] = in.readInt();
		}
		//paths
		int pathCount = in.readShort();
		fileNames = new String[pathCount];
		for (int i = 0; i < pathCount; i++) fileNames[i] = in.readAscii();
		//installed languages
		int languageLength = in.readShort();
		if (languageLength > 0) {
			// Sized by pathCount because each language entry names a fileNames index along with
			// its locale list. Files without an entry stay null.
			localeLists = new String[pathCount];
			for (int i = 0; i < languageLength; i++) {
				int index = in.readShort();
				localeLists[index] = in.readAscii();
			}
		}
	}
	
	/** Unscrambles the data in place with a multiply-with-carry keystream. */
	static void decrypt (byte[] data, int offset, int size) {
		// Each step XORs four bytes with the low-to-high bytes of (z << 16) + w, then advances
		// both multiply-with-carry generators. The trailing size % 4 bytes use the next value's
		// low bytes; for example, size 10 gives two full steps plus two bytes. The keystream does
		// not depend on the data, so applying this twice restores the input.
		final int NUMBERS_LEN = size / 4;
		int z = 362436069;
		int w = 521288629;
		for (int i = 0; i < NUMBERS_LEN; i++) {
			int v = (z << 16) + w;
			data[offset++] ^= v >> 0;
			data[offset++] ^= v >> 8;
			data[offset++] ^= v >> 16;
			data[offset++] ^= v >> 24;
			z = (z >> 16 & 0xFFFF) + (z & 0xFFFF) * 36969;
			w = (w >> 16 & 0xFFFF) + (w & 0xFFFF) * 18000;
		}
		size &= 3;
		int v = (z << 16) + w;
		for (int i = 0; i < size; i++) data[offset++] ^= v >> i * 8;
	}
}
