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
 * calls.
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	private List<Category> categories;
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();

	public TabPageIndicatorAdapter(FragmentManager fm,
			List<Category> categories) {
		super(fm);
		this.categories = categories;
	}

	public void setData(List<Category> categories) {
		this.categories = categories;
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
