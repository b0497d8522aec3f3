/*
 * Shows a search screen with a text field, a row of hot keywords fetched from the server and a row
 * of recent searches kept in preferences. Submitting the field with the keyboard's search action,
 * or tapping any keyword chip, goes through searchKeyWord, which opens SearchResultActivity with
 * the keyword and records it at the front of the history list. That list is shared between
 * searchKeyWord, which writes it to preferences as a JSON array under KEY_WORD, and onResume,
 * which reads it back and rebuilds the history chips. Returning from a result screen therefore
 * shows the newest search first. Hot keywords are requested once in onCreate and added as chips
 * when the response arrives.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.InputMethodUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Preference key holding the search history as a JSON string array.
	 */
	public static final String KEY_WORD = "keyWord";
	private FlowLayout historyLayout;
	private FlowLayout hotLayout;
	/**
	 * Screen density, used to turn the dp sizes of generated chips into pixels.
	 */
	private float density;
	private PreferencesConfig preferencesConfig;
	/**
	 * Most recent first, with at most ten entries. onResume replaces the whole list when stored
	 * history exists.
	 */
	private List<String> historyList = new ArrayList<String>();
	private EditText searchEdt;
	private InputMethodUtil inputMethodUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		density = getResources().getDisplayMetrics().density;
		preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
		initView();
		loadHotKeyWord();
		// Created after initView because it needs the search field that initView looks up.
		inputMethodUtil = new InputMethodUtil(context, searchEdt);
	}

	public void initView() {
		historyLayout = (FlowLayout) findViewById(R.id.historyLayout);
		hotLayout = (FlowLayout) findViewById(R.id.hotLayout);
		searchEdt = (EditText) findViewById(R.id.searchEdt);

		searchEdt.requestFocus();
		searchEdt.requestFocusFromTouch();
		searchEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchEdt.setVisibility(View.VISIBLE);
			}
		});
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Blank or whitespace-only
				// input shows a prompt instead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = searchEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						searchKeyWord(keyword);
					} else {
						Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
	}

	private void searchKeyWord(String keyword) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra(SearchResultActivity.KEY_WORD, keyword);
		context.startActivity(intent);

		// Removing before inserting moves a repeated keyword to the front instead of duplicating
		// it. With ten stored entries, a new keyword makes eleven, and the oldest one, now last,
		// is dropped.
		historyList.remove(keyword);
		historyList.add(0, keyword);
		if (historyList.size() > 10) {
			historyList.remove(historyList.size() - 1);
		}
		// Saved right away so that onResume, which runs when this screen is shown again, redraws
		// the history chips from this list.
		preferencesConfig.setString(KEY_WORD, JSON.toJSONString(historyList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}

	}

	public void loadHotKeyWord() {
		HashMap<String, String> requestMap = new HashMap<>();
		HttpUtil.post(context, "http://www.newsapp.example/api5/category/keywords", requestMap, new HotKeyWordHandler());
	}

	/**
	 * 热门关键字
	 */
	private class HotKeyWordHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			// status picks the branch. On success, data holds a JSON string array of keywords;
			// otherwise a non-empty data string is shown as the message.
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			String data = jsonObject.optString("data");
			switch (status) {
			case Common.SUCCESS:
				String[] keywords = JsonUtil.toBean(data, String[].class);
				ArrayList<String> list = new ArrayList<String>();
				for (String keyword : keywords) {
					list.add(keyword);
				}
				for (String keyword : list) {
					TextView button = generateItemButton(keyword);
					// Each keyword becomes a clickable chip in the hot row, in the order the
					// server sent.
					hotLayout.addView(button);
				}
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					((BaseActivity) context).showToast(data);
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A generic toast appears only when HttpUtil reports it has not already shown one for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a keyword chip used by both the hot row and the history row. Sizes are in dp scaled
	 * by density, so at density 2.0 the chip is 52 px tall with 20 px side padding and a 14 px
	 * margin on each side.
	 */
	private TextView generateItemButton(String keyword) {
		TextView text = new TextView(context);
		text.setTextSize(14);
		text.setTextColor(Color.WHITE);

		text.setPadding((int) (10 * density), 0, (int) (10 * density), 0);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (26 * density));
		params.leftMargin = (int) (7 * density);
		params.rightMargin = (int) (7 * density);
		params.topMargin = (int) (7 * density);
		params.bottomMargin = (int) (7 * density);
		text.setLayoutParams(params);

		text.setText(keyword);
		text.setGravity(Gravity.CENTER);
		text.setBackgroundResource(R.drawable.circle_hot_btn_sel);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the keyword from the tapped view's own text, so one listener shape works
				// for any chip.
				String keyword = ((TextView) v).getText().toString();
				searchKeyWord(keyword);
			}
		});
		return text;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a search made from here shows up in the history
		// row.
		String historyString = preferencesConfig.getString(KEY_WORD);
		// When nothing is stored, the in-memory list and the existing chips are left as they are.
		if (!TextUtils.isEmpty(historyString)) {
			historyList = JSON.parseArray(historyString, String.class);
			historyLayout.removeAllViews();
			if (historyList != null) {
				for (String keyword : historyList) {
					TextView button = generateItemButton(keyword);
					historyLayout.addView(button);
				}
			} else {
				// Falls back to an empty list so that searchKeyWord can still insert when the
				// stored text parses to null.
				historyList = new ArrayList<>();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to the input-method helper first and then dispatched normally.
		inputMethodUtil.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
