/*
 * Hosts a vote section filled from a NewsDetail theme: a title, a submit button, and either the
 * character list or the picture grid. updataUiThread must run first, because it supplies the theme
 * and the loading view that submitVote and the response handler use. When no vote for the theme is
 * stored for today it shows the voting view; otherwise it shows results and no button. Submitting
 * posts the chosen option id and the theme tid. On success it stores the vote state and shows the
 * returned theme as results in the list view.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class Vote4LinearLayout extends LinearLayout implements View.OnClickListener {
	private Context context;
	private NewsDetail.Theme theme;
	private Vote4CharacterListView vote4CharacterListView;
	private Vote4PictureGridView vote4PictureGridView;
	private View view_loading;
	private TextView newsdetail_theme;
	private LinearLayout newsdetail_theme_linearlayout;
	private Button newsdetail_theme_submit;

	public Vote4LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.newsdetail_votelinearlayout, this, true);
		newsdetail_theme_submit = (Button) view.findViewById(R.id.newsdetail_theme_submit);
		newsdetail_theme_submit.setOnClickListener(this);

		newsdetail_theme_linearlayout = (LinearLayout) view.findViewById(R.id.newsdetail_theme_linearlayout);
		vote4CharacterListView = (Vote4CharacterListView) view.findViewById(R.id.vote4chat_list);
		vote4PictureGridView = (Vote4PictureGridView) view.findViewById(R.id.vote4PictureGridView);
		newsdetail_theme = (TextView) view.findViewById(R.id.newsdetail_theme);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newsdetail_theme_submit:
			submitVote();
			break;

		default:
			break;
		}
	}

	/**
	 * Theme type 0 votes through the character list and any other type through the picture grid,
	 * while results always go to the character list. With no theme the whole vote section is
	 * hidden.
	 */
	public void updataUiThread(NewsDetail newsDetail, View view_loading) {
		this.view_loading = view_loading;
		theme = newsDetail.getTheme();

		if (theme != null) {
			newsdetail_theme.setText(theme.getName());

			if (theme.getType() == 0) {
				if (checkVoteState()) {
					vote4CharacterListView.setData(theme.getChild(), Vote4CharacterListView.TYPE_VOTE);
				} else {
					this.setDisableButton();
					vote4CharacterListView.setData(theme.getChild(), Vote4CharacterListView.TYPE_RESULT);
				}
				vote4PictureGridView.setVisibility(View.GONE);
			} else {
				if (checkVoteState()) {
					vote4PictureGridView.setData(theme.getChild());
					vote4CharacterListView.setVisibility(View.GONE);
				} else {
					this.setDisableButton();
					vote4CharacterListView.setData(theme.getChild(), Vote4CharacterListView.TYPE_RESULT);
					vote4PictureGridView.setVisibility(View.GONE);
				}
			}
		} else {
			newsdetail_theme_linearlayout.setVisibility(View.GONE);
		}
	}

	private void submitVote() {
		if (theme != null) {
			// getChoose returns null until an option has been tapped, which shows the prompt toast
			// instead of sending a request.
			String id = null;

			if (theme.getType() == 0) {
				id = vote4CharacterListView.getChoose();
			} else {
				id = vote4PictureGridView.getChoose();
			}

			if (id == null) {
				Toast.makeText(context, "请先选择", Toast.LENGTH_SHORT).show();
			} else {
				// The loading view stays visible until one of the handler's callbacks hides it.
				view_loading.setVisibility(View.VISIBLE);
				HashMap<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("id", id);
				requestMap.put("tid", theme.getTid());
				HttpUtil.post(context, "http://www.newsapp.example/api5/user/userVote", requestMap,
						new SUBMITVOTEHandler());
			}
		}
	}

	private class SUBMITVOTEHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String json) throws Exception {
			view_loading.setVisibility(View.GONE);

			JSONObject jsonObject = new JSONObject(json);
			int status = jsonObject.optInt("status");
			String data = jsonObject.optString("data");

			switch (status) {
			// The state is saved before theme is replaced, so the key uses the tid of the theme
			// just voted on. The parsed response then drives the result list, even for picture
			// themes.
			case Common.SUCCESS:
				saveVoteState();
				setDisableButton();
				theme = JsonUtil.toBean(data, new TypeToken<NewsDetail.Theme>() {
				});
				vote4PictureGridView.setVisibility(View.GONE);
				vote4CharacterListView.setVisibility(View.VISIBLE);
				vote4CharacterListView.setData(theme.getChild(), Vote4CharacterListView.TYPE_RESULT);
				break;
			default:
				// For any other status, data must itself be a JSON object; its msg is shown only
				// when non-empty.
				JSONObject dataJson = new JSONObject(data);
				String msg = dataJson.optString("msg");
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			view_loading.setVisibility(View.GONE);
			// The generic toast appears only when HttpUtil.hasShowErrorToast returns false for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
		}
	}

	private void setDisableButton() {
		// Hiding the button as well as disabling it removes it from the layout, so a result view
		// never offers a submit.
		newsdetail_theme_submit.setEnabled(false);
		newsdetail_theme_submit.setClickable(false);
		newsdetail_theme_submit.setVisibility(View.GONE);
	}

	private void saveVoteState() {
		SharedPreferences shp = this.context.getSharedPreferences("vote", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shp.edit();
		// Only the day-of-month number is stored, under "time_" followed by the theme tid, and
		// commit writes it synchronously.
		editor.putInt("time_" + theme.getTid(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		editor.commit();
	}

	// true when no vote for this theme has been recorded today
	private boolean checkVoteState() {
		SharedPreferences shp = this.context.getSharedPreferences("vote", Context.MODE_PRIVATE);
		// The default -1 never equals a day of month, so a theme with nothing stored returns true.
		int dayOfMonth = shp.getInt("time_" + theme.getTid(), -1);
		if (dayOfMonth == Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			return false;
		} else {
			return true;
		}
	}

}
