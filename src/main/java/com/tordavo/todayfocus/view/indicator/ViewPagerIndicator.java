package com.tordavo.todayfocus.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * ViewPager 的标题栏。一屏显示 itemCount 个标题，可横向滚动，选中的标题变色并滚到中间，
 * 点击标题切换到对应页面。
 */
public class ViewPagerIndicator extends HorizontalScrollView {

	private LinearLayout tabLayout;
	private ViewPager viewPager;
	private PageChangeListener pageChangeListener;

	private int itemCount = 4;
	private int normalTextSize = 16;
	private int selectedTextSize = 16;
	private int normalTextColor = 0xFF515151;
	private int selectedTextColor = 0xFFD83A2F;
	private int currentItem;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public interface PageChangeListener {
		void onPageScrollStateChanged(int state);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);
	}

	public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	/**
	 * 标题字号（sp）：普通、选中
	 */
	public void setItemTextSize(int normal, int selected) {
		normalTextSize = normal;
		selectedTextSize = selected;
		highlight();
	}

	/**
	 * 标题颜色：普通、选中
	 */
	public void setItemTextColor(int normal, int selected) {
		normalTextColor = normal;
		selectedTextColor = selected;
		highlight();
	}

	/**
	 * 一屏显示的标题个数
	 */
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				highlight();
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setCurrentItem(int position) {
		currentItem = position;
		if (viewPager != null) {
			viewPager.setCurrentItem(position);
		}
		highlight();
	}

	public void setTabItemTitles(List<String> titles) {
		tabLayout.removeAllViews();
		int width = getResources().getDisplayMetrics().widthPixels / Math.max(itemCount, 1);
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setText(titles.get(i));
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		highlight();
	}

	private void highlight() {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			boolean selected = i == currentItem;
			tab.setTextColor(selected ? selectedTextColor : normalTextColor);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? selectedTextSize : normalTextSize);
		}
		final View tab = tabLayout.getChildAt(currentItem);
		if (tab != null) {
			// 选中的标题滚到中间
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
