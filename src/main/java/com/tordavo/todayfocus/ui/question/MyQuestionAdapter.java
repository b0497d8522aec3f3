/*
 * Binds each Question to an item_my_question row showing its time, its answer count with a suffix
 * and its URL-decoded text, with no avatar or nickname, and reuses recycled rows.
 */
package com.tordavo.todayfocus.ui.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Question;
import com.tordavo.todayfocus.util.MyArrayAdapter;

import java.net.URLDecoder;

/**
 * 我的提问适配器
 */
public class MyQuestionAdapter extends MyArrayAdapter<Question> {
	private Context context;

	public MyQuestionAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_question, null);
		}
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		TextView countTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.countTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);

		Question question = getItem(position);
		if (question != null) {
			timeTxt.setText(question.getTime());
			// The total is joined with the "个回答" suffix, so a total of 3 shows as "3个回答".
			countTxt.setText(question.getTotal() + "个回答");
			// The stored text is URL-encoded; decoding turns '+' into spaces and %XX sequences
			// into characters.
			String contentStr = URLDecoder.decode(question.getContents());
			contentTxt.setText(contentStr);
		}
		return convertView;
	}
}
