/*
 * Adapts a list of RechargeRule objects to single-text rows in the doigle_list_itme layout, each
 * row showing only the cardTypeId field. Rows are recycled, with the TextView kept as the view
 * tag.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;

import java.util.ArrayList;

/**
 * 选项列表适配器：每项显示cardTypeId中存放的文字（如“实名制”“非实名制”）
 */
public class ListDialogAdapter extends BaseAdapter {

	private ArrayList<CardType.Datas.RechargeRule> list;

	private LayoutInflater mInflater;

	public ListDialogAdapter(Context context, ArrayList<CardType.Datas.RechargeRule> list) {
		// The list is held by reference, so the caller's later changes show up once the adapter is
		// refreshed.
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			// Inflated with a null parent, so the list does not apply layout params from the row's
			// root.
			convertView = mInflater.inflate(R.layout.doigle_list_itme, null);
			text = (TextView) convertView.findViewById(R.id.doigle_list_itme_message);
			// The TextView itself is the tag, so a recycled row skips findViewById.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position).cardTypeId);
		return convertView;
	}

}
