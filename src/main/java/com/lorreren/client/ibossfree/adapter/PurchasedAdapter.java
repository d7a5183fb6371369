/*
 * Lists purchased apps from a list of AppList.AppLists entries, each row showing icon, name and
 * type name next to a button styled with install_btn. Tapping either the row container or the
 * button starts DetailActivity with the entry's id as the "id" extra. Rows are inflated once and
 * reused through a holder kept in the view tag. On each bind the texts and icon are reset, and new
 * click listeners that capture the entry for the current position replace the old ones.
 */
package com.lorreren.client.ibossfree.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.appstore.DetailActivity;
import com.lorreren.client.ibossfree.entity.appstore.AppList;
import com.lorreren.client.ibossfree.entity.appstore.AppStoreApkInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class PurchasedAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AppList.AppLists> appLists;
    PackageManager pm;
    private LayoutInflater mInflater;
    private ImageLoadingListener displayListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<AppStoreApkInfo> apks;
    public PurchasedAdapter(Context context, ArrayList<AppList.AppLists> list, ImageLoadingListener imgLoadingListener, ImageLoader imgload,DisplayImageOptions option,ArrayList<AppStoreApkInfo> apk,PackageManager pms) {
        mContext = context;
        appLists = list;
        mInflater = LayoutInflater.from(context);
        displayListener = imgLoadingListener;
        imageLoader=imgload;
        options=option;
        apks=apk;
        pm=pms;

    }

    @Override
    public int getCount() {
        // The count and each item come directly from the list passed to the constructor, so the
        // caller must call notifyDataSetChanged after changing it.
        return appLists.size();
    }

    @Override
    public Object getItem(int i) {
        return appLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHodler viewHodler;
        if (view == null) {
            view = mInflater.inflate(R.layout.charts_listview_itme_rom, null);
            viewHodler = new ViewHodler();
            // Each widget is found by first locating its container id and then searching only
            // inside that container, so charts_listview_itme_rom must keep this nesting; a missing
            // container makes the chained findViewById call throw a NullPointerException.
            viewHodler.iconimg = (ImageView) view.findViewById(R.id.charts_listview_itme_left_ic).findViewById(R.id.charts_list_itme_table_reat);
            viewHodler.appname = (TextView) view.findViewById(R.id.charts_listview_itme_ic).findViewById(R.id.charts_list_itme_queue_name_tv);
            viewHodler.type = (TextView) view.findViewById(R.id.charts_listview_itme_ic).findViewById(R.id.charts_list_itme_queue_num_tv);
            viewHodler.price = (Button) view.findViewById(R.id.charts_listview_itme_right_ic).findViewById(R.id.charts_list_itme_right_btn);
            viewHodler.itmeone=(RelativeLayout)view.findViewById(R.id.itmeone);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }

        // The entry is held in a final local so the anonymous listeners below can capture it;
        // because both listeners are replaced on every bind, a recycled row always opens the entry
        // it currently shows.
        final AppList.AppLists listss=appLists.get(i);
        viewHodler.price.setBackgroundResource(R.drawable.install_btn);
        viewHodler.itmeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row and the button start the same intent, so the two click targets behave
                // the same.
                mContext.startActivity(new Intent(mContext,DetailActivity.class).putExtra("id",listss.id));
            }
        });
        viewHodler.price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext,DetailActivity.class).putExtra("id",listss.id));
            }
        });
        viewHodler.appname.setText(listss.name);
        viewHodler.type.setText(listss.typeName);
        // icoNo is passed to the loader as the image URI, and the display options and listener are
        // the shared ones given to the constructor.
        imageLoader.displayImage(listss.icoNo,viewHodler.iconimg,options,displayListener);


        return view;
    }

    /**
     * Holds the row's widgets, found once at inflation, so later binds can reuse them without
     * searching the view tree.
     */
    class ViewHodler {
        TextView appname;
        TextView type;
        ImageView stars;
        Button price;
        ImageView iconimg;
        RelativeLayout itmeone;

    }


}
