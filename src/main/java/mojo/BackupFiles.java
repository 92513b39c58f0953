/*
 * Helpers for a backup directory on external storage whose subfolders are named by a packed
 * year-month-day-hour-minute number. formatTimestamp builds such numbers, and parseTimestamp
 * validates a folder name, returning its value or 0. findLatestBackup picks the highest valid one,
 * and deleteRecursive removes a folder tree. getBackupDir returns null whenever external storage
 * cannot be used, so callers must check its result.
 */
package mojo;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public final class BackupFiles {
	
	static long formatTimestamp (long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		// Packs the fields into decimal digits, with minutes rounded down to the half hour. For
		// example, month 3, day 5, 14:47 contributes 3051430 below the year digits.
		long v = year * 100000000L + month * 1000000 + day * 10000 + hour * 100 + minute / 30 * 30;
		return v;
	}
	
	static File getBackupDir (Context context) {
		// Null when SDK.sdkVersion is 23 or more, so backups are only located on older platforms.
		if (SDK.sdkVersion >= 23)
			return null;
		if (!AppContext.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE"))
			return null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		
		String appId = context.getPackageName();
		File root = Environment.getExternalStorageDirectory();
		String path = "Android/data/" + appId + ".backup";
		File dir = new File(root, path);
		// The result of mkdirs is ignored; the isDirectory check decides usability, covering both
		// a failed creation and an already existing folder.
		dir.mkdirs();
		return dir.isDirectory() ? dir : null;
	}
	
	static File findLatestBackup (File dir) {
		File bestFile = null;
		long bestTimestamp = 0;
		File[] files = dir.listFiles();
		
		// Returns null when dir cannot be listed or holds no valid timestamp folder. Since the
		// packed numbers sort like times, the largest value is the newest backup.
		if (files != null && files.length != 0) for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (!file.isDirectory())
				continue;
			long timestamp = parseTimestamp(file.getName());
			if (timestamp != 0 && timestamp > bestTimestamp) {
				bestTimestamp = timestamp;
				bestFile = file;
			}
		}
		
		return bestFile;
	}
	
	static void copyFile (File src, File dst) {
		try {
			byte[] data = readFile(src);
			
			RandomAccessFile f = null;
			try {
				f = new RandomAccessFile(dst, "rw");
				// Truncating first means a shorter source leaves none of dst's previous trailing
				// bytes. Any exception from reading or writing is swallowed.
				f.setLength(0);
				f.write(data);
			}
			finally {
				if (f != null)
					f.close();
			}
		}
		catch (Exception ex) {}
	}
	
	static boolean isBackupName (String name) {
		if (name == null || name.length() == 0)
			return false;
		char first = name.charAt(0);
		// Accepts exactly "settings" or any name whose first character is a digit; the rest of the
		// name is not checked.
		return name.equals("settings") || (first >= '0' && first <= '9');
	}
	
	static long parseTimestamp (String s) {
		try {
			long timestamp = Long.parseLong(s);
			long rest = timestamp;
			// Splits the number into fields by dividing by powers of ten. A name with eight or
			// fewer digits yields year 0 and is rejected, and a non-numeric name throws in
			// parseLong; both cases return 0.
			int year = (int)(rest / 100000000L);
			rest -= year * 100000000L;
			int month = (int)(rest / 1000000L);
			rest -= month * 1000000;
			int day = (int)(rest / 10000L);
			rest -= day * 10000;
			int hour = (int)(rest / 100L);
			int minute = (int)(rest - hour * 100);
			
			boolean valid = year > 2000 && year < 3000 &&
				month > 0 && month <= 12 &&
				day > 0 && day <= 31 &&
				hour >= 0 && hour <= 24 &&
				minute >= 0 && minute <= 59;
			if (valid)
				return timestamp;
		}
		catch (Exception ex) {}
		
		return 0;
	}
	
	/**
	 * A missing path returns quietly, while an existing plain file throws
	 * IllegalArgumentException. Children are deleted depth-first so each folder is empty before
	 * its own delete. Any failed delete throws IOException and can leave a partial tree.
	 */
	public static void deleteRecursive (File file) throws IOException {
		if (!file.exists())
			return;
		if (file.exists()) {
			if (!file.isDirectory())
				throw new IllegalArgumentException();
			File[] files = file.listFiles();
			if (files == null)
				throw new IOException();
			for (File f : files) {
				if (f.isDirectory())
					deleteRecursive(f);
				else if (!f.delete())
					throw new IOException();
			}
		}
		if (!file.delete())
			throw new IOException();
	}
	
	private static byte[] readFile (File file) throws IOException {
		RandomAccessFile f = null;
		try {
			f = new RandomAccessFile(file, "r");
			// The whole file is read into one array sized from its length cast to int.
			int size = (int)f.length();
			byte[] value = new byte[size];
			f.readFully(value, 0, size);
			return value;
		}
		finally {
			if (f != null)
				f.close();
		}
	}
}
