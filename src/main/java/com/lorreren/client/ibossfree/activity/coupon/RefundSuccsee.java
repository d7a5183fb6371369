/*
 * Shows the result of a coupon refund using the IcouponObtain.Datas passed in the "DATA" extra:
 * the refund amount, the coupon name and number, and an icon chosen by coupon sort. Both the
 * submit button and the top-left view just close the screen.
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

public class RefundSuccsee extends BaseActivity {
    @ViewInject(R.id.submi_btn)
    private Button search;
    @ViewInject(R.id.money)
    private TextView money;
    @ViewInject(R.id.name)
    private TextView name;
    @ViewInject(R.id.refund_snum)
    private TextView snum;
    @ViewInject(R.id.refund_stype)
    private ImageView stype;
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.refund_success);
        ViewUtils.inject(this);
        // The caller must supply this parcelable. Without it dtats is null and the first setText
        // throws.
        IcouponObtain.Datas dtats = getIntent().getParcelableExtra("DATA");
        money.setText("退款金额为  : ￥"+dtats.saleMoney);
        name.setText("券名："+dtats.name);
        snum.setText("券号:"+dtats.icouponId);
        // Putting the constant first in each equals means a null sort just shows no icon. Values
        // other than 1, 2 or 3 also leave the image unset.
        if("1".equals(dtats.sort)){
            stype.setImageResource(R.drawable.tiyanyes);
        }else if("2".equals(dtats.sort)){
            stype.setImageResource(R.drawable.daijinyes);
        }else if("3".equals(dtats.sort)){
            stype.setImageResource(R.drawable.zhekouyes);
        }
    }
    /**
     * Despite the method name, this handles the submit button, not the title bar.
     */
    @OnClick(R.id.submi_btn)
      public void titleLeftViewClick(View v) {
         finish();
     }
    @OnClick(R.id.app_left_corner)
      public void appViewClick(View v) {
          finish();
     }
}
