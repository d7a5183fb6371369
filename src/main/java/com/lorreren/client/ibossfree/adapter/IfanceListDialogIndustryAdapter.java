/*
 * Adapts a list of fan groups to single-text rows in the doigle_list_itme layout, each showing the
 * group name with its count in parentheses. Rows are recycled through a small holder stored as the
 * view tag.
 */
package com.lorreren.client.ibossfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.Group;

import java.util.ArrayList;

/**
 * 粉丝分组选择列表适配器
 */
public class IfanceListDialogIndustryAdapter extends BaseAdapter {

	private Context mContext;

	// 分组数据
	private ArrayList<Group.Groups> groupList;

	// 布局加载器
	private LayoutInflater mInflater;

	public IfanceListDialogIndustryAdapter(Context context, ArrayList<Group.Groups> groupList) {
		mContext = context;
		this.groupList = groupList;
		// The inflater comes from the given context, so inflated rows use that context's theme.
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return this.groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh = null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.doigle_list_itme, null);
			vh = new ViewHodler();
			vh.name = (TextView) convertView.findViewById(R.id.doigle_list_itme_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		// Name and count are joined as text; for example, groupName "VIP" with count 12 gives
		// "VIP(12)", and a null name appears as "null".
		vh.name.setText(groupList.get(position).groupName + "(" + groupList.get(position).count + ")");
		return convertView;
	}

	class ViewHodler {
		TextView name;
	}

}
