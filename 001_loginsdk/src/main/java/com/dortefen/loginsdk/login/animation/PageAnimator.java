/*
 * Flips a container around its vertical axis in two halves to swap between the login and register
 * pages. startRotation runs the first half, which turns the view edge-on while pushing it away.
 * Its end posts swapAndRotateBack, which asks the listener to swap pages while nothing is visible
 * and then turns the view back from the opposite side. The listener, if set, hears the start, the
 * swap and the end, in that order.
 */
package com.dortefen.loginsdk.login.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 登录/注册页切换的翻转动画：容器绕 Y 轴转到侧立（前半段），此时回调切换页面，
 * 再从另一侧转回正面（后半段）。
 */
public class PageAnimator {

    private static final long HALF_DURATION = 250;
    /**
     * 翻转时容器向后退的深度（dp）
     */
    private static final float DEPTH_DP = 150f;

    private final ViewGroup container;
    private final float depthZ;
    private AnimationListener animationListener;

    public PageAnimator(ViewGroup container, Context context) {
        this.container = container;
        // Converts the dp depth to pixels; at density 2.0 the container recedes 150 × 2 = 300 px
        // at mid-flip.
        this.depthZ = DEPTH_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * @param position 大于-1 切换到注册页，-1 切换到登录页
     * @param start    前半段起始角度
     * @param end      前半段结束角度（±90 时容器侧立）
     */
    public void startRotation(final int position, float start, final float end) {
        // The pivot is taken from the current size and reused by both halves, so the container
        // must already be laid out; with width 0 it would spin about its left edge.
        final float centerX = container.getWidth() / 2.0f;
        final float centerY = container.getHeight() / 2.0f;
        Rotate3dAnimation firstHalf = new Rotate3dAnimation(start, end, centerX, centerY, depthZ, true);
        firstHalf.setDuration(HALF_DURATION);
        // Fill-after keeps the container edge-on between the two halves, so the old page does not
        // flash back before the swap.
        firstHalf.setFillAfter(true);
        firstHalf.setInterpolator(new AccelerateInterpolator());
        firstHalf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onRotateStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画回调中不能直接开始新动画，放到下一帧
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        swapAndRotateBack(position, end, centerX, centerY);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(firstHalf);
    }

    private void swapAndRotateBack(int position, float end, float centerX, float centerY) {
        if (animationListener != null) {
            // Any position above -1 picks the register page; -1 or lower picks the login page.
            if (position > -1) {
                animationListener.onRotateToRegister();
            } else {
                animationListener.onRotateToLogin();
            }
        }
        // 从另一侧转回正面，保持同一旋转方向
        Rotate3dAnimation secondHalf = new Rotate3dAnimation(-end, 0, centerX, centerY, depthZ, false);
        secondHalf.setDuration(HALF_DURATION);
        secondHalf.setFillAfter(true);
        secondHalf.setInterpolator(new DecelerateInterpolator());
        secondHalf.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationListener != null) {
                    animationListener.onRotateEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(secondHalf);
    }

    /**
     * 绕 Y 轴旋转并沿 Z 轴平移的动画
     */
    private static class Rotate3dAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final float centerX;
        private final float centerY;
        private final float depthZ;
        private final boolean reverse;
        /**
         * Created in initialize, so applyTransformation relies on the framework calling initialize
         * before the first frame.
         */
        private Camera camera;

        Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                          float depthZ, boolean reverse) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            this.centerX = centerX;
            this.centerY = centerY;
            this.depthZ = depthZ;
            this.reverse = reverse;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend of the angles: going from 0 to 90 at interpolatedTime 0.5 gives 45
            // degrees, while the interpolator set on the animation shapes the time itself.
            float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            // save and restore keep each frame's translate and rotate from piling onto the camera
            // state of the next frame.
            camera.save();
            // reverse：前半段逐渐后退；否则后半段逐渐回到原位
            if (reverse) {
                camera.translate(0.0f, 0.0f, depthZ * interpolatedTime);
            } else {
                // The second half starts at full depth, where the first half ended, so the view
                // does not jump at the swap.
                camera.translate(0.0f, 0.0f, depthZ * (1.0f - interpolatedTime));
            }
            camera.rotateY(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            // Shifting the origin to the center before the camera matrix and back after it makes
            // the rotation pivot on (centerX, centerY) instead of the top-left corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
