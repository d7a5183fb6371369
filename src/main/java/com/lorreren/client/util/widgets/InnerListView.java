package com.lorreren.client.util.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * A ListView for use inside a ScrollView: it measures as tall as its rows, up to the maximum
 * height if one is set. When its rows do not all fit, a drag that starts on it scrolls the list,
 * not the parent ScrollView.
 */
public class InnerListView extends ListView {

	private ScrollView mParentScrollView;
	/**
	 * -1 means no maximum. 0 or more is a limit in pixels.
	 */
	private int mMaxHeight = -1;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The ScrollView the list sits in.
	 */
	public void setParentScrollView(ScrollView parentScrollView) {
		mParentScrollView = parentScrollView;
	}

	/**
	 * The most pixels the list may be tall; without one it grows to show every row.
	 */
	public void setMaxHeight(int maxHeight) {
		mMaxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a maximum, the largest size a MeasureSpec can carry: every row gets measured.
		int limit = mMaxHeight > -1 ? mMaxHeight : Integer.MAX_VALUE >> 2;
		// AT_MOST makes ListView measure every row and report their total height, capped at the
		// limit. The parent's height spec is replaced; a ScrollView gives UNSPECIFIED, which alone
		// would leave one row tall.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parent clears this request itself when the gesture ends.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mParentScrollView != null) {
			// This is decided once per gesture, on the down event. When all rows fit, false leaves
			// vertical drags to the ScrollView.
			mParentScrollView.requestDisallowInterceptTouchEvent(rowsOverflow());
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True when some row is out of sight, so the list has something to scroll.
	 */
	private boolean rowsOverflow() {
		int count = getChildCount();
		if (count == 0) {
			return false;
		}
		// This is also true when the first or last row is only partly visible, cut by the padding.
		return getFirstVisiblePosition() > 0 || getLastVisiblePosition() < getCount() - 1
				|| getChildAt(0).getTop() < getPaddingTop()
				|| getChildAt(count - 1).getBottom() > getHeight() - getPaddingBottom();
	}
}
