/* Stand-in for Twitter Kit (not served by any registry): only the members the SDK calls. */
package com.twitter.sdk.android.core;

/** Keeps the config given to initialize. */
public class Twitter {
    private static volatile TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }

    static TwitterConfig getConfig() {
        return sConfig;
    }

    public static Logger getLogger() {
        TwitterConfig c = sConfig;
        return c != null ? c.logger : new DefaultLogger(android.util.Log.ERROR);
    }
}
