package mojo;

public abstract class SoundSource extends EventSource {

    protected boolean disposed;

    public final void dispose() {
        // Only sets the flag. AndroidAudioEngine reads it as the looping switch.
        disposed = true;
    }

    public abstract void play();

    public abstract void stop();

    @Override
    public void citrus() {
    }
}
