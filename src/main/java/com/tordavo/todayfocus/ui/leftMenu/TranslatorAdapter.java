/*
 * Turns a flat list of OtherArticle entries into rows of three, each slot showing a rounded image
 * and a name. getCount reports rows rather than entries and stores the entry count in listSize,
 * which onClick relies on. getView fills slot k of row r from entry 3r+k and hides the slots that
 * fall past the end. Tapping a filled slot opens AuthorArticleActivity with that entry.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TranslatorAdapter extends ArrayAdapter<OtherArticle> implements
		View.OnClickListener {
	/**
	 * Raw entry count, refreshed on every getCount call; onClick uses it to ignore taps on hidden
	 * slots.
	 */
	private int listSize;
	private DisplayImageOptions options;

	public TranslatorAdapter(Context context) {
		super(context, 0);
		float density = context.getResources().getDisplayMetrics().density;

		// The corner radius is half of 50 dp in pixels, for example 50 px at density 2.0.
		int radius = (int) (50 * density / 2);
		options = CommonUtil.getRoundedImageBuilder(radius).build();
	}

	@Override
	public int getCount() {
		listSize = super.getCount();
		// Rounds up: 7 entries give 7 / 3 + 1 = 3 rows, while 6 entries give exactly 2.
		return (listSize % 3 == 0) ? listSize / 3 : listSize / 3 + 1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_left_menu_translator, null);
		}

		ImageView translator_icon1 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_icon1);
		TextView translator_name1 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_name1);
		ImageView translator_icon2 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_icon2);
		TextView translator_name2 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_name2);
		ImageView translator_icon3 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_icon3);
		TextView translator_name3 = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.translator_name3);
		// Each slot's layout carries its entry index as a tag (3r, 3r+1 and 3r+2 for row r) so
		// that onClick can read it back.
		MyArrayAdapter.ViewHolder.get(convertView,R.id.translator_ll1).setTag(position*3);
		MyArrayAdapter.ViewHolder.get(convertView,R.id.translator_ll1).setOnClickListener(this);
		MyArrayAdapter.ViewHolder.get(convertView,R.id.translator_ll2).setOnClickListener(this);
		MyArrayAdapter.ViewHolder.get(convertView,R.id.translator_ll2).setTag(position*3+1);
		MyArrayAdapter.ViewHolder.get(convertView,R.id.translator_ll3).setOnClickListener(this);
		MyArrayAdapter.ViewHolder.get(convertView,R.id.translator_ll3).setTag(position*3+2);
		// The first slot always has an entry, because r < ceil(n / 3) means 3r < n.
		OtherArticle translator1 = getItem(position * 3);
		ImageLoader.getInstance().displayImage(translator1.getFiles(),
				translator_icon1, options);
		translator_name1.setText(translator1.getName());

		// a missing item (last row) throws and hides its slot
		try {
			OtherArticle translator2 = getItem(position * 3 + 1);
			ImageLoader.getInstance().displayImage(translator2.getFiles(),
					translator_icon2, options);
			translator_name2.setText(translator2.getName());
			translator_icon2.setVisibility(View.VISIBLE);
			translator_name2.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			translator_icon2.setVisibility(View.GONE);
			translator_name2.setVisibility(View.GONE);
		}

		try {
			OtherArticle translator3 = getItem(position * 3 + 2);
			ImageLoader.getInstance().displayImage(translator3.getFiles(),
					translator_icon3, options);
			translator_name3.setText(translator3.getName());
			translator_icon3.setVisibility(View.VISIBLE);
			translator_name3.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			translator_icon3.setVisibility(View.GONE);
			translator_name3.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// The tag is the Integer set in getView, turned into a string and parsed back. With 7
		// entries, the third row tags its second and third slots 7 and 8; neither is below
		// listSize 7, so taps on those hidden slots do nothing.
		int pos = Integer.parseInt(""+view.getTag());
		if(pos < listSize){
			Intent intent = new Intent(getContext(),AuthorArticleActivity.class);
			intent.putExtra("type", "writer");
			intent.putExtra("author article", getItem(pos));
			getContext().startActivity(intent);
		}
	}
}
