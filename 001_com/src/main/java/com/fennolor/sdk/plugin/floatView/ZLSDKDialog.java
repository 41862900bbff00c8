/*
 * A two-button confirm dialog whose layout, views and background colour are found by resource name
 * in the context's package, with separate layouts for landscape and portrait. Text and listeners
 * are set on the object before it is shown. onCreate builds the views, and onClick routes the
 * cancel and confirm buttons to the no and yes listeners.
 */
package com.fennolor.sdk.plugin.floatView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.sdk.plugin.FennoLorSDK;

public class ZLSDKDialog extends Dialog implements View.OnClickListener
{
	private TextView mCancelBtn, mConfirmBtn;
	private TextView mContent;
	private OnYesClickListener onYesClickListener;
	private OnNoClickListener onNoClickListener;
	private String dialogContent;
	private Context context;
	private int cancelBtnIdentifier, confirmBtnIdentifier;

	public interface OnYesClickListener
	{
		public void onYesClick();
	}

	public interface OnNoClickListener
	{
		public void onNoClick();
	}

	public ZLSDKDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects requestFeature once content has
		// been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		context = getContext();
		if(FennoLorSDK.isScreenLandscape())
		{
			setContentView(context.getResources().getIdentifier("zl_sdk_dialog_landscape", "layout", context.getPackageName()));
		}
		else
		{
			setContentView(context.getResources().getIdentifier("zl_sdk_dialog_portrait", "layout", context.getPackageName()));
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(context.getResources().getIdentifier("zl_sdk_transparent", "color", context.getPackageName()))));
		initViews();
		initEvents();
	}

	private void initEvents()
	{
		mCancelBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
	}

	private void initViews()
	{
		cancelBtnIdentifier = context.getResources().getIdentifier("zl_sdk_dialog_cancel_btn", "id", context.getPackageName());
		confirmBtnIdentifier = context.getResources().getIdentifier("zl_sdk_dialog_confirm_btn", "id", context.getPackageName());
		mCancelBtn = (TextView) findViewById(cancelBtnIdentifier);
		mConfirmBtn = (TextView) findViewById(confirmBtnIdentifier);
		mContent = (TextView) findViewById(context.getResources().getIdentifier("zl_sdk_dialog_content", "id", context.getPackageName()));
		// The content is applied only here, during onCreate, so setContent has to be called before
		// the dialog is first shown.
		if(dialogContent != null)
		{
			mContent.setText(dialogContent);
		}
	}

	/**
	 * A null listener is ignored, so any listener already set stays in place.
	 */
	public void setOnYesClickListener(OnYesClickListener listener)
	{
		if(listener != null)
		{
			this.onYesClickListener = listener;
		}
	}

	public void setOnNoClickListener(OnNoClickListener listener)
	{
		if(listener != null)
		{
			this.onNoClickListener = listener;
		}
	}

	public void setContent(String content)
	{
		if(content != null)
		{
			this.dialogContent = content;
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Both listeners are called without a null check, so each must be set before its button
		// can be tapped.
		if(id == cancelBtnIdentifier)
		{
			onNoClickListener.onNoClick();
		}
		else if(id == confirmBtnIdentifier)
		{
			onYesClickListener.onYesClick();
		}
	}
}
