package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.game.Walk;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

/**
 * The menu's music starts at the saved music volume, loops, and pauses and resumes with the app;
 * effects play at the saved sound volume, a button's click in the menu and shots or explosions in
 * a level, and a missing effect holds up none after it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    @Test
    public void musicAndEffectsPlayAtTheSavedVolumes() throws Exception {
        // Save slot 0 in its short form (first short 2): music 40 %, sounds 60 %, one flag byte.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "0").toPath(), new byte[] {0, 2, 40, 60, 0});
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        GameHost host = GameHost.launch();
        host.waitForScreen(app.game.MenuScreen.class, 30);
        assertEquals(1, players.size());
        ShadowMediaPlayer music = shadowOf(players.get(0));
        assertEquals(State.STARTED, music.getState());
        assertTrue(players.get(0).isLooping());
        // 40 % is 30 dB below full: a gain of 10^-1.5.
        assertEquals(Math.pow(10, -1.5), music.getLeftVolume(), 1e-4);

        host.whileDisplayRuns(() -> host.controller.pause());
        assertEquals(State.PAUSED, music.getState());
        host.whileDisplayRuns(() -> host.controller.resume());
        host.frame();
        assertEquals(State.STARTED, music.getState());

        // The effects' plays as the device's SoundPool records them; 60 % is 20 dB below full.
        SoundPool pool = ReflectionHelpers.getField(AudioEngine.instance, "soundPool");
        List<Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        int click = effect(926).soundId;
        assertTrue(click != 0);
        Walk.toPicker(host, Walk.CASUAL);
        assertEquals(new Playback(click, 0.1f, 0.1f, 0, 0, 1), played.get(0));

        Walk.untilPlaying(host, Walk.startShownLevel(host));
        shadowOf(pool).clearPlayed();
        host.frames(400);
        List<Integer> shotsAndExplosions = new ArrayList<Integer>();
        for (int ticker : new int[] {937, 943, 944, 945, 946, 947, 948}) shotsAndExplosions.add(effect(ticker).soundId);
        assertTrue(played.stream().anyMatch(playback -> shotsAndExplosions.contains(playback.soundId)));

        // An effect whose file is missing gets no sound, and the effects after it still load.
        SoundEffect missing = (SoundEffect) AppContext.createSound(1, "snd/missing.wav");
        SoundEffect next = (SoundEffect) AppContext.createSound(1, effect(926).path);
        host.frame();
        assertEquals(0, missing.soundId);
        assertTrue(next.soundId != 0);
    }

    /** The effect that the game's sound item at that index plays. */
    private static SoundEffect effect(int index) {
        return ReflectionHelpers.getField(Element.nodePool[index], "clock");
    }
}
