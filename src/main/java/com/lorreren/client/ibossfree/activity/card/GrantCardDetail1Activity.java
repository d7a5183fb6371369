/*
 * Shows the card passed in the CARDDATA extra, read once in onCreate: its name, remark, real-name
 * rule, validity, discount and sale price. The title's left corner and the card image both close
 * the screen.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.tools.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 自由打折卡明细
 *
 */
public class GrantCardDetail1Activity extends BaseActivity {
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_remark)
    private TextView txt_remark;
    @ViewInject(R.id.txt_shiming)
    private TextView txt_shiming;
    @ViewInject(R.id.txt_youxiao)
    private TextView txt_youxiao;
    @ViewInject(R.id.txt1)
    private TextView txt1;
    @ViewInject(R.id.txt2)
    private TextView txt2;
    private CardType.Datas ds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_grant_detail1);
        ViewUtils.inject(this);
        // getParcelableExtra gives null when the extra is absent, and every field below is read
        // from ds without a check, so callers must supply CARDDATA.
        ds = getIntent().getParcelableExtra("CARDDATA");
        txt_name.setText(ds.name);
        txt_remark.setText(ds.remark);
        // Only 0 and 1 set a label; any other value leaves the layout's own text.
        if (ds.isRealName.equals("0")) {
            txt_shiming.setText("不实名");
        }
        if (ds.isRealName.equals("1")) {
            txt_shiming.setText("实名制");
        }
        // Type 1 counts validityDay days from issue and type 2 shows the formatted end date. Any
        // other type, including 0, reads as unlimited.
        if (ds.validityType.equals("1")) {
            txt_youxiao.setText("下发后" + ds.validityDay + "日内有效");
        } else if (ds.validityType.equals("2")) {
            txt_youxiao.setText("有效期至" + TimeUtil.formatDates(ds.validityEndDay));
        } else {
            txt_youxiao.setText("长期有效");
        }

        // A consumeDiscount of 85 shows as 85%.
        txt1.setText(ds.consumeDiscount + "%");
        // A price of 12.5 shows as 12.50; exactly zero shows the free-issue label instead.
        if (ds.saleMoney != 0) {
            txt2.setText(String.format("%.2f", ds.saleMoney));
        } else {
            txt2.setText("免费发放");
        }
    }

    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {
        finish();
    }

    @OnClick(R.id.card1_img)
    public void card1ImgClick(View v) {
        finish();
    }
}
