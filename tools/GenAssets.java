// Writes the game's data assets into src/main/assets (byte formats: the loaders named below, and
// the project notes on assets). Run from the project root:  java tools/GenAssets.java
// The output is the same byte for byte on every run (no clocks, no randomness, StrictMath only).
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * Builds every asset in memory before writing any of them. main first makes the sound and image
 * files, whose positions in FILES are the file numbers the data refers to. It then builds the
 * atlas, sprites, fonts and shaders, calls buildGame to fill the item tables and serialises those.
 * Last it packs the mf index with each asset's size and CRC and writes everything under OUT.
 */
public class GenAssets {
  /**
   * Resolved against the working directory, which is why the tool must be run from the project
   * root.
   */
  static final Path OUT = Paths.get("src/main/assets");

  /** Big-endian writer (mojo.BinaryReader's layout) with its own bits for the shared bit stream. */
  static class B {
    /**
     * Byte stream for the big-endian fields; the bit fields go to the separate bits list, and the
     * caller merges them into a shared word array via words().
     */
    final ByteArrayOutputStream o = new ByteArrayOutputStream();
    /**
     * Each entry is {value, bit count}, kept in call order so that merging lists in item order
     * keeps every item's bits in sequence.
     */
    final List<int[]> bits = new ArrayList<>();
    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so larger or negative values are
     * truncated to one byte.
     */
    B b(int... v) { for (int x : v) o.write(x); return this; }
    /**
     * Two bytes, high first; for -1 this writes 0xFF 0xFF, so negative shorts come out as 16-bit
     * two's complement.
     */
    B s(int... v) { for (int x : v) { o.write(x >> 8); o.write(x); } return this; }
    /**
     * An int is two shorts, high half first, giving four bytes big-endian; for example 0x00012345
     * becomes 00 01 23 45.
     */
    B i(int... v) { for (int x : v) s(x >> 16, x); return this; }
    /**
     * A short length followed by one byte per char, so only chars up to 255 are accepted; for
     * example "ÜBER" fits, but a char above 255 throws instead of being silently truncated.
     */
    B a(String t) {
      s(t.length());
      for (char c : t.toCharArray()) { if (c > 255) throw new IllegalArgumentException(t); o.write(c); }
      return this;
    }
    /**
     * Unlike a(), the length is the UTF-8 byte count and not the char count, so "MENÜ" is written
     * as length 5.
     */
    B u(String t) { byte[] d = t.getBytes(StandardCharsets.UTF_8); s(d.length); o.write(d, 0, d.length); return this; }
    B sa(int... v) { s(v.length); return s(v); }
    B ia(int... v) { s(v.length); return i(v); }
    B aa(String... v) { s(v.length); for (String t : v) a(t); return this; }
    B ua(List<String> v) { s(v.size()); for (String t : v) u(t); return this; }
    /**
     * Only the low n bits of v are used later, because words() reads bits 0 to n-1 of the value.
     */
    B bits(int v, int n) { bits.add(new int[] {v, n}); return this; }
    /**
     * Each flag costs one bit in the shared stream and no bytes in the body.
     */
    B flag(boolean f) { return bits(f ? 1 : 0, 1); }
    B raw(byte[] d) { o.write(d, 0, d.length); return this; }
    byte[] get() { return o.toByteArray(); }
  }

  /** The bit words read by readIntArray: LSB first, floor(bits/32)+2 words (readBits may peek one further). */
  static int[] words(List<int[]> bits) {
    // Sums the bit widths; for example entries of 6, 6, 1 and 3 bits give 16 bits, which is 16/32
    // + 2 = 2 words.
    int total = 0;
    for (int[] e : bits) total += e[1];
    int[] w = new int[total / 32 + 2];
    int p = 0;
    // Bit p of the stream goes to word p>>5 at position p&31, so the first value's bit 0 lands in
    // word 0 bit 0, and a 6-bit value at p = 30 spills its last four bits into word 1.
    for (int[] e : bits) for (int k = 0; k < e[1]; k++, p++) if ((e[0] >> k & 1) != 0) w[p >> 5] |= 1 << (p & 31);
    return w;
  }

  // ---------------------------------------------------------------- texts (nls / nls_de)
  static final Map<String, String> NLS = new LinkedHashMap<>();
  /** Registers an English text with its German translation and returns the English one. */
  static String T(String en, String de) { NLS.put(en, de); return en; }
  /**
   * Flat list of alternating English and German strings, registered pairwise in main; several
   * English keys map to the same German text, for example BACK and ESC.
   */
  static final String[] CODE_TEXTS = {
    "START", "LOS", "LEADERBOARD", "BESTENLISTE", "OPTIONS", "OPTIONEN", "ABOUT", "INFO",
    "CASUAL", "LOCKER", "SURVIVAL", "\u00dcBERLEBEN", "HARDCORE", "EXTREM", "MENU", "MEN\u00dc", "BACK", "ZUR\u00dcCK",
    "CONTINUE", "WEITER", "NEW GAME", "NEUES SPIEL", "QUIT", "BEENDEN", "MUSIC", "MUSIK",
    "SOUNDS", "T\u00d6NE", "VIBRATIONS", "VIBRATION", "OVERSCAN", "RANDAUSGLEICH", "PROFILE", "PROFIL",
    "BUY", "KAUFEN", "ESC", "ZUR\u00dcCK", "CASH", "GELD", "LEVEL", "STUFE", "FLAWLESS", "MAKELLOS",
    "SKIP", "\u00dcBERSPRINGEN", "BEST SCORE", "BESTWERT", "TOTAL SCORE", "GESAMTPUNKTE", "DANGER", "GEFAHR",
    "CANCEL", "ABBRECHEN", "OK", "OK", "YES", "JA", "NO", "NEIN", "YEP!", "JAWOHL!",
    "Terms of Service", "Nutzungsbedingungen", "Achievements", "Erfolge", "Leaderboards", "Bestenlisten",
    "Sign Out", "Abmelden", "Favorite", "Favorit", "Game Progress", "Spielfortschritt",
    "Connecting...", "Verbinde...", "Connection Failed", "Verbindung fehlgeschlagen",
    "Retrieving Data...", "Daten werden abgerufen...", "Sending Score...", "Punkte werden gesendet...",
    "Profile", "Profil", "Username", "Benutzername", "Updating Profile...", "Profil wird aktualisiert...",
    "This username is not available", "Dieser Benutzername ist nicht verf\u00fcgbar",
    "Redeeming...", "Wird eingel\u00f6st...", "Cannot Redeem Promocode", "Aktionscode kann nicht eingel\u00f6st werden",
    "Promocode Accepted", "Aktionscode angenommen"};

  // ---------------------------------------------------------------- files (GameData.fileNames)
  static final List<String> FILES = new ArrayList<>();
  static final Map<String, byte[]> WRITE = new LinkedHashMap<>();
  /**
   * Returns the new file's position in FILES, which is the file number that items and the atlas
   * store. With null data the name is still listed but nothing is written.
   */
  static int file(String name, byte[] data) { FILES.add(name); if (data != null) WRITE.put(name, data); return FILES.size() - 1; }

