/*
 * Plays the slot machine's background sounds: a wheel-rotating sound that can overlap itself, a
 * one-shot success sound and a looped walla sound. loadAllSounds fills the sound ids and reports
 * completion after three load callbacks. The play methods keep the returned stream ids so that the
 * matching stop methods, or stopAllSounds, can halt those streams later.
 */
package md.ts14ic.slotsgame.main;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.sound.AbstractSoundPlayer;

class AmbientSoundPlayer extends AbstractSoundPlayer {

    private static final int MAX_STREAMS = 10;

    /**
     * Sound ids filled by loadAllSounds; the play methods use them, so they hold real ids only
     * after loading.
     */
    private int mSoundIdWheelRotating;
    private int mSoundIdSlotsSuccess;
    private int mSoundIdSlotsWalla;

    /**
     * A value of 0 means no stream is held; the stop methods check for it and reset to it.
     */
    private int mStreamIdSlotsSuccess;
    private int mStreamIdSlotsWalla;
    /**
     * Holds one entry per playWheelRotatingSound call, kept oldest first.
     */
    private List<Integer> mWheelRotatingStreamIds = new ArrayList<>();

    private Context mContext;

    AmbientSoundPlayer(Context context) {
        super(MAX_STREAMS, TYPE_MUSIC);
        this.mContext = context;
    }

    @Override
    public void loadAllSounds() {
        mSoundIdWheelRotating = loadSound(mContext, R.raw.wheel_rotating);
        mSoundIdSlotsSuccess = loadSound(mContext, R.raw.slots_success);
        mSoundIdSlotsWalla = loadSound(mContext, R.raw.slots_walla);

        setOnLoadOneCompleteListener(new OnLoadOneCompleteListener() {
            // Each new listener starts its own count from zero.
            private int mSoundsLoaded = 0;

            @Override
            public void onLoadComplete() {
                mSoundsLoaded++;
                // All three sounds above have finished loading
                if (mSoundsLoaded >= 3) {
                    AmbientSoundPlayer.this.onLoadAllComplete();
                }
            }
        });
    }

    @Override
    public void stopAllSounds() {
        // Removing through the iterator empties the list as each stream is stopped.
        for (Iterator<Integer> idIterator = mWheelRotatingStreamIds.iterator();
             idIterator.hasNext(); ) {
            int id = idIterator.next();
            stopSound(id);
            idIterator.remove();
        }

        stopSlotsSuccessSound();
        stopSlotsWallaSound();
    }

    private void stopSlotsWallaSound() {
        if (mStreamIdSlotsWalla != 0) {
            stopSound(mStreamIdSlotsWalla);
            mStreamIdSlotsWalla = 0;
        }
    }

    void stopSlotsSuccessSound() {
        if (mStreamIdSlotsSuccess != 0) {
            stopSound(mStreamIdSlotsSuccess);
            mStreamIdSlotsSuccess = 0;
        }
    }

    void playSlotsWalla() {
        mStreamIdSlotsWalla = playSoundLooped(mSoundIdSlotsWalla, 0.1f, -1);
    }

    void playWheelRotatingSound() {
        int streamId = playSound(mSoundIdWheelRotating, 0.15f);
        mWheelRotatingStreamIds.add(streamId);
    }

    void stopWheelRotatingSound() {
        if (!mWheelRotatingStreamIds.isEmpty()) {
            // Oldest stream first: after two plays, the first stop halts the earlier stream.
            int id = mWheelRotatingStreamIds.remove(0);
            stopSound(id);
        }
    }

    void playSlotsSuccessSound() {
        mStreamIdSlotsSuccess = playSound(mSoundIdSlotsSuccess, 0.5f);
    }
}
