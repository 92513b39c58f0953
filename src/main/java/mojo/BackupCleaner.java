/*
 * Prunes old backup folders. It collects the timestamp-named subdirectories of the backup
 * directory, and once there are more than ten, it deletes the oldest ones that are also older than
 * ten days. Any exception, including a failed delete, ends the run silently.
 */
package mojo;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

final class BackupCleaner implements Runnable {
	private static final int MAX_BACKUP_COUNT = 10;
	private final Context context;
	
	BackupCleaner (Context context) {
		this.context = context;
	}
	
	public void citrus() {}
	
	@Override
	public final void run() {
		try {
			File dir = BackupFiles.getBackupDir(context);
			if (dir != null) {
				File[] files = dir.listFiles();
				if (files == null || files.length == 0)
					return;
			
				// Sized for every entry, but only the first timestamp_count slots hold valid
				// timestamps, so the sort covers only that range.
				long[] timestamps = new long[files.length];
				int timestamp_count = 0;
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (!file.isDirectory())
						continue;
					long timestamp = BackupFiles.parseTimestamp(file.getName());
					if (timestamp == 0)
						continue;
					timestamps[timestamp_count++] = timestamp;
				}
			
				if (timestamp_count > MAX_BACKUP_COUNT) {
					Arrays.sort(timestamps, 0, timestamp_count);
					int keep_count = MAX_BACKUP_COUNT;
					int delete_count = timestamp_count - keep_count;
					final long MAX_BACKUP_DAYS = 10;
					final long MAX_BACKUP_TIME = 1000L * 60 * 60 * 24 * MAX_BACKUP_DAYS;
					// The cutoff is converted to the same packed form as the folder names, so
					// plain numeric comparison orders them by time.
					long limit = BackupFiles.formatTimestamp(System.currentTimeMillis() - MAX_BACKUP_TIME);
					int i = 0;
					// Only the oldest delete_count entries are considered, so at least ten always
					// remain. Because the array is sorted, the loop stops at the first entry newer
					// than the limit. Example: 13 folders give delete_count 3; if only the two
					// oldest predate the limit, i ends at 2 and two folders are removed.
					for (; i < delete_count; i++) {
						long timestamp = timestamps[i];
						if (timestamp > limit)
							break;
					}
					if (i != 0) {
						for (int j = 0; j < i; j++) {
							long timestamp = timestamps[j];
							String name = Long.toString(timestamp);
							File file = new File(dir, name);
							BackupFiles.deleteRecursive(file);
						}
					}
				}
			}
		}
		catch (Exception ex) {}
	}
}
