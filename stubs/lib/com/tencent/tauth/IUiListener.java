package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener, not the SDK: the answer of a QQ request.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
