/*
 * Builds the side menu. It inflates left_menu, sends each navigation button to its own activity,
 * and provides a search box that swaps with a placeholder when it gains focus. At construction it
 * also asks the server for hot keywords and adds one styled button per keyword to the flow layout.
 * Submitting the search box or tapping a keyword button opens SearchResultActivity with the text
 * under the extra "keyword".
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.main.SearchResultActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LeftMenuLayout extends LinearLayout implements View.OnClickListener {

	private Context context;
	private View searchTxt;
	private EditText searchEdt;
	private FlowLayout flowLayout;
	/**
	 * Screen density, used to turn the sizes below into pixels: at density 2.0, a margin of 7
	 * becomes 14 px.
	 */
	private float density;

	public LeftMenuLayout(Context context) {
		super(context);
		this.context = context;
		density = getResources().getDisplayMetrics().density;
		// The views must exist before the keyword request, because its handler adds buttons to
		// flowLayout.
		initView(context);
		getHotKeyWord();
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.left_menu, this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout1);
		findViewById(R.id.searchLayout).setOnClickListener(this);
		searchTxt = findViewById(R.id.searchTxt);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		searchEdt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Exactly one of the placeholder and the edit field is visible: the field while
				// focused, the placeholder otherwise.
				searchTxt.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
				searchEdt.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			}
		});
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search action is handled, on trimmed text; blank input shows a toast
				// instead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = searchEdt.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						Intent intent = new Intent(context,
								SearchResultActivity.class);
						intent.putExtra("keyword", keyword);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		int[] resIds = { R.id.videoBtn, R.id.articleBtn, R.id.chartBtn,
				R.id.customerBtn, R.id.picBtn, R.id.hotBtn, R.id.methodBtn,
				R.id.rankListBtn, R.id.mediuBtn, R.id.translateBtn,
				R.id.columnBtn, R.id.featureBtn, R.id.gameBtn, R.id.aboutUsBtn };
		for (int resId : resIds) {
			// Every id listed must exist in left_menu, since each lookup is used without a null
			// check.
			findViewById(resId).setOnClickListener(this);
		}
	}

	/** 动态设置热点词 **/
	private Button generateItemButton(String keyword) {
		// Each keyword button gets 7-unit margins and 9/3-unit horizontal/vertical padding, scaled
		// by density and truncated: at density 1.5, the margins are 10 px and the padding 13/4 px.
		Button button = new Button(context);
		button.setTextSize(12);
		button.setTextColor(Color.WHITE);
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int) (density * 7);
		params.rightMargin = (int) (density * 7);
		params.topMargin = (int) (density * 7);
		params.bottomMargin = (int) (density * 7);
		button.setLayoutParams(params);
		button.setText(keyword);
		button.setGravity(Gravity.CENTER);
		int hPading = (int) (9 * density);
		int vPading = (int) (3 * density);
		button.setPadding(hPading, vPading, hPading, vPading);
		button.setBackgroundResource(R.drawable.left_menu_hot_btn_sel);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button label doubles as the search term.
				String keyword = ((Button) v).getText().toString();
				Intent intent = new Intent(context, SearchResultActivity.class);
				intent.putExtra("keyword", keyword);
				context.startActivity(intent);
			}
		});
		return button;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchLayout:
			// Tapping the search area shows the edit field directly; focus changes then keep the
			// two views in sync.
			searchEdt.setVisibility(VISIBLE);
			searchTxt.setVisibility(GONE);
			break;
		case R.id.hotBtn:
			startActivity(HotActivity.class);
			break;
		case R.id.picBtn:
			startActivity(PicActivity.class);
			break;
		case R.id.videoBtn:
			startActivity(VideoActivity.class);
			break;
		case R.id.articleBtn:
			startActivity(LongArticleActivity.class);
			break;
		case R.id.customerBtn:
			startActivity(RecommendedActivity.class);
			break;
		case R.id.mediuBtn:
			startActivity(FriendsActivity.class);
			break;
		case R.id.columnBtn:
			startActivity(ColumnActivity.class);
			break;
		case R.id.chartBtn:
			startActivity(PersonActivity.class);
			break;
		case R.id.methodBtn:
			startActivity(MethodActivity.class);
			break;
		case R.id.rankListBtn:
			startActivity(RankingActivity.class);
			break;
		case R.id.featureBtn:
			startActivity(FeatureActivity.class);
			break;
		case R.id.translateBtn:
			startActivity(TranslatorActivity.class);
			break;
		case R.id.gameBtn:
			startActivity(GameActivity.class);
			break;
		case R.id.aboutUsBtn:
			startActivity(AboutActivity.class);
			break;
		}
	}

	/**
	 * Opens the given activity with no extras through the context passed to the constructor.
	 */
	private void startActivity(Class<?> className) {
		Intent intent = new Intent(context, className);
		context.startActivity(intent);
	}

	/** 获取热点词 **/
	public void getHotKeyWord() {
		// The keyword request sends no parameters.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		HttpUtil.post(context, "http://www.newsapp.example/api5/category/keywords", requestMap,
				new HotKeyWordHandler());
	}

	/** 返回热点词处理类 **/
	private class HotKeyWordHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			// data is read as a string for both branches: a JSON string array on success, a
			// message otherwise.
			String data = object.optString("data");
			switch (status) {
			case Common.SUCCESS:
				// Buttons are appended in server order. Each call adds to the flow layout without
				// removing earlier buttons.
				String[] words = JsonUtil.toBean(data, String[].class);
				ArrayList<String> list = new ArrayList<String>();
				for (String word : words) {
					list.add(word);
				}
				for (String keyword : list) {
					Button button = generateItemButton(keyword);
					flowLayout.addView(button);
				}
				break;
			default:
				// For other statuses, data holds a message, shown as a plain toast (the menu is
				// built by MainActivity, which is not a BaseActivity).
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows a toast only when HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
