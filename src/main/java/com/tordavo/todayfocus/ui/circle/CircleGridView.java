/*
 * Shows a list of groups as a grid of single-line name cells, each 40 dp tall, in a white box with
 * black text. setData sizes the view's own height to fit every row, assuming three columns, so the
 * grid never needs to scroll on its own. dispatchTouchEvent passes a release on to the grid only
 * when it lands on the same cell where the press began. This keeps a drag across cells from
 * counting as a tap.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.model.Group;

import java.util.ArrayList;
import java.util.List;

public class CircleGridView extends GridView {

	private Context context;
	private List<Group> data = new ArrayList<Group>();
	private Adapter adapter;
	private int mPosition;

	public  CircleGridView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		adapter = new Adapter();
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
	}

	/**
	 * A null list is ignored and the old data is kept.
	 */
	public void setData(List<Group> data) {
		if (data != null) {
			this.data = data;
			// Rounds up to whole rows of three; for example, 7 groups give 7 / 3 = 2 plus 1 for
			// the remainder, so 3 rows and a height of 120 dp. The view's layout params must be
			// LinearLayout params for the cast.
			int rows = data.size() / 3;
			if (data.size() % 3 != 0) {
				rows += 1;
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			params.height = Dp2Px(40) * rows;
			setLayoutParams(params);
			adapter.notifyDataSetChanged();
		}
	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null || data.size() == 0 ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the Group; callers look up data themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is a LinearLayout holding one TextView. Recycled cells only get their
			// text replaced, which relies on the TextView being child 0.
			if (convertView == null) {
				convertView = new LinearLayout(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, Dp2Px(40));
				TextView name = new TextView(context);
				name.setTextColor(Color.BLACK);
				name.setBackgroundColor(Color.WHITE);
				name.setGravity(Gravity.CENTER);
				name.setTextSize(16);
				name.setSingleLine(true);
				name.setEllipsize(TextUtils.TruncateAt.END);
				name.setPadding(Dp2Px(10), 0, Dp2Px(10), 0);
				name.setLayoutParams(params);
				((LinearLayout) convertView).addView(name);
			}
			((TextView) ((LinearLayout) convertView).getChildAt(0))
					.setText(data.get(position).getName());
			return convertView;
		}
	}

	/**
	 * dp 转 px
	 */
	public int Dp2Px(float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatchTouchEvent = true;
		int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Records the cell under the finger at press time, so the release can be compared with
			// it.
			mPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Move events are not passed on, so the grid neither scrolls nor tracks drags here.
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int endPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// A release or cancel over a different cell clears the pressed state and is consumed
			// without reaching the grid, so no item click fires.
			if (endPosition == mPosition) {
				super.dispatchTouchEvent(ev);
			} else {
				setPressed(false);
				invalidate();
				return dispatchTouchEvent;
			}
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
			break;
		default:
			dispatchTouchEvent = super.dispatchTouchEvent(ev);
			break;
		}
		return dispatchTouchEvent;
	}
}
