/*
 * Shows one card's details as three swipeable tabs. onCreate wires a ViewPager to a lazily filling
 * adapter and a tab strip, reads the card ID from the launching intent and colors the first tab
 * title as selected. The page-change listener recolors titles as the user swipes. The adapter
 * builds each tab's fragment once with that ID and keeps it in fragmentList.
 */
package com.lorreren.client.ibossfree.fragmentactivity;

import android.annotation.SuppressLint;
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
import com.lorreren.client.ibossfree.fragment.RechargeableCardTabbar2Fragment;
import com.lorreren.client.ibossfree.fragment.RechargeableCardTabbar3Fragment;
import com.lorreren.client.util.BaseFragmentActivity;
import com.lorreren.client.util.widgets.LazyFragmentPagerAdapter;
import com.lorreren.client.util.widgets.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RechargeableCardFragmentActivity extends BaseFragmentActivity{

	
	@ViewInject(R.id.pager)
	private ViewPager pager;
	@ViewInject(R.id.tabs)
    private PagerSlidingTabStrip tabs;
	private CardPagerAdapter adapter;
	
	/**
	 * The order sets both the tab order and which fragment getItem builds for each position;
	 * getCount and getPageTitle read this array's length and entries.
	 */
	private final String[] TITLES = { "基本信息", "充值记录", "消费记录" };
	
	private LinearLayout mTabsLinearLayout;
	public Fragment[] fragmentList = null;
	public String id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.card_detail);
		// Injection must follow setContentView, because the annotated fields are looked up in the
		// inflated layout, and must come before pager or tabs are used.
		ViewUtils.inject(this);
		adapter = new CardPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Converts 4 dp to pixels for the current screen, e.g. 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setAllCaps(false);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(mTabsOnPageChangeListener);

        // The strip's first child holds one TextView per tab only once setViewPager has built the
        // tabs, which is why this lookup comes after it.
        mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
        
        // getItem passes this ID to every fragment it builds, so it must be set before the pager
        // asks for a page.
        id = getIntent().getStringExtra("ID");
		
		// Does the same coloring as onPageSelected for position 0, since no selection event fires
		// for the initial page.
		for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
			TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
			
			if (i == 0) {
				tv.setTextColor(getResources().getColor(R.color.indicator_textcolor_sel));
			} else {
				tv.setTextColor(getResources().getColor(R.color.indicator_textcolor));
			}
		}
		pager.setCurrentItem(0);
	}
	
	private ViewPager.OnPageChangeListener mTabsOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
				TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
				
				if (i == position) {
					tv.setTextColor(getResources().getColor(R.color.indicator_textcolor_sel));
				} else {
					tv.setTextColor(getResources().getColor(R.color.indicator_textcolor));
				}
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onPageScrolled(int positon, float offset, int offsetPx) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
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
			// Allocates one slot per title on first use; later calls reuse the same array, so each
			// tab's fragment is built only once.
			if (fragmentList == null || fragmentList.length == 0) {
				fragmentList = new Fragment[TITLES.length];
			}
			if (fragmentList[position] == null) {
				if (position == 0) {
					fragmentList[position] = new RechargeableCardTabbar1Fragment(id);
				} else if (position == 1) {
					
					fragmentList[position] = new RechargeableCardTabbar2Fragment(id);
				}  else if (position == 2) {
					
					fragmentList[position] = new RechargeableCardTabbar3Fragment(id);
				}
			}
			
			return fragmentList[position];
		}

	}
	
	@Override
	protected void onStop() {
		// Finishes whenever the activity leaves the screen, so returning to the card means
		// launching it again.
		finish();
		super.onStop();
	}
	
	@OnClick(R.id.titlebarleftview)
	public void titleLeftViewClick(View v){
		finish();	
	}
	
}
