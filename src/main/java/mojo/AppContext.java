package mojo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;

import mojo.achievements.PlayGamesTracker;
import mojo.achievements.ProgressTracker;
import mojo.crypto.Sha1Digest;
import mojo.net.HttpRequest;
import mojo.net.HttpResponse;
import mojo.net.NetTask;

/**
 * The platform facade: the activity, its assets, files, device capabilities and the task queue
 * that the render thread drains once per frame.
 */
public final class AppContext {

    public static Activity activity;
    public static EglSurfaceView display;
    public static Game game;
    public static AssetManager assets;
    public static String apkPath;
    /** Input devices seen: 4 mouse, 8 joystick, 0x10 keyboard. */
    public static int deviceFlags;
    public static int inputDeviceMask;
    /** Held while a save file is written or read. */
    public static final Object LOCK = new Object();

    /** Capability bits that do not come from deviceFlags; see updateFlags. */
    private static int capabilities;
    private static final ArrayDeque<Translatable> tasks = new ArrayDeque<Translatable>();
    private static final ReferenceQueue<Object> collected = new ReferenceQueue<Object>();
    private static final HashSet<Reference<?>> finalizers = new HashSet<Reference<?>>();

    /** Owns a GL object whose releaser runs on the render thread once the owner is collected. */
    private static final class Finalizer extends PhantomReference<Object> {
        final Drawable releaser;

        Finalizer(Object owner, Drawable releaser) {
            super(owner, collected);
            this.releaser = releaser;
        }
    }

    private AppContext() {
    }

    // ---- lifecycle ------------------------------------------------------------------------

    public static void attachActivity(Activity a) {
        System.loadLibrary("mojo");
        activity = a;
        assets = a.getAssets();
        apkPath = a.getApplicationInfo().sourceDir;
        updateFlags();
        GameData.load();
        Strings.load();
    }

    /** Runs on the render thread once the GL context is current. */
    static void initialize() {
        Renderer.init();
        ImageLoader.nativeInit();
    }

    static void setConfiguration(Configuration configuration) {
        updateFlags();
    }

