package com.seldenia.burger.resources;

public final class R {
    private R() {};
    public static final class drawable {
        private drawable() {};
        public static final int zl_burger_notification_icon = 0x7f010003;
    }
    
    public static final class xml
    {
        private xml() {};
        public static final int network_security_config = 0x7f060000;
    }
}
