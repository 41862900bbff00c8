/* Stand-in for Twitter Kit (not served by any registry): only the members the SDK calls. */
package com.twitter.sdk.android.core;

/** Exists once Twitter.initialize has been given an auth config. */
public class TwitterCore {
    private final TwitterAuthConfig authConfig;

    private TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static TwitterCore getInstance() {
        TwitterConfig c = Twitter.getConfig();
        if (c == null || c.authConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return new TwitterCore(c.authConfig);
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