  /** One solid shape on a transparent w x h image: R rect, O ellipse, U/D/L/G triangle up/down/left/right, V diamond, F frame, C ring. */
  static byte[] png(int w, int h, char shape, int argb) {
    // TYPE_INT_ARGB keeps the alpha channel, so pixels outside the shape stay fully transparent,
    // and colours such as 0xC0203050 keep their alpha.
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    // Frame thickness for 'F': one tenth of the shorter side, but at least 2 px; a 128x128 frame
    // gets 12 px.
    int t = Math.max(2, Math.min(w, h) / 10);
    for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
      // u and v are pixel centres in 0..1 and dx, dy map them to -1..1, so r <= 1 is the inscribed
      // ellipse. At w = 32, pixel 0 has u = 0.5/32 and dx of about -0.97.
      double u = (x + 0.5) / w, v = (y + 0.5) / h, dx = u * 2 - 1, dy = v * 2 - 1, r = dx * dx + dy * dy;
      boolean in;
      switch (shape) {
        case 'O': in = r <= 1; break;
        // The ring keeps r between 0.55 and 1, so its hole takes up about 74% of the radius (the
        // square root of 0.55).
        case 'C': in = r <= 1 && r >= 0.55; break;
        // The width |dx| grows with v, so the triangle has its point at the top row and its full
        // width at the bottom; 'D', 'L' and 'G' apply the same test mirrored or on the other axis.
        case 'U': in = Math.abs(dx) <= v; break;
        case 'D': in = Math.abs(dx) <= 1 - v; break;
        case 'L': in = Math.abs(dy) <= u; break;
        case 'G': in = Math.abs(dy) <= 1 - u; break;
        case 'V': in = Math.abs(dx) + Math.abs(dy) <= 1; break;
        // Uses whole pixel coordinates rather than u and v, so the border is exactly t pixels
        // thick on every edge.
        case 'F': in = x < t || y < t || x >= w - t || y >= h - t; break;
        default: in = true;
      }
      img.setRGB(x, y, in ? argb : 0);
    }
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    // ImageIO.write throws a checked IOException, so it is wrapped in an unchecked exception to
    // let callers stay free of throws clauses.
    try { ImageIO.write(img, "png", o); } catch (Exception e) { throw new RuntimeException(e); }
    return o.toByteArray();
  }
  /**
   * Returns the file number; main keeps these numbers for the thumbnails, covers and tutorial
   * pictures that the game data points at.
   */
  static int img(String name, int w, int h, char shape, int argb) { return file("img/" + name + ".png", png(w, h, shape, argb)); }

  /** Short 16-bit PCM mono WAV: a tone sliding from f0 to f1 Hz (f0 0 = noise), decaying over ms. */
  static byte[] wav(int ms, double f0, double f1, int notes) {
    // n is the sample count at 8 kHz; for example 40 ms gives 8000 * 40 / 1000 = 320 samples. The
    // seed is fixed, so the noise is identical on every run.
    int rate = 8000, n = rate * ms / 1000, seed = 12345;
    B d = new B();
    double ph = 0;
    for (int k = 0; k < n; k++) {
      // Without notes, the frequency slides linearly from f0 to f1, and env falls from 1 towards 0
      // over the whole sound.
      double p = (double) k / n, f = f0 + (f1 - f0) * p, env;
      // With notes, the sound is split into equal notes. For the music, n = 9600 and 8 notes give
      // 1200 samples each, with step k*8/n, so the pitch cycles 262, 327.5, 409.4 and 511.7 Hz.
      // Each note's envelope restarts at 1 and falls to about 0.3.
      if (notes > 0) { f = f0 * StrictMath.pow(1.25, (k * notes / n) % 4); env = 1 - (k * notes % n) / (double) n * 0.7; }
      else env = 1 - p;
      // The phase accumulates rather than being computed as f times t, so the sliding frequency
      // has no jumps in the waveform.
      ph += 2 * StrictMath.PI * f / rate;
      // Linear congruential step in int arithmetic; overflow wraps, which Java defines, so the
      // sequence is reproducible.
      seed = seed * 1103515245 + 12345;
      // f0 = 0 selects noise: bits 16 to 30 of the seed scaled to -1..just under 1. Any other f0
      // produces a sine.
      double x = f0 == 0 ? ((seed >> 16 & 0x7fff) / 16384.0 - 1) : StrictMath.sin(ph);
      // The peak is 12000 of the 32767 range, which leaves headroom.
      int sm = (int) (x * env * 12000);
      // WAV samples are little-endian, so the low byte is written first, the opposite of the B
      // class's own order.
      d.b(sm & 255, sm >> 8 & 255);
    }
    byte[] pcm = d.get();
    B w = new B();
    // Standard 44-byte PCM header: the RIFF size of 36 + data, a 16-byte fmt chunk, format 1, one
    // channel, 8000 Hz, a byte rate of rate * 2, block align 2 and 16 bits, then the data chunk.
    w.raw("RIFF".getBytes()).raw(le(36 + pcm.length, 4)).raw("WAVEfmt ".getBytes()).raw(le(16, 4)).raw(le(1, 2)).raw(le(1, 2))
        .raw(le(rate, 4)).raw(le(rate * 2, 4)).raw(le(2, 2)).raw(le(16, 2)).raw("data".getBytes()).raw(le(pcm.length, 4)).raw(pcm);
    return w.get();
  }
  /**
   * Little-endian counterpart of B.s and B.i; for example le(16, 2) gives 10 00.
   */
  static byte[] le(int v, int n) { byte[] r = new byte[n]; for (int k = 0; k < n; k++) r[k] = (byte) (v >> 8 * k); return r; }
  /**
   * Always passes notes = 0, so sound effects are single sweeps or noise bursts; only the music
   * call in main passes notes.
   */
  static int snd(String name, int ms, double f0, double f1) { return file("snd/" + name + ".wav", wav(ms, f0, f1, 0)); }

  // ---------------------------------------------------------------- the "game" items (Element.nodePool)
  static final int N = 1178;
  /**
   * Type codes per item index; main writes them as the table that precedes the bodies.
   */
  static final int[] TYPE = new int[N];
  /**
   * A null entry means the index was never filled; main then turns it into a type-36 "filler" item
   * with an empty string.
   */
  static final B[] BODY = new B[N];
  static final String[] NAME = new String[N];
  /**
   * The next candidate index for alloc(). The static fields are initialised in textual order, so
   * this is already 1 when the alloc() calls further down run.
   */
  static int nextFree = 1;
  /** Indices the code reads directly (Game, PlayScreen, Stage, ...): kept out of allocation. */
  static boolean fixedIndex(int i) {
    // alloc() skips these; for example, after 4 it jumps over 5 to 6, and after 14 it jumps over
    // 15 to 21 and continues at 22.
    return i == 0 || i == 5 || (i >= 15 && i <= 21) || i == 104 || i == 105 || (i >= 204 && i <= 207) || i == 209
        || (i >= 219 && i <= 967) || i >= 1169;
  }
  /**
   * Hands out indices in the order the alloc() calls appear: FONT_REG gets 1, ACHIEVEMENTS 2,
   * PRODUCTS 3, LEVEL1 4, LEVEL2 6.
   */
  static int alloc() { while (fixedIndex(nextFree)) nextFree++; return nextFree++; }
  static B item(int idx, int type, String name) {
    // Guards against one index being filled twice, for example by a fixed index colliding with a
    // loop in buildGame.
    if (BODY[idx] != null) throw new IllegalStateException("item " + idx + " twice");
    TYPE[idx] = type; NAME[idx] = name; return BODY[idx] = new B();
  }
  /**
   * Type 3 body: the knot array, the value array, then the channel count and mode as bytes. With
   * ch channels, values holds ch entries per knot.
   */
  static void curve(int idx, String name, int ch, int mode, int[] knots, int... values) { item(idx, 3, name).ia(knots).ia(values).b(ch, mode); }
  /** A curve of x,y pixel offsets (at the 1024 x 768 reference size), as 16.16 values. */
  static void path(int idx, String name, int mode, int[] knots, int... px) {
    int[] v = new int[px.length];
    // Converts whole pixels to 16.16 fixed point; for example 60 px becomes 60 << 16 = 3932160.
    for (int k = 0; k < px.length; k++) v[k] = px[k] << 16;
    // Two channels, so px alternates x and y: one pair for each knot.
    curve(idx, name, 2, mode, knots, v);
  }
  static int[] K(int... k) { return k; }

  /** A route shot: offset x (px), velocity x, y (px/frame), acceleration words; Stage doubles every value. */
  static void shot(B b, double dx, double vx, double vy, int ax, int ay) {
    // Half-scale 16.16, because Stage doubles every value: 1 px is written as 32768 and becomes
    // 65536, which is 1.0, after doubling. The field order is x offset, a zero y offset, a zero
    // short, vx, vy, ax, ay.
    b.i((int) (dx * 32768), 0).s(0).i((int) (vx * 32768), (int) (vy * 32768), ax, ay);
  }

  public static void main(String[] args) throws Exception {
    // Headless mode lets BufferedImage and ImageIO run without a display.
    System.setProperty("java.awt.headless", "true");
    // Registers the pairs from CODE_TEXTS before any data text, so these come first in nls and
    // nls_de.
    for (int k = 0; k < CODE_TEXTS.length; k += 2) T(CODE_TEXTS[k], CODE_TEXTS[k + 1]);

    // ---- files. 0-19 sound effects, 20 music, then the "image" and "sprite" model textures.
    String[][] sfx = {{"click", "40", "1200", "1200"}, {"pickup", "150", "600", "1400"}, {"voice1", "250", "330", "300"},
      {"voice2", "250", "392", "350"}, {"voice3", "250", "440", "400"}, {"boom1", "300", "0", "0"}, {"boom2", "250", "0", "0"},
      {"boom3", "350", "0", "0"}, {"pop1", "120", "0", "0"}, {"pop2", "100", "0", "0"}, {"fail", "500", "400", "100"},
      {"escape", "400", "200", "900"}, {"restart", "300", "300", "600"}, {"buy", "200", "800", "1600"}, {"shot", "60", "1500", "700"},
      {"fire", "90", "900", "300"}, {"alert", "200", "1000", "1000"}, {"hit", "80", "500", "200"}, {"death", "250", "600", "80"},
      {"launch", "150", "300", "1200"}};
    // The 20 effects take file numbers 0 to 19 in table order; the FrameTicker table in buildGame
    // refers to them by those numbers.
    for (String[] s : sfx) snd(s[0], Integer.parseInt(s[1]), Double.parseDouble(s[2]), Double.parseDouble(s[3]));
    // File 20: 1.2 s of 8 stepped notes, starting at 262 Hz.
    file("snd/music.wav", wav(1200, 262, 262, 8));

    // "image" model (Sprite.getImage(cell)): 22 textures; cells without an own picture share the last one.
    int imageBase = FILES.size();
    Object[][] imageTex = {{"arrow_left", 32, 32, 'L', 0xFFFFFFFF}, {"arrow_right", 32, 32, 'G', 0xFFFFFFFF},
      {"danger", 256, 64, 'R', 0xFFE02020}, {"intro_panel", 512, 256, 'R', 0xC0203050}, {"lock", 64, 64, 'R', 0xFFFFC020},
      {"level_frame", 128, 128, 'F', 0xFFFFFFFF}, {"deco_a", 32, 32, 'O', 0xFFFF8000}, {"deco_b", 32, 32, 'O', 0xFF40FF40},
      {"heading_blue", 128, 32, 'R', 0xFF3080FF}, {"heading_violet", 128, 32, 'R', 0xFFC040FF},
      {"heading_green", 128, 32, 'R', 0xFF40E040}, {"heading_red", 128, 32, 'R', 0xFFFF4040}, {"life", 16, 16, 'V', 0xFF00E5FF},
      {"carousel", 64, 64, 'G', 0xFFFFE040}, {"leaderboard", 64, 64, 'U', 0xFFFFD700}, {"news", 32, 32, 'O', 0xFFFF3030},
      {"news_seen", 32, 32, 'O', 0xFF808080}, {"fan_hint", 32, 32, 'U', 0xFF80C0FF}, {"shop_button", 128, 64, 'R', 0xFFFFFFFF},
      {"shop_bar", 256, 16, 'R', 0xFFFFFFFF}, {"shop_head", 256, 32, 'R', 0xFFFFFFFF}, {"spare", 32, 32, 'O', 0xFFA0A0A0}};
    // Cell k draws imageTex[cellTex[k]]; 32 cells, with 21 ("spare") filling the cells that have
    // no picture of their own.
    int[] cellTex = {0, 1, 2, 3, 4, 5, 21, 6, 7, 8, 9, 10, 11, 12, 21, 13, 21, 14, 21, 15, 16, 17, 18, 19, 20, 21, 21, 21, 21, 21, 21, 21};
    // Written right after the sounds, so these 22 textures take files 21 to 42, starting at
    // imageBase.
    for (Object[] t : imageTex) img((String) t[0], (Integer) t[1], (Integer) t[2], (Character) t[3], (Integer) t[4]);

    // "sprite" model (Sprite2 records): one texture and one cell per shape.
    int spriteBase = FILES.size();
    Object[][] spriteTex = {{"player", 64, 64, 'U', 0xFF00E5FF}, {"missile", 8, 16, 'R', 0xFFFFFF40}, {"turret", 32, 32, 'R', 0xFFFF4040},
      {"bullet", 8, 8, 'O', 0xFFFF9020}, {"drone", 32, 32, 'O', 0xFFFF40FF}, {"wave_body", 64, 32, 'O', 0xFF8040C0},
      {"rock", 32, 32, 'V', 0xFFA06030}, {"pickup_green", 16, 16, 'O', 0xFF40FF40}, {"explosion", 64, 64, 'O', 0xFFFFE080},
      {"smoke", 32, 32, 'O', 0xC0909090}, {"flash", 32, 32, 'O', 0xFFFFFFFF}, {"slot_empty", 32, 32, 'R', 0xFF606060},
      {"star", 16, 16, 'V', 0xFFFFFFFF}, {"flame", 32, 64, 'D', 0xFFFF8000}, {"shield", 128, 32, 'O', 0xA04080FF},
      {"homing", 8, 16, 'R', 0xFFC080FF}, {"slot_blaster", 32, 32, 'U', 0xFFFF3030}, {"slot_spread", 32, 32, 'V', 0xFFFF9020},
      {"slot_rapid", 32, 32, 'R', 0xFFFFFF40}, {"slot_homing", 32, 32, 'O', 0xFF40FF40}, {"slot_wings", 32, 32, 'G', 0xFF4080FF},
      {"slot_nova", 32, 32, 'C', 0xFFC040FF}, {"heavy", 64, 64, 'V', 0xFFC02020}, {"pickup_blue", 16, 16, 'O', 0xFF4080FF},
      {"pickup_pink", 16, 16, 'O', 0xFFFF80C0}, {"pickup_white", 16, 16, 'V', 0xFFFFFFFF}, {"tower", 32, 32, 'R', 0xFF20C0C0}};
    // These take files 43 to 69, starting at spriteBase; in the sprites asset, a texture number is
    // an index into this table.
    for (Object[] t : spriteTex) img((String) t[0], (Integer) t[1], (Integer) t[2], (Character) t[3], (Integer) t[4]);
    // Stored in static fields because buildGame, called later in main, writes these file numbers
    // into item bodies.
    thumb1 = img("thumb_level1", 128, 128, 'O', 0xFF40C0FF); thumb2 = img("thumb_level2", 128, 128, 'U', 0xFFFF6040);
    cover1 = img("cover_radiant", 128, 128, 'U', 0xFF00E5FF); cover2 = img("cover_orbit", 128, 128, 'C', 0xFFFFE040);
    cover3 = img("cover_tides", 128, 128, 'V', 0xFF3080FF);
    tutPad = img("tutorial_gamepad", 128, 64, 'O', 0xFF80FF80); tutShield = img("tutorial_shield", 128, 64, 'R', 0xFF80C040);
    tutRemote = img("tutorial_remote", 32, 128, 'R', 0xFFC0C0C0);
    // 20 sounds, 1 music file, 22 image textures, 27 sprite textures and 8 extra pictures make 78.
    // The numbered comments below rely on that count.
    if (FILES.size() != 78) throw new IllegalStateException("file table: " + FILES.size());
    img("pulse", 128, 128, 'C', 0xFFFFFFFF);                       // 78 PulseEffect
    img("logo", 256, 128, 'U', 0xFF00E5FF);                        // 79 splash logo (localised "de" below)
    // Only in WRITE, not in FILES: the German logo is reached through the localisation table at
    // the end of mf, which names file 79 with "de".
    WRITE.put("img/logo@de.png", png(256, 128, 'U', 0xFFFFCC00));
    img("menu_background", 256, 256, 'R', 0xFF101830);             // 80 menu background
    img("promo", 64, 64, 'V', 0xFFFF60A0);                         // 81 the news list's promo item
    img("cursor", 32, 32, 'L', 0xFFFFFFFF);                        // 82 PauseScreen cursor
    img("splash_background", 256, 256, 'R', 0xFF000010);           // 83 splash background
    img("tile_a", 64, 64, 'V', 0x60203060);                        // 84, 85 scrolling play-field tiles (GL_REPEAT)
    img("tile_b", 64, 64, 'O', 0x40304080);

    // ---- atlas (app.game.Game.isReady step 0 -> mojo.Model)
    B atlas = new B().s(2).s(0, 0, 0);
    atlas.a("image").s(imageBase).s(imageTex.length);
    for (Object[] t : imageTex) atlas.s((Integer) t[1], (Integer) t[2]);
    atlas.s(cellTex.length);
    // Each cell is {texture, x = 0, y = 0, width, height}, so a cell covers its whole texture.
    for (int c : cellTex) atlas.s(c, 0, 0, (Integer) imageTex[c][1], (Integer) imageTex[c][2]);
    atlas.a("sprite").s(spriteBase).s(spriteTex.length);
    for (Object[] t : spriteTex) atlas.s((Integer) t[1], (Integer) t[2]);
    atlas.s(spriteTex.length);
    // Sprite cells map one to one onto textures: cell c is texture c at full size.
    for (int c = 0; c < spriteTex.length; c++) atlas.s(c, 0, 0, (Integer) spriteTex[c][1], (Integer) spriteTex[c][2]);

    // ---- sprites (mojo.Sprite2.loadSprites): 40 sprites of one centred record each; anims {first, last, loops}.
    // Row: texture, hit box half width, half height (0 = no polygon), loops of anims 0-3 (0 = endless).
    int[][] spr = new int[40][];
    // Defaults for the 40 ids that sprDef leaves out: texture 8 (explosion), no hit box, 12 loops
    // for every animation.
    for (int k = 0; k < 40; k++) spr[k] = new int[] {8, 0, 0, 12, 12, 12, 12};   // spare: an explosion
    int[][] sprDef = {
      {1, 11, 0, 0, 0, 0, 0, 0}, {2, 0, 24, 24, 0, 0, 0, 30}, {3, 1, 3, 7, 0, 0, 0, 0}, {4, 2, 14, 14, 0, 0, 0, 0},
      {5, 3, 3, 3, 0, 0, 0, 0}, {6, 4, 13, 13, 0, 8, 0, 15}, {7, 5, 0, 0, 0, 0, 0, 0}, {8, 6, 12, 12, 0, 15, 0, 0},
      {9, 7, 7, 7, 0, 0, 0, 0}, {10, 9, 0, 0, 20, 20, 20, 20}, {11, 10, 0, 0, 8, 8, 8, 8}, {12, 16, 0, 0, 0, 0, 0, 0},
      {13, 17, 0, 0, 0, 0, 0, 0}, {14, 18, 0, 0, 0, 0, 0, 0}, {15, 19, 0, 0, 0, 0, 0, 0}, {16, 20, 0, 0, 0, 0, 0, 0},
      {17, 21, 0, 0, 0, 0, 0, 0}, {18, 15, 3, 7, 0, 0, 0, 0}, {19, 22, 26, 26, 0, 20, 0, 0}, {20, 23, 7, 7, 0, 0, 0, 0},
      {21, 24, 7, 7, 0, 0, 0, 0}, {22, 25, 7, 7, 0, 0, 0, 0}, {23, 26, 14, 14, 0, 0, 0, 0}, {28, 12, 0, 0, 0, 0, 0, 0},
      {36, 13, 0, 0, 0, 30, 0, 0}, {37, 14, 60, 12, 0, 0, 0, 0}};
    // Column 0 is the sprite id and columns 1 to 7 are the row. For example {2, 0, 24, 24, 0, 0,
    // 0, 30} gives sprite 2 texture 0, a 24x24 half box and 30 loops for "end".
    for (int[] d : sprDef) spr[d[0]] = java.util.Arrays.copyOfRange(d, 1, 8);
    // The header is the count 40, then 41 zero shorts, because the loop runs while k <=
    // spr.length.
    B sprites = new B().s(spr.length);
    for (int k = 0; k <= spr.length; k++) sprites.s(0);
    for (int[] d : spr) {
      int w = (Integer) spriteTex[d[0]][1], h = (Integer) spriteTex[d[0]][2], hw = d[1], hh = d[2];
      // Centres the one record on the sprite origin; for sprite 2 (64x64) the offset is -32, -32.
      // The 4-or-0 before it matches the vertex count of the polygon written next, and the last
      // field is -1 when there is no polygon.
      sprites.s(hw > 0 ? 4 : 0).s(1).s(-w / 2, -h / 2, d[0], 0, 0, hw > 0 ? 0 : -1);
      // Four corners of the hit box as x, y pairs; with half sizes 24 and 24 these are (-24,-24),
      // (24,-24), (24,24), (-24,24).
      if (hw > 0) sprites.s(1).sa(-hw, -hh, hw, -hh, hw, hh, -hw, hh); else sprites.s(0);
      sprites.s(4);
      String[] anim = {"idle", "left", "right", "end"};
      // Each animation runs from frame 0 to frame 0 of the single record, so only the loop count
      // differs between the four.
      for (int k = 0; k < 4; k++) sprites.a(anim[k]).s(0, 0, d[3 + k]);
    }

    // ---- fonts (mojo.Font.loadFonts): seven system-font TextRenderers (type 5).
    B fonts = new B().s(7).s(5, 5, 5, 5, 5, 5, 5);
    B fbits = new B();
    B fl = new B();
    int[] sizes = {16, 20, 24, 32, 40, 14, 56};
    for (int k = 0; k < 7; k++) {
      if (k == 4) {   // the title font: a Korean entry (skipped elsewhere), then bold for everyone
        // Two entries for font 4: the first is flagged with bits 1|2 and names "ko", the second
        // carries bits 2|4|8|32 and the size 40 plus four more bytes. Every other font gets one
        // entry with 6 zero bits and its size.
        fl.s(2); fbits.bits(1 | 2, 6); fl.a("ko").b(36, 0); fbits.bits(2 | 4 | 8 | 32, 6); fl.b(sizes[k], 1, 100, 100, 110);
      } else { fl.s(1); fbits.bits(0, 6); fl.b(sizes[k]); }
    }
    // The font flags share one bit stream, so all six-bit groups are written as words before the
    // per-font bytes they belong to.
    fonts.ia(words(fbits.bits)).raw(fl.get());

    // ---- shaders (mojo.ShaderLibrary): GLSL ES 1.00. Matrices are uploaded row-major untransposed,
    // so a vector multiplies from the left. Slots: attributes 0 position, 1 colour, 2 uv; uniforms
    // 0 projection x transform, 1 colour, 2 sampler, 3 colour matrix (AnimatedSprite's hit flash).
    String[] vs = new String[4], fs = new String[4];
    for (int k = 0; k < 4; k++) {
      // Bit 0 of k adds a per-vertex colour and bit 1 adds a texture, so k = 0 to 3 are plain,
      // coloured, textured, and coloured and textured.
      boolean c = (k & 1) != 0, t = (k & 2) != 0;
      vs[k] = "uniform mat4 u_matrix;\nattribute vec4 a_position;\n" + (c ? "attribute vec4 a_color;\nvarying vec4 v_color;\n" : "")
          + (t ? "attribute vec2 a_texcoord;\nvarying vec2 v_texcoord;\n" : "") + "void main() {\n  gl_Position = a_position * u_matrix;\n"
          + (c ? "  v_color = a_color;\n" : "") + (t ? "  v_texcoord = a_texcoord;\n" : "") + "}\n";
      // Every variant multiplies the colour by u_colorMatrix as a row vector, so an identity
      // matrix leaves the output unchanged.
      fs[k] = "precision mediump float;\nuniform vec4 u_color;\nuniform mat4 u_colorMatrix;\n" + (c ? "varying vec4 v_color;\n" : "")
          + (t ? "uniform sampler2D u_texture;\nvarying vec2 v_texcoord;\n" : "") + "void main() {\n  gl_FragColor = (u_color"
          + (c ? " * v_color" : "") + (t ? " * texture2D(u_texture, v_texcoord)" : "") + ") * u_colorMatrix;\n}\n";
    }
    B sh = new B().s(8);
    // Vertex sources take slots 0 to 3 and fragment sources 4 to 7, each stored as an int byte
    // length followed by the bytes. That is why program k links source k with source 4 + k.
    for (String src : concat(vs, fs)) { byte[] d = src.getBytes(StandardCharsets.UTF_8); sh.i(d.length).raw(d); }
    String[] prog = {"basic_p", "basic_pc", "basic_pt", "basic_pct"};
    sh.s(4).s(0, 0, 0, 0, 0);
    for (int k = 0; k < 4; k++) {
      // The attribute count is 1 + colour bit + texture bit; for k = 3 that is 3 (position,
      // colour, texcoord). Each attribute is followed by the bytes 0 and its slot.
      sh.a(prog[k]).s(k, 4 + k).s(1 + (k & 1) + (k >> 1)).a("a_position").b(0, 0);
      if ((k & 1) != 0) sh.a("a_color").b(0, 1);
      if ((k & 2) != 0) sh.a("a_texcoord").b(0, 2);
      // Three uniforms without texture, four with it; u_colorMatrix is counted in both cases.
      sh.s((k & 2) != 0 ? 4 : 3).a("u_matrix").b(0, 0).a("u_color").b(0, 1);
      if ((k & 2) != 0) sh.a("u_texture").b(0, 2);
      sh.a("u_colorMatrix").b(0, 3);
    }
    byte[] shaders = sh.get();
    // Scrambled in place before it goes into the assets map, so both the stored file and its CRC
    // in mf are over the scrambled bytes.
    scramble(shaders, 0, shaders.length);

    // Must come after the image files are made, because buildGame reads thumb1, cover1 and the
    // other file numbers set above.
    buildGame();
    B game = new B().s(N);
    List<int[]> gbits = new ArrayList<>();
    for (int k = 0; k < N; k++) {
      // Each index left empty becomes a type-36 item with an empty string, so all N slots have a
      // body and a type.
      if (BODY[k] == null) item(k, 36, "filler").a("");
      game.s(TYPE[k]);
      // The items' bit lists are joined in index order into one stream, so each item's bits must
      // be read in that same order.
      gbits.addAll(BODY[k].bits);
    }
    // The type table, then the shared bit words, then all bodies back to back with no lengths
    // between them.
    game.ia(words(gbits));
    for (int k = 0; k < N; k++) game.raw(BODY[k].get());

    // LinkedHashMap keeps insertion order, so en and de line up index by index. Registering an
    // English text again keeps its first position and takes the last German text.
    List<String> en = new ArrayList<>(NLS.keySet()), de = new ArrayList<>(NLS.values());
    Map<String, byte[]> assets = new LinkedHashMap<>();
    assets.put("shaders", shaders);
    assets.put("nls", new B().ua(en).get());
    assets.put("nls_de", new B().ua(de).get());
    assets.put("atlas", atlas.get());
    assets.put("fonts", fonts.get());
    assets.put("sprites", sprites.get());
    assets.put("game", game.get());

    // ---- mf (mojo.GameData.load): header, then a body scrambled with GameData.decrypt's keystream.
    B body = new B().a("Radiant").a("radiant-hd").a("android").a("google-play");
    // The resolution table (mojo.ResolutionPicker): one row for every screen, which brings it
    // towards 160 dpi, no smaller than 1280x720 and with no maximum.
    body.s(1).s(0, 0, 160, 1280, 720, 0, 0).s(assets.size());
    // Each asset is listed as name, byte length and CRC32 of the bytes that are written to disk.
    for (Map.Entry<String, byte[]> e : assets.entrySet()) body.a(e.getKey()).i(e.getValue().length, crc(e.getValue(), 0, e.getValue().length));
    body.s(FILES.size());
    for (String f : FILES) body.a(f);
    // One localised file: file 79 (the logo) has a "de" variant.
    body.s(1).s(79).a("de");
    byte[] plain = body.get(), mf = new byte[plain.length + 8];
    System.arraycopy(plain, 0, mf, 8, plain.length);
    // Only the body after the 8-byte header is scrambled; the keystream starts fresh at offset 8.
    scramble(mf, 8, plain.length);
    B head = new B().s(0xACDC, mf.length).i(crc(mf, 8, plain.length));
    System.arraycopy(head.get(), 0, mf, 0, 8);
    // The length field in the header is 16 bits wide, so the whole file must stay at most 0xFFFF
    // bytes.
    if (mf.length > 0xFFFF) throw new IllegalStateException("mf too large");

    // img and snd must exist before WRITE's paths are written into them.
    Files.createDirectories(OUT.resolve("img"));
    Files.createDirectories(OUT.resolve("snd"));
    Files.write(OUT.resolve("mf"), mf);
    for (Map.Entry<String, byte[]> e : assets.entrySet()) Files.write(OUT.resolve(e.getKey()), e.getValue());
    for (Map.Entry<String, byte[]> e : WRITE.entrySet()) Files.write(OUT.resolve(e.getKey()), e.getValue());
    // Prints index, type and name for every item that is not filler, as a map of the game table.
    for (int k = 0; k < N; k++) if (!"filler".equals(NAME[k])) System.out.println(k + "\t" + TYPE[k] + "\t" + NAME[k]);
    System.out.println("files " + FILES.size() + ", game items " + N + ", texts " + en.size() + ", game bytes " + game.get().length);
  }

  static String[] concat(String[] a, String[] b) { String[] r = java.util.Arrays.copyOf(a, a.length + b.length); System.arraycopy(b, 0, r, a.length, b.length); return r; }
  /**
   * The cast keeps the low 32 bits of the unsigned CRC value, so B.i writes it as four bytes.
   */
  static int crc(byte[] d, int off, int len) { CRC32 c = new CRC32(); c.update(d, off, len); return (int) c.getValue(); }

  /** XORs with GameData.decrypt's multiply-with-carry keystream (the scrambling is its own inverse). */
  static void scramble(byte[] d, int off, int size) {
    // Both halves are fixed seeds, so the stream depends only on the position from the start of
    // the region, and a region must be scrambled in one call.
    int z = 362436069, w = 521288629;
    for (int k = 0; k < size / 4; k++) {
      // Each 32-bit value covers four bytes, low byte first.
      int v = (z << 16) + w;
      for (int j = 0; j < 4; j++) d[off++] ^= v >> 8 * j;
      // Multiply-with-carry steps: the low 16 bits are times a constant, plus the high 16 bits as
      // carry; z and w advance independently.
      z = (z >>> 16) + (z & 0xFFFF) * 36969;
      w = (w >>> 16) + (w & 0xFFFF) * 18000;
    }
    int v = (z << 16) + w;
    // For a size that is not a multiple of 4, one more value covers the last 1 to 3 bytes; a size
    // of 10 uses two full values and 2 bytes of a third.
    for (int j = 0; j < (size & 3); j++) d[off++] ^= v >> 8 * j;
  }

  // Sprite ids (sprites asset), see the table above.
  static final int S_EXPLOSION = 0, S_PLAYER = 2, S_MISSILE = 3, S_TURRET = 4, S_BULLET = 5, S_DRONE = 6, S_WAVE = 7,
      S_ROCK = 8, S_PICKUP = 9, S_SMOKE = 10, S_FLASH = 11, S_SLOT = 12, S_HOMING = 18, S_HEAVY = 19, S_PICKUP_BLUE = 20,
      S_PICKUP_PINK = 21, S_PICKUP_WHITE = 22, S_TOWER = 23;
  // Sounds: FrameTicker items at the indices the code plays, and 937-942 for the data's own sounds.
  static final int SND_SHOT = 937, SND_FIRE = 938, SND_ALERT = 939, SND_VOLLEY = 940, SND_DEATH = 941, SND_LAUNCH = 942;
  // Image files used by the data (set in main).
  static int thumb1, thumb2, cover1, cover2, cover3, tutPad, tutShield, tutRemote;
  // Fixed items, then the allocated ones in index order (alloc skips the fixed indices).
  static final int FX_SPARK = 0, PULSE = 5, BOARD = 15, RESULTS = 204, TEXTURES = 209, PLAYER = 919;
  /**
   * Slot k uses item SLOT_ITEM[k]; slot 0 is item 17 and slot 1 is item 16.
   */
  static final int[] SLOT_ITEM = {17, 16, 19, 18, 20, 21};   // Stage.slotIds: slot k's name and shop item
  static final int FONT_REG = alloc(), ACHIEVEMENTS = alloc(), PRODUCTS = alloc(), LEVEL1 = alloc(), LEVEL2 = alloc(),
      L1T1 = alloc(), L1T2 = alloc(), L1T3 = alloc(), L2T1 = alloc(), L2T2 = alloc(), L2T3 = alloc(),
      FX_SMOKE = alloc(), FX_FLASH = alloc(), MISSILE = alloc(), HOMING = alloc(), BULLET = alloc(), TRACKER = alloc(),
      PK_RELOAD = alloc(), PK_SPEED = alloc(), PK_SHIELD = alloc(), PK_BONUS50 = alloc(), PK_BONUS100 = alloc(), PK_LIFE = alloc(),
      PK_BOMB = alloc(), PK_FREEZE = alloc(), DROPS1 = alloc(), DROPS2 = alloc(),
      TRACK1 = alloc(), TURRET1 = alloc(), WAVE1 = alloc(), DRONE1A = alloc(), DRONE1B = alloc(), DRONE1C = alloc(),
      SPAWNER1 = alloc(), ROCK = alloc(), ROCKS1 = alloc(),
      TRACK2A = alloc(), TURRET2 = alloc(), TOWER = alloc(), WAVE2A = alloc(), WAVE2B = alloc(),
      GUN_L = alloc(), GUN_C = alloc(), GUN_R = alloc(), DRONE_L = alloc(), DRONE_C = alloc(), DRONE_R = alloc(),
      SPAWNER2 = alloc(), HEAVY = alloc(), ROCKS2 = alloc(), TRACK2B = alloc(), SPAWNER3 = alloc(),
      COMMON = alloc(), SET1 = alloc(), SET2 = alloc(), ABOUT = alloc(), TERMS = alloc(), TRIAL = alloc(), CAROUSEL = alloc();

  /**
   * Fills every item the game reads, both the fixed indices and the allocated ones, then pads the
   * curve range. The order of steps matters only where a later loop fills every index that is
   * still empty.
   */
  static void buildGame() {
    // -- engine-wide items
    B fr = item(FONT_REG, 6, "FontRegistry: codes 1-6 -> fonts 1-6").s(1).aa().s(6);   // one block for every language
    for (int c = 1; c <= 6; c++) fr.s(c).b(c);
    B ach = item(ACHIEVEMENTS, 13, "AchievementSet: achievements 0-8, leaderboards 0-2");
    String[][] achs = {{"30", "Collector"}, {"1", "Flawless"}, {"1", "Exterminator"}, {"1", "Survivor"}, {"1", "High Flyer"},
      {"2000", "Hoarder"}, {"2", "Explorer"}, {"5000", "Ace Pilot"}, {"1", "Hardcore"}};
    ach.s(achs.length);
    // Each achievement is {index byte, id, name, int target}; for example "Hoarder" has target
    // 2000.
    for (int k = 0; k < achs.length; k++) ach.b(k).a("achievement_" + k).a(achs[k][1]).i(Integer.parseInt(achs[k][0]));
    ach.s(3).b(0).a("leaderboard_survival").a("Survival").b(1).a("leaderboard_casual").a("Casual").b(2).a("leaderboard_hardcore").a("Hardcore");
    // Two products; the first has a true flag followed by an extra title string, and the second
    // has a false flag and no further string.
    item(PRODUCTS, 7, "ItemLoader: store products").s(2).b(0).a("radiant.full").a("Full version").flag(true).a("Radiant Full Version")
        .b(1).a("radiant.cash").a("Cash pack").flag(false);

    // -- pages built from data
    item(ABOUT, 9, "About page (mojo.social.MenuScreen)").aa(T("RADIANT", "RADIANT"),
        T("A test build with placeholder art and sound.", "Ein Testbau mit Platzhalter-Grafik und -Ton."),
        T("Shapes and tones are generated.", "Formen und T\u00f6ne sind erzeugt.")).s(3)
        .a(T("Home page", "Startseite")).a("http://localhost/").a(T("Support", "Hilfe")).a("http://localhost/support")
        .a(T("Credits", "Mitwirkende")).a("").bits(3, 3);
    item(TERMS, 10, "TermsScreen").aa(T("By playing you accept the terms of service.", "Mit dem Spielen akzeptierst du die Nutzungsbedingungen."),
        T("Scores you submit are stored on the game server.", "Gesendete Punkte werden auf dem Spielserver gespeichert."))
        .s(1).a(T("Read the terms", "Bedingungen lesen")).a("http://localhost/terms").bits(1, 1);
    item(TRIAL, 11, "TrialLevelScreen").aa(T("FULL VERSION", "VOLLVERSION"), T("The trial ends here.", "Hier endet die Probeversion."),
        T("Unlock every level?", "Alle Level freischalten?"));
    // The link before the count, then per cover: title, cover file number, text and link.
    item(CAROUSEL, 12, "CarouselScreen: 3 covers").a("http://localhost/more").s(3)
        .a("Radiant").s(cover1).a(T("Shoot your way through the sky.", "Schie\u00df dir den Weg durch den Himmel frei.")).a("http://localhost/radiant")
        .a("Orbit").s(cover2).a(T("A calm puzzle in space.", "Ein ruhiges R\u00e4tsel im All.")).a("http://localhost/orbit")
        .a("Tides").s(cover3).a(T("Sail the stormy sea.", "Segle \u00fcber die st\u00fcrmische See.")).a("http://localhost/tides");

    // -- effects: Collectible (type 23) plays animation 0 once, then removes itself
    item(FX_SPARK, 23, "Collectible: explosion effect").i(S_EXPLOSION);
    item(FX_SMOKE, 23, "Collectible: smoke effect").i(S_SMOKE);
    item(FX_FLASH, 23, "Collectible: flash effect").i(S_FLASH);

    // -- bullets (HomingMissile): kind (1 tracking), damage, lifetime, sprite, explosion
    item(MISSILE, 26, "HomingMissile: player missile").b(0).s(10, 0, S_MISSILE, FX_FLASH);
    item(HOMING, 26, "HomingMissile: player homing missile").b(1).s(10, 90, S_HOMING, FX_FLASH);
    item(BULLET, 26, "HomingMissile: enemy bullet").b(0).s(30, 0, S_BULLET, FX_FLASH);
    // A tower missile takes a third of the ship's round time (600), so a ship that never dodges the tower is lost.
    item(TRACKER, 26, "HomingMissile: tower missile (tracking kind)").b(1).s(200, 120, S_HOMING, FX_SPARK);

    // -- pickups and shop items (Projectile): effect, name, costs by level, sprite
    pickup(PULSE, 4, T("BONUS", "BONUS"), new int[0], S_PICKUP, "Projectile: pickup bonus +25 (enemy drop)");
    pickup(PK_RELOAD, 1, T("RELOAD", "NACHLADEN"), new int[0], S_PICKUP_BLUE, "Projectile: pickup reload");
    pickup(PK_SPEED, 2, T("SPEED UP", "SCHNELLER"), new int[] {100}, S_PICKUP_BLUE, "Projectile: pickup/shop speed");
    pickup(PK_SHIELD, 3, T("SHIELD", "SCHILD"), new int[] {150}, S_PICKUP_WHITE, "Projectile: pickup/shop shield");
    pickup(PK_BONUS50, 5, T("BONUS +50", "BONUS +50"), new int[0], S_PICKUP, "Projectile: pickup bonus +50");
    pickup(PK_BONUS100, 6, T("BONUS +100", "BONUS +100"), new int[0], S_PICKUP, "Projectile: pickup bonus +100");
    pickup(PK_LIFE, 7, T("EXTRA LIFE", "EXTRALEBEN"), new int[] {100, 100, 150, 200, 300, 400}, S_PICKUP_PINK, "Projectile: pickup/shop life");
    pickup(PK_BOMB, 8, T("SMART BOMB", "SUPERBOMBE"), new int[0], S_PICKUP_WHITE, "Projectile: pickup smart bomb");
    pickup(PK_FREEZE, 9, T("FREEZE", "EINFRIEREN"), new int[0], S_PICKUP_BLUE, "Projectile: pickup freeze");
    String[][] slotNames = {{"BLASTER", "BLASTER"}, {"SPREAD", "STREUUNG"}, {"RAPID", "SCHNELLFEUER"}, {"HOMING", "ZIELSUCHER"},
      {"WINGS", "FL\u00dcGEL"}, {"NOVA", "NOVA"}};
    for (int k = 0; k < 6; k++)   // effect 10+k upgrades slot k (slot 0 starts at level 0)
      pickup(SLOT_ITEM[k], 10 + k, T(slotNames[k][0], slotNames[k][1]), k == 0 ? new int[] {0, 120, 240} : new int[] {150, 200, 300},
          S_SLOT + k, "Projectile: weapon slot " + k + " (shop item)");
    // Nine entries: the six weapon slots, then life, speed and shield.
    B shop = item(BOARD, 17, "BoardScreen: shop").s(9);
    for (int k = 0; k < 6; k++) shop.s(SLOT_ITEM[k]);
    shop.s(PK_LIFE, PK_SPEED, PK_SHIELD);
    // The count, then pairs of a number and an item: DROPS1 has 2 pairs, DROPS2 has 8.
    item(DROPS1, 18, "RandomChoice: level 1 drops").s(2).s(3, PULSE, 1, PK_BONUS50);
    item(DROPS2, 18, "RandomChoice: level 2 drops").s(8).s(3, PULSE, 2, PK_RELOAD, 2, PK_SPEED, 1, PK_SHIELD, 2, PK_BONUS100, 1, PK_LIFE, 1, PK_BOMB, 1, PK_FREEZE);

    // -- the player (Stage): sprite, ammo (speed), round time, six weapon slots of three routes (levels)
    B p = item(PLAYER, 22, "Stage: the player").s(S_PLAYER, 3, 600, 6);
    int[][] delay = {{10, 10, 9}, {14, 13, 12}, {5, 4, 3}, {20, 18, 16}, {12, 11, 10}, {3, 3, 3}};
    int[][] shots = {{1, 2, 3}, {3, 5, 5}, {1, 2, 2}, {1, 2, 3}, {2, 3, 4}, {1, 1, 2}};
    for (int k = 0; k < 6; k++) {
      p.s(S_SLOT + k, 3);
      for (int lv = 0; lv < 3; lv++) {
        int n = shots[k][lv], d = delay[k][lv];   // slot 5 fires bursts: repeat volleys 3 frames apart, then a 45-frame pause
        // Per level: a burst value (6 at level 0, 10 from level 1 on for slot 5; 0 for others),
        // the sound, the delay, a second delay (45 for slot 5, otherwise the same delay), the
        // missile item and the shot count.
        p.s(k == 5 ? 6 + 4 * Math.min(lv, 1) : 0, k == 3 ? SND_LAUNCH : SND_SHOT, d, k == 5 ? 45 : d, k == 3 ? HOMING : MISSILE, n);
        for (int j = 0; j < n; j++) {
          // Centres the shots around 0; for n = 3, c is -1, 0, 1 and for n = 2 it is -0.5, 0.5.
          double c = j - (n - 1) / 2.0;
          // Fan of 5 shots: vx is -4, -2, 0, 2, 4 and vy is -10, -11, -12, -11, -10, so the outer
          // shots are slower.
          if (k == 1) shot(p, 0, c * 2, -12 + Math.abs(c), 0, 0);                 // fan
          else if (k == 3) shot(p, c * 10, c * 3, -8, 5 << 15, 0x11000);        // tracking: retarget after 5, steer every 2 frames
          else if (k == 4) shot(p, (j % 2 == 0 ? -24 : 24) * (1 + j / 2), (j % 2 == 0 ? -1 : 1) * (j / 2), -12, 0, 0);
          else shot(p, c * 10, 0, k == 2 ? -14 : k == 5 ? -15 : -12, 0, 0);
        }
      }
    }

    // -- level 1: a turret straight above the player, a column of three drones (then the escape and the shop), falling rocks
    path(219, "Curve: calm formation drift", 0, K(0, 600, 1200), 0, 0, 6, 0, 0, 0);
    path(220, "Curve: turret entry (straight down)", 0, K(0, 300, 600), 0, 0, 0, 60, 0, 120);
    // Drift curve 219 with one entry; the entry names curve 220 as its path and TURRET1 as the
    // actor.
    item(TRACK1, 24, "ChartTrack: level 1 turret").s(219, 1).s(240, 0, 220, 1, 0, 1, TURRET1).sa(240, 80, 0, 0);
    turret(TURRET1, "Turret: level 1 (holds fire)", S_TURRET, 0xFFFF5050, 60, 0, 120, 0, 50, 1, 100, DROPS1);
    // The descent ends at knot 1485, which is three sway quarters of 495.
    path(350, "Curve: wave 1 descent", 0, K(0, 1485), 0, 0, 0, 300);
    path(351, "Curve: wave 1 sway", 0, K(0, 495, 990, 1485, 1980), 0, 0, 8, 0, 0, 0, -8, 0, 0, 0);
    // Three drones on S_WAVE; the empty int array marks a wave without the extra pair that WAVE2A
    // and WAVE2B carry.
    item(WAVE1, 34, "Wave: level 1 column of three").s(240, -10, 350, 351, 3, S_WAVE).s(3, DRONE1A, DRONE1B, DRONE1C).ia();
    drone(DRONE1A, "Enemy2: level 1 drone (bottom)", 0, 0, false, DROPS1);
    drone(DRONE1B, "Enemy2: level 1 drone (middle)", 0, -18, false, DROPS1);
    // Offsets 0, -18 and -36 stack the three drones in a column; drone() notes these are doubled,
    // so 36 px apart.
    drone(DRONE1C, "Enemy2: level 1 drone (top)", 0, -36, false, DROPS1);
    // The second short counts the following five-short groups: one here, two in SPAWNER3.
    item(SPAWNER1, 27, "TimedSpawner: level 1 rocks").s(30, 1).s(1, 120, 30, 100, ROCKS1);
    // Sprite as an int, a zero short, three ints, then the smoke effect as its explosion.
    item(ROCK, 28, "Enemy: rock").i(S_ROCK).s(0).i(100, 10, 10).s(FX_SMOKE);
    item(ROCKS1, 18, "RandomChoice: level 1 rocks").s(1).s(1, ROCK);

    // -- level 2: a turret squad and a tower, two waves with gunners and rocks, a final squad with rocks
    path(221, "Curve: squad drift", 2, K(0, 400, 800, 1200, 1600), 0, 0, 40, 10, 0, 0, -40, 10, 0, 0);
    path(352, "Curve: turret swoop in", 2, K(0, 300, 600), 0, 0, 60, 80, 0, 160);
    path(353, "Curve: tower entry", 0, K(0, 400), 0, 0, 0, 200);
    item(TRACK2A, 24, "ChartTrack: level 2 squad and tower").s(221, 2)
        .s(120, 0, 352, 3, 0, 20, TURRET2).sa(240, 70, -60, 0, 0, 0, 60, 0).s(400, 0, 353, 1, 60, 1, TOWER).sa();
    turret(TURRET2, "Turret: level 2 squad", S_TURRET, 0xFFFFA040, 45, 20, 90, 40, 100, 20, 30, DROPS2);
    // Scan interval 0 makes turret() pick TRACKER instead of BULLET.
    turret(TOWER, "Turret: level 2 tower (stationary)", S_TOWER, 0xFF20C0C0, 0, 0, 50, 50, 150, 30, 100, DROPS2);
    path(354, "Curve: wave 2 entry", 2, K(0, 990, 1980), 0, 0, 40, 150, 0, 250);
    path(355, "Curve: wave 2 loop", 2, K(0, 660, 1320, 1980, 2640), 0, 0, 120, 0, 0, 0, -120, 0, 0, 0);
    // 356 and 357 mirror 354 and 355 by negating every x.
    path(356, "Curve: wave 2 entry (mirrored)", 2, K(0, 990, 1980), 0, 0, -40, 150, 0, 250);
    path(357, "Curve: wave 2 loop (mirrored)", 2, K(0, 660, 1320, 1980, 2640), 0, 0, -120, 0, 0, 0, 120, 0, 0, 0);
    // Two gunners flank a drone; WAVE2B swaps the roles, so each wave mixes both kinds.
    item(WAVE2A, 34, "Wave: level 2 left").s(140, -10, 354, 355, 3, S_WAVE).s(3, GUN_L, DRONE_C, GUN_R).ia(0, 0, 1320, 1);
    item(WAVE2B, 34, "Wave: level 2 right").s(340, -10, 356, 357, 3, S_WAVE).s(3, DRONE_L, GUN_C, DRONE_R).ia(0, 0, 1320, 1);
    drone(GUN_L, "Enemy2: level 2 gunner (left)", -20, 0, true, DROPS2);
    drone(GUN_C, "Enemy2: level 2 gunner (centre)", 0, 0, true, DROPS2);
    drone(GUN_R, "Enemy2: level 2 gunner (right)", 20, 0, true, DROPS2);
    drone(DRONE_L, "Enemy2: level 2 drone (left)", -20, -12, false, DROPS2);
    drone(DRONE_C, "Enemy2: level 2 drone (centre)", 0, -12, false, DROPS2);
    drone(DRONE_R, "Enemy2: level 2 drone (right)", 20, -12, false, DROPS2);
    item(SPAWNER2, 27, "TimedSpawner: level 2 rocks (optional actor)").s(40, 1).s(2, 240, 25, 80, ROCKS2);
    item(HEAVY, 28, "Enemy: heavy rock").i(S_HEAVY).s(0).i(70, 40, 25).s(FX_SPARK);
    // HEAVY appears once per three ROCK in the pairs, while level 1 only uses ROCK.
    item(ROCKS2, 18, "RandomChoice: level 2 rocks").s(2).s(3, ROCK, 1, HEAVY);
    // The x offsets -90, -30, 30 and 90 space four turrets 60 px apart around the centre.
    item(TRACK2B, 24, "ChartTrack: level 2 final squad").s(219, 1).s(240, 0, 220, 4, 0, 15, TURRET2).sa(240, 60, -90, 0, -30, 0, 30, 0, 90, 0);
    item(SPAWNER3, 27, "TimedSpawner: level 2 final rocks").s(40, 2).s(2, 150, 20, 90, ROCKS2, 3, 150, 15, 100, ROCKS2);

    // -- levels (Stage2), their tasks (Stage3), the level picker and the texture sets
    item(RESULTS, 29, "ResultsScreen: level picker").s(2, LEVEL1, LEVEL2);
    item(LEVEL1, 30, "Stage2: level 1").a(T("TRAINING RUN", "\u00dcBUNGSFLUG")).s(thumb1).b(0).s(250, 3, L1T1, L1T2, L1T3);
    // Name, thumbnail file, a byte that is 1 only for level 2, a value, then the three task items.
    item(LEVEL2, 30, "Stage2: level 2 (shop first)").a(T("THE GAUNTLET", "SPIESSRUTENLAUF")).s(thumb2).b(1).s(400, 3, L2T1, L2T2, L2T3);
    // Stage3: root, delay, exit delay, fade in (warning banner), fade out (escape), actors {required, index}, intro texts
    item(L1T1, 31, "Stage3: level 1 turret").s(1, SET1).s(20, 20).b(0, 0).s(1).b(1).s(TRACK1).s(0);
    item(L1T2, 31, "Stage3: level 1 wave (escape, shop)").s(0).s(20, 20).b(0, 1).s(1).b(1).s(WAVE1).s(0);
    item(L1T3, 31, "Stage3: level 1 rocks").s(0).s(20, 30).b(0, 0).s(1).b(1).s(SPAWNER1).s(0);
    // Fade bytes 1 and 0 show the warning banner on entry; three intro texts follow, each after an
    // index byte.
    item(L2T1, 31, "Stage3: level 2 squad (intro texts, warning)").s(1, SET2).s(30, 30).b(1, 0).s(1).b(1).s(TRACK2A).s(3)
        .b(0).a(T("Turrets ahead. Destroy them before they wear you down.", "Gesch\u00fctze voraus. Zerst\u00f6re sie, bevor sie dich zerm\u00fcrben."))
        .b(1).a(T("Open the weapon fan: ${weapons}.", "Waffenf\u00e4cher \u00f6ffnen: ${weapons}."))
        .b(2).a(T("Pause at any time: ${pause}.", "Jederzeit pausieren: ${pause}."));
    // SPAWNER2 is marked not required (byte 0), unlike the two waves.
    item(L2T2, 31, "Stage3: level 2 waves").s(0).s(30, 30).b(0, 0).s(3).b(1).s(WAVE2A).b(1).s(WAVE2B).b(0).s(SPAWNER2).s(0);
    item(L2T3, 31, "Stage3: level 2 finale (escape, shop)").s(0).s(30, 30).b(0, 1).s(2).b(1).s(TRACK2B).b(1).s(SPAWNER3).s(1)
        .b(3).a(T("Last wave! Clear the sky and escape.", "Letzte Welle! R\u00e4um den Himmel frei und entkomme."));
    // A task's root replaces the loaded "sprite" textures with its own set, so each set holds everything drawn meanwhile.
    item(TEXTURES, 32, "Container: every sprite texture").s(2, SET1, SET2).sa();
    item(COMMON, 32, "Container: player, weapons, pickups, effects, menu star").s(0)
        .sa(0, 1, S_PLAYER, S_MISSILE, S_PICKUP, S_SMOKE, S_FLASH, 12, 13, 14, 15, 16, 17, S_HOMING, 20, 21, 22, 28, 36, 37);
    // Both level sets include COMMON, so a task root still provides the player, weapons and
    // effects.
    item(SET1, 32, "Container: level 1 sprites").s(1, COMMON).sa(S_TURRET, S_BULLET, S_DRONE, S_WAVE, S_ROCK);
    item(SET2, 32, "Container: level 2 sprites").s(1, COMMON).sa(S_TURRET, S_BULLET, S_DRONE, S_WAVE, S_ROCK, S_HEAVY, S_TOWER);

    // -- tutorial screens (Timeline): 205 gamepad, 206 SHIELD, 207 remote; a widget's sprite id is an image file
    String go = T("Press any button to begin!", "Dr\u00fcck eine beliebige Taste, um zu beginnen!");
    timeline(205, "gamepad", tutPad, T("Move your ship with the left stick or the D-pad.", "Steuere dein Schiff mit dem linken Stick oder dem Steuerkreuz."),
        T("Press A to open the weapon fan, pick a weapon and press A again.", "Dr\u00fcck A f\u00fcr den Waffenf\u00e4cher, w\u00e4hle eine Waffe und dr\u00fcck erneut A."), go);
    timeline(206, "SHIELD", tutShield, T("Move your ship with the SHIELD controller's left stick.", "Steuere dein Schiff mit dem linken Stick des SHIELD-Controllers."),
        T("Press A to open the weapon fan. Press START to pause.", "Dr\u00fcck A f\u00fcr den Waffenf\u00e4cher. START pausiert."), go);
    timeline(207, "remote", tutRemote, T("Move your ship with the arrow buttons.", "Steuere dein Schiff mit den Pfeiltasten."),
        T("Press the centre button to open the weapon fan.", "Dr\u00fcck die mittlere Taste f\u00fcr den Waffenf\u00e4cher."), go);

    // -- curves the code reads by index (1 channel, 16.16)
    curve(104, "Curve: menu highlight pulse", 1, 0, K(0, 30, 60), 0, 0x10000, 0);
    // Scales from 1.0 to 0x18000 (1.5) and back to 1.0 over 30 frames.
    curve(105, "Curve: turret charge scale", 1, 0, K(0, 15, 30), 0x10000, 0x18000, 0x10000);
    curve(907, "Curve: warning flash", 1, 0, K(0, 15, 30), 0x10000, 0, 0x10000);
    curve(918, "Curve: pulse scale", 1, 0, K(0, 30, 60), 0x10000, 0x14000, 0x10000);
    // 411775 is 2π in 16.16 (2π × 65536 ≈ 411775), so this turns through one full circle in 120
    // frames.
    curve(920, "Curve: shield rotation", 1, 0, K(0, 120), 0, 411775);
    for (int k = 222; k <= 285; k++)   // a stationary turret's wander loops (they end where they start)
      path(k, k == 222 ? "Curve x64: tower wander loops (222-285)" : "filler", 2, K(0, 600, 1200), 0, 0, (k * 37) % 81 - 40, (k * 53) % 61 - 30, 0, 0);
    for (int k = 286; k <= 349; k++)   // after a charge: a swoop towards the player and back
      path(k, k == 286 ? "Curve x64: charge swoops (286-349)" : "filler", 2, K(0, 600, 1200), 0, 0, (k * 29) % 121 - 60, 220 + k % 80, 0, 0);
    // Must run after every explicit curve in 219 to 906, because item() rejects an index that is
    // already filled; each remaining index gets a flat two-knot curve.
    for (int k = 219; k <= 906; k++) if (BODY[k] == null) path(k, "filler", 0, K(0, 64), 0, 0, 0, 0);

    // -- sounds (FrameTicker: file index)
    int[][] tick = {{926, 0}, {927, 1}, {960, 10}, {961, 11}, {964, 12}, {967, 13}, {SND_SHOT, 14}, {SND_FIRE, 15}, {SND_ALERT, 16},
      {SND_VOLLEY, 17}, {SND_DEATH, 18}, {SND_LAUNCH, 19}};
    // Each FrameTicker holds a file number, and its name comes from FILES; for example {SND_SHOT,
    // 14} plays "snd/shot.wav".
    for (int[] t : tick) item(t[0], 19, "FrameTicker: " + FILES.get(t[1])).s(t[1]);
    // Cycles through files 2, 3, 4 (voice1 to voice3): 928 gives 2, 929 gives 3, 931 gives 2
    // again.
    for (int k = 928; k <= 936; k++) item(k, 19, "FrameTicker: level heading voice").s(2 + (k - 928) % 3);
    for (int k = 943; k <= 948; k++) item(k, 19, "FrameTicker: explosion").s(5 + (k - 943) % 3);
    // Alternates files 8 and 9: 956 gives 8, 957 gives 9, 958 gives 8.
    for (int k = 956; k <= 958; k++) item(k, 19, "FrameTicker: missile explosion").s(8 + (k - 956) % 2);

    // -- texts read by index
    item(923, 37, "TextArrayItem: promo lines").aa(T("More games from us", "Mehr Spiele von uns"), T("Tap to see our other games.", "Tippe, um unsere anderen Spiele zu sehen."));
    String[][] help = {{"press START", "dr\u00fcck START"}, {"press ESC", "dr\u00fcck ESC"}, {"tap the bottom left corner", "tippe auf die untere linke Ecke"},
      {"press A", "dr\u00fcck A"}, {"press SPACE", "dr\u00fcck die LEERTASTE"}, {"tap your ship", "tippe auf dein Schiff"}};
    String[] helpFor = {"pause help (gamepad)", "pause help (keyboard)", "pause help (touch)", "weapons help (gamepad)", "weapons help (keyboard)", "weapons help (touch)"};
    // Items 1169 to 1174 each hold one string, in the order pause help for three inputs, then
    // weapons help for the same three.
    for (int k = 0; k < 6; k++) item(1169 + k, 36, "TextItem: " + helpFor[k]).a(T(help[k][0], help[k][1]));
    item(1175, 37, "TextArrayItem: new-game dialog").aa(T("Start a new game?", "Neues Spiel starten?"),
        T("Your progress in this level will be lost.", "Dein Fortschritt in diesem Level geht verloren."));
    item(1176, 37, "TextArrayItem: Play Games prompt").aa(T("GOOGLE PLAY GAMES", "GOOGLE PLAY SPIELE"),
        T("Sign in to unlock achievements and compare your scores.", "Melde dich an, um Erfolge freizuschalten und Punkte zu vergleichen."));
    item(1177, 37, "TextArrayItem: intro panel titles").aa(T("MISSION", "MISSION"), T("WEAPONS", "WAFFEN"), T("TIP", "TIPP"), T("WARNING", "WARNUNG"));
  }

  static void pickup(int idx, int effect, String name, int[] costs, int sprite, String what) {
    // Type 16: effect byte, name, cost array, then sprite, speed and explosion item.
    item(idx, 16, what).b(effect).a(name).sa(costs).s(sprite, 0, FX_SPARK);   // speed 0; the explosion shows on pickup
  }

  /** Turret: scan interval 0 makes it stationary (it then fires the tracking missile). */
  static void turret(int idx, String what, int sprite, int argb, int scan, int aggression, int fireWait, int fireChance, int score,
      int health, int dropChance, int drops) {
    // The missile follows from scan: 0 gives TRACKER, otherwise BULLET. The second group is score,
    // health, smoke, flash, drop chance, drop table, fire sound and alert sound.
    item(idx, 25, what).s(sprite).i(argb).s(scan, aggression, fireWait, fireChance, scan == 0 ? TRACKER : BULLET)
        .s(score, health, FX_SMOKE, FX_FLASH, dropChance, drops, SND_FIRE, SND_ALERT);
  }

  /** Enemy2 riding a Wave at (offX, offY) x2 px; a gunner fires a downward volley and has two path nodes. */
  static void drone(int idx, String what, int offX, int offY, boolean gunner, int drops) {
    // Gunners and plain drones differ in the volley fields (90 and 20 against 0 and 0), in the
    // first value of the second group (40 against 20) and in the trailing count (1 against 0).
    B b = item(idx, 35, what).s(S_DRONE).b(0).s(offX, offY).b(0, gunner ? 1 : 0, -1).s(0, gunner ? 90 : 0, gunner ? 20 : 0, BULLET)
        .s(gunner ? 40 : 20, 1, FX_SMOKE, 20, drops, SND_VOLLEY, SND_DEATH).s(gunner ? 1 : 0);
    // Only gunners write this block; it ends with a count of 2 and two {cooldown, chance} pairs,
    // (90, 20) and (40, 60).
    if (gunner) b.i(0, 8 << 16).s(20).i(0, 2 << 16, 0, 0x800).s(2).s(90, 20, 40, 60);   // nodes {cooldown, chance}
    else b.s(0);
  }

  static void timeline(int idx, String kind, int picture, String move, String fan, String go) {
    // One bit flag, the background colour, then 3 groups of widgets.
    B b = item(idx, 38, "Timeline: tutorial (" + kind + ")").flag(true).i(0xFF101830).s(3);
    // The first group has 2 widgets; the picture's true flag is followed by a 16.16 scale, and
    // 0x18000 is 1.5.
    b.s(2).s(0, 0, 16).b(4, 4).a("").s(picture).flag(true).i(0x18000);   // the picture at 1.5x
    // A text widget stores -1 for its image and a false flag, so no scale follows.
    b.s(640, 0, 20).b(4, 3).a(move).s(-1).flag(false);
    // The second and third groups hold one text widget each, in the same layout.
    b.s(1).s(640, 0, 20).b(4, 4).a(fan).s(-1).flag(false);
    b.s(1).s(640, 0, 20).b(4, 4).a(go).s(-1).flag(false);
  }
}
