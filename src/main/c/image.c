/*
 * Native side of mojo.ImageLoader: decodes a PNG (libpng) into 8-bit pixels held in a direct
 * ByteBuffer, and fills the loader's fields width, height, components (1 L, 2 LA, 3 RGB, 4 RGBA)
 * and data. Rows are packed tightly (the renderer sets an unpack alignment of 1). Colour is
 * premultiplied by alpha, since the renderer's default blend is (ONE, ONE_MINUS_SRC_ALPHA).
 * Returns 0 on success, -1 if the bytes cannot be read, -2 if they are not a PNG it can decode,
 * -3 if memory runs out.
 */
#include <jni.h>
#include <png.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jfieldID widthField, heightField, componentsField, dataField;

static void init_fields(JNIEnv *env, jclass cls)
{
    widthField = (*env)->GetFieldID(env, cls, "width", "I");
    heightField = (*env)->GetFieldID(env, cls, "height", "I");
    componentsField = (*env)->GetFieldID(env, cls, "components", "I");
    dataField = (*env)->GetFieldID(env, cls, "data", "Ljava/nio/ByteBuffer;");
}

/* Errors end the decode through its setjmp; libpng's messages are not printed. */
static void on_error(png_structp png, png_const_charp message)
{
    png_longjmp(png, 1);
}

static void on_warning(png_structp png, png_const_charp message) {}

struct source { const unsigned char *bytes; size_t size, pos; };

static void read_source(png_structp png, png_bytep out, png_size_t length)
{
    struct source *src = png_get_io_ptr(png);
    if (length > src->size - src->pos)
        png_error(png, "truncated");
    memcpy(out, src->bytes + src->pos, length);
    src->pos += length;
}

static int decode(JNIEnv *env, jobject self, const void *bytes, size_t size)
{
    struct source src = { bytes, size, 0 };
    if (size < 8 || png_sig_cmp(bytes, 0, 8) != 0)
        return -2;
    png_structp png = png_create_read_struct(PNG_LIBPNG_VER_STRING, NULL, on_error, on_warning);
    png_infop info = png ? png_create_info_struct(png) : NULL;
    if (info == NULL)
    {
        png_destroy_read_struct(&png, NULL, NULL);
        return -3;
    }
    unsigned char *volatile pixels = NULL;
    png_bytep *volatile rows = NULL;
    volatile int failure = -2;
    if (setjmp(png_jmpbuf(png)))
    {
        free(rows);
        free(pixels);
        png_destroy_read_struct(&png, &info, NULL);
        return failure;
    }
    png_set_read_fn(png, &src, read_source);
    png_read_info(png, info);

    /* Palettes become RGB, tRNS becomes alpha, grey below 8 bits and 16-bit samples become 8 bits;
       no gamma is applied. Grey stays grey, and alpha is kept only where the file has it. */
    png_set_expand(png);
    png_set_scale_16(png);
    png_set_interlace_handling(png);
    png_read_update_info(png, info);
    png_uint_32 width = png_get_image_width(png, info), height = png_get_image_height(png, info);
    int components = png_get_channels(png, info);
    size_t stride = png_get_rowbytes(png, info), length = stride * height;
    pixels = malloc(length ? length : 1);
    rows = malloc((height ? height : 1) * sizeof *rows);
    if (pixels == NULL || rows == NULL)
    {
        failure = -3;
        png_error(png, "out of memory");
    }
    for (png_uint_32 y = 0; y < height; y++)
        rows[y] = pixels + y * stride;
    png_read_image(png, rows);
    png_destroy_read_struct(&png, &info, NULL);
    free(rows);

    if (components == 2 || components == 4)
        for (unsigned char *p = pixels; p < pixels + length; p += components)
            for (int c = 0; c < components - 1; c++)
                p[c] = (p[c] * p[components - 1] + 127) / 255;

    jobject data = (*env)->NewDirectByteBuffer(env, pixels, length);
    if (data == NULL)
    {
        free(pixels);
        return -3;
    }
    (*env)->SetIntField(env, self, widthField, width);
    (*env)->SetIntField(env, self, heightField, height);
    (*env)->SetIntField(env, self, componentsField, components);
    (*env)->SetObjectField(env, self, dataField, data);
    return 0;
}

JNIEXPORT void JNICALL Java_mojo_ImageLoader_nativeInit(JNIEnv *env, jclass cls)
{
    init_fields(env, cls);
}

/* hint: callers pass 0; PNG is the only format decoded. */
JNIEXPORT jint JNICALL Java_mojo_ImageLoader_decodeBuffer(JNIEnv *env, jobject self, jbyteArray buffer, jint byteCount, jint hint)
{
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (bytes == NULL)
        return -3;
    int result = decode(env, self, bytes, byteCount);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return result;
}

/* Decodes byteCount bytes at offset in the file at path (an asset stored uncompressed in the APK). */
JNIEXPORT jint JNICALL Java_mojo_ImageLoader_decodeFile(JNIEnv *env, jobject self, jstring path, jint offset, jint byteCount)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    if (name == NULL)
        return -3;
    FILE *file = fopen(name, "rb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (file == NULL)
        return -1;

    int result = -3;
    void *bytes = malloc(byteCount > 0 ? byteCount : 1);
    if (bytes != NULL)
    {
        if (fseek(file, offset, SEEK_SET) != 0 || fread(bytes, 1, byteCount, file) != (size_t)byteCount)
            result = -1;
        else
            result = decode(env, self, bytes, byteCount);
        free(bytes);
    }
    fclose(file);
    return result;
}

JNIEXPORT void JNICALL Java_mojo_ImageLoader_releaseData(JNIEnv *env, jobject self, jobject data)
{
    free((*env)->GetDirectBufferAddress(env, data));
}
