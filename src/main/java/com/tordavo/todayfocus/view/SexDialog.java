/*
 * Shows two fixed choices as a white list in a dialog three quarters of the screen wide. Tapping a
 * row passes that row's view to the listener given at construction, then dismisses the dialog. The
 * list is built in onCreate, so it exists only after the dialog is shown.
 */
package com.tordavo.todayfocus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tordavo.todayfocus.R;

public class SexDialog extends AlertDialog {
	private Context context;
	/**
	 * Receives the clicked row view rather than a position, so the caller tells the choices apart
	 * through that view, for example its text.
	 */
	private View.OnClickListener listener;

	public SexDialog(Context context, View.OnClickListener listener) {
		super(context);

		this.context = context;
		this.listener = listener;
	}

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ListView(context);
		setContentView(listView);
		initView();
	}

	// 控件的初始化
	private void initView() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// On a 1080-pixel-wide screen this gives 810 pixels, while the height follows the list
		// content.
		lp.width = (int) (d.widthPixels * 3.0 / 4);

		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		listView.setBackgroundColor(Color.WHITE);
		listView.setSelector(R.drawable.btn_item_selector);

		String[] sexes = new String[] { "男", "女" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.item_dialog_list, sexes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onClick(view);
				dismiss(); // 取消掉dialog
			}
		});

	}

}
