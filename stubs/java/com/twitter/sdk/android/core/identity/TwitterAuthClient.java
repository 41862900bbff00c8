/* Stand-in for Twitter Kit (not served by any registry): only the members the SDK calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * authorize starts the authorize screen (ACTION_AUTHORIZE, consumer key as extra) for a result;
 * onActivityResult turns the result's extras tk (token) and ts (secret) into a session for the
 * callback, and a cancelled or empty result into a failure.
 */
public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    private static final int REQUEST_CODE = 140;

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        authConfig = TwitterCore.getInstance().getAuthConfig();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) {
            callback.failure(new TwitterException("Cannot authorize without an activity."));
            return;
        }
        pending = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE).putExtra("consumer_key", authConfig.consumerKey);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        String token = data != null ? data.getStringExtra("tk") : null;
        String secret = data != null ? data.getStringExtra("ts") : null;
        if (resultCode != Activity.RESULT_OK || token == null || secret == null) {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED
                    ? "Authorize canceled." : "Authorize failed."));
            return;
        }
        callback.success(new Result<TwitterSession>(new TwitterSession(new TwitterAuthToken(token, secret))));
    }
}
