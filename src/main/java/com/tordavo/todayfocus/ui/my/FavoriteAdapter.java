/*
 * Binds MyColllect favorites to rows with an avatar, an optional thumbnail, the nickname, title
 * and time, and a delete button. Deleting calls CollectUtil.collect for the item; its success
 * callback removes the row and updates the owning FavoriteActivity's empty view. For this reason
 * the adapter must be built with a FavoriteActivity as its Context.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.MyColllect;
import com.tordavo.todayfocus.ui.newsDetail.CollectUtil;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FavoriteAdapter extends ArrayAdapter<MyColllect> {

	private DisplayImageOptions options, roundOptions;

	private FavoriteActivity context;

	public FavoriteAdapter(Context context) {
		// getView inflates item_favorite itself, so the layout resource passed to ArrayAdapter is
		// 0.
		super(context, 0);
		// The cast throws ClassCastException for any other Context; the activity is needed for its
		// loadNullLayout.
		this.context = (FavoriteActivity) context;

		options = CommonUtil.getImageBuilder().build();

		// 14 dp in pixels for the rounded avatar options: density 3.0 gives 42.
		int radius = (int) (14 * context.getResources().getDisplayMetrics().density);
		roundOptions = CommonUtil.getRoundedImageBuilder(radius).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_favorite, null);
		}

		ImageView avatar = MyArrayAdapter.ViewHolder.get(
				convertView, R.id.avatar);
		final TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.nameTxt);
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.titleTxt);

		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.timeTxt);

		Button deleteBtn = MyArrayAdapter.ViewHolder.get(convertView,
				R.id.deleteBtn);
		
		final MyColllect data = getItem(position);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getFiles(), avatar,
					roundOptions);
			// Only type 1 shows a thumbnail. Visibility is set in both branches because a recycled
			// row may still carry the other state.
			if (data.getType() == 1) {
				image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.getThumb(), image,
						options);
			} else {
				image.setVisibility(View.GONE);
			}

			nameTxt.setText(data.getNickname());

			titleTxt.setText(data.getTitle());

			
			timeTxt.setText(data.getTime());

			// A new listener on each bind captures this row's data, so a recycled row never
			// deletes the item it showed before.
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CollectUtil.collect(context, data.getAid(), data.getType(), 0, new CollectUtil.Callback() {
						@Override
						public void onSuccess() {
							// Runs only when CollectUtil reports success; removing the last item
							// brings up the activity's empty view.
							remove(data);
							notifyDataSetChanged();
							context.loadNullLayout.setVisibility(getCount() == 0 ? View.VISIBLE
									: View.GONE);
						}
					});
				}
			});
		}
		return convertView;
	}

}
