/*
 * Collects feedback text and an optional contact, checks the text on the device, and posts both as
 * a form to the feedback endpoint. The click handler stores the text in the content field before
 * it calls commitFeedback, which sends that field, so the two must run in that order. The inner
 * response handler then either closes the screen on success or stays on the form and shows an
 * error toast.
 */
package com.tordavo.todayfocus.ui.memberCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity {

	private EditText contentEdt;
	private Button submitBtn;
	/**
	 * Text captured by the submit click; commitFeedback sends this stored value and does not read
	 * the edit box again.
	 */
	private String content;
	private EditText contactEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();		
	}
	
	public void initView()
	{
		contactEdt = (EditText)findViewById(R.id.contactEdt);
		contentEdt = (EditText)findViewById(R.id.contentEdt);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				content = contentEdt.getText().toString();
				// Empty text is rejected. The length check is strict, so 499 characters are sent
				// and exactly 500 show the length toast.
				if(!TextUtils.isEmpty(content))
				{
					if(content.length() < 500)
					{
						commitFeedback();
					}
					else
					{
						Toast.makeText(context, "意见反馈内容在500字以内", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(context, "提交的内容不能为空！", Toast.LENGTH_LONG).show();
				}					
			}
		});		
	}
	
	public void commitFeedback()
	{
		HashMap<String,String> requestMap = new HashMap<String,String>();		
		String contact = contactEdt.getText().toString();
		// Contact is optional: when the box is empty the key is left out of the request, not sent
		// blank.
		if(!TextUtils.isEmpty(contact))
		{
			requestMap.put("contact", contact);
		}
		requestMap.put("contents", content);
		
		HttpUtil.post(context, "http://www.newsapp.example/api5/question/recommend", requestMap, new CommitFeedbackHandler(), "正在提交");
	}
	
	private class CommitFeedbackHandler extends HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			
			// Only the success status closes the screen. Any other status keeps the form open and
			// shows the server's data string, or nothing when that string is empty.
			switch (status) {
			case Common.SUCCESS:					
				Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				if(!TextUtils.isEmpty(data))
				{
					showToast(data);					
				}
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// The generic failure toast appears only when HttpUtil reports that it has not already
			// shown one for this error, which avoids a second toast.
			if(!HttpUtil.hasShowErrorToast(error))
			{
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();					
			}
		}
		
	}

}
