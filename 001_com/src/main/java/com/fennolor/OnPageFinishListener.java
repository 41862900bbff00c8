/*
 * Callback for a web page that has finished loading.
 */
package com.fennolor;

import android.webkit.WebView;

public interface OnPageFinishListener {
	void onPageFinished(WebView view, String url);
}
