/*
 * Tests the backup agent over one save folder. The first backup starts from an empty state, and
 * the test expects only the three saves, not "cache". The restore then rebuilds the saves from
 * those entities into an emptied folder. Backups chained through each call's new state send
 * nothing when unchanged, and only a rewritten file after a change. The last check turns
 * GameActivity.started on and expects a restore to leave the files as they are.
 */
package net.brinevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import mojo.GameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;

/** The backup agent sends the save files, restores them into an empty files folder, and then sends only changes. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void backupRestoredIntoAnEmptyFolderGivesTheSameFiles() throws Exception {
        Backup agent = Robolectric.setupBackupAgent(Backup.class);
        File files = agent.getFilesDir();
        File states = temp.getRoot();
        // Listed in sorted order, so this array can be compared directly with the sorted listing
        // after the restore.
        String[] saves = {"0", "4", "settings"};
        for (String name : saves) Files.write(new File(files, name).toPath(), (name + " data").getBytes());
        Files.write(new File(files, "cache").toPath(), new byte[] {1});

        // "none" does not exist yet, so it opens as an empty state and every save counts as new.
        List<BackupDataEntity> sent = backup(agent, new File(states, "none"), new File(states, "first"));
        assertEquals(3, sent.size());

        // This empties the folder, "cache" included, so the check after the restore shows that
        // only the sent saves come back.
        for (File file : files.listFiles()) file.delete();
        BackupDataInputBuilder input = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity entity : sent) input.addEntity(entity);
        restore(agent, input.build(), new File(states, "restored"));
        String[] restored = files.list();
        // File.list gives no set order, so the names are sorted before the comparison.
        Arrays.sort(restored);
        assertArrayEquals(saves, restored);
        for (String name : saves) assertEquals(name + " data", new String(Files.readAllBytes(new File(files, name).toPath())));

        // The restore's snapshot counts the restored files as backed up; a changed file goes alone.
        assertEquals(0, backup(agent, new File(states, "restored"), new File(states, "second")).size());
        Files.write(new File(files, "0").toPath(), "0 changed".getBytes());
        // The old state is "second", written by the unchanged backup, so only the rewrite of "0"
        // differs from it.
        sent = backup(agent, new File(states, "second"), new File(states, "third"));
        assertEquals(1, sent.size());
        assertEquals("0", sent.get(0).key());
        assertArrayEquals("0 changed".getBytes(), sent.get(0).data());

        // While the game runs, a restore would be overwritten by its next save: none is made.
        GameActivity.started = true;
        // The entity would replace "4" with "old"; the next check expects "4 data" to remain.
        restore(agent, BackupDataInputBuilder.newBuilder().addEntity(BackupDataEntity.create("4", "old")).build(), new File(states, "refused"));
        assertEquals("4 data", new String(Files.readAllBytes(new File(files, "4").toPath())));
    }

    private static List<BackupDataEntity> backup(Backup agent, File oldState, File newState) throws Exception {
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        // Both descriptors are closed once onBackup returns, before the new state file serves as
        // the next call's old state.
        try (ParcelFileDescriptor old = open(oldState); ParcelFileDescriptor state = open(newState)) {
            agent.onBackup(old, output, state);
        }
        return shadowOf(output).getEntities();
    }

    private static void restore(Backup agent, BackupDataInput input, File newState) throws Exception {
        try (ParcelFileDescriptor state = open(newState)) {
            // Restores the entities as data version 1 and writes the snapshot that the next backup
            // starts from.
            agent.onRestore(input, 1, state);
        }
    }

    private static ParcelFileDescriptor open(File file) throws Exception {
        // MODE_CREATE lets a state file that does not exist yet open as an empty file instead of
        // failing.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }
}
