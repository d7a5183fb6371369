package com.lorreren.client.util.widgets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter of fragments, like FragmentPagerAdapter, except that a page's fragment is only
 * added to the FragmentManager (and so makes its view and loads its data) when that page first
 * becomes the current one, not when the pager prepares it as a neighbour. Once added, a fragment
 * is detached when its page leaves the pager's range and attached again when it comes back.
 */
public abstract class LazyFragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;
	private Fragment mCurrentPrimaryItem = null;
	// Fragments the pager asked for that have not been shown yet, by position.
	private final SparseArray<Fragment> mLazyItems = new SparseArray<Fragment>();

	public LazyFragmentPagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/**
	 * The fragment for the page at position; it is asked for when the pager first needs the
	 * page.
	 */
	protected abstract Fragment getItem(ViewGroup container, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A tagged fragment was added earlier and later detached, so it is attached again instead
		// of being made anew.
		Fragment fragment = mFragmentManager.findFragmentByTag(makeFragmentName(container.getId(), position));
		if (fragment != null) {
			transaction().attach(fragment);
		} else {
			fragment = mLazyItems.get(position);
			if (fragment == null) {
				fragment = getItem(container, position);
				// The fragment waits here, outside the FragmentManager, until setPrimaryItem adds
				// it.
				mLazyItems.put(position, fragment);
			}
		}
		// Neighbour pages keep their menu items hidden; only the current page shows them.
		if (fragment != mCurrentPrimaryItem) {
			fragment.setMenuVisibility(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This compares identity, so it matches only the exact instance still held as lazy.
		if (mLazyItems.get(position) == object) {
			// Never shown, so never added: nothing to take out of the FragmentManager.
			mLazyItems.remove(position);
		} else {
			transaction().detach((Fragment) object);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != null && mLazyItems.get(position) == fragment) {
			mLazyItems.remove(position);
			// instantiateItem finds the fragment again through this tag, so both must use
			// makeFragmentName with the same container id and position.
			transaction().add(container.getId(), fragment, makeFragmentName(container.getId(), position));
		}
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			// Allowing state loss keeps a page change after onSaveInstanceState from throwing.
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			// Running the transaction now creates the added fragment's view before the pager calls
			// isViewFromObject.
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		View fragmentView = ((Fragment) object).getView();
		// A lazy fragment has no view yet, so it matches no child until it is added.
		return fragmentView != null && fragmentView == view;
	}

	private FragmentTransaction transaction() {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		return mCurTransaction;
	}

	private static String makeFragmentName(int viewId, int position) {
		return "lazy:pager:" + viewId + ":" + position;
	}
}
