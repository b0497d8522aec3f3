/*
 * Binds Article items to rows showing a thumbnail, title and time. It uses one set of display
 * options built in the constructor, and reuses a recycled row when one is available.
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
import com.tordavo.todayfocus.model.Article;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyArticleAdapter extends ArrayAdapter<Article> {

	private Context context;
	private DisplayImageOptions options;

	public MyArticleAdapter(Context context) {
		super(context, 0);
		this.context = context;
		options = CommonUtil.getImageBuilder().build();
	}

	public void setFragmentPosition(int position) {
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is given. Reused rows are rebound below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_article, null);
		}

		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);

		Article data = getItem(position);
		// A null item skips binding, and the row's existing views are returned as they are.
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getThumb(), image, options);
			titleTxt.setText(data.getTitle());
			timeTxt.setText(data.getTime());
		}

		return convertView;
	}
}
