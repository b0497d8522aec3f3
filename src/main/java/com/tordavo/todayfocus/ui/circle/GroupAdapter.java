/*
 * Builds one row per post in a group: the author's avatar and name, the title, up to three
 * thumbnails, the decoded description, the time, and the click and comment counts. The image
 * display options and the thumbnail size are computed once in the constructor and shared by every
 * row. Tapping the avatar or the author name opens OtherUserInfoActivity with the author's id
 * under "userId".
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.DensityUtils;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;

public class GroupAdapter extends ArrayAdapter<BanKuai> {
	
	private Context context;
	private DisplayImageOptions optionsRound;
	private DisplayImageOptions options;
	private LinearLayout.LayoutParams params;
	

	public GroupAdapter(Context context) {
		super(context, 0);
		this.context = context;
		// The avatar_width dimension, truncated to int, serves as the corner radius of the
		// avatar's rounded image options.
		int corner = (int) context.getResources().getDimension(R.dimen.avatar_width);
		optionsRound = CommonUtil.getRoundedImageBuilder(corner).build();
		options = CommonUtil.getImageBuilder().build();
		
		initLayoutParams();
	}

	public void initLayoutParams() {
		int screenWidth = ScreenUtils.getScreenWidth(context);
		// Each thumbnail is a square whose side is a third of the screen width minus 40 dp, with a
		// 10 dp right margin. Example: on a 1080 px screen where 40 dp is 120 px, (1080 − 120) / 3
		// gives a 320 px side.
		params = new LinearLayout.LayoutParams((screenWidth - DensityUtils.dp2Px(context, 40))/3,(screenWidth - DensityUtils.dp2Px(context, 40))/3);
		params.rightMargin = DensityUtils.dp2Px(context, 10);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_choice, null);
		}

		final BanKuai banKuai = getItem(position);
		// The child views are looked up by id on every call rather than kept in a holder.
		ImageView circle_icon = (ImageView) convertView.findViewById(R.id.circle_icon);
		TextView circle_name = (TextView) convertView.findViewById(R.id.circle_name);
		TextView circle_title = (TextView) convertView.findViewById(R.id.circle_title);
		LinearLayout circle_pic_more =(LinearLayout) convertView.findViewById(R.id.circle_pic_more);
		ImageView[] circle_pics = new ImageView[3];
		int[] circle_pics_ids = { R.id.circle_pic1, R.id.circle_pic2, R.id.circle_pic3 };
		
		TextView circle_dsc = (TextView) convertView.findViewById(R.id.circle_dsc);
		TextView circle_time = (TextView) convertView.findViewById(R.id.circle_time);
		TextView circle_click = (TextView) convertView.findViewById(R.id.circle_click);
		TextView circle_comments = (TextView) convertView.findViewById(R.id.circle_comments);
		
		// The avatar uses the rounded options; the thumbnails below use the plain ones.
		ImageLoader.getInstance().displayImage(banKuai.getPic(), circle_icon,optionsRound);
		circle_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent postIntent = new Intent(getContext(),OtherUserInfoActivity.class);
				postIntent.putExtra("userId", banKuai.getAuthor());
				getContext().startActivity(postIntent);
			}
		});
		circle_name.setText(banKuai.getAuthor_name());
		circle_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent postIntent = new Intent(getContext(),OtherUserInfoActivity.class);
				postIntent.putExtra("userId", banKuai.getAuthor());
				getContext().startActivity(postIntent);
			}
		});
		circle_title.setText(banKuai.getName());
		
		// The thumbnail strip is hidden when the post has no picture array or an empty one.
		if (banKuai.getPics() != null && banKuai.getPics().length != 0) {
			circle_pic_more.setVisibility(View.VISIBLE);
			
			// Only the first three pictures are shown; with two, slots 0 and 1 show them and slot
			// 2 is hidden. Each slot's visibility is set on every call, since a recycled row may
			// still carry an earlier post's state.
			for(int i=0;i<3;i++){
				circle_pics[i] = (ImageView) convertView.findViewById(circle_pics_ids[i]);
				if(i<banKuai.getPics().length){
					circle_pics[i].setVisibility(View.VISIBLE);
					// All thumbnails in all rows share this one LayoutParams instance.
					circle_pics[i].setLayoutParams(params);
					ImageLoader.getInstance().displayImage(banKuai.getPics()[i], circle_pics[i],options);
				}else{
					circle_pics[i].setVisibility(View.GONE);
				}
			}
			
		}else{
			circle_pic_more.setVisibility(View.GONE);
		}
		
		// The description arrives URL-encoded. Decoding turns '+' into a space; a missing one shows
		// empty and one with a malformed '%' escape shows as sent.
		String description = banKuai.getDescription() == null ? "" : banKuai.getDescription();
		try {
			description = URLDecoder.decode(description);
		} catch (IllegalArgumentException e) {
		}
		
		circle_dsc.setText(description);
		// Time and both counts are set directly from the post as received, without formatting.
		circle_time.setText(banKuai.getTime());
		circle_click.setText(banKuai.getCount_click());
		circle_comments.setText(banKuai.getCount_comment());

		return convertView;
	}
}
