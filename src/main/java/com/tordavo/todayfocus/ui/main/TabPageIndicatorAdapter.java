package com.tordavo.todayfocus.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.tordavo.todayfocus.model.Category;

import java.util.List;

/**
 * Fragments are cached by position, so each page is created once and reused on later getItem
 * calls, until setData brings a new category list.
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	private List<Category> categories;
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();
	// Counts the setData calls; part of each page's item id, so the fragment manager hands back no
	// page made for an earlier list
	private long dataVersion;

	public TabPageIndicatorAdapter(FragmentManager fm,
			List<Category> categories) {
		super(fm);
		this.categories = categories;
	}

	public void setData(List<Category> categories) {
		this.categories = categories;
		sparseArray.clear();
		dataVersion++;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = sparseArray.get(position);
		if (fragment == null) {
			// Page 0 is always the choice page and does not read its category id.
			if (position == 0) {
				fragment = new ChoiceFragment();
				sparseArray.put(position, fragment);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				// The category id must be numeric text. Otherwise parseInt throws
				// NumberFormatException.
				bundle.putInt("id", Integer.parseInt(categories.get(position).getId()));
				fragment = new NewsFragment();
				fragment.setArguments(bundle);

				sparseArray.put(position, fragment);
			}
		}
		return fragment;
	}

	@Override
	public long getItemId(int position) {
		return (dataVersion << 32) + position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Zero categories would make the modulo throw ArithmeticException.
		return categories.get(position % categories.size()).getName();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE marks every page as changed on notifyDataSetChanged, so pages
		// are rebuilt after setData.
		return POSITION_NONE;
	}

}
