/*
 * Provides a dialog whose title, message, buttons and optional content view are stored by setters
 * and applied to the dialog_custom layout in initView. Because initView runs from onCreate, the
 * setters take effect only when called before the dialog is first created. A button click
 * dismisses the dialog and then calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE. The
 * window is sized to four fifths of the screen width.
 */
package com.tordavo.todayfocus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * 自定义对话框
 *
 */
public class CustomDialog extends Dialog {

	/**
	 * These constants are passed as the "which" argument to the button listeners.
	 */
	public static final int BUTTON_POSITIVE = 0;
	public static final int BUTTON_NEGATIVE = 1;

	private CharSequence mTitle, mMessage, mPositiveButtonText, mNegativeButtonText;
	private DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener;
	private View mView;
	private View mContentView;
	private boolean isAllButtonGone;
	private LinearLayout mLinearOkAndCancel;

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background lets the layout's own background shape show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);

		mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom, null);
		setContentView(mView);

		initView();

	}

	protected void initView() {

		if (!TextUtils.isEmpty(mTitle)) {
			TextView titleTxt = (TextView) mView.findViewById(R.id.title);
			titleTxt.setText(mTitle);
		} else { // 如果没有标题，隐藏标题区域
			// With an empty title the whole title area is hidden, not just the text.
			findViewById(R.id.titleLayout).setVisibility(View.GONE);
		}
		TextView messageTxt = (TextView) mView.findViewById(R.id.message);
		messageTxt.setText(mMessage);

		mLinearOkAndCancel = (LinearLayout) findViewById(R.id.ll_ok_cacel);

		Button positiveBtn = (Button) mView.findViewById(R.id.positiveButton);
		Button negativeBtn = (Button) mView.findViewById(R.id.negativeButton);
		if (!TextUtils.isEmpty(mPositiveButtonText)) {
			positiveBtn.setVisibility(View.VISIBLE);
			positiveBtn.setText(mPositiveButtonText);
			positiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismisses before the callback, so a listener that shows another dialog does
					// not stack on this one.
					dismiss();
					if (mPositiveButtonListener != null) {
						mPositiveButtonListener.onClick(CustomDialog.this, BUTTON_POSITIVE);
					}
				}
			});
		} else {
			positiveBtn.setVisibility(View.GONE);
			// Without a positive button, the remaining negative button gets the single-button
			// background.
			negativeBtn.setBackgroundResource(R.drawable.btn_single_selector);
		}

		if (!TextUtils.isEmpty(mNegativeButtonText)) {
			negativeBtn.setVisibility(View.VISIBLE);
			negativeBtn.setText(mNegativeButtonText);
			negativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					if (mNegativeButtonListener != null) {
						mNegativeButtonListener.onClick(CustomDialog.this, BUTTON_NEGATIVE);
					}
				}
			});
		} else {
			// Likewise, a lone positive button gets the single-button background.
			positiveBtn.setBackgroundResource(R.drawable.btn_single_selector);
			negativeBtn.setVisibility(View.GONE);
		}

		if (mContentView != null) {
			ViewGroup contentLayout = (ViewGroup) mView.findViewById(R.id.content_layout);
			// The supplied view replaces whatever content_layout holds in the layout file.
			contentLayout.removeAllViews();
			contentLayout.addView(mContentView);
		}
		
		if (isAllButtonGone) {
			// Hides the whole button row even when button texts were set.
			mLinearOkAndCancel.setVisibility(View.GONE);
		}

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // For example, a 1080 px wide screen gives an 864 px wide dialog.
        params.width = (int)(4.0f * screenWidth / 5);

		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialog_window_animation);
	}

	public void setAllButtonGone() {
		
		// This must be set before the dialog is first shown.
		isAllButtonGone = true;
	}
	
	public CustomDialog setTitle(String title) {

		this.mTitle = title;
		return this;

	}

	public CustomDialog setMsg(CharSequence message) {

		this.mMessage = message;
		return this;

	}

	public void setView(View view) {

		this.mContentView = view;

	}

	@Deprecated
	public void setMessage(CharSequence message) {

		this.mMessage = message;

	}

	/**
	 * A null or empty text hides this button when the dialog is built.
	 */
	public CustomDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {

		this.mPositiveButtonText = text;
		this.mPositiveButtonListener = listener;
		return this;

	}

	public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {

		this.mNegativeButtonText = text;
		this.mNegativeButtonListener = listener;
		return this;

	}
}
