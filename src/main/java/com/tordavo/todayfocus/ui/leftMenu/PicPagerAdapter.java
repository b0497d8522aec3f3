/*
 * Pages through the thumbnails of one picture article in a cover-flow style. setData inflates one
 * page view per thumb into views, instantiateItem binds a page and attaches it by position, and
 * destroyItem detaches the same instance. Tapping any image opens the detail screen for the
 * article id given to setData. updateCover resizes every page around the selected one: the current
 * page fills its container with its cover hidden, and its neighbours shrink and align toward it.
 * getCount reads thumbs, which is null until setData is called.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Pic;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class PicPagerAdapter extends PagerAdapter {

	private int itemWidth;
	private int itemHeight;
	private List<View> views = new ArrayList<View>();
	private DisplayImageOptions options;
	private float density;
	private String id;
	private Pic.Thumb[] thumbs;
	private Context context;
	
	public PicPagerAdapter(Context context) {
		this.context = context;
		options = CommonUtil.getImageBuilder().build();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Items take 73% of the screen width, with a height of width / 1.72; a 1080 px screen
		// gives 788 × 458 px.
		itemWidth = (int) (dm.widthPixels * 0.73);
		itemHeight = (int) (itemWidth / 1.72);
		density = dm.density;
	}
	
	public void setData(String id,Pic.Thumb[] thumbs) {
		this.id = id;
		this.thumbs = thumbs;
		for (int i = 0; i < thumbs.length; i++) {
			View layout = LayoutInflater.from(context).inflate(R.layout.item_pager_img, null);
			views.add(layout);
		}
	}
	
	@Override
	public int getCount() {
		return thumbs.length;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are keyed by their own view, because instantiateItem returns the layout it
		// attached.
		return arg0 == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layout = views.get(position);
		TextView countTxt = (TextView) layout.findViewById(R.id.countTxt);
		// Every page shows the same total, the number of thumbs, followed by a fixed suffix.
		countTxt.setText(getCount() +" 张");
		ImageView img = (ImageView) layout.findViewById(R.id.img);
		Pic.Thumb data = thumbs[position];
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, NewsDetailActivity.class);
				// Each image opens the same article, whose id came from setData.
				intent.putExtra("news_id",id);
				context.startActivity(intent);
			}
		});
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getImg(), img, options);
		}
		// The prebuilt view for this position is attached, so one View instance serves that
		// position every time.
		container.addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is found by position in views, not taken from object; both are the same
		// instance returned by instantiateItem.
		View view = views.get(position);
		container.removeView(view);
	}
	
	//调整view的大小，突出当前图片的位置，形成cover flow的效果
	/**
	 * @param position 当前选择项的position
	 */
	public void updateCover(int position) {
		// Pages other than the current one are scaled to 87.5% of the item size; for 788 × 458
		// that is 689 × 400 px.
		float imgRatio = 0.875f;
		int w = (int) (itemWidth * imgRatio);
		int h = (int) (itemHeight * imgRatio);
		for (int i = 0; i < views.size(); i++) {
			View view = views.get(i);
			// The current page fills its container.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(i == position ? RelativeLayout.LayoutParams.MATCH_PARENT : w, i == position ? RelativeLayout.LayoutParams.MATCH_PARENT : h);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// The page just before the current one aligns to its right edge and the page just
			// after aligns to its left, each with a 5 dp gap (15 px at density 3), so both lean
			// toward the centre. Pages further away are only centred vertically.
			if (i == position - 1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.rightMargin = (int) (5 * density);
			} else if (i == position + 1) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.leftMargin = (int) (5 * density);
			}

			View img = view.findViewById(R.id.img);
			img.setLayoutParams(params);

			View cover = view.findViewById(R.id.cover);
			// The cover overlay is hidden only on the current page, which dims every other page.
			cover.setVisibility(i == position ? View.GONE : View.VISIBLE);
		}

	}

}
