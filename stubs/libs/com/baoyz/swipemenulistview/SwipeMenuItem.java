// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview): one menu button, drawn as a background with an icon and/or a title (written from this app's callers)
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private Drawable mIcon;
	private String mTitle;
	private int mTitleSize;
	private int mTitleColor = Color.BLACK;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public void setIcon(int resId) {
		mIcon = mContext.getResources().getDrawable(resId);
	}

	int getWidth() {
		return mWidth;
	}

	View createView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		if (mBackground != null) {
			layout.setBackgroundDrawable(mBackground);
		}
		if (mIcon != null) {
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(mIcon);
			layout.addView(icon);
		}
		if (mTitle != null) {
			TextView title = new TextView(context);
			title.setText(mTitle);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(mTitleColor);
			if (mTitleSize > 0) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleSize);
			}
			layout.addView(title);
		}
		return layout;
	}
}
