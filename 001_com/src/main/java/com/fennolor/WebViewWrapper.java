/*
 * Wraps one WebView with JavaScript and DOM storage switched on, and gives its chrome client this
 * object as the UIController. An anonymous WebViewClient passes each finished page to the
 * listener, if one is set. A file-chooser request stores the page's callback and launches a
 * GET_CONTENT chooser from the owner activity. The owner must forward its onActivityResult here so
 * that the stored callback receives the picked Uri and is then cleared.
 */
package com.fennolor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView of an SDK page: pages open inside it, finished pages are reported to the owner, and a
 * page's file chooser is served by a content picker whose result comes back through the owner's
 * onActivityResult.
 */
public class WebViewWrapper implements UIController {
	private static final String TAG = "WebViewWrapper";
	/**
	 * Tags the chooser launch so that onActivityResult can ignore the owner's results for other
	 * requests.
	 */
	public static final int FILE_CHOOSER_REQUEST_CODE = 10110;

	private final Activity owner;
	private final WebView webView;
	/**
	 * Stays null until setOnPageFinishListener is called; finished pages before then are not
	 * reported.
	 */
	private OnPageFinishListener pageFinishListener;
	/**
	 * Waiting callbacks: the array form from showFileChooser and the single-Uri form from
	 * openFileChooser. Each is cleared once it has been answered.
	 */
	private ValueCallback<Uri[]> filePathCallback;
	private ValueCallback<Uri> uploadMessage;

	public WebViewWrapper(Activity owner, WebView view) {
		this.owner = owner;
		this.webView = view;
		view.getSettings().setJavaScriptEnabled(true);
		view.getSettings().setDomStorageEnabled(true);
		view.setWebChromeClient(new CustomWebChromeClient(this));
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The page still finishes normally when no listener is set.
				if (pageFinishListener != null) {
					pageFinishListener.onPageFinished(view, url);
				}
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void reload() {
		webView.reload();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public boolean canGoForward() {
		return webView.canGoForward();
	}

	public void goBack() {
		webView.goBack();
	}

	public void goForward() {
		webView.goForward();
	}

	public void setOnTouchListener(View.OnTouchListener l) {
		webView.setOnTouchListener(l);
	}

	public void setOnPageFinishListener(OnPageFinishListener l) {
		pageFinishListener = l;
	}

	@Override
	public void onProgressChanged(int newProgress) {
		Log.i(TAG, "page progress " + newProgress);
	}

	@Override
	public void showFileChooser(ValueCallback<Uri[]> callback) {
		// Replaces any earlier array callback that has not been answered yet.
		filePathCallback = callback;
		startChooser("*/*");
	}

	@Override
	public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
		uploadMessage = callback;
		startChooser(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
	}

	private void startChooser(String type) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(type);
		owner.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
			return;
		}
		// A cancelled pick, or a result with no data, gives a null uri, and the waiting callbacks
		// are still answered with it.
		Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
		if (filePathCallback != null) {
			// Wraps the single picked Uri in a one-element array, or passes null when nothing was
			// picked.
			filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			filePathCallback = null;
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(uri);
			uploadMessage = null;
		}
	}
}
