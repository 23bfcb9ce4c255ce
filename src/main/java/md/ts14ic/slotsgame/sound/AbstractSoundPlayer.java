/*
 * Wraps an Android SoundPool for subclasses that load and play game sounds. The constructor builds
 * the pool in one of two ways: below Lollipop it uses the old constructor, otherwise it uses the
 * builder with game-usage attributes. Either way, every per-sample load event is then sent to the
 * one-sound listener. Subclasses implement loadAllSounds by calling loadSound for each resource
 * and keep the returned sample IDs for the play methods. When they judge loading done, they call
 * onLoadAllComplete, which notifies the public listener. onDestroy stops all sounds and releases
 * the pool, so it must be the last call.
 */
package md.ts14ic.slotsgame.sound;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public abstract class AbstractSoundPlayer {
    protected static final int TYPE_SONIC = 0;
    protected static final int TYPE_MUSIC = 1;

    public interface OnLoadOneCompleteListener {
        void onLoadComplete();
    }

    public interface OnLoadAllCompleteListener {
        void onLoadComplete();
    }

    /**
     * No-op listener that stands in for null, so callbacks can be invoked without null checks.
     */
    private final OnLoadAllCompleteListener NULL_LOAD_ALL_COMPLETE_LISTENER = new OnLoadAllCompleteListener() {
        @Override
        public void onLoadComplete() {
        }
    };

    private final OnLoadOneCompleteListener NULL_LOAD_ONE_COMPLETE_LISTENER = new OnLoadOneCompleteListener() {
        @Override
        public void onLoadComplete() {

        }
    };

    private SoundPool mSoundPool;
    private OnLoadAllCompleteListener mOnLoadAllCompleteListener = NULL_LOAD_ALL_COMPLETE_LISTENER;
    private OnLoadOneCompleteListener mOnLoadOneCompleteListener = NULL_LOAD_ONE_COMPLETE_LISTENER;

    protected AbstractSoundPlayer(int maxStreams, int type) {
        // Below Lollipop the type argument is ignored and the pool always plays on the music
        // stream.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mSoundPool = createPoolCompat(maxStreams, AudioManager.STREAM_MUSIC);
        } else {
            // Any type value other than TYPE_SONIC maps to music content.
            int intrinsicType = type == TYPE_SONIC
                    ? AudioAttributes.CONTENT_TYPE_SONIFICATION
                    : AudioAttributes.CONTENT_TYPE_MUSIC;
            mSoundPool = createPool(maxStreams, intrinsicType);
        }
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // The sample ID and status are not passed on, so the listener fires once per
                // finished load, failed loads included.
                mOnLoadOneCompleteListener.onLoadComplete();
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static SoundPool createPoolCompat(int maxStreams, int streamType) {
        return new SoundPool(maxStreams, streamType, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static SoundPool createPool(int maxStreams, int contentType) {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(contentType)
                .build();
        return new SoundPool.Builder()
                .setMaxStreams(maxStreams)
                .setAudioAttributes(attrs)
                .build();
    }

    protected int loadSound(Context context, int soundResourceId) {
        // Returns the sample ID that playSound and playSoundLooped expect.
        return mSoundPool.load(context, soundResourceId, 0);
    }

    public void setOnLoadAllCompleteListener(OnLoadAllCompleteListener listener) {
        if (listener != null) {
            mOnLoadAllCompleteListener = listener;
        } else {
            mOnLoadAllCompleteListener = NULL_LOAD_ALL_COMPLETE_LISTENER;
        }
    }

    protected void setOnLoadOneCompleteListener(OnLoadOneCompleteListener listener) {
        if (listener != null) {
            mOnLoadOneCompleteListener = listener;
        } else {
            mOnLoadOneCompleteListener = NULL_LOAD_ONE_COMPLETE_LISTENER;
        }
    }

    protected int playSound(int id, float volume) {
        // Plays once (loop 0) at normal rate 1 with the same volume on both channels; returns the
        // stream ID for stopSound, or 0 if playback failed.
        return mSoundPool.play(id, volume, volume, 0, 0, 1);
    }

    protected int playSoundLooped(int id, float volume, int loops) {
        // The loop count follows SoundPool: -1 repeats forever, and 2 plays three times in all.
        return mSoundPool.play(id, volume, volume, 0, loops, 1);
    }

    public abstract void loadAllSounds();

    public abstract void stopAllSounds();

    public void onDestroy() {
        // Streams are stopped before release because the pool cannot be used after release.
        stopAllSounds();
        mSoundPool.release();
    }

    public void pauseAllSounds() {
        mSoundPool.autoPause();
    }

    public void resumeAllSounds() {
        mSoundPool.autoResume();
    }

    protected void stopSound(int streamId) {
        mSoundPool.stop(streamId);
    }

    protected void onLoadAllComplete() {
        mOnLoadAllCompleteListener.onLoadComplete();
    }
}
