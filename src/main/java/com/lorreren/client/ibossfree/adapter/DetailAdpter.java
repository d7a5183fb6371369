/*
 * Shows one image per entry of the pics list held by a Details.Detailss object, passing each URL
 * to the supplied Universal Image Loader with the shared display options and listener. Rows are
 * inflated once and then reused through a holder kept in the view tag, so getView only rebinds the
 * image for the requested position.
 */
package com.lorreren.client.ibossfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.appstore.Details;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class DetailAdpter extends BaseAdapter {
    private Context mContext;
    private Details.Detailss listApp;
    private LayoutInflater mInflater;
    private ImageLoadingListener displayListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Only a reference to list is kept, and getCount and getView read listApp.pics on every call,
     * so changes to that list appear after notifyDataSetChanged.
     */
    public DetailAdpter(Context context, Details.Detailss list,ImageLoadingListener imgLoadingListener, ImageLoader imgload,DisplayImageOptions option) {
        mContext = context;
        listApp = list;
        mInflater = LayoutInflater.from(context);
        displayListener = imgLoadingListener;
        imageLoader=imgload;
        options=option;

    }

    @Override
    public int getCount() {
        return listApp.pics.size();
    }

    @Override
    public Object getItem(int i) {
        return listApp.pics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an id stays tied to an image only while the order of
        // pics is unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHodler viewHodler;
        // A recycled view already carries its holder in the tag, so the findViewById lookup runs
        // once per inflated row rather than on every bind.
        if (view == null) {
            view = mInflater.inflate(R.layout.main_index_4, null);
            viewHodler = new ViewHodler();
            viewHodler.iconimg = (ImageView) view.findViewById(R.id.details_one);
            view.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) view.getTag();
        }

        // This runs on every bind, recycled rows included, so the loader replaces whatever image
        // the reused ImageView showed for its previous position.
        imageLoader.displayImage(listApp.pics.get(i),viewHodler.iconimg,options,displayListener);
        return view;
    }
    class ViewHodler {
        ImageView iconimg;

    }


}
