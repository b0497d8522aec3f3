/*
 * Shows a full-width dialog at the bottom of the screen with refresh, share, open-in-browser and
 * cancel buttons. Each button reports a fixed position from 0 to 3 to a single registered
 * listener. The dialog only reports the position and leaves dismissing, and what each position
 * does, to the listener. A listener has to be set before the dialog is shown, because onClick
 * calls it without a null check.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

public class StationAdvertisingDialog extends AlertDialog implements View.OnClickListener {

    private View mView;
    private OnButtonClickListener onButtonClickListener;
    private TextView dialog_sad_refresh;
    private TextView dialog_sad_share;
    private TextView dialog_sad_openbybrowser;
    private TextView dialog_sad_cancle;

    public StationAdvertisingDialog(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onCreate and before any content is
        // set. The transparent background lets the layout's own background show instead of the
        // default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉alertDialog原有的背景display
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is set to the full screen width in pixels, and the gravity pins the window to
        // the bottom edge.
        int width = getContext().getResources().getDisplayMetrics().widthPixels;
        params.width = width;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.dialog_window_animation);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_stationadvertising, null);
        setContentView(mView);
        initView();
    }
    private void initView() {
        // setPadding takes raw pixels, so this margin does not scale with screen density.
        mView.setPadding(20, 20, 20, 20);
        dialog_sad_refresh = (TextView) mView.findViewById(R.id.dialog_sad_refresh);
        dialog_sad_refresh.setOnClickListener(this);
        dialog_sad_share = (TextView) mView.findViewById(R.id.dialog_sad_share);
        dialog_sad_share.setOnClickListener(this);
        dialog_sad_openbybrowser = (TextView) mView.findViewById(R.id.dialog_sad_openbybrowser);
        dialog_sad_openbybrowser.setOnClickListener(this);
        dialog_sad_cancle = (TextView) mView.findViewById(R.id.dialog_sad_cancle);
        dialog_sad_cancle.setOnClickListener(this);
    }

    /**
     * This has to be called before any button is tapped.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnButtonClickListener {
        void onClick(int pos);
    }

    /**
     * The position order is fixed: refresh 0, share 1, open in browser 2, cancel 3. Callers switch
     * on these numbers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_sad_refresh:
                onButtonClickListener.onClick(0);
                break;
            case R.id.dialog_sad_share:
                onButtonClickListener.onClick(1);
                break;
            case R.id.dialog_sad_openbybrowser:
                onButtonClickListener.onClick(2);
                break;
            case R.id.dialog_sad_cancle:
                onButtonClickListener.onClick(3);
                break;
            default:
                break;
        }
    }

}
