/*
 * Binds OtherArticle items to a horizontal news row that shows a thumbnail loaded through
 * Universal Image Loader, plus the title, author and click count. Rows are reused through
 * convertView, and child views are looked up with MyArrayAdapter.ViewHolder.get.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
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

@SuppressLint("InflateParams")
public class PersonAdapter extends ArrayAdapter<OtherArticle>{
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public PersonAdapter(Context context) {
		// The resource id is 0 because getView inflates its own row layout, so ArrayAdapter never
		// builds a view from a resource.
		super(context, 0);
		inflater = LayoutInflater.from(context);
		options = CommonUtil.getImageBuilder().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_normal_horizontal, null);
		}
		OtherArticle otherAritcle = getItem(position);
		ImageView pic = MyArrayAdapter.ViewHolder.get(convertView, R.id.pic);
		TextView from = MyArrayAdapter.ViewHolder.get(convertView, R.id.from);
		TextView clickCount = MyArrayAdapter.ViewHolder.get(convertView, R.id.clickCount);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		ImageLoader.getInstance().displayImage(otherAritcle.getThumb(), pic, options);
		titleTxt.setText(otherAritcle.getTitle());
		// An article with no source object shows an empty author.
		from.setText(otherAritcle.getFrom() == null ? "" : otherAritcle.getFrom().getAuthor());
		// Concatenating with "" turns the count into text; setText with a bare int would treat it
		// as a string resource id.
		clickCount.setText(otherAritcle.getClick()+"");
		return convertView;
	}

	
}
