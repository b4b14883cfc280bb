package app.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import interpolator.EmphasizedInterpolator;

/**
 * Provides interpolators for animations
 */
public class AnimationInterpolators {


    /**
     * Simple linear interpolator.
     */
    public static final Interpolator linearInterpolator = new LinearInterpolator();



    /**
     * Emphasized interpolator.
     */
    public static final Interpolator emphasizedInterpolator = new EmphasizedInterpolator();

    /**
     * Decelerate interpolator.
     */
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
}
