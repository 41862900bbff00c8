/*
 * Shows a web page in a WebView with a bottom toolbar of back, forward, reload and close buttons.
 * onCreate reads "type", "url", "parameters" and "orientation" from the launching Intent, requests
 * an orientation, loads the page through WebViewWrapper and wires up the buttons. A touch listener
 * fades the toolbar out on an upward swipe and back in on a downward one. Each finished page load
 * re-reads whether back and forward are possible. Orientation changes resize the button margins,
 * and activity results are handed to the wrapper.
 */
package com.fennolor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * WebView 公共页面
 * 
 */
public class WebViewActivity extends Activity {

	private WebViewWrapper webViewWrapper;

	private LinearLayout toolbar;
	private Button back_button;
	private Button forward_button;
	private Button flush_button;
	private Button close_button;

	/**
	 * 上下滑动最小距离
	 */
	private int minFlipDistance;
	/**
	 * This is the swipe threshold in dp, which onCreate turns into pixels; at density 2.0, for
	 * example, it becomes (int)(50 * 2.0 + 0.5) = 100 px.
	 */
	private static final int FLIP_DISTANCE_INDP = 50;

	/**
	 * This handler is created lazily by resetToolbarChangedHandler together with
	 * handlerDelayCallback, so a single pending auto-hide can be cancelled and posted again.
	 */
	private Handler toolbarChangedHandler;
	private Runnable handlerDelayCallback;
	/**
	 * This is how long, in milliseconds, the toolbar stays up before the auto-hide runs.
	 */
	private static final int TOOLBAR_HIDE_DELAY_TIME = 6000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are skipped until onCreate has built the wrapper.
		if (webViewWrapper != null) {
			webViewWrapper.onActivityResult(requestCode, resultCode, data);
		}
	}


	private void changeToLandscape() {
		if (!checkButtonValid())
			return;

		// The buttons stay 24 dp square in both orientations, and only the side margin changes: 50
		// dp here and 20 dp in portrait.
		int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		int buttonMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		// A single LayoutParams object is shared by all four buttons, so they always get identical
		// size and margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
		params.setMargins(buttonMargin, 0, buttonMargin, 0);

		back_button.setLayoutParams(params);
		close_button.setLayoutParams(params);
		flush_button.setLayoutParams(params);
		forward_button.setLayoutParams(params);
	}

	private void changeToPortrait() {

		if (!checkButtonValid())
			return;

		int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		int buttonMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, buttonWidth);
		params.setMargins(buttonMargin, 0, buttonMargin, 0);

		back_button.setLayoutParams(params);
		close_button.setLayoutParams(params);
		flush_button.setLayoutParams(params);
		forward_button.setLayoutParams(params);
	}

	/**
	 * Both resize methods return early unless all four buttons have been looked up.
	 */
	private boolean checkButtonValid() {
		return back_button != null && flush_button != null && forward_button != null && close_button != null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is copied into a final local so that the posted Runnable can use it.
		final int newOrientation = newConfig.orientation;
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onOrientationChanged(newOrientation);

			}
		});

	}

	/**
	 * Any other orientation value matches neither branch and leaves the button layout as it is.
	 */
	private void onOrientationChanged(int newOrientation) {
		if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "landscap");
			changeToLandscape();
		} else if (newOrientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "potrait");
			changeToPortrait();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The orientation extra is only honoured for "GameHtml5WebPage"; every other type is
		// forced to sensorLandscape.
		String orientation = intent.getStringExtra("orientation");
		String type = intent.getStringExtra("type");

		if (!type.equals("GameHtml5WebPage")) {
			orientation = "sensorLandscape";
		}
		setOrientation(orientation);

		setContentView(WebUtil.getResId(this, "zl_utility_inner_webview_main", "layout"));

		// The dp threshold is rounded to the nearest pixel; see FLIP_DISTANCE_INDP for a worked
		// value.
		minFlipDistance = (int) (FLIP_DISTANCE_INDP * getResources().getDisplayMetrics().density + 0.5f);
		toolbar = (LinearLayout) this.findViewById(WebUtil.getResId(this, "zl_utilty_webView_butomLayout", "id"));
		webViewWrapper = new WebViewWrapper(this, (WebView) this.findViewById(WebUtil.getResId(this, "zl_utilty_webView", "id")));
		String url;
		String parameters;
		if (type.equals("SimpleURL")) {
			url = intent.getStringExtra("url");
			this.webViewWrapper.loadUrl(url);
		} else if (type.equals("GameHtml5WebPage")) {
			url = intent.getStringExtra("url");
			parameters = intent.getStringExtra("parameters");
			// Parameters are appended as given; for example, url "index.html" with parameters
			// "a=1&b=2" loads "index.html?a=1&b=2".
			this.webViewWrapper.loadUrl(url + "?" + parameters);
		} else {
			// Any other type closes the activity. Because finish() does not return here, the rest
			// of onCreate still runs.
			this.finish();
		}
		setWebViewListener();

		close_button = (Button) findViewById(WebUtil.getResId(this, "zl_utilty_webview_close", "id"));
		close_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});

		back_button = (Button) findViewById(WebUtil.getResId(this, "zl_utilty_webview_goback", "id"));
		// Back and forward start disabled and are only enabled by updateBackForwardButton once a
		// page has finished loading.
		back_button.setEnabled(false);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		forward_button = (Button) findViewById(WebUtil.getResId(this, "zl_utilty_webview_goforward", "id"));
		forward_button.setEnabled(false);
		forward_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goForward();
			}
		});

		flush_button = (Button) findViewById(WebUtil.getResId(this, "zl_utilty_webview_flush", "id"));
		flush_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flush();
			}
		});

		// onConfigurationChanged is not called for the starting configuration, so the margins for
		// the current orientation are applied here, after the buttons exist.
		onOrientationChanged(getResources().getConfiguration().orientation);

	}

	protected void hideToolbar() {
		// The fade is skipped when the toolbar is already gone, so repeated upward swipes do not
		// restart the animation.
		if (toolbar.getVisibility() == View.GONE) {
			return;
		}

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toolbar == null)
					return;
				// The toolbar fades to transparent over 500 ms and is only then set to GONE, which
				// removes it from layout.
				toolbar.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						toolbar.setVisibility(View.GONE);
					}

				});
			}
		});
	}

	protected void showToolbar() {

		if (toolbar.getVisibility() == View.VISIBLE) {
			return;
		}

		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toolbar == null)
					return;
				// The toolbar may be GONE at this point. onAnimationStart makes it VISIBLE and
				// resets alpha to 0, so it fades in from transparent.
				toolbar.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						toolbar.setVisibility(View.VISIBLE);
						toolbar.setAlpha(0);
					}

				});
			}
		});
	}

	protected void setWebViewListener() {
		if (webViewWrapper == null) {
			return;
		}
		// Compares the finger's Y position at down and at up. A drop of more than minFlipDistance
		// counts as an upward swipe and hides the toolbar, while a rise of more than that shows
		// it. For example, down at 600 and up at 450 against a 100 px threshold hides the toolbar;
		// smaller moves change nothing.
		webViewWrapper.setOnTouchListener(new View.OnTouchListener() {
			private float downPosY;
			private float curPosY;

			// 上滑隐藏工具栏，下滑显示工具栏
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int curAction = event.getAction();

				switch (curAction) {
				case MotionEvent.ACTION_DOWN:
					downPosY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					curPosY = event.getY();
					if (downPosY - curPosY > minFlipDistance) {
						hideToolbar();
					} else if (curPosY - downPosY > minFlipDistance) {
						showToolbar();
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// handles taps.
				return false;
			}
		});

		webViewWrapper.setOnPageFinishListener(new OnPageFinishListener() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Back and forward availability only changes with navigation, so it is re-read
				// after each finished page.
				updateBackForwardButton();
			}
		});
	}

	/**
	 * Cancels any pending auto-hide and schedules a new one TOOLBAR_HIDE_DELAY_TIME ms from now,
	 * so each call pushes the hide back again. The Handler is bound to the looper of the thread
	 * that first calls this.
	 */
	private void resetToolbarChangedHandler() {
		if (toolbarChangedHandler == null)
			toolbarChangedHandler = new Handler();
		if (handlerDelayCallback == null) {
			handlerDelayCallback = new Runnable() {

				@Override
				public void run() {
					WebViewActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideToolbar();
						}
					});
				}
			};
		}
		toolbarChangedHandler.removeCallbacks(handlerDelayCallback);
		toolbarChangedHandler.postDelayed(handlerDelayCallback, TOOLBAR_HIDE_DELAY_TIME);
	}

	private void setOrientation(String orientation) {
			
			// A missing extra falls back to sensor landscape. An unrecognised string matches no
			// branch and leaves the requested orientation unchanged.
			if (orientation == null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				return;
			}
			if (orientation.equals("landscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (orientation.equals("portrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation.equals("sensor")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else if (orientation.equals("sensorLandscape")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (orientation.equals("sensorPortrait")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

	protected boolean canForward() {
		if (webViewWrapper == null) {
			return false;
		}
		return webViewWrapper.canGoForward();
	}

	protected boolean canBack() {
		if (webViewWrapper == null) {
			return false;
		}
		return webViewWrapper.canGoBack();
	}

	protected void goForward() {
		if (webViewWrapper == null) {
			return;
		}
		// History is checked first, so a tap with nothing ahead does nothing.
		if (webViewWrapper.canGoForward())
			webViewWrapper.goForward();
	}

	protected void goBack() {
		if (webViewWrapper == null) {
			return;
		}
		if (webViewWrapper.canGoBack())
			webViewWrapper.goBack();
	}

	protected void flush() {
		if (webViewWrapper == null) {
			return;
		}
		webViewWrapper.reload();
	}

	protected void updateBackForwardButton() {
		// The update is posted to the UI thread, where view state must be changed, whichever
		// thread the page-finish listener fires on.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				forward_button.setEnabled(canForward());
				back_button.setEnabled(canBack());
			}
		});

	}

}
