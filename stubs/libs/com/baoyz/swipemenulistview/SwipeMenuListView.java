// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): a ListView whose rows show their menu buttons on a left swipe (written from this app's callers)
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;
	private boolean mSwiping;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
		invalidateViews();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchRow = null;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (position != INVALID_POSITION) {
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof MenuRow) {
					mTouchRow = (MenuRow) child;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE && (mSwiping || startSwipe(ev))) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && (mSwiping || startSwipe(ev))) {
			return true;
		}
		// When a swipe ends, the menu shows or hides at once: it opens if the finger lifted left
		// of where it went down, and closes otherwise. The library instead drags the row with the
		// finger and animates it open or shut.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSwiping) {
			mSwiping = false;
			if (action == MotionEvent.ACTION_UP) {
				if (ev.getX() < mDownX) {
					openMenu(mTouchRow);
				} else {
					closeMenu(mTouchRow);
				}
			}
			if (mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeEnd(mTouchRow.position);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** A horizontal move past the touch slop on a row that has menu items starts a swipe. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (mTouchRow == null || mTouchRow.menu == null || mTouchRow.menu.getMenuItems().isEmpty()) {
			return false;
		}
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		mSwiping = true;
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		if (mOnSwipeListener != null) {
			mOnSwipeListener.onSwipeStart(mTouchRow.position);
		}
		return true;
	}

	private void openMenu(MenuRow row) {
		if (mOpenRow != null && mOpenRow != row) {
			closeMenu(mOpenRow);
		}
		row.menuLayout.setVisibility(View.VISIBLE);
		mOpenRow = row;
	}

	private void closeMenu(MenuRow row) {
		row.menuLayout.setVisibility(View.GONE);
		if (mOpenRow == row) {
			mOpenRow = null;
		}
	}

	/** A row: the adapter's view, then the menu buttons, hidden until the row is swiped. */
	private class MenuRow extends LinearLayout {
		View content;
		final LinearLayout menuLayout;
		SwipeMenu menu;
		SwipeMenuCreator creator;
		int viewType;
		int position;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
			menuLayout = new LinearLayout(context);
			menuLayout.setOrientation(HORIZONTAL);
			menuLayout.setVisibility(GONE);
			addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}

		void bind(int position, View view, int viewType) {
			this.position = position;
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
				// The menu is laid out beside the content, which has weight 1 and so narrows when
				// the menu shows. The library instead slides the content sideways to uncover the
				// menu.
				addView(view, 0, new LayoutParams(0, height, 1));
				content = view;
			}
			if (menu == null || creator != mMenuCreator || this.viewType != viewType) {
				creator = mMenuCreator;
				this.viewType = viewType;
				menu = new SwipeMenu();
				if (creator != null) {
					creator.create(menu);
				}
				menuLayout.removeAllViews();
				List<SwipeMenuItem> items = menu.getMenuItems();
				for (int i = 0; i < items.size(); i++) {
					SwipeMenuItem item = items.get(i);
					View itemView = item.createView(getContext());
					final int index = i;
					itemView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mOnMenuItemClickListener == null
									|| !mOnMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index)) {
								closeMenu(MenuRow.this);
							}
						}
					});
					int width = item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT;
					menuLayout.addView(itemView, new LayoutParams(width, LayoutParams.MATCH_PARENT));
				}
			}
			closeMenu(this);
		}
	}

	/** Wraps the caller's adapter so that each of its views becomes a MenuRow. */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View view = mAdapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new MenuRow(getContext());
			}
			row.bind(position, view, mAdapter.getItemViewType(position));
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
