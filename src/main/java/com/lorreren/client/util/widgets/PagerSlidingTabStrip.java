package com.lorreren.client.util.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.util.R;

import java.util.Locale;

/**
 * A row of tabs, one per page of a ViewPager, that scrolls sideways when they do not fit. A bar
 * under the current tab follows the pager as it is dragged; a thin line runs under the whole row
 * and short lines divide the tabs. Its first child is the LinearLayout holding the tabs, which
 * are TextViews showing the adapter's page titles; a click on a tab shows its page.
 * Settings come from the PagerSlidingTabStrip styleable (pstsXxx attributes).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final PageListener mPageListener = new PageListener();
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private ViewPager mPager;

	private int mTabCount;
	private int mCurrentPosition = 0;
	private float mCurrentPositionOffset = 0f;
	private int mLastScrollX = 0;

	private final Paint mRectPaint = new Paint();
	private final Paint mDividerPaint = new Paint();

	private int mIndicatorColor = 0xFF2BA4E5;
	private int mUnderlineColor = 0x1A000000;
	private int mDividerColor = 0x1A000000;
	private int mIndicatorHeight;
	private int mUnderlineHeight;
	private int mDividerPadding;
	private int mTabPadding;
	private int mScrollOffset;
	private int mTabBackgroundResId = 0;
	private boolean mShouldExpand = false;
	private boolean mTextAllCaps = true;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The tab row stretches to the strip's width when the tabs are narrower, which the equal
		// weights of shouldExpand rely on.
		setFillViewport(true);
		// A ViewGroup skips onDraw by default. The underline, bar and dividers are all drawn
		// there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// This must stay the only child, because HorizontalScrollView allows just one and the
		// drawing code reads the tabs from it.
		addView(mTabsContainer);

		// Defaults are given in dp and converted to pixels for this screen; for example, 3 dp is 6
		// px at density 2.0 (truncated).
		mIndicatorHeight = dp(3);
		mUnderlineHeight = dp(1);
		mDividerPadding = dp(12);
		mTabPadding = dp(20);
		mScrollOffset = dp(52);

		// Only attributes set in XML replace the defaults above.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
		mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, mDividerColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
		mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, mDividerPadding);
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
		mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, mTabBackgroundResId);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
		mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, mTextAllCaps);
		a.recycle();

		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
		mDividerPaint.setAntiAlias(true);
		mDividerPaint.setStrokeWidth(dp(1));
		mDividerPaint.setColor(mDividerColor);
	}

	/**
	 * Binds the strip to the pager, whose adapter must already be set: makes one tab per page and
	 * takes the pager's page change listener (use setOnPageChangeListener on the strip instead).
	 */
	public void setViewPager(ViewPager pager) {
		// Tabs are built from the adapter at once, so a missing adapter would leave nothing to
		// build.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mPager = pager;
		pager.setOnPageChangeListener(mPageListener);
		mCurrentPosition = pager.getCurrentItem();
		mCurrentPositionOffset = 0f;
		buildTabs();
	}

	/**
	 * The listener that hears the pager's page changes, after the strip has followed them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	/**
	 * Whether the tabs share the strip's width equally (true) or take their text's width.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		if (mPager != null) {
			buildTabs();
		}
	}

	/**
	 * Whether tab titles are shown in capitals.
	 */
	public void setAllCaps(boolean textAllCaps) {
		mTextAllCaps = textAllCaps;
		if (mPager != null) {
			buildTabs();
		}
	}

	private void buildTabs() {
		// Old tabs and the click listeners tied to their positions are dropped before the new set
		// is made.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		mTabCount = adapter.getCount();
		// The count is read only here. After the adapter's count changes, the strip must be bound
		// again to follow it.
		for (int i = 0; i < mTabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			mTabsContainer.addView(makeTab(i, title == null ? "" : title.toString()));
		}
		// The scroll is posted because tab positions are known only after the next layout.
		// Scrolling now would use zero offsets.
		post(new Runnable() {
			@Override
			public void run() {
				scrollToChild(mCurrentPosition, 0);
			}
		});
		invalidate();
	}

	private TextView makeTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		// Capitals follow the device locale's case rules.
		tab.setText(mTextAllCaps ? title.toUpperCase(Locale.getDefault()) : title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		if (mTabBackgroundResId != 0) {
			tab.setBackgroundResource(mTabBackgroundResId);
		}
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(position);
			}
		});
		if (mShouldExpand) {
			// Width 0 with weight 1 shares the row equally. WRAP_CONTENT lets the row grow past
			// the strip and scroll.
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		} else {
			tab.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return tab;
	}

	/**
	 * Scrolls so that the tab at position, moved on by offset pixels, sits mScrollOffset from the
	 * left edge (the first tab stays at the edge).
	 */
	private void scrollToChild(int position, int offset) {
		// The tabs can be fewer than the position while a rebuild is pending.
		if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
			return;
		}
		int x = mTabsContainer.getChildAt(position).getLeft() + offset;
		// Only the first tab at rest stays flush with the edge. Otherwise mScrollOffset pixels of
		// the previous tab stay in view; for example, a left of 400 px with a 104 px offset
		// scrolls to 296.
		if (position > 0 || offset > 0) {
			x -= mScrollOffset;
		}
		// Repeated drag events at the same spot cause no extra scrollTo.
		if (x != mLastScrollX) {
			mLastScrollX = x;
			scrollTo(x, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The layout editor has no pager to follow, and without tabs there is nothing to draw.
		if (isInEditMode() || mTabCount == 0 || mCurrentPosition >= mTabsContainer.getChildCount()) {
			return;
		}
		int height = getHeight();

		mRectPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab row, not just the visible part, so it scrolls with the
		// tabs.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		// The bar slides from the current tab towards the next one as the pager is dragged.
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear interpolation: at offset 0.5, from a tab at 0-100 towards one at 100-300, the
			// bar spans 50-200.
			left += mCurrentPositionOffset * (next.getLeft() - left);
			right += mCurrentPositionOffset * (next.getRight() - right);
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mRectPaint);

		// A line sits at each tab's right edge except the last, so n tabs get n-1 dividers, inset
		// mDividerPadding at top and bottom.
		for (int i = 0; i < mTabCount - 1; i++) {
			float x = mTabsContainer.getChildAt(i).getRight();
			canvas.drawLine(x, mDividerPadding, x, height - mDividerPadding, mDividerPaint);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			// The pager can report a position for which no tab exists yet.
			if (position < mTabsContainer.getChildCount()) {
				// The drag fraction is scaled by the current tab's width, so the strip scrolls in
				// step with the pager.
				scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// At rest the strip snaps to the selected tab with no partial offset, clearing any
				// rounding left by the drag.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A page chosen without dragging (a tab click) moves the bar at once.
			mCurrentPosition = position;
			mCurrentPositionOffset = 0f;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}
}
