/*
 * Adapts a list of recharge rules for a ListView, rendering each rule as one text row with the
 * recharge amount and the bonus amount. The constructor keeps the list it is given by reference,
 * so changes to that list appear once the ListView refreshes.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 充值规则列表适配器
 */
public class ListDialogIndustryAdapter extends BaseAdapter {
	
	private Context mContext;
	
	//充值规则数据
	private ArrayList<CardType.Datas.RechargeRule> ruleList;

	// 布局加载器
	private LayoutInflater mInflater;
	
	public ListDialogIndustryAdapter(Context context,ArrayList<CardType.Datas.RechargeRule> ruleList) {
		mContext = context;
		this.ruleList=ruleList;
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return this.ruleList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.ruleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler vh = null;
		// Rows are reused: only a new row inflates the layout and caches its text view in the tag.
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.doigle_list_itme, null);
			vh = new ViewHodler();
			vh.num = (TextView) convertView.findViewById(R.id.doigle_list_itme_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHodler) convertView.getTag();
		}
		// The pattern always gives two decimals and no forced integer digit, e.g. recharge 100 and
		// send 20 become "充100.00送20.00", while 0.5 becomes ".50"; rounding uses DecimalFormat's
		// default half-even mode.
		DecimalFormat df=new DecimalFormat("######.00");
		vh.num.setText("充"+df.format(ruleList.get(position).rechargeMoney)+"送"+df.format(ruleList.get(position).sendMoney));
		return convertView;
	}

	class ViewHodler {
		TextView num;
	}

}
