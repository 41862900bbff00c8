/*
 * Shows an account menu screen with a back button, a close button and two rows, one leading to
 * account binding and one to account switching. onCreate picks a landscape or portrait layout,
 * then initViews looks up every view by resource name and initListeners attaches handlers. That
 * order matters because the listeners use the fields that initViews fills. The two buttons act
 * through onClick, while the two rows use onTouch to show a pressed look on touch-down and to open
 * the next screen on release. Every resource id is resolved by name at runtime, so the layout,
 * color, drawable and view names in the host package must match exactly.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.LogUtil;

public class ZLSDKAccountActivity extends ZLSDKActivity implements View.OnClickListener, View.OnTouchListener {

    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private RelativeLayout mBindAccountBtn;
    private TextView mBindAccountLabel;
    private RelativeLayout mSwitchAccountBtn;
    private TextView mSwitchAccountLabel;
    private ImageView mBindAccountNext;
    private ImageView mSwitchAccountNext;
    private ImageView mLogoImageView;

    /**
     * Runtime ids of the four tappable views, kept so onClick and onTouch can tell which view
     * fired by comparing getId() with them.
     */
    private int backIdentifier;
    private int closeIdentifier;
    private int bindAccountIdentifier;
    private int switchAccountIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 横竖屏布局支持
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_account_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_account_layout_portrait", "layout", getPackageName()));
        }

        initViews();
        initListeners();
    }

    private void initListeners() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        // The rows get touch listeners rather than click listeners so that onTouch can change
        // their text color and arrow while the press lasts.
        mBindAccountBtn.setOnTouchListener(this);
        mSwitchAccountBtn.setOnTouchListener(this);
    }

    private void initViews() {
        // 状态栏处理，view会延伸到刘海区域显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // layoutInDisplayCutoutMode is only available from Android 9 (API 28), hence the
            // version check; the changed attributes are written back with setAttributes so they
            // take effect.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        View decorView = getWindow().getDecorView();
        // 设置页面背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Context.getColor exists only from API 23, so older devices fall back to the
            // Resources.getColor form; both resolve the same zl_sdk_white color.
            decorView.setBackgroundColor(getColor(getResources()
                    .getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            decorView.setBackgroundColor(getResources()
                    .getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }

        backIdentifier = getResources().getIdentifier("zl_sdk_account_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_account_close_btn", "id", getPackageName());
        bindAccountIdentifier = getResources().getIdentifier("zl_sdk_account_bind_account", "id",
                getPackageName());
        switchAccountIdentifier = getResources().getIdentifier("zl_sdk_account_switch_account", "id",
                getPackageName());

        // The casts assume that each named view has the widget type shown here in both the
        // landscape and the portrait layout.
        mBackBtn = (ImageView) findViewById(backIdentifier);
        mCloseBtn = (ImageView) findViewById(closeIdentifier);
        mBindAccountBtn = (RelativeLayout) findViewById(bindAccountIdentifier);
        mBindAccountLabel = (TextView) findViewById(
                getResources().getIdentifier("zl_sdk_account_bind_account_label", "id", getPackageName()));
        mBindAccountNext = (ImageView) findViewById(
                getResources().getIdentifier("zl_sdk_account_bind_account_next", "id", getPackageName()));
        mSwitchAccountBtn = (RelativeLayout) findViewById(switchAccountIdentifier);
        mSwitchAccountLabel = (TextView) findViewById(
                getResources().getIdentifier("zl_sdk_account_switch_account_label", "id", getPackageName()));
        mSwitchAccountNext = (ImageView) findViewById(
                getResources().getIdentifier("zl_sdk_account_switch_account_next", "id", getPackageName()));
        mLogoImageView = (ImageView) findViewById(
                getResources().getIdentifier("zl_sdk_account_logo", "id", getPackageName()));

        // The logo image is set by the shared ZLUIConfig instance rather than here.
        ZLUIConfig.getInstance().setSZNImageLogo(this, mLogoImageView);
    }

    @Override
    public void onClick(View view) {
        // Ids are compared with the fields stored in initViews; a click from any other view does
        // nothing.
        int vId = view.getId();
        if (vId == backIdentifier) {
            onBackPressed();
        } else if (vId == closeIdentifier) {
            finishAll();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int vId = view.getId();
        // Colors and arrow drawables are looked up again on every touch event, including moves.
        int normalColor =
                getResources().getColor(getResources().getIdentifier("zl_sdk_text_normal", "color", getPackageName()));
        int pressedColor =
                getResources().getColor(getResources().getIdentifier("zl_sdk_text_select", "color", getPackageName()));
        Drawable normalImg = getResources()
                .getDrawable(getResources().getIdentifier("zl_sdk_account_next_normal", "drawable", getPackageName()));
        Drawable pressedImg = getResources()
                .getDrawable(getResources().getIdentifier("zl_sdk_account_next_press", "drawable", getPackageName()));

        // ACTION_DOWN shows the pressed text color and arrow. ACTION_UP restores the normal look
        // and then acts, so a tap navigates on release. A cancelled gesture, or one released off
        // the row, only restores the look.
        if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL || (motionEvent.getAction() == MotionEvent.ACTION_UP
                && !new Rect(0, 0, view.getWidth(), view.getHeight()).contains((int) motionEvent.getX(), (int) motionEvent.getY()))) {
            (vId == bindAccountIdentifier ? mBindAccountLabel : mSwitchAccountLabel).setTextColor(normalColor);
            (vId == bindAccountIdentifier ? mBindAccountNext : mSwitchAccountNext).setImageDrawable(normalImg);
        } else if (vId == bindAccountIdentifier && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mBindAccountLabel.setTextColor(pressedColor);
            mBindAccountNext.setImageDrawable(pressedImg);
        } else if (vId == bindAccountIdentifier && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mBindAccountLabel.setTextColor(normalColor);
            mBindAccountNext.setImageDrawable(normalImg);
            // The bind screen opens only if account info exists, is logged in and has a current
            // account. Otherwise an error dialog appears instead, and returning false leaves this
            // release event unconsumed.
            if (FennoLorSDK.getAccountInfo() != null && FennoLorSDK.getAccountInfo().isLogined()
                    && FennoLorSDK.getAccountInfo().getCurAccount() != null) {
                startActivity(new Intent(this, ZLSDKBindAccountActivity.class));

            } else {
                FennoLorSDK.showDailogError(this, FennoLorSDK.getResourceString("error_bind_nouser"), "", null);
                LogUtil.LogE("ZLSDKAccountActivity onTouchFennoLorSDK.getAccountInfo() error!");
                return false;
            }
        } else if (vId == switchAccountIdentifier && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mSwitchAccountLabel.setTextColor(pressedColor);
            mSwitchAccountNext.setImageDrawable(pressedImg);
        } else if (vId == switchAccountIdentifier && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            mSwitchAccountLabel.setTextColor(normalColor);
            mSwitchAccountNext.setImageDrawable(normalImg);
            // Unlike binding, the switch screen opens on every release inside the row, with no
            // login check.
            startActivity(new Intent(this, ZLSDKSwitchAccountActivity.class));
        }
        // Returning true consumes each event, so the row's own touch handling does not run.
        // ACTION_MOVE matches no branch and is consumed with no change. A release at x = -5 on a
        // 300-pixel-wide row fails the Rect test, so the row's normal look is restored and no
        // screen opens.
        return true;
    }
}
