/*
 * Lets the logged-in user type a question and post it to the server, then returns RESULT_OK to the
 * calling screen and closes on success. submitQuestion first calls checkInput, which sends users
 * with no login to LoginActivity and stores the user and the typed text in fields. submitQuestion
 * then sends those fields in the request, and QuestionHandler reads the JSON reply to either
 * finish the screen or show the server's message.
 */
package com.tordavo.todayfocus.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提问
 */
public class AskActivity extends BaseActivity {
	private EditText contentEdt;
	/**
	 * Filled by checkInput and read right after by submitQuestion, so checkInput must run before
	 * these are used.
	 */
	private User user;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask);
		initView();
	}

	public void initView() {
		contentEdt = (EditText) findViewById(R.id.contentEdt);
	}

	@Override
	public void onBack(View v) {
		finish();
		// Called after finish so this exit animation replaces the default one.
		overridePendingTransition(R.anim.sliding_default, R.anim.sliding_from_top);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key goes through onBack so it gets the same slide animation.
		onBack(null);
	}

	/**
	 * 提交问题
	 */
	public void submitQuestion(View v) {
		// The request is sent only when checkInput returns true; otherwise checkInput has already
		// opened the login screen or shown a toast.
		if (checkInput()) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("token", user.getToken());
			paramsMap.put("contents", content);
			HttpUtil.post(context, "https://www.api-host.example/api5/question/question", paramsMap,
					new QuestionHandler(), "提交问题中");
		}
	}

	private boolean checkInput() {
		// Stays false when there is no user or the text is empty; whitespace-only text such as "
		// " is not empty and passes.
		boolean isValid = false;
		user = MyApplication.getInstance().getLoginUser();
		if (user == null) {
			startActivity(new Intent(context, LoginActivity.class));
		} else {
			content = contentEdt.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(context, "请输入提问内容", Toast.LENGTH_LONG).show();
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	private class QuestionHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			// optInt gives 0 when "status" is missing or not a number, and such a reply is handled
			// like any status of that value.
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status) {
			case Common.SUCCESS:
				showToast("提交成功");
				// Set before finish so the caller receives RESULT_OK and knows a question was
				// posted.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				// A failed status keeps the screen open; the server's "data" text is shown only
				// when it is not empty, otherwise nothing is shown.
				if (!TextUtils.isEmpty(data))
					showToast(data);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// Shows the generic toast only when HttpUtil has not already shown one for this error,
			// so the user never sees two.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
