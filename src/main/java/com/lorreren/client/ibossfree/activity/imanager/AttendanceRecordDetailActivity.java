/*
 * Displays one staff record passed as the "RECORD" parcelable extra. Each field is written only
 * when present, so missing values keep whatever text the layout provides. The back corner closes
 * the screen.
 */
package com.lorreren.client.ibossfree.activity.imanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.imanager.StaffLists.StaffPage.Staff;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 考勤记录详情：显示考勤记录列表中选中的员工
 */
public class AttendanceRecordDetailActivity extends BaseActivity {

	@ViewInject(R.id.app_left_corner)
	private View leftView;
	@ViewInject(R.id.attendance_detail_name)
	private TextView txt_name;
	@ViewInject(R.id.attendance_detail_sex)
	private TextView txt_sex;
	@ViewInject(R.id.attendance_detail_position)
	private TextView txt_position;
	@ViewInject(R.id.attendance_detail_phone)
	private TextView txt_phone;
	@ViewInject(R.id.attendance_detail_worknumber)
	private TextView txt_worknumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.attendance_record_detail_info);
		ViewUtils.inject(this);

		// Null when the starting intent carries no record; every field then keeps its layout text.
		Staff sf = getIntent().getParcelableExtra("RECORD");
		if (sf != null) {
			if (StringUtils.isNotEmpty(sf.employeeName)) {
				txt_name.setText(sf.employeeName);
			}
			// sex is a code string: "0" shows 男, "1" shows 女, and any other value, null included,
			// leaves the field untouched. Comparing from the literal avoids calling equals on a
			// null sex.
			if ("0".equals(sf.sex)) {
				txt_sex.setText("男");
			} else if ("1".equals(sf.sex)) {
				txt_sex.setText("女");
			}
			if (StringUtils.isNotEmpty(sf.positionName)) {
				txt_position.setText(sf.positionName);
			}
			if (StringUtils.isNotEmpty(sf.phone)) {
				txt_phone.setText(sf.phone);
			}
			if (StringUtils.isNotEmpty(sf.workNumber)) {
				txt_worknumber.setText(sf.workNumber);
			}
		}
	}

	@OnClick(R.id.app_left_corner)
	public void leftViewClick(View v) {
		finish();
	}

}
