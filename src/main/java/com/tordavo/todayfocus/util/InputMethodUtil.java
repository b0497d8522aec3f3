/*
 * Controls the soft keyboard for one EditText. showInputMethod opens or closes it on demand, using
 * the InputMethodManager fetched once in the constructor. dispatchTouchEvent is meant to receive
 * the window's touch events and hides the keyboard when a press lands outside the field.
 * hideKeyboard looks up its own manager so it can also be called statically.
 */
package com.tordavo.todayfocus.util;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 键盘弹出处理及隐藏控制
 *
 */
public class InputMethodUtil {
    private Context context;
    private InputMethodManager imm;
    private EditText editText;

    public InputMethodUtil(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;

        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void showInputMethod(boolean isShow) {
        if (isShow) {
            // Making the field focusable in both modes before requestFocus lets it take focus even
            // if it was set non-focusable; showSoftInput expects the view to hold focus.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 按下时若点击位置在输入框之外则隐藏键盘
     * @param ev
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so the moves and release of the same gesture do not
        // cause further hide calls.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = editText;
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(context, v.getWindowToken());
            }
        }
    }

    /**
     * The field's bounds come from its position in the window, and the comparison is strict, so a
     * press exactly on an edge counts as outside. Example: a field at (100,200) sized 300x80 keeps
     * the keyboard for x=150, y=240 but hides it for x=100.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 没有输入框则忽略
        return false;
    }

    //隐藏键盘
    public static void hideKeyboard(Context context, IBinder token) {
        // A null token means the view is not attached to a window, so there is no keyboard to
        // hide.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
