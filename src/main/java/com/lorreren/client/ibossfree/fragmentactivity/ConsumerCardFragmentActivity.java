/*
 * Shows a card's details as two swipeable pages, basic info and consumption records, under a tab
 * strip whose selected title is recoloured. The card ID comes from the Intent extra "ID" and is
 * given to each page fragment when the lazy adapter first asks for it, and fragments are cached in
 * fragmentList. Subclasses change only the title, through getCardTitle.
 */
package com.lorreren.client.ibossfree.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.fragment.RechargeableCardTabbar1Fragment;
import com.lorreren.client.ibossfree.fragment.RechargeableCardTabbar3Fragment;
import com.lorreren.client.util.BaseFragmentActivity;
import com.lorreren.client.util.widgets.LazyFragmentPagerAdapter;
import com.lorreren.client.util.widgets.PagerSlidingTabStrip;

/**
 * 消费卡详情：基本信息和消费记录（不能充值，没有充值记录）。
 * 折扣卡、积分卡详情继承本类，只换标题；视图用findViewById取得，子类也能用。
 */
public class ConsumerCardFragmentActivity extends BaseFragmentActivity {

	private final String[] TITLES = { "基本信息", "消费记录" };

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private LinearLayout mTabsLinearLayout;
	public Fragment[] fragmentList = null;
	public String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_kind_detail);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		((TextView) findViewById(R.id.card_kind_title)).setText(getCardTitle());
		findViewById(R.id.titlebarleftview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be read before the adapter is set, because getItem passes id into each fragment
		// constructor. A missing extra gives null.
		id = getIntent().getStringExtra("ID");

		pager.setAdapter(new CardPagerAdapter(getSupportFragmentManager()));
		// 4 dp converted to pixels for this screen, e.g. 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setAllCaps(false);
		tabs.setShouldExpand(true);
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPx) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// selectTab casts every child of this first child to TextView, so the strip must lay out
		// its tabs as plain TextViews.
		mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
		selectTab(0);
		pager.setCurrentItem(0);
	}

	protected String getCardTitle() {
		return "消费卡详情";
	}

	/**
	 * Gives the tab at position the selected colour and every other tab the normal colour. It is
	 * called from onPageSelected and once in onCreate for page 0.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
			TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
			if (i == position) {
				tv.setTextColor(getResources().getColor(R.color.indicator_textcolor_sel));
			} else {
				tv.setTextColor(getResources().getColor(R.color.indicator_textcolor));
			}
		}
	}

	public class CardPagerAdapter extends LazyFragmentPagerAdapter {

		public CardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		protected Fragment getItem(ViewGroup container, int position) {
			if (fragmentList == null || fragmentList.length == 0) {
				fragmentList = new Fragment[TITLES.length];
			}
			// Each page fragment is built once and reused after that. Position 0 gets the
			// basic-info fragment and position 1 the records fragment, both with the card id.
			if (fragmentList[position] == null) {
				if (position == 0) {
					fragmentList[position] = new RechargeableCardTabbar1Fragment(id);
				} else if (position == 1) {
					fragmentList[position] = new RechargeableCardTabbar3Fragment(id);
				}
			}
			return fragmentList[position];
		}

	}

	/**
	 * Finishing on every stop means that leaving this screen, even for another app or the home
	 * screen, closes it instead of keeping it in the back stack.
	 */
	@Override
	protected void onStop() {
		finish();
		super.onStop();
	}

}
