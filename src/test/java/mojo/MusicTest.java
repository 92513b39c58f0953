package mojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The menu's music starts at the saved music volume, loops, and pauses and resumes with the app. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    @Test
    public void menuMusicPlaysAtTheSavedVolume() throws Exception {
        // Save slot 0 in its short form (first short 2): music 40 %, sounds 100 %, one flag byte.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "0").toPath(), new byte[] {0, 2, 40, 100, 0});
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
    }
}
