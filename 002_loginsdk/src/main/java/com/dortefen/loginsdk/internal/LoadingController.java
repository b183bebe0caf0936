/*
 * Interface through which a screen switches one or more loading views between normal, loading and
 * message styles.
 */
package com.dortefen.loginsdk.internal;

import com.dortefen.loginsdk.views.base.RequestLoadingView;

public interface LoadingController {
    int STYLE_NORMAL = 0;
    int STYLE_LOADING = 1;
    int STYLE_MESSAGE = 2;

    void updateLoadingView(int style, String msg, RequestLoadingView... loadingViews);
}
