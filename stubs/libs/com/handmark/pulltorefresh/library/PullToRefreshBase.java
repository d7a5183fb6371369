// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library): a view with a refresh bar at each end; clicking a bar starts that refresh (written from this app's callers)
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String PULL_DOWN = "下拉刷新";
	private static final String PULL_UP = "上拉刷新";
	private static final String REFRESHING = "正在载入...";

	private final T mRefreshableView;
	private final TextView mHeaderView;
	private final TextView mFooterView;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHeaderView = createLoadingView(context, PULL_DOWN, true);
		mFooterView = createLoadingView(context, PULL_UP, false);
		addLoadingViews(mHeaderView, mFooterView);
	}

	/** Makes the view that scrolls, e.g. a ListView. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Places the two refresh bars at the start and at the end of the refreshable view. */
	protected abstract void addLoadingViews(View header, View footer);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText(PULL_DOWN);
		mFooterView.setText(PULL_UP);
	}

	private TextView createLoadingView(Context context, String text, final boolean start) {
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(padding, padding, padding, padding);
		view.setText(text);
		// A click on either bar starts its refresh, where the library starts it when the list is
		// pulled past the bar. Further clicks do nothing until onRefreshComplete.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshing || mOnRefreshListener == null) {
					return;
				}
				mRefreshing = true;
				((TextView) v).setText(REFRESHING);
				if (start) {
					mOnRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
		return view;
	}
}
