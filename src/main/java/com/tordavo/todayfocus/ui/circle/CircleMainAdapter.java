/*
 * Lays out the circle list two circles per row. It keeps the flat list of Circle items but reports
 * half as many rows, and each row draws item 2·position on the left and, when it exists, item
 * 2·position+1 on the right. Tapping either half opens GroupActivity for that circle.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Circle;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CircleMainAdapter extends ArrayAdapter<Circle> {
	
	private Context context;
	private DisplayImageOptions options;

	public CircleMainAdapter(Context context) {
		super(context, 0);
		this.context = context;
		options = CommonUtil.getImageBuilder().build();
	}
	
	@Override
	public int getCount() {
		// Rounds up so that an odd last circle gets its own row; e.g. 5 circles give ceil(2.5) = 3
		// rows.
		return (int) Math.ceil(super.getCount() / 2.0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_main, null);
		}
		
		View itemLayout1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.itemLayout1);
		ImageView circleImage1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.circleImage1);
		TextView nameTxt1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt1);
		TextView decriptionTxt1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.decriptionTxt1);
		
		View itemLayout2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.itemLayout2);
		ImageView circleImage2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.circleImage2);
		TextView nameTxt2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt2);
		TextView decriptionTxt2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.decriptionTxt2);
		
		// For a row p below ceil(n/2), 2p is always below n, so the left slot always has an item.
		Circle data = getItem(position * 2);
		if(data != null){
			itemLayout1.setOnClickListener(new MyClickListener(data));
			
			ImageLoader.getInstance().displayImage(data.getPic(), circleImage1,options);
			nameTxt1.setText(data.getName());
			decriptionTxt1.setText(data.getDescription());
		}
		
		data = null;
		// super.getCount is the number of circles, not rows. With 5 circles, row 2 reads index 4
		// on the left; index 5 fails this test, so the right half is hidden.
		int dataCount = super.getCount();
		if(position * 2 + 1 < dataCount){
			data = getItem(position * 2 + 1);
		}
		
		if(data != null){
			// A recycled row may have hidden this half, so it is shown again here.
			itemLayout2.setVisibility(View.VISIBLE);
			itemLayout2.setOnClickListener(new MyClickListener(data));
			
			ImageLoader.getInstance().displayImage(data.getPic(), circleImage2,options);
			nameTxt2.setText(data.getName());
			decriptionTxt2.setText(data.getDescription());
		}else{
			itemLayout2.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class MyClickListener implements View.OnClickListener{
		private Circle circle;


		public MyClickListener(Circle circle) {
			this.circle = circle;
		}

		@Override
		public void onClick(View v) {

			// GroupActivity reads both extras in onCreate: the name for its title text and
			// GROUP_ID as the id sent with its post-list request.
			Intent intent = new Intent(getContext(),GroupActivity.class);
			intent.putExtra("group_name", circle.getName());
			intent.putExtra(GroupActivity.GROUP_ID, circle.getId());
			context.startActivity(intent);
		}

	}
}
