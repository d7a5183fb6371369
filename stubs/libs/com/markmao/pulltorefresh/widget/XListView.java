// Stand-in for the XListView library (com.markmao.pulltorefresh.widget): a ListView with a refresh header and a load-more footer, both clickable (written from this app's callers)
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final LinearLayout mHeaderContent;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooterHint;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mAutoLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mNoMore;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);

		// The header and footer stay in the list; disabling them hides their content only.
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderContent.setPadding(padding, padding, padding, padding);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		// In this stub, refresh starts only when the header is clicked, and the header shows at
		// full height all the time, since no touch is tracked. The library instead keeps the
		// header hidden and starts a refresh when the list is pulled down far enough and released.
		mHeaderContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setPadding(padding, padding, padding, padding);
		mFooterHint.setText("查看更多");
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		mFooterHint.setVisibility(GONE);
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		mHeaderContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mLoading = false;
		mNoMore = false;
		mFooterHint.setText("查看更多");
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderHint.setText("下拉刷新");
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterHint.setText(mNoMore ? "没有更多了" : "查看更多");
		}
	}

	/** No further pages: the footer says so and load-more stops until setPullLoadEnable is called again. */
	public void nomore() {
		mNoMore = true;
		mLoading = false;
		mFooterHint.setText("没有更多了");
	}

	private void startRefresh() {
		if (!mPullRefresh || mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mPullLoad || mLoading || mNoMore) {
			return;
		}
		mLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Auto load only when the user scrolls the footer into view.
		if (mAutoLoad && mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}
}
