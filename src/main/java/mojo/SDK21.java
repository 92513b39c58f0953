/*
 * Adds audio attributes on API 21 and up, marking effects and music as game usage with music
 * content type. Sound pools get freshly built attributes and up to 7 streams, while media players
 * share one attributes object built on first use.
 */
package mojo;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

/** SDK behavior for Android 5.0 (API 21) and up: audio attributes. */
public class SDK21 extends SDK19 implements View.OnSystemUiVisibilityChangeListener, Runnable
{
    /**
     * Built lazily by createMediaPlayer and reused for every later player; createSoundPool does
     * not use it.
     */
    private static AudioAttributes audioAttributes;

    @Override
    public void citrus() {}

    @Override
    public final SoundPool createSoundPool()
    {
        AudioAttributes attributes
            = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        return new SoundPool.Builder()
            .setAudioAttributes(attributes)
            .setMaxStreams(7)
            .build();
    }

    @Override
    public final MediaPlayer createMediaPlayer()
    {
        AudioAttributes attributes = audioAttributes;
        if (attributes == null)
        {
            audioAttributes = attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        }

        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(attributes);
        return player;
    }
}
