/*
 * Backs up game files from the app's files directory through the Android backup service, and
 * restores them. On backup, each eligible file is read under AppContext.LOCK and hashed. Its
 * checksum is compared with the one stored for its name in the previous state snapshot, and only
 * files that differ are sent. The snapshot maps file names to hex checksums; readSnapshot loads it
 * from oldState and writeSnapshot saves it to newState. Restore rebuilds the snapshot from the
 * restored bytes.
 */
package net.brinevio;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import mojo.AppContext;
import mojo.GameActivity;
import mojo.codec.StringUtil;

public class Backup extends BackupAgent {
    @Override
    public void onCreate() {
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        File root = getFilesDir();
        String[] names = root.list();
        // With no files at all, nothing is sent and newState is left unwritten.
        if (!(names == null || names.length == 0)) {
            HashMap<String, String> snapshot = new HashMap<>();
            if (oldState != null) {
                // A missing or unreadable old state leaves the map empty, so every eligible file
                // counts as changed.
                readSnapshot(oldState, snapshot);
            }
            ArrayList<FileEntry> changedList = new ArrayList<>();
            boolean changed = false;
            for (String str : names) {
                char c = str.charAt(0);
                // Only the settings file and files whose names start with a digit are backed up.
                boolean include = true;
                if (!str.equals("settings") && (c < '0' || c > '9')) {
                    include = false;
                }
                if (include) {
                    FileEntry fe = readEntry(new File(root, str));
                    if (fe != null) {
                        changedList.add(fe);
                        boolean differs = true;
                        // For example, if the old snapshot holds settings with its current
                        // checksum and file 1 is new, only 1 is marked changed and written.
                        if (fe.checksum.equals(snapshot.get(fe.name))) {
                            differs = false;
                        }
                        fe.changed = differs;
                        changed |= differs;
                        if (fe.changed) {
                            // Entries for files that no longer exist are never removed, so they
                            // stay in the snapshot.
                            snapshot.put(fe.name, fe.checksum);
                        }
                    }
                }
            }
            // When no file differs, no entity is written.
            if (changed) {
                Iterator it = changedList.iterator();
                while (it.hasNext()) {
                    FileEntry fe2 = (FileEntry) it.next();
                    if (fe2.changed) {
                        byte[] buf = fe2.data;
                        int len = buf.length;
                        data.writeEntityHeader(fe2.name, len);
                        data.writeEntityData(buf, len);
                    }
                }
            }
            // The snapshot is saved even when nothing changed, so the unchanged checksums carry
            // over to the next run.
            writeSnapshot(newState, snapshot);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        // Restore runs only while the game is not started, so it cannot overwrite the restored files.
        if (!GameActivity.started) {
            File root = getFilesDir();
            HashMap<String, String> snapshot = new HashMap<>();
            while (data.readNextHeader()) {
                String key = data.getKey();
                byte[] buf = new byte[data.getDataSize()];
                data.readEntityData(buf, 0, buf.length);
                // readEntry holds the same lock while it reads a file.
                synchronized (AppContext.LOCK) {
                    File file = new File(root, key);
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(file, "rw");
                        // Truncating first leaves no tail of a longer old file after the new
                        // bytes.
                        raf.setLength(0);
                        raf.write(buf);
                    } finally {
                        if (raf != null) {
                            raf.close();
                        }
                    }
                }
                // Hashing the restored bytes the same way readEntry does lets the next backup
                // treat these files as unchanged.
                snapshot.put(key, StringUtil.toHex(AppContext.digest(buf, buf.length)));
            }
            writeSnapshot(newState, snapshot);
        }
    }

    /**
     * Reads a signed 16-bit count followed by that many pairs of modified-UTF name and checksum
     * strings, the layout writeSnapshot produces. Any read error ends the loop and keeps the pairs
     * already put into the map.
     */
    private static void readSnapshot(ParcelFileDescriptor in, HashMap<String, String> map) {
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(in.getFileDescriptor()));
            int count = dis.readShort();
            for (int i = 0; i < count; i++) {
                map.put(dis.readUTF(), dis.readUTF());
            }
        } catch (Exception e) {
        }
    }

    private static void writeSnapshot(ParcelFileDescriptor out, HashMap<String, String> map) throws IOException {
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(out.getFileDescriptor()));
        // The count is written as a short, matching readShort in readSnapshot.
        dos.writeShort(map.size());
        for (String key : map.keySet()) {
            String value = map.get(key);
            dos.writeUTF(key);
            dos.writeUTF(value);
        }
        dos.flush();
    }

    private static byte[] readFileBytes(File file) throws IOException {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "r");
            int fileSize = (int) f.length();
            byte[] fileData = new byte[fileSize];
            f.readFully(fileData, 0, fileSize);
            return fileData;
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    private static FileEntry readEntry(File file) throws IOException {
        byte[] data;
        synchronized (AppContext.LOCK) {
            data = readFileBytes(file);
        }
        FileEntry fileEntry = new FileEntry();
        fileEntry.name = file.getName();
        fileEntry.data = data;
        // The checksum is the hex text of AppContext.digest over all the bytes, the same form
        // onRestore stores.
        fileEntry.checksum = StringUtil.toHex(AppContext.digest(data, data.length));
        return fileEntry;
    }
}
