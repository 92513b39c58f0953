package net.brinevio.radiant.hd;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The host's SoundPool loads from an asset descriptor as a device does: a new sound id, then the
 * load-complete callback on the looper of the thread that set the listener. Robolectric's own
 * shadow loads only by path and by resource, and its playback record stays as it is.
 */
@Implements(SoundPool.class)
public class ShadowSoundDevice extends ShadowSoundPool {
    @RealObject private SoundPool pool;
    private final AtomicInteger soundIds = new AtomicInteger(1);
    private SoundPool.OnLoadCompleteListener listener;
    private Handler events;

    @Implementation
    @Override
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        this.listener = listener;
        Looper looper = Looper.myLooper();
        events = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        int soundId = soundIds.getAndIncrement();
        SoundPool.OnLoadCompleteListener loaded = listener;
        if (loaded != null) {
            events.post(() -> loaded.onLoadComplete(pool, soundId, 0));
        }
        return soundId;
    }
}
