/*
 * Shows a web page in a WebView with a single close button. The Intent's "type" decides what
 * happens: "SimpleURL" loads "url" as is, "GameHtml5WebPage" loads url + "?" + parameters, and any
 * other type finishes the activity. Activity results are passed to the wrapper.
 */
package com.fennolor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class WebViewDialog extends Activity {
	private WebViewWrapper webViewWrapper;
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This stays null until onCreate has created the wrapper.
        if(webViewWrapper != null){
            webViewWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		this.setContentView(WebUtil.getResId(this, "zl_utility_inner_webview_dialog", "layout"));

		this.webViewWrapper = new WebViewWrapper(this, (WebView) this.findViewById(WebUtil.getResId(this, "zl_utilty_webDialog", "id")));
		String url;
		String parameters;
		String type = intent.getStringExtra("type");
		if (type.equals("SimpleURL")) {
			url = intent.getStringExtra("url");
			this.webViewWrapper.loadUrl(url);
		} else if (type.equals("GameHtml5WebPage")) {
			url = intent.getStringExtra("url");
			parameters = intent.getStringExtra("parameters");
			this.webViewWrapper.loadUrl(url + "?" + parameters);
		} else {
			// finish() does not end onCreate, so the close button is still wired afterwards.
			this.finish();
		}
		
		
		Button btnClose = (Button) findViewById(WebUtil.getResId(this, "btn_close", "id"));

		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewDialog.this.finish();
			}
		});

	}

}
