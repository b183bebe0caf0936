package com.dortefen.loginsdk.login.animation;

/**
 * PageAnimator 翻转回调
 */
public interface AnimationListener {
    /**
     * 前半段翻转开始
     */
    void onRotateStart();

    /**
     * 前半段结束（容器侧立不可见），应切换到注册页
     */
    void onRotateToRegister();

    /**
     * 前半段结束（容器侧立不可见），应切换到登录页
     */
    void onRotateToLogin();

    /**
     * 后半段翻转结束
     */
    void onRotateEnd();
}
