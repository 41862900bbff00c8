package com.fennolor.sharesdk;

/**
 * Result of initialising one third-party SDK.
 */
public interface ZLThirdSDKInitCallBack {
    void onSuccess(String msg);

    void onFailed(String msg);
}
