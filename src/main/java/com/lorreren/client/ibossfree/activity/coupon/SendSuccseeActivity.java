/*
 * Shows the result of sending one coupon, built from the IcouponObtain.Datas parcelable passed as
 * DATA. The title corner and send_break close only this screen, while send_min also closes the
 * SendPhoneActivity held in its static intfs field.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.config.BSConstants;
import com.lorreren.client.ibossfree.entity.IcouponObtain;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SendSuccseeActivity extends BaseActivity {
    @ViewInject(R.id.app_left_corner)
    private View leftView;

    @ViewInject(R.id.send_smessage)
    private TextView message;

    @ViewInject(R.id.send_snum)
    private TextView num;

    @ViewInject(R.id.send_time)
    private TextView time;

    @ViewInject(R.id.send_break)
    private Button  sendBreak;

    @ViewInject(R.id.send_min)
    private Button sendMin;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.send_coupons4);
        ViewUtils.inject(this);
        // Resets shared static state on arrival: BaseApplication.ok becomes false and the phone
        // and ids held in BSConstants are cleared.
        BaseApplication.ok=false;
        BSConstants.phone=null;
        BSConstants.ids=null;
        Intent in=this.getIntent();
        IcouponObtain.Datas datalist= in.getParcelableExtra("DATA");
        message.setText("您成功发放“" + datalist.name + "”一张给" + datalist.phone);
        num.setText("卡号:"+ datalist.icouponId);
        time.setText(datalist.sendTimeStr);



    }

    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View view) {
        this.finish();
    }
    @OnClick(R.id.send_break)
    public void sendBreakViewClick(View view) {
       this.finish();
    }
    @OnClick(R.id.send_min)
    public void sendMinViewClick(View view) {
        // Finishes the activity referenced by SendPhoneActivity.intfs before this one, so both
        // screens leave the back stack together.
        SendPhoneActivity.intfs.finish();
        this.finish();
    }
}
