/*
 * Binds Video items to rows with a thumbnail, title and time. When the item has a From, the row
 * also shows a round author avatar and the author name. The constructor fixes the avatar corner
 * radius and the size of the thumbnail area from screen metrics. getView sets that size on every
 * bind and loads both images through the shared ImageLoader.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotAdapter extends ArrayAdapter<Video>{

	private DisplayImageOptions options;
	private DisplayImageOptions roundOptions;
	
	private int topLayoutWidth;
	private int topLayoutHeight;

	private Context context;
	public HotAdapter(Context context) {
		super(context, 0);
		this.context =context;
		
		// density is truncated to an int before scaling
		int avatarSize = (int) context.getResources().getDisplayMetrics().density * 20;
		// A density of 2.75 truncates to 2, giving an avatar size of 40 and a radius of 20.
		int radius = avatarSize/2;
		
		options = CommonUtil.getImageBuilder().build();
		roundOptions = CommonUtil.getRoundedImageBuilder(radius).build();
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		topLayoutWidth = displayMetrics.widthPixels;
		// A screen 1080 px wide gives a 1080 by 627 area, because 1080/1.72 is about 627.9.
		topLayoutHeight = (int) (topLayoutWidth/1.72);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
        }
        
        
        View videoTopLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoTopLayout);
        // Set on every bind, not only on inflation, using LinearLayout params, which fit a
        // LinearLayout parent of videoTopLayout.
        videoTopLayout.setLayoutParams(new LinearLayout.LayoutParams(topLayoutWidth, topLayoutHeight));
        
        ImageView videoBg = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoBg);
        ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
        
        TextView sourceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.sourceTxt);
        TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
        TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
        
        Video video = getItem(position);
        // A null item leaves the row's views as they were.
        if(video!=null){
        	ImageLoader.getInstance().displayImage(video.getThumb(), videoBg, options);
        	nameTxt.setText(video.getTitle());
        	timeTxt.setText(video.getTime());
        	// An item without a From shows the default avatar and no source.
        	Video.From from = video.getFrom();
        	ImageLoader.getInstance().displayImage(from == null ? null : from.getFile(), avatar, roundOptions);
        	sourceTxt.setText(from == null ? "" : from.getAuthor());
        }
        
		return convertView;
	}
	
}
