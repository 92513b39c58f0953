package mojo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;

/** Detects and provides platform-specific implementations of user interface behavior. */
public class SDK
{
    public void citrus() {}

    /** The SDK version. */
    public static int sdkVersion;

    /** The selected SDK implementation. */
    public static SDK instance;

    /** Creates and returns a view the app can render into. */
    public EglSurfaceView createView(Context context) { return new ThreadedRenderView(context); }

    /** Prepares the activity; permits all operations on the main thread. */
    public void setupActivity(Activity activity) { StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build()); }

    /** Called when the app resumes. */
    public void onResume() {}

    /** Called when the app pauses. */
    public void onPause() {}

    /** Sets the fullscreen UI visibility flags. */
    public void setFullscreen(View target, boolean fullscreen) {}

    /** Creates and returns a new sound pool. */
    public SoundPool createSoundPool() { return new SoundPool(7, AudioManager.STREAM_MUSIC, 0); }

    /** Creates and returns a new media player. */
    public MediaPlayer createMediaPlayer()
    {
        MediaPlayer player = new MediaPlayer();
        // The stream type is the same one the sound pool uses.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        return player;
    }

    private static SDK createSdk(String name)
    {
        try
        {
            // Loading the class by name means a subclass is only resolved when it is selected.
            return (SDK)Class.forName(name).newInstance();
        }
        catch (Exception ex)
        {
            // On any failure this returns null, and that null becomes the instance.
            return null;
        }
    }

    /** Selects the SDK implementation to use, based on the current device's SDK version. */
    public static void selectSdk()
    {
        // The version is kept in sdkVersion because subclasses read it later. For example,
        // SDK16.createView checks it against 23.
        int version = sdkVersion = Build.VERSION.SDK_INT;

        SDK sdk;

        // The newest version is checked first. Each subclass extends the one for the previous
        // version.
        if (version >= 21)
            sdk = createSdk("mojo.SDK21");
        else if (version >= 19)
            sdk = createSdk("mojo.SDK19");
        else if (version >= 16)
            sdk = createSdk("mojo.SDK16");
        else if (version >= 14)
            sdk = createSdk("mojo.SDK14");
        else
            sdk = new SDK();

        instance = sdk;
    }
}
