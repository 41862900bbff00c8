package com.fennolor.sharesdk;

/**
 * What one platform shares: the platform it goes to (ZLThirdSDKConstant.PLATFORM_TYPE_*) and its
 * share type (ZLThirdSDKConstant.SHARE_TYPE_*), which the platform's SDK class checks before casting.
 */
public abstract class ZLThirdSDKShareInfo {
    public abstract int getPlatform();

    public abstract int getType();
}
