/*
 * Sound player for two game effects, lever pull and wheel stop, built on AbstractSoundPlayer with
 * MAX_STREAMS passed to the base class. loadAllSounds must run before the play methods, because it
 * stores the ids they pass to playSound.
 */
package md.ts14ic.slotsgame.main;

import android.content.Context;

import md.ts14ic.slotsgame.R;
import md.ts14ic.slotsgame.sound.AbstractSoundPlayer;

class SonicSoundPlayer extends AbstractSoundPlayer {
    private static final int MAX_STREAMS = 10;
    private Context mContext;

    private int mSoundIdLeverPulled;
    private int mSoundIdWheelStopping;

    SonicSoundPlayer(Context context) {
        super(MAX_STREAMS, TYPE_SONIC);
        mContext = context;
    }

    @Override
    public void loadAllSounds() {
        mSoundIdLeverPulled = loadSound(mContext, R.raw.lever_pulled);
        mSoundIdWheelStopping = loadSound(mContext, R.raw.wheel_stopping);
    }

    @Override
    public void stopAllSounds() {
        //Nothing to stop
    }

    void playLeverPulledSound() {
        playSound(mSoundIdLeverPulled, 1.0F);
    }

    void playWheelStoppingSound() {
        // Played with 0.4 as the second argument, compared with 1.0 for the lever sound.
        playSound(mSoundIdWheelStopping, 0.4F);
    }
}
