/*
 * Binds a ConvenientBanner found in convertView to a HeadPic list. It builds indicator dots, a
 * title and a promotion tag, and shows page images through Universal Image Loader. The banner
 * turns every 5 seconds. A click opens an ad URL in a browser, an in-app ad activity, or the news
 * detail screen. setData must run before notifyDataSetChanged, because it supplies the view,
 * context and list that udpateUI and the holders use. Scroll-state changes are forwarded to the
 * caller's Listener.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;
import com.tordavo.todayfocus.util.DensityUtils;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BannerUtil { 

	private Context context;
	private View convertView;
	private List<HeadPic> headPics;
	private LinearLayout banner_index;
	private TextView banner_title;
	private ConvenientBanner<HeadPic> convenientBanner;
	private Listener onEnableListener;
	private View banner_tg;
	private DisplayImageOptions options;
	private CBViewHolderCreator<LocalImageHolderView> cbViewHolderCreator = new CBViewHolderCreator<LocalImageHolderView>() {
		@Override
		public LocalImageHolderView createHolder() {
			return new LocalImageHolderView();
		}
	};

	public void setData(Context context, View convertView, List<HeadPic> headPics, DisplayImageOptions options, Listener onEnableListener){
		this.context = context;
		this.convertView = convertView;
		// Looked up here so that udpateUI can stop this banner's turning before restarting it.
		convenientBanner = (ConvenientBanner<HeadPic>) convertView.findViewById(R.id.convenientBanner);
		this.headPics = headPics;
		this.options = options;
		this.onEnableListener = onEnableListener;
		udpateUI();
	}

	public void udpateUI() {
		banner_index = (LinearLayout) convertView.findViewById(R.id.banner_index);
		// Clearing first keeps repeated udpateUI calls from adding duplicate dots.
		banner_index.removeAllViews();
		// 加小圆点
		for (int i = 0; i < headPics.size(); i++) {
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.leftMargin = DensityUtils.dp2Px(context, 5);
			ImageView index = new ImageView(context);
			// Only the first dot starts selected, matching the first page the banner shows.
			if (i == 0) {
				index.setBackgroundResource(R.drawable.banner_choose);
			} else {
				index.setBackgroundResource(R.drawable.banner_normal);
			}
			index.setLayoutParams(lparams);
			banner_index.addView(index);
		}
		banner_title = (TextView) convertView.findViewById(R.id.banner_title);//标题
		banner_tg = convertView.findViewById(R.id.banner_tg);//banner上面的”推广“标识

		if(!headPics.isEmpty()) {
			banner_title.setText(headPics.get(0).getTitle());
		}
		// Stops the current turning before setPages and startTurning restart it with the current
		// list.
		if (null != convenientBanner) {
			convenientBanner.stopTurning();
			convenientBanner = null;
		}
		convenientBanner = (ConvenientBanner<HeadPic>) convertView
				.findViewById(R.id.convenientBanner);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convenientBanner.getLayoutParams();
		// The same 1.9 width-to-height ratio as the other banner; for example, 720 px wide gives
		// 378 px.
		params.height = (int) (ScreenUtils.getScreenWidth(context) / 1.9);
		convenientBanner.setLayoutParams(params);
		
		convenientBanner.setPages(cbViewHolderCreator, headPics)
		.setOnPageChangeListener(new BOnPageChangeListener())
		.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer)
		.startTurning(5 * 1000);
		
		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
				HeadPic headPic = headPics.get(position);
				// For ads, adIo 0 opens the URL with ACTION_VIEW and adIo 1 opens
				// StationAdvertisingActivity with a News that carries the title and URL; other
				// adIo values do nothing. Non-ad items open NewsDetailActivity by id.
				if("ad".equals(headPic.getType())) {
					if(headPic.getAdIo() == 0) {
						Uri uri = Uri.parse(headPic.getAdUrl());
						Intent it = new Intent(Intent.ACTION_VIEW,uri);
						context.startActivity(it);
					}else if(headPic.getAdIo() == 1) {
						Intent intent = new Intent(context, StationAdvertisingActivity.class);
						News news = new News();
						news.setTitle(headPic.getTitle());
						news.setAdUrl(headPic.getAdUrl());
						intent.putExtra("news", news);
						context.startActivity(intent);
					}
				}else {
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", headPic.getId());
					context.startActivity(intent);
				}
			}
        });
	}
	
	public void notifyDataSetChanged() {
		// Throws if called before setData, because convenientBanner is still null.
		convenientBanner.notifyDataSetChanged();
	}
	
	public class LocalImageHolderView implements CBPageAdapter.Holder<HeadPic> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, HeadPic data) {
			// Uses the DisplayImageOptions passed to setData; the holder is an inner class, so it
			// reads the outer field.
			ImageLoader.getInstance().displayImage(data.getBigThumb(), imageView, options);
		}
	}

	public class BOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int index) {
			if(headPics != null){
				// index is used directly as a position in headPics and as the dot index.
				if("ad".equals(headPics.get(index).getType())){
					banner_tg.setVisibility(View.VISIBLE);
				}else {
					banner_tg.setVisibility(View.GONE);
				}
				banner_title.setText(headPics.get(index).getTitle());
				for (int i = 0; i < banner_index.getChildCount(); i++) {
					View v = banner_index.getChildAt(i);
					// Highlights only dot i equal to index and resets the others, so exactly one
					// dot is selected.
					v.setBackgroundResource(index == i ? R.drawable.banner_choose
							: R.drawable.banner_normal);
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (onEnableListener != null) {
				// The raw ViewPager scroll state is passed on unchanged.
				onEnableListener.listener(state);
			}
		}

	}

	public interface Listener {
		void listener(int state);
	}


}
