package app.ui.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Helpers used to animate [View].
 */
class ViewAnimations {

    companion object {

        /**
         * Animate the [view] with a scale animation.
         *
         * @param view The [View] to animate.
         * @param onFirstFlipEnd The callback runs on first flip end, by default no-op.
         * @param onSecondFlipEnd The callback runs on second flip end, by default no-op.
         * @param duration Total duration(ms) of the animation, 200ms by default.
         * @param delay The start delay(ms) of the animation, 0ms by default.
         */
        fun animateScale(
            view: View,
            onFirstFlipEnd: () -> Unit = { },
            onSecondFlipEnd: () -> Unit = { },
            duration: Long = 200,
            delay: Long = 0
        ) {
            // Keyframes dip to 90%, overshoot to 110%, then settle back at full size.
            val scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1.1f, 1f)
            val scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1.1f, 1f)
            // With factor 0.5 the curve 1-(1-t)^(2*0.5) reduces to t, so progress is linear.
            scaleX.interpolator = DecelerateInterpolator(0.5f)
            scaleY.interpolator = DecelerateInterpolator(0.5f)
            scaleX.duration = duration
            scaleY.duration = duration
            // Only scaleX carries the listener; both axes share the duration, so it fires as the
            // whole scale ends.
            scaleX.addListener(ScaleEndListener(onFirstFlipEnd))

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleX, scaleY)
            // The delay sits on the set, so both axes start together.
            animatorSet.startDelay = delay
            animatorSet.start()
        }

        /**
         * Animate the [view] with a flip animation.
         *
         * @param view The [View] to animate.
         * @param onFirstFlipEnd The callback runs on first flip end, by default no-op.
         * @param onSecondFlipEnd The callback runs on second flip end, by default no-op.
         * @param duration Not used; the flips run 200ms and 700ms. 150ms by default.
         * @param delay The start delay(ms) of the animation, 0ms by default.
         */
        fun animateFlip(
            view: View,
            onFirstFlipEnd: () -> Unit = { },
            onSecondFlipEnd: () -> Unit = { },
            duration: Long = 150,
            delay: Long = 0
        ) {
            // At 90 degrees the view is edge-on; onFirstFlipEnd runs at that point.
            val flip1 = ObjectAnimator.ofFloat(view, "rotationX", 0f, 90f)
            flip1.duration = 200
            flip1.addListener(FlipFirstEndListener(onFirstFlipEnd))
            // Starting at -90 continues the turn in the same direction, then overshoots to 40,
            // rebounds to -10 and settles at 0.
            val flip2 = ObjectAnimator.ofFloat(view, "rotationX", -90f, 0f, 40f, -10f, 0f)
            flip2.duration = 700
            flip2.interpolator = DecelerateInterpolator(0.5f)
            flip2.addListener(FlipSecondEndListener(onSecondFlipEnd))
            val flip = AnimatorSet()
            flip.startDelay = delay
            // flip2 starts only after flip1 ends, about 900ms in total after the delay.
            flip.play(flip1).before(flip2)
            flip.start()
        }

        /**
         * Animate the [view] with a shake animation.
         *
         * @param view The [View] to animate.
         * @param duration Not used; the shake runs 300ms. 200ms by default.
         * @param delay The start delay(ms) of the animation, 0ms by default.
         */
        fun animateShake(view: View, duration: Long = 200, delay: Long = 0) {
            // Offsets in px shrink from 10 to 2 while alternating sides, ending back at rest.
            val shake = ObjectAnimator.ofFloat(view, "translationX", 0f, 10f, -8f, 6f, -4f, 2f, 0f)
            shake.interpolator = DecelerateInterpolator(0.5f)
            shake.duration = 300
            val set = AnimatorSet()
            set.play(shake)
            set.startDelay = delay
            set.start()
        }

        private class ScaleEndListener(
            private val op: () -> Unit
        ) : AnimatorListenerAdapter() {
            /**
             * onAnimationEnd also fires after cancel, so op runs whether the animation finishes or
             * is cancelled.
             */
            override fun onAnimationEnd(animation: Animator) {
                op()
            }
        }

        private class FlipFirstEndListener(
            private val op: () -> Unit
        ) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                op()
            }
        }

        private class FlipSecondEndListener(
            private val op: () -> Unit
        ) : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                op()
            }
        }
    }
}
