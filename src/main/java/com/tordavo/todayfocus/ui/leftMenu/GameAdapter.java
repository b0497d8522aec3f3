/*
 * Binds Game items to rows with a picture, name, start-to-end time and address, and sizes the
 * picture area to the screen width. The constructor works out one height for all rows. getView
 * applies it only to newly inflated rows, and recycled rows keep it.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Game;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GameAdapter extends MyArrayAdapter<Game>{

	private DisplayImageOptions options;
	private int height;
	
	public GameAdapter(Context context) {
		super(context);
		options = CommonUtil.getImageBuilder().build();
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		
		// The height is the width divided by 1.62 and truncated: a screen 1080 px wide gives 666
		// px.
		height = (int) (width/1.62);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_game, null);
			View videoTopLayout = convertView.findViewById(R.id.videoTopLayout);
			// Done only on inflation, because a recycled view already carries this height.
			videoTopLayout.getLayoutParams().height = height;
			videoTopLayout.requestLayout();
        }
        
        Game item = getItem(position);
        
        ImageView img = MyArrayAdapter.ViewHolder.get(convertView, R.id.img);
        TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
        TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
        TextView addressTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.addressTxt);
        
        ImageLoader.getInstance().displayImage(item.getAct_pic(), img,options);
        nameTxt.setText(item.getAct_name());
        // The start and end times are joined as "start - end".
        timeTxt.setText(item.getAct_time()+" - "+item.getAct_time_end());
        addressTxt.setText(item.getAct_address());
        
		return convertView;
	}
}
