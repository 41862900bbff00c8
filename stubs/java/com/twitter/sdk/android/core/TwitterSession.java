/* Stand-in for Twitter Kit (not served by any registry): only the members the SDK calls. */
package com.twitter.sdk.android.core;

/** A logged-in user's token and secret, as the authorize step gave them. */
public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
