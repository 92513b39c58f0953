/*
 * Compiles and links one GLES 2.0 program from pooled sources and records where each attribute and
 * uniform lives. link fills two 16-slot location tables keyed by the low byte of each declared
 * type. useProgram and disableAttribArrays switch the attribute slots on and off, and
 * setUniformMatrix writes a uniform slot.
 */
package mojo;

import android.opengl.GLES20;

import mojo.geom.Matrix4F;

public final class ShaderProgram extends ShaderLibrary {
  /**
   * Scratch array shared by every instance for matrix uploads.
   */
  private static final float[] matrixBuffer = new float[16];

  private int programId;
  /**
   * Indexed by type slot, not by declaration order; after link, slots the program does not declare
   * hold -1.
   */
  final int[] attribLocations = new int[16];
  final int[] uniformLocations = new int[16];

  private static int getShaderCompileStatus(int shaderId) {
    int[] out = Renderer.tempIds;
    GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, out, 0);
    return out[0];
  }

  /**
   * Returns 0 when creation or compilation fails, after deleting the failed shader.
   */
  private static int compileShader(int shaderType, String source) {
    int shaderId = GLES20.glCreateShader(shaderType);
    if (shaderId != 0) {
      GLES20.glShaderSource(shaderId, source);
      GLES20.glCompileShader(shaderId);
      int compileStatus = getShaderCompileStatus(shaderId);
      if (compileStatus == 0) {
        GLES20.glGetShaderInfoLog(shaderId);
        GLES20.glDeleteShader(shaderId);
        shaderId = 0;
      }
    }

    return shaderId;
  }

  public final void setUniformMatrix(int type, Matrix4F matrix) {
    // glUniformMatrix4fv writes to the program currently in use, so useProgram must come first;
    // type is a uniform slot number.
    int location = uniformLocations[type];
    matrix.copyTo(matrixBuffer);
    GLES20.glUniformMatrix4fv(location, 1, false, matrixBuffer, 0);
  }

  public final void useProgram() {
    GLES20.glUseProgram(programId);

    for (int i = 0; i < attribNames.length; i++) {
      int typeId = attribTypes[i] & 0xFF;
      GLES20.glEnableVertexAttribArray(attribLocations[typeId]);
    }
  }

  public final void disableAttribArrays() {
    for (int i = 0; i < attribNames.length; i++) {
      int typeId = attribTypes[i] & 0xFF;
      GLES20.glDisableVertexAttribArray(attribLocations[typeId]);
    }
  }

  public static void bindBuffer(VertexBuffer buffer) {
    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffer.bufferId);
  }

  @Override
  protected final void link() {
    // An already linked program keeps its existing id.
    if (programId != 0) {
      return;
    }

    String vertexSrc = readString(vertexIndex);
    String fragmentSrc = readString(fragmentIndex);
    // The fragment shader is compiled only after the vertex shader succeeds, and every path
    // deletes the shaders it created; GL defers that deletion while they stay attached to a
    // program.
    int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSrc);
    int fragmentShader = 0;
    int programId = 0;

    if (vertexShader != 0) {
      fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSrc);
      if (fragmentShader != 0) {
        programId = GLES20.glCreateProgram();
        if (programId != 0) {
          GLES20.glAttachShader(programId, vertexShader);
          GLES20.glAttachShader(programId, fragmentShader);
          GLES20.glLinkProgram(programId);
          int[] results = Renderer.tempIds;
          GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, results, 0);

          int linkStatus = results[0];
          if (linkStatus != GLES20.GL_TRUE) {
            AppContext.logInfo("Error linking program:\n" + GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            programId = 0;
          } else {
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
          }
        } else {
          GLES20.glDeleteShader(vertexShader);
          GLES20.glDeleteShader(fragmentShader);
        }
      } else {
        GLES20.glDeleteShader(vertexShader);
      }
    }

    // Left at 0 after any failure.
    this.programId = programId;

    // Resetting to -1 makes undeclared slots read as absent; every typeId must be below 16.
    for (int i = 0; i < 16; i++) {
      attribLocations[i] = -1;
      uniformLocations[i] = -1;
    }

    for (int i = 0; i < attribNames.length; i++) {
      String name = attribNames[i];
      int typeId = attribTypes[i] & 0xFF;
      int location = GLES20.glGetAttribLocation(this.programId, name);
      attribLocations[typeId] = location;
    }

    for (int i = 0; i < uniformNames.length; i++) {
      String name = uniformNames[i];
      int typeId = uniformTypes[i] & 0xFF;
      int location = GLES20.glGetUniformLocation(this.programId, name);
      uniformLocations[typeId] = location;
    }
  }

  public void citrus() {
  }
}
