/*
 * Binds Message items to rows showing a round avatar, nickname, last content, unread count badge
 * and time. A recycled row is reused when available, and each visible field is set again from the
 * item at that position.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Message;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageAdapter extends ArrayAdapter<Message> {

	private Context context;
	private DisplayImageOptions roundOptions;

	public MessageAdapter(Context context) {
		super(context, 0);
		this.context = context;
		float density = context.getResources().getDisplayMetrics().density;
		// 45 dp in pixels, halved below. For example, density 2.0 gives 90, then 45.
		int width = (int) (45 * density);
		roundOptions = CommonUtil.getRoundedImageBuilder(width / 2).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msg, null);
		}

		ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
		TextView msgCountTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.msgCountTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);

		final Message data = getItem(position);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getFiles(), avatar, roundOptions);
			nameTxt.setText(data.getNickname());
			contentTxt.setText(data.getContent());
			int count = data.getCount();
			// INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
			// messages keep the same layout.
			msgCountTxt.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
			msgCountTxt.setText(count + "");
			timeTxt.setText(data.getTime());
		}

		return convertView;
	}

}
