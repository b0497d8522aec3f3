/*
 * Turns OtherArticle items into item_long_article rows: a thumbnail loaded through Universal Image
 * Loader, the author, the click count and the title. It reuses recycled row views and fetches
 * their children through MyArrayAdapter.ViewHolder.get.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LongArticleAdapter extends ArrayAdapter<OtherArticle> {

	private Context context;
	private DisplayImageOptions options;

	public LongArticleAdapter(Context context) {
		// Passes resource 0 because getView inflates its own layout.
		super(context, 0);
		this.context = context;
		// Built once and shared by every thumbnail request.
		options = CommonUtil.getImageBuilder().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; only a null one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_long_article, null);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView authorTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.authorTxt);
		TextView glassTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.glassTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.contentTxt);
		OtherArticle data = getItem(position);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getThumb(), image,
					options);
			// The author comes from the nested From object and is set only when it is present.
			OtherArticle.From from = data.getFrom();
			if (from != null) {
				authorTxt.setText(from.getAuthor());
			}
			// Appending "" turns the click count into text for setText.
			glassTxt.setText(data.getClick() + "");
			contentTxt.setText(data.getTitle());
		}
		return convertView;
	}
}
