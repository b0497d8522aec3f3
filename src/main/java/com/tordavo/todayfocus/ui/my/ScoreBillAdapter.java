/*
 * Array adapter that renders ScoreBill items as item_score_bill rows showing score, description
 * and time. ScoreBillActivity fills it through clear and addAll.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.ScoreBill;
import com.tordavo.todayfocus.util.MyArrayAdapter;

public class ScoreBillAdapter extends ArrayAdapter<ScoreBill> {
	private Context context;
	public ScoreBillAdapter(Context context) {
		// Resource id 0 is never used for inflation, because getView inflates its own layout.
		super(context, 0);
		this.context = context;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; only a null convertView inflates a new row, with no parent
		// attached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_score_bill, null);
		}
		TextView scoreTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.scoreTxt);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		
		ScoreBill scoreBill = getItem(position);
		// A null item leaves the recycled row's previous text in place.
		if (scoreBill != null) {
			// String concatenation turns the score into text, so a numeric score is not passed to
			// setText(int) as a resource id.
			scoreTxt.setText(scoreBill.getScore() + "");
			nameTxt.setText(scoreBill.getDescription());
			timeTxt.setText(scoreBill.getTime());
		}
		return convertView;
	}

}
