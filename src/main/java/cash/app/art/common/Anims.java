/*
 * Wraps view animations in short static helpers. Fade, shake and roll-in effects play through the
 * YoYo library, while the rotate and pulse helpers build framework Animation objects that the
 * caller must start itself. The nested Animation builder collects a technique, timing, an
 * interpolator and up to four AnimAction callbacks. Its play method hands these to YoYo and routes
 * the library's listener events to the callbacks. fadeIn and fadeOut use that builder to switch
 * visibility at the right end of the fade.
 */
package cash.app.art.common;

import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

public abstract class Anims {

    /**
     * Default length in milliseconds (200), used by the one-argument shake and rollIn overloads.
     */
    private static int SHORT_DURATION = 200;

    public static void fadeIn(View view, int duration) {
        // VISIBLE is set in the start callback, so a hidden or gone view appears as its alpha
        // rises instead of fading in while still invisible.
        new Animation(Techniques.FadeIn)
                .withDuration(duration)
                .onStart(new AnimAction() {
                    @Override
                    public void run(View view, Animator animator) {
                        view.setVisibility(View.VISIBLE);
                    }
                })
                .play(view);
    }

    public static void fadeOut(View view, int duration) {
        // GONE is set only in the end callback, after the fade has finished, so the view stays in
        // place during the fade and then stops taking layout space.
        new Animation(Techniques.FadeOut)
                .withDuration(duration)
                .onEnd(new AnimAction() {
                    @Override
                    public void run(View view, Animator animator) {
                        view.setVisibility(View.GONE);
                    }
                })
                .play(view);
    }

    public static android.view.animation.Animation createRotateAnimation(int duration, int delay, float fromDegree, float toDegree) {

        // Pivot values of 0.5 relative to self put the centre of rotation in the middle of the
        // view.
        android.view.animation.Animation animation = new RotateAnimation(
                fromDegree, toDegree,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);

        // INFINITE with REVERSE swings the view from fromDegree to toDegree and back without
        // stopping, so 0 and 15 rock it between 0° and 15°. The start offset delays only the first
        // cycle, and the animation is returned unstarted.
        animation.setRepeatCount(android.view.animation.Animation.INFINITE);
        animation.setRepeatMode(android.view.animation.Animation.REVERSE);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        return animation;
    }

    public static android.view.animation.Animation createPulseAnimation(int duration, int delay) {
        // Scales both axes from 0.8 to 1.0 around the centre, so a 100-pixel view grows from 80 to
        // 100 pixels and shrinks back on each reversed repeat, at an even rate because of the
        // linear interpolator.
        android.view.animation.Animation animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(android.view.animation.Animation.INFINITE);
        animation.setRepeatMode(android.view.animation.Animation.REVERSE);
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    public static void shake(View view) {
        shake(view, SHORT_DURATION);
    }

    public static void shake(View view, int duration) {
        YoYo.with(Techniques.Shake)
                .duration(duration)
                .playOn(view);
    }

    public static void rollIn(View view) {
        rollIn(view, SHORT_DURATION);
    }

    public static void rollIn(View view, int duration) {
        YoYo.with(Techniques.RollIn)
                .duration(duration)
                .playOn(view);
    }

    /**
     * A fluent builder in which each setter returns this. Fields that are never set keep Java
     * defaults, so YoYo receives a duration and delay of 0 and a null interpolator.
     */
    public static class Animation {

        public Animation(Techniques technique) {
            mTechniques = technique;
        }

        private AnimAction mOnStart;
        private AnimAction mOnEnd;
        private AnimAction mOnCancel;
        private AnimAction mOnRepeat;
        private Techniques mTechniques;
        private int mDuration;
        private int mDelay;
        private Interpolator mInterpolator;

        public Animation onStart(AnimAction onStart) {
            mOnStart = onStart;
            return this;
        }

        public Animation onEnd(AnimAction onEnd) {
            mOnEnd = onEnd;
            return this;
        }

        public Animation onCancel(AnimAction onCancel) {
            mOnCancel = onCancel;
            return this;
        }

        public Animation onRepeat(AnimAction onRepeat) {
            mOnRepeat = onRepeat;
            return this;
        }

        public Animation withDuration(int duration) {
            mDuration = duration;
            return this;
        }

        public Animation withDelay(int delay) {
            mDelay = delay;
            return this;
        }

        public Animation withInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        /**
         * The listener reads the callback fields when each event fires, not when play is called,
         * so a callback changed on this builder later still takes effect. Each event passes the
         * played view and the library's Animator on.
         */
        public void play(View view) {
            YoYo.with(mTechniques)
                    .duration(mDuration)
                    .delay(mDelay)
                    .interpolate(mInterpolator)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            runActionIfPresent(mOnStart, view, animator);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            runActionIfPresent(mOnEnd, view, animator);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            runActionIfPresent(mOnCancel, view, animator);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            runActionIfPresent(mOnRepeat, view, animator);
                        }
                    })
                    .playOn(view);
        }

        /**
         * Skips callbacks that were never set, so only registered events do anything.
         */
        private void runActionIfPresent(AnimAction animaction, View view, Animator animator) {
            if (animaction != null)
                animaction.run(view, animator);
        }
    }

    /**
     * Receives the animated view and the Animator that raised the event.
     */
    public interface AnimAction {
        void run(View view, Animator animator);
    }
}
