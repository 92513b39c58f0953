/*
 * Decodes images with native code into the public width, height, components and data fields, which
 * the native side fills and @Keep preserves by name. createSprite then turns those decoded pixels
 * into a textured Sprite. A successful decode must come before createSprite, since it reads these
 * fields and frees the pixel buffer.
 */
package mojo;

import android.content.res.AssetFileDescriptor;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

import proguard.annotation.Keep;

/** Decodes images through native code and uploads them as textures. */
final class ImageLoader
{
    @Keep public int width, height;
    @Keep public int components;
    @Keep public ByteBuffer data;

    final native int decodeBuffer(byte[] buffer, int byteCount, int hint);
    private native int decodeFile(String path, int offset, int byteCount);
    private native void releaseData(ByteBuffer data);

    static native void nativeInit();

    // Decodes the asset directly from the APK file.
    protected final boolean loadFromAsset(String path)
    {
        // The asset is located as a byte range inside the APK so native code can read it straight
        // from AppContext.apkPath; openFd throws for compressed assets, and the method then
        // returns false.
        int size;
        int offset;
        try
        {
            AssetFileDescriptor fd = AppContext.assets.openFd(path);
            size = (int)fd.getLength();
            offset = (int)fd.getStartOffset();
            fd.close();
        }
        catch (Exception ex)
        {
            return false;
        }

        return decodeFile(AppContext.apkPath, offset, size) == 0;
    }

    protected final Sprite createSprite()
    {
        // Upload the buffer to a texture.
        int width = this.width;
        int height = this.height;
        int components = this.components;
        ByteBuffer pixels = this.data;

        // components indexes componentMap, so only 0 through 4 are valid; the map returns each
        // value unchanged, and the result selects the GL pixel format from Renderer.pixelFormats.
        int format = componentMap[components];
        int pixelFormat = Renderer.pixelFormats[format];
        Texture texture = Renderer.createTexture(width, height, format);
        texture.bind();
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, pixelFormat, GLES20.GL_UNSIGNED_BYTE, pixels);
        Texture.unbind();

        // Release the image data.
        releaseData(data);
        data = null;

        // Create a sprite referencing the new texture.
        Sprite result = new Sprite();
        result.reset(width, height, texture);
        return result;
    }

    public void citrus() {}

    private static final int[] componentMap =
    {
        0,
        1,
        2,
        3,
        4
    };
}
