/*
 * Plays music through one MediaPlayer and sound effects through one SoundPool. Sound loads run one
 * at a time: loadSound starts a load when none is running or queues the effect, and each
 * onLoadComplete callback starts the next queued one. The pendingSounds lock guards both the queue
 * and the soundBusy flag. playMusic opens the asset, builds and starts a new player, and records
 * currentMusic and musicPlaying, which stopMusic, onCompletion and shutdown clear. start must run
 * first because it creates the pool that loading, playing and stopping use.
 */
package mojo;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayDeque;

import mojo.codec.CallbackTask;

@SuppressWarnings("deprecation")
public final class AndroidAudioEngine extends AudioEngine implements MediaPlayer.OnCompletionListener, SoundPool.OnLoadCompleteListener {

    /**
     * Effects waiting for the current load to finish; the deque also serves as the lock for
     * soundBusy.
     */
    private final ArrayDeque<SoundEffect> pendingSounds;

    private MusicTrack currentMusic;

    private MediaPlayer musicPlayer;

    private boolean musicPlaying;

    private SoundPool soundPool;

    /**
     * True while a SoundPool load is in progress; read and written only under the pendingSounds
     * lock.
     */
    private boolean soundBusy;

    /**
     * Linear gain given to every new stream, derived from the sound volume percent; starts at 1
     * (full).
     */
    private float soundGain;

    public AndroidAudioEngine() {
        pendingSounds = new ArrayDeque<SoundEffect>();
        soundGain = 1;
    }

