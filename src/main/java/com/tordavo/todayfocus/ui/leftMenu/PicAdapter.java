/*
 * Renders Video items in the video row layout with the play icon hidden. Each row has a full-width
 * cover image in a 1.72 aspect box, the title, the time, and the source's rounded avatar and
 * author name. The image options and box size are computed once in the constructor and applied on
 * each bind.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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

@SuppressLint("InflateParams")
public class PicAdapter extends ArrayAdapter<Video> {

	private DisplayImageOptions options;
	private DisplayImageOptions roundOptions;
	private int topLayoutWidth;
	private int topLayoutHeight;
	private Context context;
	
	public PicAdapter(Context context) {
		super(context, 0);
		this.context = context;
		Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        // The cast applies to density alone, so 2.75 counts as 2 and the radius becomes 2*20/2 =
        // 20 px, while a density of 3.0 gives 30 px.
        int radius = (int) density * 20 / 2;
		options = CommonUtil.getImageBuilder().build();
		roundOptions = CommonUtil.getRoundedImageBuilder(radius).build();
		topLayoutWidth = res.getDisplayMetrics().widthPixels;
		// The box height is the screen width divided by 1.72; for example, 1080 px wide gives
		// (int) 627.9 = 627 px tall.
		topLayoutHeight = (int) (topLayoutWidth / 1.72);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_video, null);
			// The play icon is hidden once, when the row is inflated; rows reused through
			// convertView come from this adapter and keep it hidden.
			convertView.findViewById(R.id.playIcon).setVisibility(View.GONE);
		}
		View videoTopLayout = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoTopLayout);
		// Fresh layout params are set on every bind, so each reused row gets the full-width box
		// again.
		LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(topLayoutWidth,topLayoutHeight);
		videoTopLayout.setLayoutParams(topParams);
		ImageView videoBg = MyArrayAdapter.ViewHolder.get(convertView, R.id.videoBg);
		ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
		TextView sourceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.sourceTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		Video data = getItem(position);
		if(data != null){
			ImageLoader.getInstance().displayImage(data.getThumb(), videoBg, options);
			nameTxt.setText(data.getTitle());
			timeTxt.setText(data.getTime());
			Video.From from = data.getFrom();
			// A null image URL is passed when the item has no source, and the author text becomes
			// empty.
			ImageLoader.getInstance().displayImage(from == null ? null : from.getFile(), avatar,roundOptions);
			sourceTxt.setText(from == null ? "" : from.getAuthor());
		}
		return convertView;
	}

	
}
