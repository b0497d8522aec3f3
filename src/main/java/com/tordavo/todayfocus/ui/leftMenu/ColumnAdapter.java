/*
 * Lays out SecialColumn items two to a list row, each cell a square image with its name and
 * description. Tapping a cell opens ColumnDetailActivity with the item's id. getCount reports rows
 * while getItem indexes items, so getView maps row n to items 2n and 2n+1 and hides the right cell
 * when the second is missing. loadImage center-crops each loaded picture to a square and rounds it
 * before setting it.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.SecialColumn;
import com.tordavo.todayfocus.util.BitmapFillet;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ColumnAdapter extends MyArrayAdapter<SecialColumn> {
	private DisplayImageOptions options;
	private int imageWidth;
	private int imageHeight;
	private int roundPx;
	private Context context;

	public ColumnAdapter(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float density = metrics.density;
		// The corner radius is the integer part of density times 8, so density 3 gives 24 pixels.
		roundPx = (int) density * 8;
		// Each cell takes half of the width left after 40 dp; at 1080 pixels and density 3 that is
		// (1080 - 120) / 2 = 480, and the height matches for a square.
		imageWidth = (int) ((metrics.widthPixels - 40 * density) / 2);
		imageHeight = imageWidth;
		options = CommonUtil.getImageBuilder().build();
	}

	// two items are shown per row
	@Override
	public int getCount() {
		// Five items give ceil(2.5) = 3 rows, while super.getCount() still holds the number of
		// items.
		return (int) Math.ceil(super.getCount() / 2.0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_special_column, null);
			// Both cells get their square height only at inflation, and recycled rows keep it.
			View layout1 = convertView.findViewById(R.id.layout1);
			ViewGroup.LayoutParams layoutParams = layout1.getLayoutParams();
			layoutParams.height = imageHeight;
			layout1.requestLayout();
			View layout2 = convertView.findViewById(R.id.layout2);
			layoutParams = layout2.getLayoutParams();
			layoutParams.height = imageHeight;
			layout2.requestLayout();
		}
		ImageView image1 = ViewHolder.get(convertView, R.id.image1);
		TextView name1Txt = ViewHolder.get(convertView, R.id.name1Txt);
		TextView description1Txt = ViewHolder.get(convertView, R.id.description1Txt);
		View leftLayout = ViewHolder.get(convertView, R.id.leftLayout);
		ImageView image2 = ViewHolder.get(convertView, R.id.image2);
		TextView name2Txt = ViewHolder.get(convertView, R.id.name2Txt);
		TextView description2Txt = ViewHolder.get(convertView, R.id.description2Txt);
		View rightLayout = ViewHolder.get(convertView, R.id.rightLayout);

		// Position here is a row index, so row 2 shows items 4 and 5.
		SecialColumn data1 = getItem(position * 2);
		if (data1 != null) {
			loadImage(image1, data1);
			name1Txt.setText(data1.getName());
			description1Txt.setText(data1.getDescription());
			// The listener is set on each bind so that a recycled row opens the item it now shows.
			leftLayout.setOnClickListener(new MyItemClickListenner(data1));
		}
		// With 5 items, row 2's second index is 5, which is not below 5, so the right cell is made
		// invisible but keeps its space.
		if (position * 2 + 1 < super.getCount()) {
			SecialColumn data2 = getItem(position * 2 + 1);
			if (data2 != null) {
				// Set visible again because a recycled row may have hidden this cell.
				rightLayout.setVisibility(View.VISIBLE);
				loadImage(image2, data2);
				name2Txt.setText(data2.getName());
				description2Txt.setText(data2.getDescription());
				rightLayout.setOnClickListener(new MyItemClickListenner(data2));
			} else {
				rightLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			rightLayout.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private void loadImage(ImageView image, SecialColumn data) {
		ImageLoader.getInstance().displayImage(data.getFile(), image, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// a column without a picture loads none: its default image stays
				if (loadedImage == null)
					return;
				// crop the centered square, then round its corners
				int width = loadedImage.getWidth();
				int height = loadedImage.getHeight();
				int length = width;
				int x = 0, y = 0;
				// An 800 by 600 picture gives length 600 and x = 100, the middle 600 columns,
				// while a 600 by 800 one gives y = 100 instead, and equal sides keep 0, 0 and the
				// full width.
				if (width > height) {
					length = height;
					x = (int) ((width - height) / 2.0);
				}
				if (width < height) {
					length = width;
					y = (int) ((height - width) / 2.0);
				}

				Bitmap squareBitmap = Bitmap.createBitmap(loadedImage, x, y, length, length);
				Bitmap bitmap = BitmapFillet.fillet(BitmapFillet.TOP, squareBitmap, roundPx);
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(bitmap);
				// a square image comes back as itself, the loader's cached bitmap, which stays
				if (squareBitmap != loadedImage)
					squareBitmap.recycle();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private class MyItemClickListenner implements View.OnClickListener {
		private SecialColumn data;

		public MyItemClickListenner(SecialColumn data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			// Starts ColumnDetailActivity from the adapter's context, with the column's id under
			// the key "id".
			Intent intent = new Intent(context, ColumnDetailActivity.class);
			intent.putExtra("id", data.getId());
			context.startActivity(intent);
		}
	}

}
