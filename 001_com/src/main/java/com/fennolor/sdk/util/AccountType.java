package com.fennolor.sdk.util;

/**
 * Account and show types as the server sends them: account type 1 is the guest (quick) slot;
 * show types 1-3 are Fennolor accounts (1 temporary, 3 login user), 6 Facebook, 7 Google Play,
 * 8 VK, 12 Line, 13 Instagram, 14 Twitter, 16 KaKao.
 */
public class AccountType {

    public static boolean isGuestUser(int accountType) {
        return accountType == 1;
    }

    /**
     * Name of the drawable shown in the welcome banner for a show type.
     */
    public static String getShowTypeIcon(int showType) {
        switch (showType) {
            case 1:
                return "zl_sdk_showtype_guest";
            case 6:
                return "zl_sdk_showtype_facebook";
            case 7:
                return "zl_sdk_showtype_google";
            case 8:
                return "zl_sdk_showtype_vk";
            case 12:
                return "zl_sdk_showtype_line";
            case 13:
                return "zl_sdk_showtype_instagram";
            case 14:
                return "zl_sdk_showtype_twitter";
            case 16:
                return "zl_sdk_showtype_kakao";
            default:
                return "zl_sdk_showtype_fennolor";
        }
    }
}
