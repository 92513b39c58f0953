/*
 * Holds the global sound and music volume percentages and the single installed engine, and
 * declares the operations each engine implements. initialize must run before the static helpers,
 * because all of them dispatch through instance. The apply helpers skip unchanged values and store
 * the new percent before notifying the engine, so an engine may read the static field instead of
 * its argument.
 */
package mojo;

public abstract class AudioEngine {

    public static int soundVolume;

    public static int musicVolume;

    /**
     * Set by initialize; null until then.
     */
    public static AudioEngine instance;

    static {
        soundVolume = 100;
        musicVolume = 100;
    }

    /**
     * Prefers the OpenSL engine on SDK 14 and later. If its start fails, falls back to
     * AndroidAudioEngine, whose start result is not checked.
     */
    static void initialize() {
        AudioEngine engine = null;
        if (SDK.sdkVersion >= 14) {
            AudioEngine openSl = new SoundEngineSL();
            if (!openSl.start()) {
                AppContext.logInfo("Failed to initialize OpenSL");
            }
            else {
                engine = openSl;
            }
        }

        // Reached when the SDK is below 14 or the OpenSL engine failed to start.
        if (engine == null) {
            engine = new AndroidAudioEngine();
            engine.start();
        }

        AudioEngine.instance = engine;
    }

    static void applyMusicVolume(int volume) {
        if (AudioEngine.musicVolume == volume) {
            return;
        }

        // Stored first because an engine may read musicVolume instead of its argument.
        AudioEngine.musicVolume = volume;
        AudioEngine.instance.setMusicVolume(volume);
    }

    static void shutdownAudio() {
        AudioEngine.instance.shutdown();
    }

    public abstract void setMusicVolume(int volume);

    public abstract void loadSound(SoundEffect effect);

    public abstract void playMusic(MusicTrack track);

    public abstract boolean start();

    public void citrus() {

    }

    public abstract void tick();

    public abstract void setSoundVolume(int volume);

    public abstract void playSound(SoundEffect effect);

    public abstract void stopMusic(MusicTrack track);

    public abstract void stopSound(SoundEffect effect);

    static void applySoundVolume(int volume) {
        if (AudioEngine.soundVolume == volume) {
            return;
        }

        // Same order as applyMusicVolume: store the percent, then notify the engine.
        AudioEngine.soundVolume = volume;
        AudioEngine.instance.setSoundVolume(volume);
    }

    static void pauseAudio() {
        AudioEngine.instance.pause();
    }

    static void resumeAudio() {
        AudioEngine.instance.resume();
    }

    public abstract void pause();

    public abstract void resume();

    public abstract void shutdown();
}
