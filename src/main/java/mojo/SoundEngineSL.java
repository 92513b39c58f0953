/*
 * Drives audio through native OpenSL calls, with effect loading moved to a background thread.
 * loadSound appends to a power-of-two ring buffer under its lock and starts a worker if none is
 * running. run drains the queue, calling EffectLoad and storing the returned id in each
 * SoundEffect. The worker exits after waiting up to a second with nothing queued. currentMusic is
 * static, so the playing track is shared across engine instances.
 */
package mojo;

import android.content.res.AssetManager;

import mojo.codec.ObjectList;

/** Sound engine that interfaces with the platform's OpenSL backend. */
public final class SoundEngineSL extends AudioEngine implements Runnable
{
    private final ObjectList queue = new ObjectList();
    private static MusicTrack currentMusic;
    /**
     * Guarded by the queue lock; set when a worker starts and cleared by the worker as it decides
     * to exit, so the next loadSound starts a new one.
     */
    private boolean threadRunning;

    static native int startup(AssetManager am, String zipPath, int mixBufferCount, boolean floatPlayback);
    static native int EffectLoad(String path);
    private static native int EffectPlay(int wavIndex, boolean loop, int priority, int initialVolume);
    private static native void EffectStop(int streamId);
    private static native void MusicPlay(String path, int initialVolume, boolean loop);
    private static native void MusicStop();
    private static native void MusicVolume(int newVolume);
    private static native int MusicUpdate();

    @Override
    public final boolean start()
    {
        // Televisions get 7 mix buffers and other devices 14; startup returning 0 counts as
        // success.
        int streamCount = GameActivity.isTelevision ? 7 : 14;
        return startup(AppContext.assets, AppContext.apkPath, streamCount, true) == 0;
    }

    @Override
    public final void setMusicVolume(int newVolume)
    {
        if (currentMusic != null)
            MusicVolume(newVolume);
    }

    @Override
    public void citrus() {}

    @Override
    public final void playSound(SoundEffect source)
    {
        int sound = source.soundId;
        // Effects whose soundId is still 0, as before the worker stores a loaded id, are not
        // played.
        if (sound == 0)
            return;

        int activeId = source.streamId;
        boolean loop = source.looping;

        // Only a looping effect stops its previous stream first; one-shot plays may overlap, and
        // streamId then tracks only the latest one.
        if (activeId != 0 && loop)
            EffectStop(activeId);

        activeId = EffectPlay(sound, loop, soundVolume, 0);
        source.streamId = activeId;
    }

    @Override
    public final void playMusic(MusicTrack source)
    {
        MusicTrack playing = currentMusic;

        // Asking for the current track again does not restart it.
        if (playing == source)
            return;

        if (playing != null)
            MusicStop();

        currentMusic = source;
        MusicPlay(source.path, musicVolume, source.looping);
    }

    @Override
    public final void stopSound(SoundEffect source)
    {
        int stream = source.streamId;
        if (stream != 0)
        {
            source.streamId = 0;
            EffectStop(stream);
        }
    }

    @Override
    public final void stopMusic(MusicTrack track)
    {
        if (currentMusic != track)
            return;

        currentMusic = null;
        MusicStop();
    }

    /**
     * The argument is ignored; playSound reads soundVolume at play time instead.
     */
    @Override
    public final void setSoundVolume(int newVolume) {}

    @Override
    public final void tick()
    {
        // A nonzero MusicUpdate result makes the current track dispatch event 1, if a track is
        // set.
        if (MusicUpdate() != 0)
        {
            SoundSource track = currentMusic;
            if (track != null)
                track.dispatch(1, null);
        }
    }

    @Override
    public final void loadSound(SoundEffect source)
    {
        ObjectList queue = this.queue;
        synchronized (queue)
        {
            queue.items[queue.tail] = source;

            // When the ring buffer is full, double it and unwrap its contents.
            if ((queue.tail = queue.tail + 1 & queue.items.length - 1) == queue.head)
            {
                int head = queue.head;
                int length = queue.items.length;
                int tailCount = length - head;
                Object[] grown = new Object[length << 1];
                AppContext.arrayCopy(queue.items, head, grown, 0, tailCount);
                AppContext.arrayCopy(queue.items, 0, grown, tailCount, head);
                queue.items = grown;
                queue.head = 0;
                queue.tail = length;
            }

            if (!threadRunning)
            {
                threadRunning = true;
                new Thread(this).start();
            }

            // Wakes the worker if it is waiting on an empty queue.
            queue.notify();
        }
    }

    @Override
    public final native void pause();

    @Override
    public final native void resume();

    @Override
    public final native void shutdown();

    @Override
    public final void run()
    {
        ObjectList queue = this.queue;

        for (;;)
        {
            SoundEffect sound;
            synchronized (queue)
            {
                // Idle until we have something to be processed.
                boolean empty = queue.head == queue.tail;
                if (empty)
                {
                    try
                    {
                        // Waits at most one second; if nothing arrives, the slot at head is still
                        // null and the worker ends below.
                        queue.wait(1000);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }

                // Remove the oldest item.
                int head = queue.head;
                Object item = queue.items[head];
                if (item != null)
                {
                    queue.items[head] = null;
                    head++;
                    queue.head = head & queue.items.length - 1;
                }

                sound = (SoundEffect)item;
                // Deciding to exit inside the lock means a loadSound racing with it either hands
                // over its item or sees false and starts a fresh thread.
                threadRunning = sound != null;
            }

            if (sound == null)
                break;

            String path = sound.path;
            // Loading runs outside the lock so loadSound is not blocked while a file loads.
            sound.soundId = EffectLoad(path);
        }
    }
}
