/*
 * Shows the result of a successful coupon use. It reads the IcouponObtain.Datas passed as the
 * Parcelable "DATA" extra, then fills in the coupon id, use time, name and face value, with an
 * icon chosen by sort. Both the back view and the submit button simply close the screen.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.IcouponObtain;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CheckSuccseeActivity extends BaseActivity {

    @ViewInject(R.id.app_left_corner) private View leftView;
    @ViewInject(R.id.check_stype) private ImageView stype;
    @ViewInject(R.id.check_sname) private TextView names;
    @ViewInject(R.id.check_smoney) private TextView smoney;
    @ViewInject(R.id.check_snum) private TextView num;
    @ViewInject(R.id.check_stime) private TextView time;
    @ViewInject(R.id.submit_btn) private Button sendBreak;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.cardcheck_unused);
        ViewUtils.inject(this);

        // Expects the "DATA" extra, which CaptureActivity's Consumption task sets after a
        // successful use.
        IcouponObtain.Datas get = getIntent().getParcelableExtra("DATA");
        num.setText("券号:"+get.icouponId);
        time.setText(get.usedTimeStr);
        names.setText("券名:"+get.name);
        // A null initMoney hides the face value view instead of showing the text "null".
        if(get.initMoney!=null){
            smoney.setText("面值:"+get.initMoney);
        }else{
            smoney.setVisibility(View.GONE);
        }
        // Sorts "1", "2" and "3" each set their own drawable; any other sort leaves the image as
        // the layout defines it.
        if("1".equals(get.sort)){
            stype.setImageResource(R.drawable.tiyanyes);
        }else if("2".equals(get.sort)){
            stype.setImageResource(R.drawable.daijinyes);
        }else if("3".equals(get.sort)){
            stype.setImageResource(R.drawable.zhekouyes);
        }
    }

    @OnClick(R.id.app_left_corner) public void titleLeftViewClick(View view) {
        finish();
    }

    @OnClick(R.id.submit_btn) public void sendBreakViewClick(View view) {
        finish();
    }
}
