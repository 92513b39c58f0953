/*
 * Names a music asset by path; play and stop forward this track to the installed engine's
 * playMusic and stopMusic.
 */
package mojo;

public final class MusicTrack extends SoundSource {

    String path;

    MusicTrack(String path) {
        this.path = path;
    }

    @Override
    public final void play() {
        AudioEngine.instance.playMusic(this);
    }

    @Override
    public final void stop() {
        AudioEngine.instance.stopMusic(this);
    }

    @Override
    public void citrus() {
    }
}
