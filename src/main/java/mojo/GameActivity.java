/*
 * Runs the game in a full-screen landscape Android activity. onCreate detects a TV-style device
 * and lets SDK choose its implementation. Below API level 23 it also restores or prunes file
 * backups, then installs the rendering view and starts LicenseGate. The lifecycle callbacks keep
 * the static started, resumed and resultPending flags current and pass pause and resume on to the
 * view and SDK, while onStop copies the files directory into a timestamped backup folder. Joystick
 * motion is written straight into fields of AppContext.display, and d-pad changes are queued there
 * as key events.
 */
package mojo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

import mojo.achievements.PlayGamesTracker;

public class GameActivity extends Activity {
   private EglSurfaceView view;
   /**
    * Set by setResultPending and onActivityResult; onResume clears it again.
    */
   public static boolean resultPending;
   /**
    * True when any one of three checks in onCreate holds: television UI mode, launch through the
    * leanback launcher category, or no touchscreen feature.
    */
   public static boolean isTelevision;
   /**
    * Set in onStart and onResume, cleared in onPause.
    */
   public static boolean resumed;
   /**
    * True between onStart and onStop.
    */
   public static boolean started;

   public static void setResultPending() {
      resultPending = true;
   }

   public void citrus() {}

   @SuppressWarnings("deprecation")
   @Override public void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      AppContext.activity = this;

      UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
      // A null UiModeManager only skips the first check; the other two can still mark the device
      // as a television.
      isTelevision = (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
         || getIntent().hasCategory("android.intent.category.LEANBACK_LAUNCHER")
         || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);

      // selectSdk must run before SDK.instance is used, both here and in the later lifecycle
      // callbacks.
      SDK.selectSdk();
      SDK.instance.setupActivity(this);
      // Any exception in the backup handling is swallowed, so a failed restore or scan never stops
      // startup.
      if (SDK.sdkVersion < 23) try {
         // Restore saved files from the backup directory when the files directory is empty
         File backupRoot = BackupFiles.getBackupDir(this);
         if (backupRoot != null) {
            File dir = getFilesDir();
            if (dir.isDirectory()) {
               String[] paths = dir.list();
               // Restores only into an empty files directory (or one whose listing failed), so
               // existing files are never overwritten by a restore.
               if (paths == null || paths.length == 0) {
                  File restoreDir = new File(backupRoot, "restore");
                  // A folder named "restore" takes precedence; otherwise restoreDir is reassigned
                  // to the result of findLatestBackup, and nothing is copied if that is null.
                  if (restoreDir.isDirectory() || (restoreDir = BackupFiles.findLatestBackup(backupRoot)) != null) {
                     paths = restoreDir.list();
                     for (int i = 0; i < paths.length; i++) {
                        String s = paths[i];
                        if (BackupFiles.isBackupName(s))
                           BackupFiles.copyFile(new File(restoreDir, s), new File(dir, s));
                     }
                  }
               }
            }
         }
         File backupDir = BackupFiles.getBackupDir(this);
         if (backupDir != null) {
            String[] paths = backupDir.list();
            // Once the backup root holds 15 or more entries, pruning runs on a separate thread so
            // onCreate does not wait for it.
            if (paths != null && paths.length >= 15) (new Thread(new BackupCleaner(this))).start();
         }
      }
      catch (Exception ex) {}

      AppContext.attachActivity(this);

      Window window = getWindow();
      window.setBackgroundDrawable(null);
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      // requestFeature has to come before setContentView below, which is why the window is set up
      // ahead of the view.
      window.requestFeature(Window.FEATURE_NO_TITLE);
      // Sensor landscape lets the device turn between both landscape orientations.
      if (SDK.sdkVersion >= 9)
         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

