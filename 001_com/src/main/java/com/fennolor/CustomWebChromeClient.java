/*
 * Forwards WebView page-load progress and file-chooser requests from the page to the UIController
 * given at construction. Each callback checks the controller for null first; with none, file
 * choosing falls back to WebChromeClient's default or, for the openFileChooser overloads, is
 * dropped.
 */
package com.fennolor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 关于文件浏览器的定制
 */
public class CustomWebChromeClient extends WebChromeClient {

    private UIController mUIController;

	public CustomWebChromeClient(UIController controller){
		mUIController = controller;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		if(mUIController != null){
			mUIController.onProgressChanged(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}

	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		System.out.println("onShowFileChooser");
		if(mUIController != null){
			mUIController.showFileChooser(filePathCallback);
			// Returning true tells the WebView the request has been taken, so filePathCallback
			// must later receive a result through the controller.
			return true;
		}
		return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		System.out.println("openFileChooser1");
		if(mUIController != null){
			mUIController.openFileChooser(uploadMsg, "*/*");
		}
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
		System.out.println("openFileChooser2");
		if(mUIController != null){
			mUIController.openFileChooser(uploadMsg, acceptType);
		}
	}

	/**
	 * The capture argument is dropped, and only the accept type reaches the controller.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		System.out.println("openFileChooser3");
		if(mUIController != null){
			mUIController.openFileChooser(uploadMsg, acceptType);
		}
	}
}