    /**
     * Starts an asynchronous load and stores the returned id, which playSound checks before
     * playing; the descriptor is closed once load has returned.
     */
    private void loadSoundFile(SoundEffect effect) {
        AssetFileDescriptor afd = AppContext.openAssetFd(effect.path);
        if (afd == null) {
            // No load starts, so no callback comes: the queue moves on to the next effect here.
            onLoadComplete(soundPool, 0, 0);
            return;
        }

        effect.soundId = soundPool.load(afd, 1);
        try {
            afd.close();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Maps a 0–100 percent linearly onto -50..0 dB, then to linear gain with 10^(dB/20). 100 gives
     * 0 dB and gain 1; 50 gives -25 dB and about 0.056. 0 is special-cased to silence, because the
     * formula would give about 0.0032.
     */
    private static float volumeFromPercent(int percent) {
        float volume;
        if (percent == 0) {
            volume = 0;
        }
        else {
            float redbook = 50;
            volume = redbook - percent * redbook / 100.0f;
            volume = (float) Math.pow(10, -volume / 20);
        }

        return volume;
    }

    /**
     * The gain comes from the static musicVolume, which applyMusicVolume sets before calling here.
     * With no player, the level is picked up by the next playMusic.
     */
    public final void setMusicVolume(int volume) {
        MediaPlayer player = musicPlayer;
        if (player == null) {
            return;
        }

        volume = musicVolume;
        float gain = volumeFromPercent(volume);
        player.setVolume(gain, gain);
    }

    public void citrus() {
    }

    /**
     * The lock is held across the check and the enqueue, so a finishing load cannot clear
     * soundBusy in between and strand the queued effect.
     */
    public final void loadSound(SoundEffect effect) {
        ArrayDeque<SoundEffect> queue = pendingSounds;
        synchronized (queue) {
            if (soundBusy) {
                queue.addLast(effect);
            }
            else {
                soundBusy = true;
                loadSoundFile(effect);
            }
        }
    }

    /**
     * Returns early only when this same track is already playing; a finished or failed track is
     * restarted with a fresh player.
     */
    public final void playMusic(MusicTrack source) {
        MusicTrack currentTrack = currentMusic;
        if (currentTrack == source) {
            if (musicPlaying) {
                return;
            }
        }

        MusicTrack previous = currentMusic;
        if (previous != null) {
            // Goes through the installed engine's stopMusic, which releases the old player and
            // clears the playing state.
            AudioEngine.instance.stopMusic(previous);
            currentMusic = null;
        }

        // Failures are swallowed. In that case musicPlaying stays false, currentMusic stays null,
        // and the asset's descriptor and the new player are released.
        AssetFileDescriptor source_afd = null;
        try {
            musicPlaying = false;

            source_afd = AppContext.openAssetFd(source.path);
            if (source_afd == null) {
                return;
            }

            musicPlayer = SDK.instance.createMediaPlayer();
            // Only non-looping tracks get a completion listener.
            musicPlayer.setLooping(source.looping);
            if (!source.looping) {
                musicPlayer.setOnCompletionListener(this);
            }

            float gain = volumeFromPercent(musicVolume);
            musicPlayer.setVolume(gain, gain);
            musicPlayer.setDataSource(source_afd.getFileDescriptor(), source_afd.getStartOffset(), source_afd.getLength());
            source_afd.close();
            // prepare blocks until the player is ready, so start can follow at once.
            musicPlayer.prepare();
            musicPlayer.start();

            // Set only after start succeeds, so a throw anywhere above leaves the track
            // unrecorded.
            musicPlaying = true;
            currentMusic = source;
        }
        catch (Exception exception) {
            try {
                source_afd.close();
            }
            catch (Exception ignored) {
            }
            if (musicPlayer != null) {
                musicPlayer.release();
                musicPlayer = null;
            }
        }
    }

    public boolean start() {
        soundPool = SDK.instance.createSoundPool();
        soundPool.setOnLoadCompleteListener(this);
        return true;
    }

    public final void tick() {
        //nop
    }

    public final void setSoundVolume(int volume) {
        soundGain = volumeFromPercent(volume);
    }

    /**
     * A soundId of 0 means no load id was stored, for example when the asset could not be opened,
     * so nothing plays.
     */
    public final void playSound(SoundEffect source) {
        int soundId = source.soundId;
        if (soundId == 0) {
            return;
        }

        float left;
        float right;
        int repeats;
        int streamId = source.streamId;
        boolean loop = source.looping;

        // A looping effect stops its previous stream before restarting, so only one loop of it
        // runs; one-shot effects may overlap.
        if (streamId != 0) {
            if (loop) {
                soundPool.stop(streamId);
            }
        }

        left = soundGain;
        right = soundGain;
        // SoundPool treats -1 as loop forever and 0 as play once.
        repeats = loop ? -1 : 0;
        // Keeps the new stream id so that stopSound and the next looping play can stop it.
        source.streamId = soundPool.play(soundId, left, right, 0, repeats, 1);
    }

    public final void stopMusic(MusicTrack track) {
        // Only the current track can be stopped; a call for any other track does nothing.
        if (track != currentMusic) {
            return;
        }

        MediaPlayer player = musicPlayer;
        if (player == null) {
            return;
        }

        try {
            // A player in an error state throws on stop and is still released. The state below is
            // cleared even if release throws.
            try {
                player.stop();
            }
            catch (IllegalStateException ignored) {
            }
            musicPlayer.release();
        }
        catch (Exception ignored) {

        }
        musicPlayer = null;
        musicPlaying = false;
        currentMusic = null;
    }

    public final void stopSound(SoundEffect source) {
        int streamId = source.streamId;
        if (streamId == 0) {
            return;
        }

        // Cleared before stopping so a repeated stop returns early.
        source.streamId = 0;
        soundPool.stop(streamId);
    }

    /**
     * Runs only for non-looping tracks, the only ones given this listener. The finished track is
     * passed to CallbackTask.post with 1.
     */
    public final void onCompletion(MediaPlayer mediaPlayer) {
        musicPlaying = false;

        MusicTrack track;
        if ((track = currentMusic) != null) {
            CallbackTask.post(track, 1, null);
        }
    }

    /**
     * Also called directly by loadSoundFile with zero ids when an asset is missing. Under the lock
     * it takes the next queued effect, or clears soundBusy when none is left. The next load starts
     * after the synchronized block.
     */
    public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
        SoundEffect pending;
        ArrayDeque<SoundEffect> queue = pendingSounds;
        synchronized (queue) {
            if ((pending = pendingSounds.poll()) == null) {
                soundBusy = false;
            }
        }

        if (pending != null) {
            loadSoundFile(pending);
        }
    }

    /**
     * autoPause pauses every active stream of the pool, and autoResume in resume restarts them.
     */
    public final void pause() {
        MediaPlayer player = musicPlayer;
        if (player != null) {
            player.pause();
        }

        SoundPool soundPool = this.soundPool;
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    public final void resume() {
        MediaPlayer player = musicPlayer;
        if (player != null) {
            player.start();
        }

        SoundPool soundPool = this.soundPool;
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    /**
     * The pool is released and nulled first, then the current track is stopped through the
     * installed engine.
     */
    public final void shutdown() {
        SoundPool pool = this.soundPool;
        if (pool != null) {
            pool.release();
            soundPool = null;
        }

        MusicTrack currentTrack = this.currentMusic;
        if (currentTrack != null) {
            AudioEngine.instance.stopMusic(currentTrack);
            currentMusic = null;
        }
    }
}
