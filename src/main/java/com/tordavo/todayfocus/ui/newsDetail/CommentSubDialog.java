/*
 * A full-width input dialog, anchored to the bottom of the screen, that posts a new comment or a
 * reply to the addComment endpoint. Callers open it with show(replyComment, article_id, type,
 * from...), which sets the fields that submitComment later reads. Tapping sub checks that the
 * trimmed text is 1 to 100 characters, sends the request and dismisses at once. CommentHandler
 * then parses the returned Comment and hands it to the OnSubSuccessListener, if one is set.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentSubDialog extends AlertDialog implements OnClickListener {
	/**
	 * These values are sent unchanged as the request's "type" parameter.
	 */
	public static final int TYPE_ARTICLE = 1; // 新闻
	public static final int TYPE_POSTS = 2; // 热点
	public static final int TYPE_ACTIVITYS = 3;// 活动
	private TextView sub;
	private EditText contentEdt;
	private View mView;
	private Comment replyComment;
	private String article_id;
	private int type;
	private String[] from;

	private OnSubSuccessListener onSubSuccessListener;

	public CommentSubDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		int screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
		// Full screen width plus bottom gravity makes the dialog span the bottom edge of the
		// screen.
		wl.width = screenWidth;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
		// 设置动画
		window.setWindowAnimations(R.style.dialog_window_animation);
		// Clearing FLAG_ALT_FOCUSABLE_IM and requesting an always-visible soft input lets the
		// EditText open the keyboard along with the dialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mView = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_commentsub, null);
		setContentView(mView);
		initView();
	}

	private void initView() {
		sub = (TextView) mView.findViewById(R.id.sub);
		sub.setOnClickListener(this);
		contentEdt = (EditText) mView.findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sub:
			// 检测输入合理才允许填写，否则不能完成
			if (checkInput()) {
				// 请求接口
				submitComment();
				// The dialog closes while the request is still in flight, and CommentHandler
				// clears the text afterwards so the next show starts empty.
				this.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private boolean checkInput() {
		boolean flag = false;
		// Length is counted in UTF-16 chars after trimming. All-whitespace input counts as empty,
		// 100 chars is accepted and 101 is rejected.
		String content = contentEdt.getText().toString().trim();
		if (content.length() == 0) {
			Toast.makeText(getContext(), "请先输入内容", Toast.LENGTH_SHORT).show();
		} else if (content.length() > 100) {
			Toast.makeText(getContext(), "评论内容不能多于100字", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	public void show(Comment replyComment, String article_id, int type, String... from) {
		// super.show runs first so that onCreate has created contentEdt before the hint is set
		// below.
		super.show();
		this.replyComment = replyComment;
		this.article_id = article_id;
		this.type = type;
		// When no from arguments are given, this is an empty array rather than null.
		this.from = from;
		// 判断replyComment 是否有nickname
		if (replyComment != null && !TextUtils.isEmpty(replyComment.getNickname())) {
			contentEdt.setHint("@" + replyComment.getNickname());
		}
	}

	@Override
	public void dismiss() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// 隐藏键盘
		imm.hideSoftInputFromWindow(contentEdt.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.dismiss();
	}

	/**
	 * 发表评论
	 */
	public void submitComment() {
		Map<String, Object> requestMap = new HashMap<String, Object>();
		// 有回复时，带上被回复评论的信息
		if (replyComment != null) {
			// A pid of "0" marks a top-level comment, whose own id becomes the parent. For a
			// reply, its pid is used instead. For example, reply 42 with pid 7 and comment 7 with
			// pid "0" both send pid 7.
			String commentId = replyComment.getPid();
			if ("0".equals(commentId)) {
				commentId = replyComment.getId();
			}
			if (!TextUtils.isEmpty(commentId)) {
				requestMap.put("pid", commentId);
			}
			String nickname = replyComment.getNickname();
			requestMap.put("nickname", nickname);
			if (replyComment.getUid() != null) {
				requestMap.put("userid", replyComment.getUid());
			}
		} else if (from == null || from.length == 0 || !"source".equals(from[0])) {
			// 无回复且不是从source入口进入时，传文章id
			requestMap.put("userid", article_id);
		}
		// The token is added only when a user is logged in.
		User user = MyApplication.getInstance().getLoginUser();
		// 获取用户token，校验
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		// 所有评论都需要的参数
		requestMap.put("type", type);
		requestMap.put("article_id", article_id);
		// The untrimmed text is URL-encoded, which CommentAdapter reverses with URLDecoder when it
		// displays the comment.
		requestMap.put("contents", URLEncoder.encode("" + contentEdt.getText()));
		HttpUtil.post(getContext(), "https://www.newsapp.example/api5/article/addComment", requestMap, new CommentHandler(), "提交评论");
	}

	private class CommentHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jo = new JSONObject(response);
			int status = jo.optInt("status");
			String data = jo.optString("data");
			switch (status) {
			case Common.SUCCESS:
				// On success the data field is parsed as the newly created Comment.
				Comment comment = JsonUtil.toBean(data, new TypeToken<Comment>() {
				});
				if (onSubSuccessListener != null) {
					onSubSuccessListener.success(comment);
				}
				Toast.makeText(getContext(), "评论发表成功", Toast.LENGTH_SHORT).show();
				// The input is cleared only on success, so text from a failed attempt remains for
				// the next show.
				contentEdt.setText("");
				break;
			default:
				// 请求错误，弹出服务器的错误信息提示
				if (!TextUtils.isEmpty(data)) {
					Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(getContext(), "评论发表失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * OnSubSuccessListener receives the server's copy of each comment this dialog posts
	 * successfully.
	 */
	public interface OnSubSuccessListener {
		public void success(Comment comment);
	}

	public void setOnSubSuccessListener(OnSubSuccessListener onSubSuccessListener) {
		this.onSubSuccessListener = onSubSuccessListener;
	}
}
