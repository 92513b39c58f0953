/*
 * Stands in for the OpenSL ES audio device behind mojo.SoundEngineSL's native methods.
 * There is no OpenSL device here: startup reports failure (non-zero), so AudioEngine.initialize
 * falls back to AndroidAudioEngine. The other calls find no device: nothing loads or plays.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_mojo_SoundEngineSL_startup(JNIEnv *env, jclass cls, jobject assets, jstring zipPath, jint mixBufferCount, jboolean floatPlayback)
{
    return -1;
}

/* 0 is the id of a sound that is not loaded; SoundEngineSL.playSound drops it. */
JNIEXPORT jint JNICALL Java_mojo_SoundEngineSL_EffectLoad(JNIEnv *env, jclass cls, jstring path)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_mojo_SoundEngineSL_EffectPlay(JNIEnv *env, jclass cls, jint wavIndex, jboolean loop, jint priority, jint initialVolume)
{
    return 0;
}

JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_EffectStop(JNIEnv *env, jclass cls, jint streamId) {}
JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_MusicPlay(JNIEnv *env, jclass cls, jstring path, jint initialVolume, jboolean loop) {}
JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_MusicStop(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_MusicVolume(JNIEnv *env, jclass cls, jint newVolume) {}

/* Non-zero would tell the current track that it ended; with no device nothing plays or ends. */
JNIEXPORT jint JNICALL Java_mojo_SoundEngineSL_MusicUpdate(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_pause(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_resume(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_mojo_SoundEngineSL_shutdown(JNIEnv *env, jobject self) {}
