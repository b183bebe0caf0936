package com.dortefen.loginsdk.views.base;

/**
 * A loading indicator that can show a text and be reset to its idle state.
 */
public interface LoadingView {
    /**
     * Returns the view to its idle state after showLoading.
     */
    void reset();

    void showLoading(String info);
}
