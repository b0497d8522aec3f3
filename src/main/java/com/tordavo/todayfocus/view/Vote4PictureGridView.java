/*
 * Shows picture vote options in a grid, each cell holding an image, a name and a radio button. It
 * remembers the tapped cell's position so getChoose can return that option's id. setData stores
 * the options, grows the grid's height to fit every row of three so it does not scroll, and
 * refreshes the adapter, which reads the shared child and chooseWhat fields.
 */
package com.tordavo.todayfocus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.lidroid.xutils.BitmapUtils;

/***
 * 
 * @说明 专门为投票而普通图片网格控件
 */
public class Vote4PictureGridView extends android.widget.GridView {
	private Context context;
	private NewsDetail.Child[] child;
	/**
	 * Stays -1 until a cell is tapped; in that state getChoose returns null.
	 */
	private int chooseWhat = -1;
	private Adapter adapter;
	BitmapUtils bitmapUtils;

	public Vote4PictureGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		adapter = new Adapter();
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseWhat = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	public String getChoose() {
		if (chooseWhat == -1) {
			return null;
		}
		return child[chooseWhat].getId();
	}

	public int getChooseWhat() {
		return chooseWhat;
	}

	public void setData(NewsDetail.Child[] child) {
		this.child = child;

		// Rounds the count up to whole rows of three: 7 options give 2 + 1 = 3, so the height is 3
		// * 110 dp plus 30 dp.
		int column = child.length / 3;
		if (child.length % 3 != 0) {
			column += 1;
		}

		// The cast requires the parent to supply LinearLayout layout params.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) getLayoutParams();
		params.height = Dp2Px(context, 110) * column + Dp2Px(context, 30);
		setLayoutParams(params);
		adapter.notifyDataSetChanged();
	}

	public int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private int mPosition;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consume = true;

		switch (ev.getActionMasked() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			consume = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// move events are swallowed and not passed on
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A release or cancel off the cell pressed at ACTION_DOWN clears the pressed state and
			// is consumed without reaching the GridView. As a result neither an item click nor a
			// selection change occurs.
			if (position != mPosition) {
				setPressed(false);
				invalidate();
				return consume;
			} else {
				consume = super.dispatchTouchEvent(ev);
			}
			break;
		default:
			consume = super.dispatchTouchEvent(ev);
			break;
		}
		return consume;
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (child == null || child.length == 0) {
				return 0;
			}
			return child.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Every cell uses the same layout, so any recycled view can be rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_vote4picture, null);
			}

			ImageView item4picture_pic = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4picture_pic);
			RadioButton item4picture_radiobtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4picture_radiobtn);
			TextView item4picture_name = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4picture_name);

			// Each bind hands the image location to BitmapUtils, so a recycled cell gets the new
			// option's picture.
			bitmapUtils.display(item4picture_pic, child[index].getImg());
			item4picture_radiobtn.setChecked(index == chooseWhat);
			item4picture_name.setText(child[index].getName());

			return convertView;
		}

	}

}
