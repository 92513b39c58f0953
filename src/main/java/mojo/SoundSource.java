/*
 * Base for playable audio with a looping flag that setLooping only ever sets to true.
 */
package mojo;

public abstract class SoundSource extends EventSource {

    protected boolean looping;

    public final void setLooping() {
        looping = true;
    }

    public abstract void play();

    public abstract void stop();

    @Override
    public void citrus() {
    }
}
