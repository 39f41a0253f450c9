/*
 * Maps animation progress onto a curve that overshoots 1 before settling there; a tension of 0
 * becomes 1.70158 at the first call and stays so.
 */
package cn.telvobex.android.library.utility.animation;

import android.view.animation.Interpolator;

public class TensionInterpolator implements Interpolator
{
    private float tension;

    public TensionInterpolator(float t)
    {
        tension = t;
    }

    @Override
    public float getInterpolation(float t)
    {
        if (tension == 0.0)
        {
            tension = (float) 1.70158;
        }
        t -= 1.0f;
        // At t=0 this gives 0, and at t=1 it gives 1.
        return t * t * ((tension + 1) * t + tension) + 1.0f;
    }
}
