/*
 * Binds About items to rows that show the item's image, loaded through the shared ImageLoader with
 * the builder's options, and its title.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.About;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AboutAdapter extends MyArrayAdapter<About> {
	private int height;
	private LayoutInflater inflater;
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public AboutAdapter(Context context) {
		super(context);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// The image area is a third of the screen width tall, so a 1080-pixel-wide screen gives
		// 360 pixels.
		height = width / 3;
		inflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_about, null);
			// Sizing happens only when a row is inflated, and recycled rows keep the height
			// already set.
			View videoTopLayout = convertView.findViewById(R.id.videoTopLayout);
			videoTopLayout.getLayoutParams().height = height;
			videoTopLayout.requestLayout();
		}
		About data = getItem(position);

		ImageView img = ViewHolder.get(convertView, R.id.img);
		TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);
		ImageLoader.getInstance().displayImage(data.getFile(), img, options);
		nameTxt.setText(data.getTitle());
		return convertView;
	}
}
