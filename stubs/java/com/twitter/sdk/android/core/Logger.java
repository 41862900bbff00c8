/* Stand-in for Twitter Kit (not served by any registry): only the members the SDK calls. */
package com.twitter.sdk.android.core;

public interface Logger {
    void e(String tag, String msg);
}
