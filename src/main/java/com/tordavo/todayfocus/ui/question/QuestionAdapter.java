/*
 * Binds each Question to an item_question row showing the asker's nickname, the time, the answer
 * count, the URL-decoded text and a round avatar. The avatar options are built once in the
 * constructor from avatar_width, and every bind starts a Universal Image Loader request for the
 * item's image into the row's ImageView. Rows are reused through convertView.
 */
package com.tordavo.todayfocus.ui.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Question;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;

/**
 * 问题适配器
 */
public class QuestionAdapter extends MyArrayAdapter<Question> {
	private Context context;
	private DisplayImageOptions options;

	public QuestionAdapter(Context context) {
		super(context);
		this.context = context;
		// getDimension gives pixels as a float, and the cast truncates it, so 48.75 becomes 48.
		int w = (int) context.getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(w).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is available.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_question, null);
		}
		TextView nicknameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nicknameTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		TextView countTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.countTxt);
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);

		Question question = getItem(position);
		if (question != null) {
			nicknameTxt.setText(question.getNickname());
			timeTxt.setText(question.getTime());
			countTxt.setText(question.getTotal() + "个回答");
			// Decoding turns '+' into spaces and %XX sequences into characters, so "a+b%21" shows
			// as "a b!".
			String contentStr = URLDecoder.decode(question.getContents());
			contentTxt.setText(contentStr);
			// The image loads in the background with the rounded options, and a reused row starts
			// a new request for its new item on each bind.
			ImageLoader.getInstance().displayImage(question.getFiles(), image, options);
		}
		return convertView;
	}
}
