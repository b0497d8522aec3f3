/*
 * Lists vote options in one of two ways, picked by the type passed to setData: radio-button rows
 * for choosing, or result rows with a percentage bar and vote count. setData stores the options,
 * sets the view's height to fit every row so it does not scroll, and refreshes the inner adapter.
 * That adapter reads the shared child, type and chooseWhat fields. Tapping a row records its
 * position, which getChoose turns into the option id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.util.MyArrayAdapter;

public class Vote4CharacterListView extends android.widget.ListView {
	private NewsDetail.Child[] child;
	private Context context;
	public static final int TYPE_VOTE = 0;
	public static final int TYPE_RESULT = 1;
	/**
	 * Index of the selected row, or -1 while nothing has been tapped; setData does not reset it.
	 */
	private int chooseWhat = -1;
	private int type;
	private Adapter adapter;
	/**
	 * Holds the type from the previous setData call. While it differs from type, getView inflates
	 * new rows instead of reusing views built for the other layout.
	 */
	private int markPerType;

	public Vote4CharacterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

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

	public void setData(NewsDetail.Child[] child, int type) {
		// Must run before type is overwritten, so that the old and new types can be compared.
		this.markPerType = this.type;
		this.child = child;
		this.type = type;

		// The cast assumes LinearLayout layout params. The height covers every row plus 10 dp: at
		// density 2.0, four vote rows give 4 * 60 + 20 = 260 px.
		android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) getLayoutParams();

		if (type == TYPE_VOTE) {
			params.height = child.length * Dp2Px(context, 30) + Dp2Px(context, 10);
		}
		if (type == TYPE_RESULT) {
			params.height = child.length * Dp2Px(context, 52) + Dp2Px(context, 10);
		}
		setLayoutParams(params);
		adapter.notifyDataSetChanged();
	}

	public int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 is 37.5,
		// which becomes 38.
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

			// A release or cancel away from the row pressed at ACTION_DOWN clears the pressed
			// state and is consumed without reaching the ListView, so no item click fires. On the
			// same row the event passes through and the click proceeds.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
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
			switch (type) {
			case TYPE_VOTE:
				if (convertView == null || markPerType != type) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_vote4character, null);
				}

				RadioButton item4character_radiobtn = MyArrayAdapter.ViewHolder.get(convertView,
						R.id.item4character_radiobtn);
				TextView item4character_name = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4character_name);
				// Only the row matching chooseWhat is checked; while it is -1 none is.
				item4character_radiobtn.setChecked(chooseWhat == index ? true : false);
				item4character_name.setText(child[index].getName());
				break;
			default:
				if (convertView == null || markPerType != type) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_vote4result, null);
				}

				TextView item4result_name = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_name);
				ImageView item4result_percent = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_percent);
				TextView item4result_percentnum = MyArrayAdapter.ViewHolder.get(convertView,
						R.id.item4result_percentnum);
				TextView item4result_votes = MyArrayAdapter.ViewHolder.get(convertView, R.id.item4result_votes);

				item4result_name.setText("" + child[index].getName());
				// getBili must be a number followed by one trailing character, since parseDouble
				// sees only what precedes it. "45.5%" at density 2.0 gives 440 * 45.5 / 100 = 200
				// px.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item4result_percent
						.getLayoutParams();
				// bar width scales with the percentage, dropping the trailing "%"
				params.width = (int) (Dp2Px(context, 220)
						* Double.parseDouble(child[index].getBili().substring(0, child[index].getBili().length() - 1))
						/ 100);
				item4result_percent.setLayoutParams(params);
				item4result_percentnum.setText(child[index].getBili());
				item4result_votes.setText(child[index].getTickets() + "票");
				break;
			}
			return convertView;
		}

	}

}
