package com.fennolor.sdk.constant;

/**
 * Extra user information the game hands to the SDK (FennoLorSDK.setUserAuanyExtInfo).
 */
public class UserExtInfoConstant {

    private static String userAuanyExtInfoStr = "";

    public static void setUserAuanyExtInfoStr(String s) {
        userAuanyExtInfoStr = s;
    }
}
