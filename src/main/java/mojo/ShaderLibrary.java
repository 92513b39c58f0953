/*
 * Holds the shader program descriptions read from the "shaders" asset and one shared pool of their
 * source strings. loadPrograms must run first: it fills the pool and creates a ShaderProgram per
 * record. findProgram then finds one by name and links it on first lookup, and link reads its
 * sources back through readString.
 */
package mojo;

public abstract class ShaderLibrary {
  private static byte[] stringData;
  private static int[] stringOffsets;
  private static ShaderProgram[] programs;

  protected String name;
  protected int vertexIndex;
  protected int fragmentIndex;
  protected String[] uniformNames;
  protected int[] uniformTypes;
  protected String[] attribNames;
  protected int[] attribTypes;
  boolean initialized;

  protected void link() {
  }

  // Each entry packs the string length in the high 16 bits and its offset in the low 16 bits.
  static String readString(int index) {
    // Round-tripping needs start below 65536 and length below 32768; the bytes decode with the
    // platform default charset.
    int entry = stringOffsets[index];
    int start = entry & 0xFFFF;
    int length = entry >> 16;
    return new String(stringData, start, length);
  }

  public static ShaderProgram findProgram(String name) {
    for (int i = 0; i < programs.length; i++) {
      ShaderProgram program = programs[i];
      if (AppContext.equalsSafe(name, program.name)) {
        // initialized is set before link, so findProgram links each program at most once, even
        // when linking fails.
        if (!program.initialized) {
          program.initialized = true;
          program.link();
        }

        return program;
      }
    }

    return null;
  }

  public static void loadPrograms() {
    BinaryReader reader = AppContext.loadAsset("shaders");
    // GameData.decrypt is applied to bytes 0 to limit before any field is read.
    GameData.decrypt(reader.data, 0, reader.limit);
    int stringCount = reader.readUnsignedShort();
    stringOffsets = new int[stringCount];

    int total = 0;
    // The first pass only measures: it records each length and running offset and skips the bytes,
    // so stringData can be sized once.
    for (int i = 0; i < stringCount; i++) {
      int len = reader.readInt();
      stringOffsets[i] = len << 16 | total;
      total += len;
      reader.skip(len);
    }

    // Rewinds to just past the count so the second pass copies the same strings into the pool.
    reader.skipHeader();
    stringData = new byte[total];
    int pos = 0;

    for (int i = 0; i < stringCount; i++) {
      int len = reader.readInt();
      reader.readBytes(stringData, pos, len);
      pos += len;
    }

    int programCount = reader.readShort();
    programs = new ShaderProgram[programCount];
    reader.skip(2 + programCount * 2);

    for (int i = 0; i < programCount; i++) {
      ShaderProgram program = new ShaderProgram();
      program.name = reader.readAscii();
      program.vertexIndex = reader.readShort();
      program.fragmentIndex = reader.readShort();

      int typeCount = reader.readShort();
      program.attribNames = new String[typeCount];
      program.attribTypes = new int[typeCount];
      for (int j = 0; j < typeCount; j++) {
        String attribName = reader.readAscii();
        // Each type is two bytes, big-endian; ShaderProgram uses its low byte as a slot index.
        int hi = reader.readUnsignedByte();
        int lo = reader.readUnsignedByte();
        program.attribNames[j] = attribName;
        program.attribTypes[j] = hi << 8 | lo;
      }

      int uniformCount = reader.readShort();
      program.uniformNames = new String[uniformCount];
      program.uniformTypes = new int[uniformCount];
      for (int j = 0; j < uniformCount; j++) {
        String uniformName = reader.readAscii();
        int hi = reader.readUnsignedByte();
        int lo = reader.readUnsignedByte();
        program.uniformNames[j] = uniformName;
        program.uniformTypes[j] = hi << 8 | lo;
      }

      programs[i] = program;
    }

    reader.release();
  }

  public void citrus() {
  }
}
