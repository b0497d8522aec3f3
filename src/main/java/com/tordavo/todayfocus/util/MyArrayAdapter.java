package com.tordavo.todayfocus.util;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.tordavo.todayfocus.ui.main.NewsFindAdapter;

/**
 * 列表适配器的基类: 子类重写 getView, 用 ViewHolder.get 取行里的控件。
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	public MyArrayAdapter(Context context) {
		super(context, 0);
	}

	/**
	 * Caches child lookups in a SparseArray stored as the row view's tag. That tag must not be
	 * used for anything else, or the cast fails.
	 */
	public static class ViewHolder {
		/**
		 * 通过viewHolder保存控件 (the lookup NewsFindAdapter.ViewHolder already does)
		 */
		public static <T extends View> T get(View view, int id) {
			return NewsFindAdapter.ViewHolder.get(view, id);
		}
	}
}
