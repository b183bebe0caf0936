/*
 * Callback contract for a dialog that either returns a string result or is cancelled.
 */
package com.dortefen.loginsdk.views.base;

public interface DialogCallback {
    public void onResult(String result);
    public void onCancel();
}
