package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mojo.AppContext;
import mojo.codec.Crc32;
import mojo.social.FacebookClient;

import net.brinevio.radiant.hd.GameHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Options, progress and the session made in one run are there in the next. The game ends its
 * process on destroy, so the next run is a new JVM: this class runs again in a child JVM (property
 * radiant.saves names the first run's files), which starts the game on a copy of those files.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveRestartTest {
    private static final int FLAGS = 0xffffff7f & ~0x101 & ~0xc | 4; // options 1 and 256 off, mode 1
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void progressOptionsAndSessionSurviveARestart() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String saved = System.getProperty("radiant.saves");
        if (saved != null) {
            for (File file : new File(saved).listFiles()) Files.copy(file.toPath(), new File(files, file.getName()).toPath());
            GameHost host = offline(GameHost.launch());
            MenuDriver.tap(host, host.waitForScreen(MenuScreen.class, 30), 3);
            OptionsMenu options = MenuDriver.shown(host, OptionsMenu.class);
            assertEquals(6, MenuDriver.field(MenuDriver.widget(options, 6), "value"));
            assertEquals(false, MenuDriver.field(MenuDriver.widget(options, 3), "checked"));
            assertFalse(Game.loadFailed);
            assertEquals(FLAGS, Game.flags);
            assertEquals(60, AppContext.getChannelVolume(0));
            assertEquals(0, AppContext.getChannelVolume(1));
            assertEquals(1, ((int[]) MenuDriver.field(ResultsScreen.instance, "unlockedLevels"))[1]);
            assertEquals(1234, ResultsScreen.instance.sumScores(1));
            assertEquals(1234, FacebookClient.scoreCache[1] ^ 0x98badcfe);
            assertTrue(FacebookClient.instance.isLoggedIn());
            assertEquals("pilot", FacebookClient.instance.userName);
            return;
        }
        // A damaged slot 0 (its volumes 30/70 under a broken CRC) and a slot 4 cut short after the
        // session token: the game starts with the defaults and without that session.
        Files.write(new File(files, "0").toPath(), slot(false, 4, 30, 70, 0, 0));
        Files.write(new File(files, "4").toPath(), slot(true, 4, 1, 0, 0, 0, 1, 'k', 0, 3, 't', 'o', 'k'));
        GameHost host = offline(GameHost.launch());
        host.waitForScreen(MenuScreen.class, 30);
        assertTrue(Game.loadFailed);
        assertEquals(0xffffff7f, Game.flags);
        assertEquals(100, AppContext.getChannelVolume(0));
        // Option 256 (on by default) opens the sign-in screen over the game; the player backs out.
        IntentForResult signIn = null;
        for (int i = 0; i < 10 && signIn == null; i++, host.frame()) signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        host.whileDisplayRuns(() -> host.controller.pause());
        shadowOf(host.activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        host.whileDisplayRuns(() -> host.controller.resume());
        assertNull(FacebookClient.instance.sessionToken);
        assertFalse(FacebookClient.instance.isLoggedIn());

        // OPTIONS: music to 60, vibration off, sound to 0; then a login reply's fields, and CASUAL
        // (mode 1) chosen and its first level cleared.
        MenuDriver.tap(host, host.screenShown(), 3);
        OptionsMenu options = MenuDriver.shown(host, OptionsMenu.class);
        MenuDriver.tap(host, options, 6);
        MenuDriver.tap(host, options, 3);
        MenuDriver.tap(host, options, 8);
        MenuDriver.tap(host, options, 1);
        MenuDriver.shown(host, MenuScreen.class);
        FacebookClient social = FacebookClient.instance;
        social.sessionToken = "session";
        social.sessionExpiry = AppContext.now() + 168 * 3600000L;
        social.userName = "pilot";
        social.clientKey = social.clientId;
        Game.setMode(1);
        Game.instance2.pushScreen(ResultsScreen.instance);
        host.runUntil("the level picker", 100, () -> host.screenShown() == ResultsScreen.instance);
        ResultsScreen.instance.onLevelFinished(true, 2, 1234);
        // Leaving the game suspends rendering, which saves.
        host.whileDisplayRuns(() -> host.controller.pause());
        File copy = temp.newFolder();
        for (File file : files.listFiles()) Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
        String[] names = copy.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"0", "4"}, names);
        restart(copy);
    }

    /** The device is offline, so the menu's daily news fetch sends nothing and leaves the session be. */
    private static GameHost offline(GameHost host) {
        shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return host;
    }

    /** Starts this test again in a new JVM, with the class path and options of this one. */
    private void restart(File saves) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.add("-Dradiant.saves=" + saves);
        command.add("-cp");
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add("org.junit.runner.JUnitCore");
        command.add(SaveRestartTest.class.getName());
        File log = temp.newFile();
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        if (!process.waitFor(90, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
        assertEquals("second run:\n" + new String(Files.readAllBytes(log.toPath())), 0, process.exitValue());
    }

    /** A save slot as SaveSlot writes it: 0xFACE, length, CRC-32 of the rest; the CRC broken if !valid. */
    private static byte[] slot(boolean valid, int... rest) {
        ByteBuffer slot = ByteBuffer.allocate(8 + rest.length).putShort((short) 0xFACE).putShort((short) (8 + rest.length)).putInt(0);
        for (int b : rest) slot.put((byte) b);
        byte[] bytes = slot.array();
        slot.putInt(4, Crc32.crc32(bytes, 8, rest.length) ^ (valid ? 0 : 1));
        return bytes;
    }
}