    public static void enqueueTask(Translatable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Runs the queued tasks and releases the GL objects of collected owners. */
    public static void runPendingTasks() {
        while (true) {
            Translatable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        Reference<?> ref;
        while ((ref = collected.poll()) != null) {
            finalizers.remove(ref);
            ((Finalizer) ref).releaser.release();
        }
    }

    static void registerFinalizer(Object owner, Drawable releaser) {
        finalizers.add(new Finalizer(owner, releaser));
    }

    public static void collectGarbage() {
        System.gc();
    }

    /** Leaving the root screen: on the render thread, the game ends (Game.exit). */
    static void scheduleExit() {
        DeferredTask.schedule();
    }

    public static void onCreateHook() {
    }

    public static void onDestroyHook() {
    }

    public static void onPauseHook() {
    }

    public static void onResumeHook() {
    }

    public static void onStopHook() {
    }

    public static void logInfo(String message) {
        Log.i("mojo", message);
    }

    public static void logError(Throwable error) {
        Log.e("mojo", String.valueOf(error), error);
    }

    // ---- assets, images and sounds ---------------------------------------------------------

    /** Reads a whole asset; null when it is missing or fails the manifest's check. */
    public static BinaryReader loadAsset(String name) {
        byte[] data;
        try {
            InputStream in = assets.open(name);
            try {
                data = HttpRequestTask.readAll(in, -1);
            } finally {
                in.close();
            }
        } catch (Exception ex) {
            return null;
        }
        return GameData.verifyEntry(name, new BinaryReader(data, data.length));
    }

    public static AssetFileDescriptor openAssetFd(String path) {
        try {
            return assets.openFd(path);
        } catch (Exception ex) {
            return null;
        }
    }

    public static Sprite loadImage(String path) {
        ImageLoader loader = new ImageLoader();
        return loader.loadFromAsset(path) ? loader.createSprite() : null;
    }

    public static Sprite decodeImage(byte[] data, int length) {
        ImageLoader loader = new ImageLoader();
        return loader.decodeBuffer(data, length, 0) == 0 ? loader.createSprite() : null;
    }

    /** Kind 0 is a music track, kind 1 a sound effect, which starts loading at once. */
    public static SoundSource createSound(int kind, String path) {
        return kind == 0 ? new MusicTrack(path) : new SoundEffect(path);
    }

    /** Channel 0 is music and channel 1 sound, in percent. */
    public static void setStreamVolume(int channel, int percent) {
        if (channel == 0) {
            AudioEngine.applyMusicVolume(percent);
        } else {
            AudioEngine.applySoundVolume(percent);
        }
    }

    public static int getChannelVolume(int channel) {
        return channel == 0 ? AudioEngine.musicVolume : AudioEngine.soundVolume;
    }

    // ---- save files -----------------------------------------------------------------------

    /** Writes a save slot to the file named by its digit in the files folder. */
    public static void writeSlot(int slot, byte[] data, int length) {
        synchronized (LOCK) {
            try {
                FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), Integer.toString(slot)));
                try {
                    out.write(data, 0, length);
                } finally {
                    out.close();
                }
            } catch (Exception ex) {
                logError(ex);
            }
        }
    }

    /** Returns the slot's bytes, or null when it was never written. */
    public static byte[] readSlot(int slot) {
        synchronized (LOCK) {
            try {
                FileInputStream in = new FileInputStream(new File(activity.getFilesDir(), Integer.toString(slot)));
                try {
                    return HttpRequestTask.readAll(in, -1);
                } finally {
                    in.close();
                }
            } catch (Exception ex) {
                return null;
            }
        }
    }

    static boolean hasPermission(String permission) {
        return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Milliseconds since the epoch of the first install, or 0 when unknown. */
    public static long getFirstInstallTime() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (Exception ex) {
            return 0;
        }
    }

    // ---- display ----------------------------------------------------------------------------

    public static int getScreenWidth() {
        return EglSurfaceView.viewWidth;
    }

    public static int getScreenHeight() {
        return EglSurfaceView.viewHeight;
    }

    /** Density relative to a 160 dpi screen, in surface pixels. */
    static float getScreenScale() {
        return EglSurfaceView.screenDpi / 160f;
    }

    public static void setOverscan(boolean overscan) {
        display.setOverscan(overscan);
    }

    // ---- device capabilities -------------------------------------------------------------

    /**
     * Bits 2, 3 and 4 are a mouse, a gamepad and a keyboard (deviceFlags); 5 a touch screen; 7 a
     * vibrator; 9 no hardware keys; 10 a hardware qwerty keyboard; 12 a television; 13 the online
     * extras (news and other games), which a television leaves out; 14 links that can be opened
     * by touch.
     */
    public static boolean isFlagSet(int bit) {
        return ((deviceFlags | capabilities) >> bit & 1) != 0;
    }

    public static void updateFlags() {
        Configuration config = activity.getResources().getConfiguration();
        boolean touch = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        boolean tv = GameActivity.isTelevision;
        int caps = 0;
        if (touch) caps |= 1 << 5 | 1 << 14;
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) caps |= 1 << 7;
        if (config.keyboard == Configuration.KEYBOARD_NOKEYS) caps |= 1 << 9;
        if (config.keyboard == Configuration.KEYBOARD_QWERTY) caps |= 1 << 10;
        caps |= tv ? 1 << 12 : 1 << 13;
        capabilities = caps;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** A stable id of this install, used to sign requests. */
    public static String getUdid() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void vibrate(int milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    public static Connection showInputDialog(String title, String initialText, int maxLength) {
        return InputDialog.show(title, initialText, maxLength);
    }

    /** The store session; this build sells nothing, so there is none. */
    public static Object getInputHandler() {
        return null;
    }

    public static ProgressTracker getProgressTracker() {
        return PlayGamesTracker.getInstance();
    }

    // ---- network ----------------------------------------------------------------------------

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openUrl(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            logError(ex);
        }
    }

    public static NetTask createNetTask(HttpRequest request, HttpResponse response) {
        return new HttpRequestTask(request, response);
    }

    // ---- small utilities --------------------------------------------------------------------

    public static long now() {
        return System.currentTimeMillis();
    }

    public static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String toSafeString(Object value) {
        return String.valueOf(value);
    }

    public static int identityHash(Object value) {
        return System.identityHashCode(value);
    }

    public static int hashOf(Object key) {
        return key.hashCode();
    }

    public static String charsToString(char[] chars, int length) {
        return new String(chars, 0, length);
    }

    /** SHA-1 of the first length bytes. */
    public static byte[] digest(byte[] data, int length) {
        Sha1Digest sha = new Sha1Digest();
        sha.update(data, length);
        return sha.digest();
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void copyChars(char[] src, int srcPos, char[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void copyInts(int[] src, int srcPos, int[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void copyObjects(Object[] src, int srcPos, Object[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static void arrayCopy(Object src, int srcPos, Object dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }
}