      view = SDK.instance.createView((Context)this);
      view.init();
      setContentView(view);
      LicenseGate.start(this);
   }

   @Override protected void onStart() {
      resumed = true;
      started = true;
      super.onStart();
   }

   @SuppressWarnings("deprecation")
   @Override protected void onStop() {
      if (SDK.sdkVersion < 23) try {
         File backupRoot = BackupFiles.getBackupDir(this);
         if (backupRoot != null) {
            File dir = getFilesDir();
            String[] paths = dir.list();
            if (paths != null && paths.length != 0) {
               // The folder name comes from formatTimestamp, so several stops that map to the same
               // value write into the same folder; the skip check below then avoids recopying
               // unchanged files.
               String name = Long.toString(BackupFiles.formatTimestamp(System.currentTimeMillis()));
               File backup = new File(backupRoot, name);
               backup.mkdir();
               if (backup.isDirectory()) {
                  for (int i = 0; i < paths.length; i++) {
                     String s = paths[i];
                     if (BackupFiles.isBackupName(s)) {
                        File file = new File(dir, s);
                        File backupFile = new File(backup, s);

                        // Skip when the existing backup copy is at least as recent
                        boolean skip = false;
                        if (backupFile.exists()) {
                           long timestamp = backupFile.lastModified();
                           // The copy is skipped when the source is gone or is not newer than the
                           // copy already in this backup folder.
                           if (!file.exists() || file.lastModified() <= timestamp)
                              skip = true;
                        }

                        if (!skip) BackupFiles.copyFile(file, backupFile);
                     }
                  }
               }
            }
         }
      }
      catch (Exception ex) {}
      started = false;
      super.onStop();
   }

   @Override protected void onResume() {
      SDK.instance.onResume();
      resumed = true;
      view.refreshSurface();
      // The flag is cleared on every resume, whether or not a result arrived.
      resultPending = false;
      super.onResume();
   }

   @Override protected void onPause() {
      resumed = false;
      view.pauseIfRunning();
      SDK.instance.onPause();
      super.onPause();
   }

   @Override protected void onDestroy() {
      view.stopRendering();
      LicenseGate.stop();
      PlayGamesTracker.init();
      super.onDestroy();
      // Ending the process after destruction means the static flags and singletons start fresh on
      // the next launch.
      System.exit(0);
   }

   @Override public void onActivityResult(int request, int result, Intent data) {
      resultPending = true;

      // These three request codes go only to PlayGamesTracker, and the method returns without
      // calling super.
      if ((request == 29442) || (request == 29441) || (request == 29443)) {
         PlayGamesTracker.getInstance().handleActivityResult(request, result, data);
         return;
      }

      super.onActivityResult(request, result, data);
   }

   @SuppressLint("InlinedApi")
   @Override public boolean dispatchGenericMotionEvent(MotionEvent event) {
      // Only joystick-class sources are read, but the method returns true for every generic motion
      // event, so none of them reach the default handling.
      if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
         EglSurfaceView display = AppContext.display;
         display.axisEventCount++;

         display.axisLeftX = event.getAxisValue(MotionEvent.AXIS_X);
         display.axisLeftY = event.getAxisValue(MotionEvent.AXIS_Y);
         display.axisRightX = event.getAxisValue(MotionEvent.AXIS_Z);
         display.axisRightY = event.getAxisValue(MotionEvent.AXIS_RZ);
         display.triggerLeft = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
         display.triggerRight = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

         // Brake and gas report on separate axes on some controllers; each trigger keeps the
         // larger of its two readings.
         display.triggerLeft = Math.max(display.triggerLeft, event.getAxisValue(MotionEvent.AXIS_BRAKE));
         display.triggerRight = Math.max(display.triggerRight, event.getAxisValue(MotionEvent.AXIS_GAS));

         display.lastAxisBits = 1;

         float dpadHorizontal = event.getAxisValue(MotionEvent.AXIS_HAT_X);
         float dpadVertical = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

         // Each hat axis sets one bit: bit 5 or 6 for left or right, bit 3 or 4 for up or down,
         // and bit 0 when the axis is centred. For example, left with vertical centred gives
         // (1<<5)|(1<<0) = 0x21.
         int dpadFlags = (1 << (dpadHorizontal < -0.5f ? 5 : dpadHorizontal > 0.5f ? 6 : 0))
            | (1 << (dpadVertical < -0.5f ? 3 : dpadVertical > 0.5f ? 4 : 0));

         // XOR leaves only the changed bits. For example, going from centred (0x01) to left (0x21)
         // gives delta = 0x20.
         int delta = display.dpadBits ^ dpadFlags;
         if (delta != 0) {
            display.dpadBits = dpadFlags;
            while (delta != 0) {
               // ~delta + 1 is -delta, so this isolates the lowest set bit. bitCount(bit - 1) then
               // turns it into its position, for example 0x20 becomes 5.
               int bit = delta & ((~delta) + 1);
               delta &= ~bit;

               int index = Integer.bitCount(bit - 1);
               // A bit that is now set is queued as a press (the plain index); a bit that was
               // cleared is queued as a release, with bit 31 set on the index.
               if ((bit & dpadFlags) != 0) {
                  display.eventCount++;
                  display.keyQueue[display.keyWritePos] = index;
               }
               else {
                  display.eventCount++;
                  display.keyQueue[display.keyWritePos] = (1 << 31) | index;
               }

               // The queue is a 16-slot ring, so keyQueue needs at least 16 entries. Unread
               // entries are overwritten once 16 newer changes arrive.
               display.keyWritePos = (display.keyWritePos + 1) & 0xF;
            }
         }
      }

      return true;
   }

   @Override public boolean dispatchKeyEvent(KeyEvent event) {
      // Key, touch and trackball input is handed to the view unchanged, and its return value
      // decides whether the event counts as consumed.
      return view.dispatchKeyEvent(event);
   }

   @Override public boolean dispatchTouchEvent(MotionEvent event) {
      return view.dispatchTouchEvent(event);
   }

   @Override public boolean dispatchTrackballEvent(MotionEvent event) {
      return view.dispatchTrackballEvent(event);
   }
}
