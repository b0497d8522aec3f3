/*
 * Binds the second-level replies under one top-level comment to item_comment_sub rows. It shares
 * reply state with the parent CommentAdapter passed to the constructor. Liking works as in the
 * parent: the endpoint is chosen by context type, and a PraiseHandler updates the count and
 * disables the button on success. The reply button writes the tapped reply into the parent's
 * replyComment, so the parent's getReplyComment returns whichever comment was tapped last,
 * top-level or reply, until the parent's notifyDataSetChanged clears it.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.question.QuestionDetailActivity;
import com.tordavo.todayfocus.util.Common;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 二级评论的adapter，用于每条一级评论下的二级评论
 */
public class CommentSubAdapter extends MyArrayAdapter<Comment> {
	private Context context;
	private DisplayImageOptions options;
	/**
	 * The parent adapter holds the single reply target for the whole comment list. This adapter
	 * keeps no reply state of its own.
	 */
	private CommentAdapter commentAdapter;

	public CommentSubAdapter(Context context, CommentAdapter commentAdapter) {
		super(context);
		this.context = context;
		this.commentAdapter = commentAdapter;
		// The avatar size comes from the same dimension as the parent, so rounded avatars match
		// across both levels.
		int roundWidth = (int) context.getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(roundWidth).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_sub, null);
		}

		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView nicknameTxt = ViewHolder.get(convertView, R.id.nicknameTxt);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
		Button praiseBtn = ViewHolder.get(convertView, R.id.praiseBtn);
		ImageButton replyBtn = ViewHolder.get(convertView, R.id.replyBtn);
		// 恢复成没点过赞的样子
		praiseBtn.setEnabled(true);
		Drawable praiseDrawable = context.getResources().getDrawable(
				R.drawable.comment_praise_normal);
		praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
				praiseDrawable, null);
		// The endpoint is chosen here exactly as in the parent adapter, so replies and top-level
		// comments are liked the same way.
		praiseBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Comment comment = getItem(position);
				//添加一个判断，如果是此医界过来的调此接口
				//如果是问医过来的调另一个接口
				if(context instanceof CommentActivity){
					praiseComment((Button) v, comment);
				}else {
					praiseQuestionComment((Button) v, comment);
				}
			}
		});
		replyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Comment comment = getItem(position);
				// The tapped reply goes to the parent adapter rather than this one, so
				// CommentSubDialog later receives it and uses its pid to attach the new reply to
				// the same thread.
				commentAdapter.setReplyComment(comment);
				if (context instanceof CommentActivity) {
					CommentActivity commentActivity = (CommentActivity) context;
				} else {
					QuestionDetailActivity questionDetail = (QuestionDetailActivity) context;
					questionDetail.showInputWindow();
				}
			}
		});

		Comment comment = getItem(position);
		if (comment != null) {
			// The avatar is loaded only when the comment has an image path; an empty path skips
			// the ImageLoader call.
			if(!TextUtils.isEmpty(comment.getFiles())){
				ImageLoader.getInstance().displayImage(comment.getFiles(),
						image, options);
			}
			praiseBtn.setText("" + comment.getGood());
			nicknameTxt.setText(comment.getNickname());
			timeTxt.setText(comment.getTime());
			// Unlike the parent adapter, the content is shown exactly as stored, without
			// URL-decoding.
			contentTxt.setText(comment.getContents());
		}
		return convertView;
	}

	public void praiseComment(Button praiseBtn, Comment comment) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("comment_id", comment.getId());
		HttpUtil.post(context, "http://www.newsapp.example/api5/article/commentGood", requestMap,
				new PraiseHandler(praiseBtn, comment));
	}

	//点赞问医的评论
	public void praiseQuestionComment(Button praiseBtn, Comment comment) {
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("qid", comment.getId());
		HttpUtil.post(context, "http://www.newsapp.example/api5/question/goodAnswer", requestMap,
				new PraiseHandler(praiseBtn, comment));
	}

	/**
	 * The handler keeps the button and comment from the click, so it updates that button and that
	 * comment's count when the response arrives.
	 */
	private class PraiseHandler extends HttpResponseHandler {
		private Button praiseBtn;
		private Comment comment;

		public PraiseHandler(Button praiseBtn, Comment comment) {
			this.praiseBtn = praiseBtn;
			this.comment = comment;
		}

		@Override
		public void onSuccess(String response) throws Exception {
			JSONObject jo = new JSONObject(response);
			int status = jo.optInt("status");
			String data = jo.optString("data");
			switch (status) {
				case Common.SUCCESS:
					Toast.makeText(context, R.string.praise_success,
							Toast.LENGTH_SHORT).show();
					Drawable praiseDrawable = context.getResources().getDrawable(
							R.drawable.comment_praise_selected);
					// The count goes up by one, for example 0 becomes 1, and the disabled button
					// blocks repeat likes until the row is rebound.
					comment.setGood(comment.getGood() + 1);
					praiseBtn.setText("" + comment.getGood());
					praiseBtn.setEnabled(false);
					praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
							praiseDrawable, null);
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
			// The fallback toast appears only if HttpUtil has not already reported this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * This override only delegates, because unlike the parent adapter there is no reply state to
	 * clear.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
