package com.fennolor;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * What CustomWebChromeClient hands on: page progress and the pages' file choosers.
 */
public interface UIController {
	void onProgressChanged(int newProgress);

	void showFileChooser(ValueCallback<Uri[]> callback);

	void openFileChooser(ValueCallback<Uri> callback, String acceptType);
}
