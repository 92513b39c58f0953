/*
 * Checks the backup helpers and the cleaner. The name test calls the static filter alone. The
 * pruning test sets up a device below Android 6 with write permission and mounted storage, fills
 * the backup folder with dated folders, a restore folder and a file, runs BackupCleaner once on
 * the calling thread, and compares the sorted listing with the names it expects to survive. It
 * then asks for the latest backup in the same folder.
 */
package mojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The external-storage backups below Android 6: which files are copied, which folder restores, which are pruned. */
@RunWith(RobolectricTestRunner.class)
public class BackupFilesTest {
    @Test
    public void settingsAndDigitNamedFilesAreBackedUp() {
        // A name of digits passes at any length. "Settings" fails, so case counts, and "x0" fails,
        // so a letter before the digits is enough to reject it.
        for (String name : new String[] {"settings", "0", "4", "12"}) assertTrue(name, BackupFiles.isBackupName(name));
        for (String name : new String[] {"cache", "Settings", "x0", ""}) assertFalse(name, BackupFiles.isBackupName(name));
    }

    @Test
    public void backupsBeyondTenOlderThanTenDaysArePruned() throws Exception {
        // Set to 22 so the code takes the below-Android-6 path.
        SDK.sdkVersion = 22;
        AppContext.activity = Robolectric.buildActivity(Activity.class).get();
        // The test grants the permission and mounts storage before it asks for the folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = BackupFiles.getBackupDir(AppContext.activity);
        // Eleven backups from the last hours, two from 2019 (one holding a file), a restore folder
        // and a file with a later timestamp name.
        List<String> kept = new ArrayList<>();
        // The eleven names run from now back to ten hours ago. kept.get(0) is the newest, which
        // the last assertion expects as the latest backup.
        for (int i = 0; i <= 10; i++) kept.add(Long.toString(BackupFiles.formatTimestamp(System.currentTimeMillis() - i * 3600000L)));
        kept.add("restore");
        for (String name : kept) new File(dir, name).mkdir();
        // There are thirteen dated folders in all. Only these two are both beyond the newest ten
        // and older than ten days, so the other eleven stay.
        new File(dir, "201901011200").mkdir();
        new File(dir, "201902011230").mkdir();
        // Giving one pruned folder a file shows that pruning removes a folder with its contents.
        assertTrue(new File(dir, "201902011230/0").createNewFile());
        assertTrue(new File(dir, "299912312330").createNewFile());
        kept.add("299912312330");

        new BackupCleaner(AppContext.activity).run();
        String[] left = dir.list();
        Arrays.sort(left);
        String[] expected = kept.toArray(new String[0]);
        Arrays.sort(expected);
        assertArrayEquals(expected, left);
        // Neither the file whose name holds a later timestamp nor "restore" is returned.
        assertEquals(kept.get(0), BackupFiles.findLatestBackup(dir).getName());
    }
}
