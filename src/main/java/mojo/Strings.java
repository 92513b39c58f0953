package mojo;

import mojo.codec.LongHashMap;

/**
* Provides localization services.
*/
public final class Strings {
	public static String locale;
	//only available in some languages
	static LongHashMap stringTable;
	
	/** Returns the translation of the given string, or the string itself if there is none. */
	public static String localize (String key) {
		if (stringTable == null) return key;
		Object translation = stringTable.get(hashKey(key));
		if (translation == null) return key;
		return (String)translation;
	}
	
	/** Encodes the string in preparation for a hashtable lookup. A '\f' skips itself and the next character. */
	private static long hashKey (String key) {
		long h = 0xFFFFFFFFAAAAAAAAL;
		for (int i = 0 , i2 = key.length(); i < i2; i++) {
			char c = key.charAt(i);
			// The skipped character is never hashed, but the parity of later characters still
			// follows their original index.
			if (c == '\f') i++;
			else if ((i & 1) == 0) h ^= (h << 7) ^ (h >> 3) * c;
			else h ^= ~((h << 11) + c ^ (h >> 5));
		}
		return h;
	}
	
	/** Loads the string table for the device language and switches localized files to it. */
	static void load() {
		locale = "en";
		String requested = AppContext.getLanguage();
		// English is the base language, so no table is loaded and localize returns keys as they
		// are.
		if (locale.equals(requested)) return;
		BinaryReader r1 = AppContext.loadAsset("nls");
		if (r1 == null) return;
		BinaryReader r2 = AppContext.loadAsset("nls_" + requested);
		if (r2 == null) return;
		String[] baseTable = r1.readUtf8Array();
		String[] langTable = r2.readUtf8Array();
		r1.release();
		r2.release();
		// Both tables must line up by index. A missing asset or a length mismatch leaves locale
		// "en" and no table.
		if (baseTable.length != langTable.length) return;
		stringTable = new LongHashMap(baseTable.length, 70);
		for (int i = 0; i < baseTable.length; i++) {
			String translation = langTable[i];
			// Empty translations are left out, so lookups fall back to the key.
			if (translation.length() != 0) {
				//base strings are hashed without the '\f' skip used for lookups
				String base = baseTable[i];
				long h = 0xFFFFFFFFAAAAAAAAL;
				for (int j = 0 , jEnd = base.length(); j < jEnd; j++) {
					char c = base.charAt(j);
					if ((j & 1) == 0) h ^= (h << 7) ^ (h >> 3) * c;
					else h ^= ~((h << 11) + c ^ (h >> 5));
				}
				stringTable.put(h, translation);
			}
		}

		locale = requested;
		int size;
		if (GameData.localeLists != null) {
			for (int i = 0 , iEnd = GameData.fileNames.length; i < iEnd; i++) {
				String localeList = GameData.localeLists[i];
				if (localeList == null) continue;
				//installed languages
				boolean found = false;
				for (int c = 0 , cEnd = requested.length() , listOffset = 0 , listLen = localeList.length(); listOffset < listLen;) {
					int entryEnd = localeList.indexOf(',', listOffset + 1);
					if (entryEnd == -1) entryEnd = listLen;
					// localeList is comma-separated. The length must match exactly, so "pt" does
					// not match "pt_BR".
					if ((entryEnd - listOffset != cEnd) || !localeList.regionMatches(listOffset, requested, 0, cEnd)) listOffset = entryEnd + 1;
					else {//found match
						found = true;
						break;
					}
				}
				//apply language
				if (!found) continue;
				String name = GameData.fileNames[i];
				int lastDot = name.lastIndexOf('.');
				size = 1 + requested.length() + name.length();
				TextAppender builder = new TextAppender(size);
				builder.appendString(name, 0, lastDot);
				builder.push('@');
				builder.appendObject(requested);
				builder.appendString(name, lastDot, name.length());
				String newName = builder.toString();
				GameData.fileNames[i] = newName;
			}
		}
	}
}
