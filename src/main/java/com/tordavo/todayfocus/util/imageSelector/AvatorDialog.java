/*
 * Shows a dialog with a title line and two image-source buttons, configured by chained setters
 * before show. onCreate removes the window title, makes the background transparent, sizes the
 * window and inflates dialog_select_image. initView then copies the stored title, button texts and
 * listeners into the views. That copy happens only in onCreate, so setters called after the dialog
 * is first shown do not change it. Each button dismisses the dialog and then notifies its listener
 * with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.tordavo.todayfocus.util.imageSelector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

public class AvatorDialog extends AlertDialog {
    /**
     * The setters fill these fields, and initView reads them once.
     */
    private CharSequence mTitle;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private View mView;

    public AvatorDialog(Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature must run before any content is set, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        //设置dialog的宽度为当前手机屏幕的4/5
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        int widthPixels = getContext().getResources().getDisplayMetrics().widthPixels;
        // For a 1080 px wide screen this gives 864 px; the product is truncated to an int.
        lp.width = (int) (widthPixels * 4.0f / 5.0f);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialog_window_animation);
        // The layout is inflated with a null parent, so its root layout_ attributes are not
        // applied; the window width set above governs.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_image, null);
        setContentView(mView);

        initView();


    }

    /**
     * Needs mView from onCreate; called earlier, findViewById would run on a null view.
     */
    public void initView() {
        TextView titleText = (TextView) mView.findViewById(R.id.title_text);
        titleText.setText(mTitle);
        Button photoBtn = (Button) mView.findViewById(R.id.layout_photo);
        Button chooseBtn = (Button) mView.findViewById(R.id.layout_choose);

        // Empty or null text falls back to the built-in label. The listener is set separately, so
        // a null listener leaves a button that only dismisses.
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            photoBtn.setText(mPositiveButtonText);
        } else {
            photoBtn.setText("拍 照");
        }
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closing.
                dismiss();

                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(AvatorDialog.this, DialogInterface.BUTTON_POSITIVE);
                }

            }
        });


        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            chooseBtn.setText(mNegativeButtonText);
        } else {
            chooseBtn.setText("从手机相册选择");
        }
        chooseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(AvatorDialog.this,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

    }

    /**
     * Overloads AlertDialog.setTitle(CharSequence) and does not override it. The text reaches only
     * title_text, because onCreate removes the window title, and the method returns this for
     * chaining.
     */
    public AvatorDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Text and listener are stored together; empty text keeps the default label but still installs
     * the listener.
     */
    public AvatorDialog setPositiveButton(CharSequence text,
                                          DialogInterface.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
        return this;
    }

    public AvatorDialog setNegativeButton(CharSequence text,
                                          DialogInterface.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
        return this;
    }
}
