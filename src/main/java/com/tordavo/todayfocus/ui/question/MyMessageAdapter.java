/*
 * Binds each ReplyMe to an item_reply_me row, showing a round avatar, the nickname, the time, the
 * URL-decoded reply text and the user's own question text. The avatar is loaded by Universal Image
 * Loader with rounded display options built once, sized from avatar_width. Rows are reused through
 * convertView, and child views are found through MyArrayAdapter.ViewHolder.get.
 */
package com.tordavo.todayfocus.ui.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.ReplyMe;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;

/**
 * 我的通知适配器
 */
public class MyMessageAdapter extends MyArrayAdapter<ReplyMe> {
	private Context context;
	private String commentId;
	private DisplayImageOptions options;

	public MyMessageAdapter(Context context) {
		super(context);
		this.context = context;
		// getDimension returns pixels as a float, and the cast drops the fraction; for example,
		// 48.75 becomes 48.
		int w = (int) context.getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(w).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list offers no recycled view to reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reply_me, null);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView nicknameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nicknameTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
		TextView questionTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.questionTxt);

		ReplyMe replyMe = getItem(position);
		if (replyMe != null) {
			ImageLoader.getInstance().displayImage(replyMe.getFiles(), image, options);
			nicknameTxt.setText(replyMe.getNickname());
			timeTxt.setText(replyMe.getTime());
			// Only the reply text is URL-decoded: '+' becomes a space and %XX sequences become
			// characters, so "a+b%21" shows as "a b!". The question text is shown as it arrives.
			String contentStr = URLDecoder.decode(replyMe.getContents());
			contentTxt.setText(contentStr);
			questionTxt.setText(replyMe.getMyContents());
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		commentId = null;
	}

	public String getCommentId() {
		return commentId;
	}
}
