/*
 * Timing curve that rises past 1 to a peak, then settles back to exactly 1.
 */
package com.dortefen.loginsdk.views;

import android.view.animation.OvershootInterpolator;

public class OvershootEaseInterpolator extends OvershootInterpolator {
    private final float tension;

    public OvershootEaseInterpolator() {
        super();
        this.tension = 0.03f;
    }

    public OvershootEaseInterpolator(float overshootTension) {
        super();
        this.tension = overshootTension;
    }



    @Override
    public float getInterpolation(float input) {
        if (input < 0.5f) {
            return (float) ((1 + tension) * Math.sin(input * Math.PI));
        } else {
            // Equals 1 + 4·tension·(input−1)², which joins the sine branch at 1 + tension for
            // input 0.5; the default 0.03 peaks at 1.03.
            return 1 + 4 * tension * input * (input - 2) + 4 * tension;
        }
    }

}
