/*
 * Renders text with a bitmap font: load reads the glyph set and metrics from a BinaryReader, and
 * the other methods measure strings and lay them out as textured quads. load builds glyphChars,
 * where a character's position is its glyph index into glyphTable. lookupGlyph resolves characters
 * through it and splits each accented letter into a base glyph and an accent glyph. getGlyphs must
 * run before any layout, because it sets the texture and the size that addQuad divides by, and it
 * returns a TextBatch whose layout calls layoutText. Quads are written into one static
 * GeometryData shared by every instance, then copied into the batch's buffer.
 */
package mojo;

public final class BitmapFontText extends Font {
	/**
	 * Vertex capacity of glyphGeometry, kept as a multiple of 128; it only grows.
	 */
	private static int lastBufferCapacity;
	private static GeometryData glyphGeometry;
	private int textureHeight;
	/**
	 * Four shorts per rect (x, y, width, height) in texture pixels, reached by the second short of
	 * a glyphTable entry times 4.
	 */
	private short[] glyphRects;
	private int kFirst;
	private int kLast;
	/**
	 * One short per first glyph from kFirst to kLast: the pair count is in the high byte and the
	 * start index in kPairs is in the low byte.
	 */
	private short[] kIdx;
	/**
	 * Each short holds the second glyph in its low byte and, in the bits above, how many pixels to
	 * pull that glyph closer.
	 */
	private short[] kPairs;
	private boolean flagNumbers;
	private boolean flagAccents;
	private boolean flagUpper;
	private boolean flagLower;
	private String extraChars;
	private int ascent;
	private int gap;
	private int spaceWidth;
	private int descent;
	private int lineSpacing;
	private int offsetX;
	private int offsetY;
	private int baseline;
	/**
	 * Two shorts per glyph: a vertical offset added to the line's y, then the glyphRects index.
	 */
	private short[] glyphTable;
	private String glyphChars;
	private String lowerChars;
	private String upperChars;
	/**
	 * Positions in glyphChars below primaryCount are drawn directly. From primaryCount up to
	 * secondaryCount are accented uppercase letters, and above that are accented lowercase ones.
	 */
	private int primaryCount;
	private int secondaryCount;
	private Texture texture;
	private int textureWidth;
	// Returns -2 for a space, -1 for an unknown character, otherwise the glyph index;
	// accented characters carry the base letter in the low 16 bits and the accent glyph in the high bits.
	private int lookupGlyph(char ch, boolean toUpper) {
		if ((ch == ' ') || (ch == 160)) {
			return -2;
		} else if (toUpper) {
			// With toUpper, a character found in lowerChars is swapped for the one at the same
			// position in upperChars.
			int at = lowerChars.indexOf(ch);
			if (at != -1) {
				ch = upperChars.charAt(at);
			}
		}
		int index = glyphChars.indexOf(ch);
		if (index == -1) {
			return -1;
		} else if (index < primaryCount) {
			return index;
		}
		String charset;
		// An accented character is rebuilt from two tables indexed by its position within its
		// accent block. charset gives the base letter, and the digit string, minus '0', gives the
		// accent glyph's offset above primaryCount.
		if (index < secondaryCount) {
			index -= primaryCount;
			charset = "EAOAUONAEIOUAEIOUAEIOUESCRRZYUNNDTLLZSCNZIAOU";
		} else {
			index -= secondaryCount;
			charset = "eaoauonae\u0131ouae\u0131ouae\u0131ouescrrzyunndtllzscnz\u0131aou";
		}
		ch = charset.charAt(index);
		index = primaryCount + "477444200000111116666522220203272210000084776".charAt(index) - 48;
		// If the base letter is not in glyphChars, indexOf gives -1, and -1 ORed with anything
		// stays -1, so the character counts as unknown. Otherwise a base at 5 with accent digit 2
		// and primaryCount 60 yields 5 | 62 << 16.
		return glyphChars.indexOf(ch) | index << 16;
	}
	private int kerning(int a, int b) {
		// Without a kerning table kFirst is Integer.MAX_VALUE, so no glyph falls in range. A
		// previous value of -1, after a space or at a line start, is also below kFirst and gets no
		// kerning.
		if ((a >= kFirst) && (a <= kLast)) {
			int entry = kIdx[a - kFirst];
			int count = entry >> 8;
			int offset = entry & 255;
			for (int i = 0; i < count; ++i) {
				int pair = kPairs[offset + i];
				if ((pair & 255) == b) {
					// Example: entry 0x0305 scans kPairs[5..7]; the pair 0x020A matches glyph 10
					// and moves it 2 pixels left.
					return -(pair >> 8);
				}
			}
		}
		return 0;
	}
	private void addQuad(GeometryData data, int index, float x, float y, int u, int v, int w, int h, int color) {
		int tw = textureWidth;
		int th = textureHeight;
		// Texture pixels become 0..1 coordinates: u 32 and w 16 on a 256-wide texture give left
		// 0.125 and right 0.1875. textureWidth and textureHeight come from getGlyphs.
		float left = (float) u / tw;
		float top = (float) v / th;
		float right = (float) (w + u) / tw;
		float bottom = (float) (h + v) / th;
		data.quad(index, x, y, x + w, y + h, left, top, right, bottom, color);
	}
	@Override
	public final int getLineHeight() {
		// The same sum that layoutText adds to y for a newline that follows text.
		return baseline + ascent + descent;
	}
	@Override
	public final int measureChars(char[] characters, int offset, int length) {
		if (length == 0) {
			return 0;
		}
		int width = 0;
		int spaceWidth = this.spaceWidth;
		int gap = this.gap;
		short[] glyphRects = this.glyphRects;
		// A font with only uppercase glyphs maps lowercase input to uppercase so it still finds
		// them.
		boolean toUpper = (flagUpper) && (!flagLower);
		int previousChar = -1;
		for (int i = 0; i < length; ++i) {
			char ch = characters[offset + i];
			if (ch == '\f') {
				// Skips the '\f' and the colour digit after it; neither takes any width.
				i++;
			} else {
				int glyph = lookupGlyph(ch, toUpper);
				// An unknown character adds no width and leaves the kerning pair unbroken.
				if (glyph == -1) continue;
				if (glyph == -2) {
					width += spaceWidth;
					previousChar = -1;
				} else {
					int g = glyph & 65535;
					int rect = glyphTable[g * 2 + 1] * 4;
					// Each glyph adds its width plus gap, so the total includes a gap after the
					// last glyph. An accented letter is measured by its base glyph only.
					width += glyphRects[rect + 2] + gap;
					width += kerning(previousChar, g);
					previousChar = g;
				}
			}
		}
		return width;
	}
	@Override
	public final void load(BinaryReader reader) {
		// 6 flag bits
		int flags = reader.readBits(6) << 1 >> 1;
		int paletteIndex = 0;
		// Flag bits are consumed low bit first, in stream order: palette byte, symbol flag,
		// offsetX, offsetY, baseline, kerning table. Each optional value is read only when its bit
		// is set, so the reads and shifts must stay in this order.
		if ((flags & 1) != 0) {
			paletteIndex = reader.readByte();
		}
		flagNumbers = reader.readBool();
		flagAccents = reader.readBool();
		flagUpper = reader.readBool();
		flagLower = reader.readBool();
		flags >>= 1;
		boolean flagSymbol = false;
		if ((flags & 1) != 0) {
			flagSymbol = reader.readBool();
		}
		extraChars = reader.readUtf8();
		ascent = reader.readUnsignedByte();
		gap = reader.readByte();
		spaceWidth = reader.readByte();
		descent = reader.readByte();
		lineSpacing = reader.readByte();
		flags >>= 1;
		if ((flags & 1) != 0) {
			offsetX = reader.readByte();
		}
		flags >>= 1;
		if ((flags & 1) != 0) {
			offsetY = reader.readByte();
		}
		flags >>= 1;
		if ((flags & 1) != 0) {
			baseline = reader.readByte();
		}
		flags >>= 1;
		// Integer.MAX_VALUE disables kerning unless the table below is read.
		kFirst = Integer.MAX_VALUE;
		if ((flags & 1) != 0) {
			// The table holds a size counting the shorts after it, then the entry count, then the
			// first and last glyph packed into one short. One short per entry follows (pair count
			// in the high byte, first glyph in the low byte), and the pairs come last.
			int i = reader.readShort();
			int numKern = reader.readShort();
			int s = reader.readShort();
			int kStart = (s >> 8) & 255;
			int kEnd = s & 255;
			short[] idx = new short[kEnd - kStart + 1];
			int offset = 0;
			int j;
			for (j = 0; j < numKern; ++j) {
				int kCount = reader.readShort();
				s = kCount >> 8;
				// Each entry is stored as count << 8 | running offset, so entries of 3 and 2 pairs
				// start at 0 and 3.
				idx[(kCount & 255) - kStart] = (short) (s << 8 | offset);
				offset += s;
			}
			// The pairs fill the rest of the size after numKern, the packed range and the entries:
			// a size of 20 with 4 entries leaves 14 pairs.
			j = i - 2;
			i = j - numKern;
			short[] pairs = new short[i];
			reader.readShorts(pairs, 0, i);
			kFirst = kStart;
			kLast = kEnd;
			kIdx = idx;
			kPairs = pairs;
		}
		// readShort gives the glyph count, and each glyph takes two shorts.
		int n = reader.readShort() * 2;
		glyphTable = new short[n];
		reader.readShorts(glyphTable, 0, n);
		// lowerChars and upperChars pair by position; lookupGlyph uses them to uppercase input.
		lowerChars = "abcdefghijklmnopqrstuvwxyz\u00eb\u00e3\u00f5\u00e4\u00fc\u00f6\u0148\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u00ea\u00ee\u00f4\u0171\u011b\u0161\u010d\u0159\u0155\u017e\u00fd\u016f\u0148\u00f1\u010f\u0165\u013e\u013a\u017a\u015b\u0107\u0144\u017c\u00ef\u00e3\u00f5\u00fb\u00e7\u0105\u0119\u0142\u015f\u0131\u0153";
		upperChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00cb\u00c3\u00d5\u00c4\u00dc\u00d6\u0147\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u0170\u011a\u0160\u010c\u0158\u0154\u017d\u00dd\u016e\u0147\u00d1\u010e\u0164\u013d\u0139\u0179\u015a\u0106\u0143\u017b\u00cf\u00c3\u00d5\u00db\u00c7\u0104\u0118\u0141\u015eI\u0152";
		String lower = "abcdefghijklmnopqrstuvwxyz";
		String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// Palette 1 replaces both the glyph letter sets and the case-mapping strings with one
		// alternate set, the same in both.
		if (paletteIndex == 1) {
			lower = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
			upper = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";
			lowerChars = "\u0430\u0431\u0432\u0433\u0434\u0435\u0451\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f";
			upperChars = "\u0410\u0411\u0412\u0413\u0414\u0415\u0401\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f";
		}
		// The order of appending must follow the order of glyph entries in glyphTable, since a
		// character's position in glyphChars is its glyph index.
		TextAppender appender = new TextAppender();
		if (flagUpper) {
			appender.appendObject(upper);
		}
		if (flagLower) {
			appender.appendObject(lower);
		}
		// With a non-zero palette and the symbol flag, the plain A-Z and a-z sets follow the
		// palette letters.
		if ((paletteIndex != 0) && (flagSymbol)) {
			if (flagUpper) {
				appender.appendObject("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			}
			if (flagLower) {
				appender.appendObject("abcdefghijklmnopqrstuvwxyz");
			}
		}
		if (flagNumbers) {
			appender.appendObject("0123456789");
		}
		appender.appendObject(extraChars);
		// Everything before this point is looked up directly; the accented letters come after it.
		primaryCount = appender.length;
		if (flagAccents) {
			if (flagUpper) {
				appender.appendObject("\u00cb\u00c3\u00d5\u00c4\u00dc\u00d6\u0147\u00c1\u00c9\u00cd\u00d3\u00da\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u0170\u011a\u0160\u010c\u0158\u0154\u017d\u00dd\u016e\u0147\u00d1\u010e\u0164\u013d\u0139\u0179\u015a\u0106\u0143\u017b\u00cf\u00c3\u00d5\u00db");
			}
			// Set between the two accent blocks; lookupGlyph uses it to tell uppercase accents
			// from lowercase ones.
			secondaryCount = appender.length;
			if (flagLower) {
				appender.appendObject("\u00eb\u00e3\u00f5\u00e4\u00fc\u00f6\u0148\u00e1\u00e9\u00ed\u00f3\u00fa\u00e0\u00e8\u00ec\u00f2\u00f9\u00e2\u00ea\u00ee\u00f4\u0171\u011b\u0161\u010d\u0159\u0155\u017e\u00fd\u016f\u0148\u00f1\u010f\u0165\u013e\u013a\u017a\u015b\u0107\u0144\u017c\u00ef\u00e3\u00f5\u00fb");
			}
		}
		glyphChars = appender.toString();
		// Rects come from the default font, so the rect indexes in glyphTable point into its
		// uvRects.
		glyphRects = Font.defaultFont.uvRects;
		if (paletteIndex == 1) {
			breakEachCharFrom = Integer.MAX_VALUE;
		}
	}
	final void layoutText(TextBatch builder, char[] buffer, int offset, int length, int flags) {
		boolean toUpper = (flagUpper) && (!flagLower);
		short[] glyphRects = this.glyphRects;
		int end = length;
		int y = baseline;
		int lineAdvance = ascent + y + descent;
		int spaceWidth = this.spaceWidth;
		int gap = this.gap;
		// Alignment: 0x10 centers each line, 0x02 aligns it to the right
		int shift;
		int alignWidth;
		int startX;
		if ((flags & 18) != 0) {
			// Centring halves the free width with a shift of 1; right alignment uses all of it.
			shift = (flags & 16) != 0 ? 1 : 0;
			Rect bounds = measureLines(buffer, length);
			if (bounds.bottom > ascent) {
				alignWidth = bounds.right;
				// Minus binds before >>, so this is (alignWidth - lineWidth) >> shift: a 60-pixel
				// line in a width of 100 starts at 20 when centred or at 40 when right-aligned.
				startX = alignWidth - measureChars(buffer, 0, indexOfNewline(buffer, 0, end)) >> shift;
			} else {
				startX = 0;
				alignWidth = 0;
			}
		} else {
			startX = 0;
			alignWidth = 0;
			shift = 0;
		}
		// Tab stops and colors
		int[] tabStops = builder.tabStops;
		int tabCount = tabStops != null ? tabStops.length : 0;
		int[] colors = builder.colors;
		// Without a colors array the vertex colour is -1.
		int color = colors == null ? -1 : colors[0];
		// Buffer allocation
		int capacity = (flagAccents ? 2 : 1) * length * 4;
		if (capacity > lastBufferCapacity) {
			GeometryData geometry = glyphGeometry;
			if (geometry == null) {
				glyphGeometry = new GeometryData();
			} else {
				geometry.release();
			}
			// Rounded up to a multiple of 128, so 80 becomes 128. The buffer is static, shared by
			// all fonts, and never shrinks.
			lastBufferCapacity = (capacity + 127) & -128;
			glyphGeometry.allocate(lastBufferCapacity, 578);
		}
		GeometryData geom = glyphGeometry;
		// Main rendering loop
		int cursorX = startX;
		int maxX = startX;
		int minX = cursorX;
		int tabIdx = 0;
		boolean afterNewline = false;
		int vertexIdx = 0;
		int spacing = 0;
		int previousCharIndex = -1;
		for (int i = offset; i < end; ++i) {
			char charCode = buffer[i];
			if (charCode == '\n') {
				// The first newline after text moves down a full line; a newline right after
				// another moves down by lineSpacing only.
				y += afterNewline ? lineSpacing : lineAdvance;
				if (alignWidth != 0) {
					cursorX = alignWidth - measureChars(buffer, i + 1, indexOfNewline(buffer, i + 1, end) - i - 1) >> shift;
				} else {
					cursorX = 0;
				}
				// minX keeps the leftmost line start, so the width covers every aligned line.
				minX = cursorX < minX ? cursorX : minX;
				previousCharIndex = -1;
				afterNewline = true;
				spacing = 0;
				tabIdx = 0;
			} else if (charCode == '\t' && tabIdx < tabCount) {
				cursorX = tabStops[tabIdx];
				++tabIdx;
			} else if (charCode == '\f') {
				i++;
				// The character after '\f' is a digit selecting an entry of colors: '2' selects
				// colors[2]. Without colors, or with no digit after it, the colour stays.
				if (colors != null && i < end) {
					color = colors[buffer[i] - 48];
				}
			} else {
				int glyphIndex = lookupGlyph(charCode, toUpper);
				if (glyphIndex != -1) {
					if (glyphIndex == -2) {
						cursorX += spaceWidth;
						previousCharIndex = -1;
						afterNewline = false;
						spacing = 0;
						continue;
					}
					// The gap is added before a glyph rather than after it, so spaces, line starts
					// and the last glyph carry none.
					int charX = cursorX + spacing;
					if (glyphIndex < primaryCount) {
						charX += kerning(previousCharIndex, glyphIndex);
						short[] table = this.glyphTable;
						int entry = glyphIndex * 2;
						int top = table[entry + 0];
						int rect = table[entry + 1] * 4;
						int rectX = glyphRects[rect + 0];
						int rectY = glyphRects[rect + 1];
						int rectW = glyphRects[rect + 2];
						// top from glyphTable shifts the glyph down from the line's y.
						addQuad(geom, vertexIdx, charX, y + top, rectX, rectY, rectW, glyphRects[rect + 3], color);
						cursorX = charX + rectW;
						maxX = cursorX > maxX ? cursorX : maxX;
						vertexIdx += 4;
						previousCharIndex = glyphIndex;
						spacing = gap;
					} else {
						int baseIndex = glyphIndex & 65535;
						charX += kerning(previousCharIndex, baseIndex);
						short[] table = this.glyphTable;
						int entry = baseIndex * 2;
						int top = table[entry + 0];
						int rect = table[entry + 1] * 4;
						int rectX = glyphRects[rect + 0];
						int rectY = glyphRects[rect + 1];
						int rectW = glyphRects[rect + 2];
						int rectH = glyphRects[rect + 3];
						int glyphY = y + top;
						addQuad(geom, vertexIdx, charX, glyphY, rectX, rectY, rectW, rectH, color);
						// Accent glyph centered above the base letter
						int accentRect = this.glyphTable[(glyphIndex >> 16) * 2 + 1] * 4;
						int accentX = glyphRects[accentRect + 0];
						int accentY = glyphRects[accentRect + 1];
						int accentW = glyphRects[accentRect + 2];
						int accentH = glyphRects[accentRect + 3];
						// With a base 10 wide and an accent 4 wide, the accent starts at charX +
						// 3. Its bottom ends 1 pixel above the base's top, and offsetX and offsetY
						// then shift it.
						addQuad(geom, vertexIdx + 4, offsetX + charX + (rectW - accentW) / 2.0F, offsetY + glyphY - accentH - 1, accentX, accentY, accentW, accentH, color);
						cursorX = charX + rectW;
						maxX = cursorX > maxX ? cursorX : maxX;
						vertexIdx += 8;
						spacing = gap;
						previousCharIndex = baseIndex;
					}
				}
				afterNewline = false;
			}
		}
		// Final metrics calculation
		int textWidth = maxX - minX;
		// ascent is added only while the last line's cursor is past 0.
		int textHeight = y + (cursorX > 0 ? ascent : 0);
		int quadCount = vertexIdx / 4;
		// Commit to output
		builder.width = textWidth;
		builder.height = textWidth == 0 ? 0 : textHeight;
		builder.texture = texture;
		// dataSize counts vertices, four per quad.
		builder.dataSize = quadCount * 4;
		// Buffer reallocation if needed
		if (builder.dataSize > builder.bufferCapacity) {
			builder.cache.freeHandle();
			// The batch's buffer grows in steps of 128 vertices and keeps that size for later
			// layouts.
			builder.bufferCapacity = (builder.dataSize + 127 & -128);
			builder.cache.allocate(builder.bufferCapacity);
			builder.buffer = builder.cache.getPage();
			builder.bufferOffset = builder.cache.getOffset();
		}
		// Six indexes per quad, taken from DrawHelper.getQuadMesh; nothing is uploaded for empty
		// text.
		builder.indexCount = quadCount * 6;
		if (builder.indexCount > 0) {
			builder.indexBuffer = DrawHelper.getQuadMesh(quadCount);
			builder.buffer.uploadData(geom, 0, builder.bufferOffset, builder.dataSize);
		}
	}
	@Override
	public final int getDescent() {
		return this.descent;
	}
	@Override
	public final int getStringWidth(String string) {
		// Walks the text the same way measureChars does, but over a String.
		int length = string.length();
		if (length == 0) {
			return 0;
		} else {
			int width = 0;
			int spaceWidth = this.spaceWidth;
			int gap = this.gap;
			short[] glyphRects = this.glyphRects;
			boolean toUpper = (flagUpper) && (!flagLower);
			int previousChar = -1;
			for (int i = 0; i < length; ++i) {
				char ch = string.charAt(i);
				if (ch == '\f') {
					i++;
				} else {
					int glyph = lookupGlyph(ch, toUpper);
					if (glyph == -1) continue;
					if (glyph == -2) {
						width += spaceWidth;
						previousChar = -1;
					} else {
						int g = glyph & 65535;
						int rect = glyphTable[g * 2 + 1] * 4;
						width += glyphRects[rect + 2] + gap;
						width += kerning(previousChar, g);
						previousChar = g;
					}
				}
			}
			return width;
		}
	}
	@Override
	public final int getLeading() {
		return this.lineSpacing;
	}
	@Override
	public final LayoutBuilder getGlyphs() {
		if (this.texture == null) {
			// The texture is taken lazily from the default font's mesh for the first glyph's rect
			// index, and its size feeds addQuad.
			this.texture = Font.defaultFont.getMesh(glyphTable[1]).texture;
			this.textureWidth = this.texture.width;
			this.textureHeight = this.texture.height;
		}
		TextBatch builder = new TextBatch();
		// Each call returns a new batch attached to this font.
		builder.attach(this);
		return builder;
	}
	@Override
	public void citrus() {
	}
}
