/*
 * Transition that animates a TextView's scale between two scenes. Both captures store scaleX under
 * their own key. createAnimator then builds a float animator from the start value to the end value
 * that writes each frame to both scaleX and scaleY of the end view, so the scaling is always
 * uniform. No animator is returned when either side is missing, either view is not a TextView, or
 * the scales match.
 */
package ui.textstyle;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.util.Map;

public class TextScaleTransition extends Transition {
    private static final String PROPNAME_SCALE = "android:textscale:scale";

    private void captureTextScale(@NonNull TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            TextView view = (TextView) transitionValues.view;
            transitionValues.values.put(PROPNAME_SCALE, view.getScaleX());
        }
    }

    @Override
    public void captureStartValues(@NonNull TransitionValues transitionValues) {
        captureTextScale(transitionValues);
    }

    @Override
    public void captureEndValues(@NonNull TransitionValues transitionValues) {
        captureTextScale(transitionValues);
    }

    @Override
    public Animator createAnimator(@NonNull ViewGroup sceneRoot,
                                   TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }
        if (!(startValues.view instanceof TextView) || !(endValues.view instanceof TextView)) {
            return null;
        }
        final TextView view = (TextView) endValues.view;
        Map<String, Object> startScaleMap = startValues.values;
        Map<String, Object> endScaleMap = endValues.values;
        // A missing value counts as 1, the unscaled size; e.g. no start value and an end of 1.5
        // animates from 1 to 1.5.
        final float startSize = startScaleMap.get(PROPNAME_SCALE) != null ?
                (Float) startScaleMap.get(PROPNAME_SCALE) : 1f;
        final float endSize = endScaleMap.get(PROPNAME_SCALE) != null ?
                (Float) endScaleMap.get(PROPNAME_SCALE) : 1f;
        // Equal scales, such as 1 and 1, need no animation, so no animator is returned for this
        // view.
        if (startSize == endSize) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {

                float value = (Float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        return animator;
    }
}
