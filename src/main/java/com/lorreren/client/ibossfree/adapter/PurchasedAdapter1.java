/*
 * Lists apps from a list of AppList.AppLists entries, each row showing icon, name and type name
 * next to a button styled with open_btn that starts the app itself. Rows come from the
 * charts_listview_itme_rom1 layout and are reused through a holder kept in the view tag. On each
 * bind the row's fields are refilled and the button listener is replaced by one that captures the
 * current entry. When the button is tapped, ActivityUtil.getLaunchIntentForPackage builds a launch
 * intent from that entry's packageName.
 */
package com.lorreren.client.ibossfree.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.appstore.AppList;
import com.lorreren.client.ibossfree.entity.appstore.AppStoreApkInfo;
import com.lorreren.client.util.tools.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class PurchasedAdapter1 extends BaseAdapter {
  private Context mContext;
  private ArrayList<AppList.AppLists> appLists;
  PackageManager pm;
  private LayoutInflater mInflater;
  private ImageLoadingListener displayListener;
  private ImageLoader imageLoader;
  private DisplayImageOptions options;
  private ArrayList<AppStoreApkInfo> apks;

  public PurchasedAdapter1(Context context, ArrayList<AppList.AppLists> list, ImageLoadingListener imgLoadingListener,
      ImageLoader imgload, DisplayImageOptions option, ArrayList<AppStoreApkInfo> apk, PackageManager pms) {
    mContext = context;
    appLists = list;
    mInflater = LayoutInflater.from(context);
    displayListener = imgLoadingListener;
    imageLoader = imgload;
    options = option;
    apks = apk;
    pm = pms;

  }

  @Override public int getCount() {
    // Count and items come directly from the caller's list, so notifyDataSetChanged is needed
    // after it changes.
    return appLists.size();
  }

  @Override public Object getItem(int i) {
    return appLists.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }

  @Override public View getView(int i, View view, ViewGroup viewGroup) {
    final ViewHodler viewHodler;
    if (view == null) {
      // In this layout the name and type texts sit inside the charts_listview_itme_ic1 container.
      // Each widget is looked up inside its container, so the layout must keep that nesting.
      view = mInflater.inflate(R.layout.charts_listview_itme_rom1, null);
      viewHodler = new ViewHodler();
      viewHodler.iconimg =
          (ImageView) view.findViewById(R.id.charts_listview_itme_left_ic).findViewById(R.id.charts_list_itme_table_reat);
      viewHodler.appname = (TextView) view.findViewById(R.id.charts_listview_itme_ic1).findViewById(R.id.charts_list_itme_queue_name_tv1);
      viewHodler.ben = (TextView) view.findViewById(R.id.charts_listview_itme_ic1).findViewById(R.id.charts_list_itme_ben);
      viewHodler.price = (Button) view.findViewById(R.id.charts_listview_itme_right_ic).findViewById(R.id.charts_list_itme_right_btn);
      view.setTag(viewHodler);
    } else {
      viewHodler = (ViewHodler) view.getTag();
    }

    // Final so that the listener below captures this position's entry; because the listener is
    // replaced on each bind, a recycled row launches the app it currently shows.
    final AppList.AppLists listss = appLists.get(i);
    viewHodler.price.setBackgroundResource(R.drawable.open_btn);
    viewHodler.appname.setText(listss.name);
    viewHodler.ben.setText(listss.typeName);
    imageLoader.displayImage(listss.icoNo, viewHodler.iconimg, options, displayListener);

    viewHodler.price.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // The intent is built only when the button is tapped, from the packageName captured at
        // bind time, and is passed directly to startActivity.
        mContext.startActivity(ActivityUtil.getLaunchIntentForPackage(mContext, listss.packageName));
      }
    });

    return view;
  }

  /**
   * The widgets found at inflation, stored in the row tag so that binding does no lookups.
   */
  class ViewHodler {
    TextView appname;
    TextView ben;
    ImageView iconimg;
    Button price;
  }
}
