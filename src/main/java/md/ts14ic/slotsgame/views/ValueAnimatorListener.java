/*
 * One object that a subclass can register through both addUpdateListener and addListener of a
 * ValueAnimator. Subclasses must still implement onAnimationUpdate, while start, end, cancel and
 * repeat do nothing by default.
 */
package md.ts14ic.slotsgame.views;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * One object for both the update and the lifecycle callbacks of a ValueAnimator; the lifecycle
 * callbacks do nothing unless overridden.
 */
abstract class ValueAnimatorListener implements ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
