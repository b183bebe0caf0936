/*
 * Stand-in for the result listener of the outside QQ sign-in SDK, which this repository does not
 * hold. Tencent.login answers through it.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object value);

    void onError(UiError error);

    void onCancel();
}
