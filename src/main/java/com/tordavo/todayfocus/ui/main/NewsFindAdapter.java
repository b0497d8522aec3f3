/*
 * Supplies Tag tiles sized to a two-column layout with a 4:3 ratio. Each tile is half the screen
 * width after three horizontal margins are taken off. A Tag whose id is -1 gets a separate
 * add-tile layout instead of name, description and image. Images are loaded through Universal
 * Image Loader with memory and disk caching and transparent placeholders. ViewHolder caches child
 * views in a SparseArray stored as the view's tag.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NewsFindAdapter extends BaseAdapter{
	
	private List<Tag> list= new ArrayList<Tag>();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	private DisplayImageOptions.Builder builder; // 配置类
	
	private int itemWidth,itemHeight;

	public NewsFindAdapter(Context context) {
		super();
		this.context = context;
		float marginsWidth=context.getResources().getDimension(R.dimen.activity_horizontal_margin)*3;
		// For example, with a 1080 px screen and a 48 px margin: (1080 - 144) / 2 = 468 px wide,
		// and 468 * 3 / 4 = 351 px high.
		float itemImageWidth=(context.getResources().getDisplayMetrics().widthPixels-marginsWidth)/2;
		itemWidth = (int)(itemImageWidth);
		//控制图片的宽高比例为4:3
		itemHeight = (int)(itemImageWidth*3/4);
		
		
		builder = new DisplayImageOptions.Builder().cacheInMemory(true)
        .cacheOnDisk(true).considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(1000, true, true, false));
		builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
		builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
		builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
		int corner = (int) context.getResources().getDimension(R.dimen.corner);
		// This displayer replaces the fade-in one set on the same builder, so the built options
		// draw rounded corners.
		options = builder.displayer(new RoundedBitmapDisplayer(corner)).build();
	}

	private Context context;
	
	
	@Override     
	public View getView(int position, View convertView, ViewGroup parent) {
		Tag itemData=getItem(position);
		if(itemData!=null){
			if(itemData.getId()!=-1){
				// A new view is inflated on every call regardless of convertView, so the two
				// layouts are never reused as each other.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_news_find,null);
				
				TextView nameTxt=ViewHolder.get(convertView, R.id.nameTxt);
				TextView descriptionTxt=ViewHolder.get(convertView, R.id.descriptionTxt);
				ImageView image=ViewHolder.get(convertView, R.id.image);
				nameTxt.setText(itemData.getName());
				descriptionTxt.setText(itemData.getDescription());
				
				// The image view's current drawable becomes the loading placeholder, so options
				// are rebuilt from the shared builder for each item.
				builder.showImageOnLoading(image.getDrawable());
				
				options = builder.build();
				ImageLoader.getInstance().displayImage(itemData.getFiles(), image,options);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.news_tag_add,null);
			}
			// Every non-null item, including the add tile, gets the same fixed width and height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		return convertView;
	}
	
	@Override
	public Tag getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed.
		return position;
	}
	
	public void clear(){
		list.clear();
	}
	
	public void addAll(List<Tag> tags) {
		list.addAll(tags);
	}
	
	public void add(Tag tag) {
		list.add(tag);
	}
	
	public List<Tag> getDatas(){
		return list;
	}

	public int getCount() {
		return list.size();
	}
	
	public static class ViewHolder {
        /**
         * 通过viewHolder保存控件
         */
        @SuppressWarnings("unchecked")
        public static <T extends View> T get(View view, int id) {
            // The tag must be either unset or a SparseArray from an earlier call; any other tag
            // type would fail this cast.
            SparseArray<View> viewHolder = (SparseArray<View>) view
                    .getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            // Each id is searched once and then served from the cache; a lookup that finds nothing
            // stores null, so it is searched again next time.
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }
}
