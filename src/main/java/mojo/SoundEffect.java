/*
 * Names a sound asset, asks the installed engine to load it on construction, and forwards play and
 * stop; soundId and streamId hold the engine's ids.
 */
package mojo;

public final class SoundEffect extends SoundSource {

    String path;

    int soundId;

    int streamId;

    SoundEffect(String path) {
        this.path = path;
        AudioEngine.instance.loadSound(this);
    }

    @Override
    public final void play() {
        AudioEngine.instance.playSound(this);
    }

    @Override
    public final void stop() {
        AudioEngine.instance.stopSound(this);
    }

    @Override
    public void citrus() {
    }
}
