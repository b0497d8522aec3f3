/*
 * Binds OtherArticle items to rows showing a round avatar from getFiles, the name and the
 * description. Rows come from item_left_menu_friends and are reused when the list hands back a
 * convertView, and their child views are looked up through MyArrayAdapter.ViewHolder.get.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherArticle;
import com.tordavo.todayfocus.util.ImageUtils;
import com.tordavo.todayfocus.util.MyArrayAdapter;

public class FriendsAdapter extends ArrayAdapter<OtherArticle>{

	public FriendsAdapter(Context context) {
		// Resource id 0 is never used for inflation, because getView inflates its own layout.
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_left_menu_friends, null);
        }
        
        OtherArticle otherAritcle = getItem(position);
        
		ImageView friendAvatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.friendAvatar);
		TextView friendName = MyArrayAdapter.ViewHolder.get(convertView, R.id.friendName);
		TextView friendDescription = MyArrayAdapter.ViewHolder.get(convertView, R.id.friendDescription);
		
		ImageUtils.displayRoundImage(friendAvatar, otherAritcle.getFiles());
		friendName.setText(otherAritcle.getName());
		friendDescription.setText(otherAritcle.getDescription());
		
		return convertView;
	}
	
}
