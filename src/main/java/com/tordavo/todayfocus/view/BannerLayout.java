/*
 * Shows HeadPic images in a ViewPager that loops without visible end, with indicator dots, a title
 * and an ad tag, advancing every 5 seconds. setData rebuilds the indicators and the adapter. The
 * pager then starts in the middle of size*1000 pages, so the user can swipe either way, and each
 * page maps to an item by modulo. A Handler moves one page per delay. It only does so while the
 * outer pager set by setActivityPager is on this banner's page. Dragging cancels the timer and
 * returning to idle restarts it. A click turns the item into a News and hands it to
 * CommonUtil.BigItemClick.
 */
package com.tordavo.todayfocus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.ImageUtils;
import com.tordavo.todayfocus.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class BannerLayout extends LinearLayout{
	private Context context;
	private ViewPager viewPager;
	private List<ImageView> indicatorList = new ArrayList<ImageView>();
	private LinearLayout indicatorLayout;
	private TextView titleTxt;
	private View bannerTag;
	private int currentPage;
	private ViewPager activityViewPager;
	private List<HeadPic> dataList = new ArrayList<HeadPic>();
	private MyPagerAdapter adapter;

	public BannerLayout(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * currentPage is the outer pager's page index that holds this banner; auto-advance only
	 * happens while that page is showing.
	 */
	public void setActivityPager(ViewPager activityViewPager, int currentPage){
		this.activityViewPager = activityViewPager;
		this.currentPage = currentPage;
	}

	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.banner_header, this);
		bannerTag = findViewById(R.id.bannerTag);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);
		viewPager = (ViewPager) findViewById(R.id.viewPager1);
		// The height is screen width / 1.9; for example, a 1080 px wide screen gives 568 px.
		viewPager.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(context) / 1.9);
		viewPager.requestLayout();
		adapter = new MyPagerAdapter(context);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// For example, with 3 items, page 1501 gives 1501 % 3 = 1, the second item.
				int currentPos = arg0 % dataList.size();
				for(int i = 0; i<indicatorList.size(); i++){
					indicatorList.get(i).setSelected(i == currentPos);
				}
				HeadPic headPic = dataList.get(currentPos);
				// Type "2" or "ad" counts as an advertisement and shows the tag.
				boolean isAdItem = "2".equals(headPic.getType()) ||"ad".equals(headPic.getType());
				bannerTag.setVisibility(isAdItem ? View.VISIBLE : View.GONE);
				titleTxt.setText(headPic.getTitle());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Idle restarts the timer, while dragging or settling removes the pending message,
				// so auto-advance never moves a page the user is handling.
				if(arg0 == ViewPager.SCROLL_STATE_IDLE){
					handler.sendEmptyMessageDelayed(0, delayTime);
				}else{
					handler.removeCallbacksAndMessages(null);
				}
			}
		});
	}

	private int initItem;

	public void setData(List<HeadPic> dataList){
		this.dataList = dataList;
		addIndicator(this.dataList);
		// Setting the adapter again makes the pager destroy and remove its current pages before
		// the new data arrives.
		viewPager.setAdapter(adapter);
		adapter.setData(this.dataList);
		if(!indicatorList.isEmpty()){
			indicatorList.get(0).setSelected(true);
		}
		// Starts halfway through the size*1000 pages: with 4 items this is page 2000 of 4000, and
		// 2000 % 4 = 0 shows the first item, matching the first selected dot.
		initItem = this.dataList.size() * 500;
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(initItem);
		// start clears any pending message first, so repeated setData calls keep a single timer.
		start();
	}

	private void addIndicator(List<HeadPic> list){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DensityUtil.dip2px(3);
		layoutParams.rightMargin = DensityUtil.dip2px(3);
		indicatorLayout.removeAllViews();
		indicatorList.clear();
		for(int i = 0; i<list.size(); i++){
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.indicator_selector);
			indicatorLayout.addView(imageView, layoutParams);
			indicatorList.add(imageView);
		}
	}

	public class MyPagerAdapter extends PagerAdapter{
		private List<HeadPic> dataList;
		private Context context;
		public MyPagerAdapter(Context context){
			this.context = context;
		}
		private List<ImageView> imageList = new ArrayList<ImageView>();
		public void setData(List<HeadPic> list){
			dataList = list;
			imageList.clear();
			if(list != null){
				// The pager shows up to three pages at once, so one or two items get four views.
				for(int i = 0, n = dataList.size(); i < (n == 1 || n == 2 ? 4 : n); i++){
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setOnClickListener(new MyOnClickListener(dataList.get(i % dataList.size())));
					imageList.add(imageView);
				}
			}
		}

		@Override
		public int getCount() {
			// 1000 copies of the list make the loop appear endless; a null list gives no pages.
			return dataList != null ? dataList.size() * 1000 : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int currentPos = position%dataList.size();
			// Views are reused cyclically. With 4 views for 2 items, position p uses view p % 4
			// showing item p % 2.
			ImageView imageView = imageList.get(position % imageList.size());
			// A view still attached for another position is not added twice. The image is loaded
			// only when the view is newly attached.
			if(imageView.getParent() == null){
				container.addView(imageView);
				ImageUtils.displayImage(imageView, dataList.get(currentPos).getBigThumb());
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view this position was given, which may be from the list before setData
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so views
			// built for the new list replace the old ones.
			return POSITION_NONE;
		}
	}

	private class MyOnClickListener implements OnClickListener{
		private HeadPic headPic;
		private MyOnClickListener(HeadPic headPic){
			this.headPic = headPic;
		}

		@Override
		public void onClick(View v) {
			// Copies the fields the click handler needs from the banner item into a News.
			News news = new News();
			news.setId(headPic.getId());
			news.setType(headPic.getType());
			news.setAdIo(headPic.getAdIo());
			news.setTitle(headPic.getTitle());
			news.setAdUrl(headPic.getAdUrl());
			news.setBigThumb(headPic.getBigThumb());
			CommonUtil.BigItemClick(context, news);
		}
	}

	private int delayTime = 5000;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// When the outer pager is on another page, the message is not reposted, so advancing
			// stops until start() or a return to idle.
			if(activityViewPager == null || activityViewPager.getCurrentItem() == currentPage){
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(0, delayTime);
			}
		}
	};

	public void start(){
		if(handler != null){
			// Removing pending messages first stops repeated start calls from stacking timers and
			// speeding up the rotation.
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(0, delayTime);
		}
	}

	public void stop(){
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
	}
}
