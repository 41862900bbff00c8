package com.fennolor.sharesdk;

/**
 * Result of a third-party login: user id (or token), token (or secret), extra text and a message.
 */
public interface ZLThirdSDKLoginCallback {
    void onSuccess(String thirdUserId, String thirdToken, String extra, String msg);

    void onFailed(String msg);

    void onCancel();
}
