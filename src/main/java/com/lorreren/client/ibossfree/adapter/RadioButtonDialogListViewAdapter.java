/*
 * Shows fan groups as single-choice radio rows and records in the states map, keyed by the
 * position as a string, whether each row is checked. Clicking a row sets every entry to false,
 * records the clicked row, refreshes the list, and stores the group's id in Constant.types. It
 * also updates the views supplied by the caller with the fan count, a shortened group name and the
 * remaining monthly send count, and when textView2 is given it stores messageCount in
 * Constant.num. getView sets each row's check from states, so the selection survives row
 * recycling.
 */
package com.lorreren.client.ibossfree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.config.Constant;
import com.lorreren.client.ibossfree.entity.ifance.Group;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RadioButtonDialogListViewAdapter extends BaseAdapter {
	private Context context;
	private TextView radioButtone;
	private ImageView imageView2;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private Button button1;
	private List<Group.Groups> pps;
	// 选中状态，键为位置
	HashMap<String,Boolean> states = new HashMap<String,Boolean>();
	public RadioButtonDialogListViewAdapter(Context con, List<Group.Groups> userList, TextView radioButtone, ImageView imageView2, TextView textView1, TextView textView2, TextView textView3, Button button1){
		this.context=con;
		this.pps=userList;
		this.radioButtone=radioButtone;
		this.imageView2=imageView2;
		this.textView1=textView1;
		this.textView2=textView2;
		this.textView3=textView3;
		this.button1=button1;
	}

	/**
	 * Returns the map itself, not a copy, so callers see the live selection and can change it.
	 */
	public HashMap<String,Boolean> RadioButtonDialogList(){
		return states;
	}
	//都设置未选中
	public void RadioButtons(){
		if(states != null){
			for(String key : states.keySet()){
				// Only keys that already exist are reset and none are removed;
				// notifyDataSetChanged then redraws every row as unchecked.
				states.put(key, false);
			}
		}
		notifyDataSetChanged();

	}
	@Override
	public int getCount() {
		return pps.size();
	}

	@Override
	public Object getItem(int position) {
		return pps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	static class ViewHolder {
		RadioButton rdBtn;
		RelativeLayout realBtn;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.radiobutton_itme,null);
			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The RadioButton is looked up again on every bind, and the holder field is overwritten
		// with it.
		final RadioButton rdBtn = (RadioButton) convertView.findViewById(R.id.radiobutton_money);
		holder.rdBtn = rdBtn;
		holder.rdBtn.setText(pps.get(position).groupName + "("+ pps.get(position).count + ")");
		holder.rdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Replacing the value of an existing key is not a structural change to a HashMap,
				// so put is allowed during this iteration.
				Iterator iter = states.entrySet().iterator();
				while (iter.hasNext()) {
				   Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) iter.next();
				   String key = entry.getKey();
				   states.put(key, false);
				}
				imageView2.setImageResource(R.drawable.chock_on);
				// A click only ever checks a RadioButton, so this normally stores true for the
				// clicked position after all other entries were cleared.
				states.put(String.valueOf(position), rdBtn.isChecked());
				notifyDataSetChanged();
				Constant.types=pps.get(position).groupId;
				radioButtone.setText("共选择(" + pps.get(position).count + ")粉丝");
				if(textView3!=null) {
					textView3.setText("您选择了" + String.valueOf(pps.get(position).count) + "名粉丝进行群发");
				}
				if(textView1!=null) {
					textView1.setText("您选择了" + String.valueOf(pps.get(position).count) + "名粉丝进行群发");
				}
				if(button1!=null) {
					// Names longer than four characters are cut to their first four plus "..": a
					// six-character name shows four characters and "..", while a four-character
					// name is shown whole.
					if (pps.get(position).groupName.length() > 4) {
						button1.setText(pps.get(position).groupName.substring(0, 4) + "..");
					} else {
						button1.setText(pps.get(position).groupName);
					}
				}
				if(textView2!=null){
					// The remaining count is 4 minus messageCount: 1 shows 3 and 4 shows 0; with 5
					// or more the else branch shows 0 rather than a negative number.
					if((4-pps.get(position).messageCount)>=0) {
						textView2.setText("注：微信每月只能群发4次，您本月还有" + String.valueOf(4 - pps.get(position).messageCount) + "次机会");
					}else{
						textView2.setText("注：微信每月只能群发4次，您本月" + "0"+ "次机会对本组群发");
					}
					Constant.num=pps.get(position).messageCount;
				}
			}
		});
		boolean res = false;
		// The null test comes first because comparing a null Boolean with false would unbox it and
		// throw. A missing entry is stored as false, and res is always applied so a recycled row
		// drops the previous position's check.
		if(states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false){
			res = false;
			states.put(String.valueOf(position), false);
		}else{ res = true;}
		holder.rdBtn.setChecked(res);
		return convertView;
	}
}
