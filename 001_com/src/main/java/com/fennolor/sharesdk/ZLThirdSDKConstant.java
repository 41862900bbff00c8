/*
 * Groups the integer and string constants that the SDK adapters compare against. Platform ids sit
 * in the 1000 range, share-target ids in the 2000 range and share-content ids in the 3000 range,
 * each computed as an offset from PLATFORM_TYPE_BASE. The Facebook adapter returns
 * PLATFORM_TYPE_FB from getType. Its share info returns SHARE_TYPE_FB, which share checks before
 * casting.
 */
package com.fennolor.sharesdk;

public class ZLThirdSDKConstant {
    /**
     * Every id below is this base plus a fixed offset, so changing it shifts all three ranges at
     * once. With the base at 0, PLATFORM_TYPE_QQ is 0 + 1001 = 1001.
     */
    public static final int PLATFORM_TYPE_BASE = 0;

    public static final int PLATFORM_TYPE_ALL = PLATFORM_TYPE_BASE + 1000;

    public static final int PLATFORM_TYPE_QQ = PLATFORM_TYPE_BASE + 1001;
    public static final int PLATFORM_TYPE_WX = PLATFORM_TYPE_BASE + 1002;
    public static final int PLATFORM_TYPE_WB = PLATFORM_TYPE_BASE + 1003;
    public static final int PLATFORM_TYPE_FB = PLATFORM_TYPE_BASE + 1004;

    public static final int PLATFORM_TYPE_GP = PLATFORM_TYPE_BASE + 1005;
    public static final int PLATFORM_TYPE_VK = PLATFORM_TYPE_BASE + 1006;

    public static final int PLATFORM_TYPE_LINE = PLATFORM_TYPE_BASE + 1012;
    public static final int PLATFORM_TYPE_INSTAGRAM = PLATFORM_TYPE_BASE + 1013;
    public static final int PLATFORM_TYPE_TWITTER = PLATFORM_TYPE_BASE + 1014;

    public static final int PLATFORM_TYPE_KAKAO = PLATFORM_TYPE_BASE + 1017;

    /**
     * 2000 opens the share-target range and is named invalid. ZLThirdSDKFacebookShareInfo.getType
     * returns SHARE_TYPE_FB, which is 2005, and ZLThirdSDKFacebook.share rejects any other value.
     */
    public static final int SHARE_TYPE_INVALID = PLATFORM_TYPE_BASE + 2000;

    public static final int SHARE_TYPE_QQ = PLATFORM_TYPE_BASE + 2001;
    public static final int SHARE_TYPE_QZONE = PLATFORM_TYPE_BASE + 2002;
    public static final int SHARE_TYPE_WB = PLATFORM_TYPE_BASE + 2003;
    public static final int SHARE_TYPE_WX = PLATFORM_TYPE_BASE + 2004;
    public static final int SHARE_TYPE_FB = PLATFORM_TYPE_BASE + 2005;
    public static final int SHARE_TYPE_VK = PLATFORM_TYPE_BASE + 2006;
    public static final int SHARE_TYPE_TWITTER = PLATFORM_TYPE_BASE + 2007;

    //分享内容类型 开头3
    public static final int SHARE_CONTENT_TYPE_DEFAULT = PLATFORM_TYPE_BASE + 3000;
    /**
     * Builder.create in the Facebook share info has factories only for DEFAULT (3000, its starting
     * value), IMAGE, VIDEO and TEXT. MUSICE and the other values here leave the content null, so
     * create returns null.
     */
    public static final int SHARE_CONTENT_TYPE_MUSICE = PLATFORM_TYPE_BASE + 3001;
    public static final int SHARE_CONTENT_TYPE_IMAGE = PLATFORM_TYPE_BASE + 3002;
    public static final int SHARE_CONTENT_TYPE_APP = PLATFORM_TYPE_BASE + 3003;
    public static final int SHARE_CONTENT_TYPE_VIDEO = PLATFORM_TYPE_BASE + 3004;
    public static final int SHARE_CONTENT_TYPE_TEXT = PLATFORM_TYPE_BASE + 3005;
    public static final int SHARE_CONTENT_TYPE_VOICE = PLATFORM_TYPE_BASE + 3006;
    public static final int SHARE_CONTENT_TYPE_WEB = PLATFORM_TYPE_BASE + 3007;
    public static final int SHARE_CONTENT_TYPE_IMG_TEXT = PLATFORM_TYPE_BASE + 3008;

    public final static class LineLoginCode {
        /**
         * At 8001, this code lies outside the 1000, 2000 and 3000 id ranges defined above.
         */
        public static final int LINE_LOGIN_CALLBACK_CORE = 8001;
    }

    /**
     * Being package-private, these keys can be read only by classes in com.fennolor.sharesdk. Each
     * value repeats its field name with the WX_ prefix in lower case.
     */
    static class WechatConstant {
        public static final String WX_errCode = "wx_errCode";
        public static final String WX_errStr = "wx_errStr";
        public static final String WX_code = "wx_code";
        public static final String WX_lang = "wx_lang";
        public static final String WX_country = "wx_country";
        public static final String WX_transaction = "wx_transaction";
        public static final String WX_respType = "wx_respType";
    }
}
