/*
 * Array adapter that draws each Game as a row from item_my_game2, loading its picture through
 * ImageLoader and showing its name, address and order time. Rows are reused through convertView,
 * and their child views are fetched via MyArrayAdapter.ViewHolder.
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
import com.tordavo.todayfocus.model.Game;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyGameAdapter extends ArrayAdapter<Game> {
	private DisplayImageOptions options;
	private Context context;
	private int imageWidth;
	private int imageHeight;
	private int fragmentPosition;

	public MyGameAdapter(Context context) {
		// Resource id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default view.
		super(context, 0);
		this.context = context;
		// Display options are built once and shared by every row's image load.
		options = CommonUtil.getImageBuilder().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Inflates only when no recycled row is offered; a reused row keeps its children and gets
		// new values below.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_my_game2, null);
		}

		ImageView image = MyArrayAdapter.ViewHolder.get(view,
				R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder
				.get(view, R.id.titleTxt);
		TextView addressTxt = MyArrayAdapter.ViewHolder.get(view,
				R.id.addressTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(view,
				R.id.timeTxt);

		final Game data = getItem(position);
		if (data != null) {

			// The image view is bound to the current item's picture each time, so a recycled row
			// does not keep the previous game's image.
			ImageLoader.getInstance().displayImage(data.getAct_pic(), image,
					options);
			titleTxt.setText(data.getAct_name());

			timeTxt.setText(data.getOrder_time());
			addressTxt.setText(data.getAct_address());
		}

		return view;
	}

	public void setFragmentPosition(int fragmentPosition) {
		this.fragmentPosition = fragmentPosition;
	}

}
