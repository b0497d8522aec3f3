/*
 * Lays news items out two per row, letting a "big" item take a whole row. addAll pads the flat
 * item list with null slots so that each big item lands on an even index with a null after it, and
 * may put a null before it as well. getCount halves the flat count, rounding up, to get rows, and
 * showData reads each row's left item at index 2×row and its right one at 2×row+1. Taps on an item
 * pass its News to CommonUtil.BigItemClick.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.DensityUtils;
import com.tordavo.todayfocus.util.ImageUtils;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.tordavo.todayfocus.view.ItemBigView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @Title: 双列新闻列表数据适配器
 */

public class TwoColumnNewsAdapter extends MyArrayAdapter<News> {
	private Context context;
	/**
	 * Screen width minus 14dp: the full row width for big items, and split in two to size normal
	 * thumbnails.
	 */
	private int maxWidth;

	public TwoColumnNewsAdapter(Context context) {
		super(context);
		this.context = context;

		maxWidth = ScreenUtils.getScreenWidth(context)
				- DensityUtils.dp2Px(context, 14.0F);
	}

	@Override
	public int getCount() {
		// Rows from the flat count, rounding up: 5 slots give (int)(2.5+0.5) = 3 rows, 4 slots
		// give (int)(2.0+0.5) = 2.
		return (int) (super.getCount() * 1.0 / 2. + 0.5);
	}

	// 大图新闻独占一行，在其后补一个空位; 落在右栏时, 在其前也补一个空位
	@Override
	public void addAll(Collection<? extends News> collection) {
		// Works on a copy: the caller's list may still be saved to the DB on another thread.
		List<News> newsLists = new ArrayList<News>(collection);
		// Tracked by hand because the null inserts below grow the list during the loop.
		int size = newsLists.size();
		for (int i = 0; i < size; i++) {
			if (newsLists.get(i).getIsBig() == 1) {
				// An odd overall index (after the items already held) is a right column: the big
				// item moves to the next row, and the row it leaves ends with an empty slot.
				if ((super.getCount() + i) % 2 == 1) {
					// Inserting at i pushes the big item one step right, onto an even index, and
					// i++ keeps i on it. Example with an empty adapter and [A, B(big)]: at i=1,
					// 0+1 is odd, so the list becomes [A, null, B]; the next step gives [A, null,
					// B, null], i.e. rows (A, empty) and (B).
					newsLists.add(i, null);
					i++;
					size++;
				}
				// The null after a big item fills its row's right slot; i++ steps over it so it is
				// not checked as news.
				newsLists.add(i + 1, null);
				i++;
				size++;
			}
		}
		super.addAll(newsLists);
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_normal_vertical,
					null);
		}

		showData(convertView, positon);

		return convertView;
	}

	private void showData(View convertView, int position) {
		ItemBigView itemBigView1 = ViewHolder.get(convertView,
				R.id.itemBigView1);

		// 新闻图片
		ImageView pic1 = ViewHolder.get(convertView, R.id.pic1);
		ImageView pic2 = ViewHolder.get(convertView, R.id.pic2);

		// 新闻标题
		TextView titleTxt1 = ViewHolder.get(convertView, R.id.titleTxt1);
		TextView titleTxt2 = ViewHolder.get(convertView, R.id.titleTxt2);

		// 新闻来源
		TextView from1 = ViewHolder.get(convertView, R.id.from1);
		TextView from2 = ViewHolder.get(convertView, R.id.from2);

		// 新闻分类
		TextView laber1 = ViewHolder.get(convertView, R.id.laber1);
		TextView laber2 = ViewHolder.get(convertView, R.id.laber2);

		// 评论或点击量
		TextView clickCount1 = ViewHolder.get(convertView, R.id.clickCount1);
		TextView clickCount2 = ViewHolder.get(convertView, R.id.clickCount2);

		// 布局层
		LinearLayout ll1 = ViewHolder.get(convertView, R.id.ll1);
		LinearLayout ll2 = ViewHolder.get(convertView, R.id.ll2);

		News news;
		// Left slot of this row; when it is null none of the row's views are touched.
		news = getItem(position * 2);
		if (news != null) {
			if (news.getIsBig() == 1) {
				itemBigView1.setVisibility(View.VISIBLE);
				// A big item shows ItemBigView across the full maxWidth and hides both column
				// layouts; the padding null at 2×row+1 is never read.
				int padding = DensityUtils.dp2Px(context, 5.0F);
				itemBigView1.findViewById(R.id.fromLayout).setPadding(padding, 0, padding,
						0);
				itemBigView1.findViewById(R.id.item_news_normal_titleTxt0)
						.setPadding(padding, 0, padding, 0);
				ll1.setVisibility(View.GONE);
				ll2.setVisibility(View.GONE);
				itemBigView1.setData(news, maxWidth, true);
			} else {
				itemBigView1.setVisibility(View.GONE);
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pic1
						.getLayoutParams();
				// Half the row less a 7dp gap, over a 1.6 ratio: with maxWidth 1066px and 7dp =
				// 21px, (1045/2)/1.6 = 522/1.6 → 326px.
				params.height = (int) ((maxWidth - DensityUtils.dp2Px(context,
						7.0F)) / 2 / 1.6F);
				pic1.setLayoutParams(params);

				ImageUtils.displayImage(pic1, news.getThumb());
				titleTxt1.setText(news.getTitle());
				from1.setText(news.getName());
				laber1.setText(news.getCategoryName());
				clickCount1.setText("" + news.getClick());
				ll1.setOnClickListener(new MyOnClickListener(news));

				// 条数为奇数时最后一行没有右边的一条, 大图前的空位也没有
				if (position * 2 + 1 >= super.getCount() || getItem(position * 2 + 1) == null) {
					// The right slot is empty when the flat count is odd or it holds the padding
					// null before a big item; INVISIBLE keeps its space in the layout.
					ll2.setVisibility(View.INVISIBLE);
					return;
				}

				// 右边的一条
				news = getItem(position * 2 + 1);
				// 计算图片大小
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) pic2
						.getLayoutParams();
				params1.height = (int) ((maxWidth - DensityUtils.dp2Px(context,
						7.0F)) / 2 / 1.6F);
				pic2.setLayoutParams(params1);

				ImageUtils.displayImage(pic2, news.getThumb());
				titleTxt2.setText(news.getTitle());
				from2.setText(news.getName());
				laber2.setText(news.getCategoryName());
				clickCount2.setText("" + news.getClick());
				ll2.setOnClickListener(new MyOnClickListener(news));
			}
		}
	}

	/**
	 * Holds the News of one slot; a new listener is set on every showData, so a recycled row
	 * always opens the item it now shows.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private News news;

		public MyOnClickListener(News news) {
			this.news = news;
		}

		@Override
		public void onClick(View v) {
			CommonUtil.BigItemClick(context, news);
		}
	}
}
