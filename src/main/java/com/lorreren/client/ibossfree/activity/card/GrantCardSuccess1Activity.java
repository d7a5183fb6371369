/*
 * Confirms an issued card. It shows the card id and name from the CARDDATA extra, and for a
 * real-name card the holder's phone, name and identity number, followed by the discount and sale
 * price. onCreate also clears the shared BaseApplication.ok flag.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 自由打折卡发放成功展示页面
 *
 */
public class GrantCardSuccess1Activity extends BaseActivity {
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.txt1)
    private TextView txt1;
    @ViewInject(R.id.txt2)
    private TextView txt2;
    @ViewInject(R.id.real_lay)
    private LinearLayout real_lay;
    @ViewInject(R.id.txt_cardid)
    private TextView txt_cardid;
    @ViewInject(R.id.txt_cardname)
    private TextView txt_cardname;
    @ViewInject(R.id.txt_phone)
    private TextView txt_phone;
    @ViewInject(R.id.txt_username)
    private TextView txt_username;
    @ViewInject(R.id.txt_identitycard)
    private TextView txt_identitycard;
    private CardType.Datas ds = null;
    private String phone = null;
    private String identityName = null;
    private String identityCard = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_grant_success1);
        ViewUtils.inject(this);
        // Reset on every entry to this screen, before any extra is read.
        BaseApplication.ok = false;
        ds = getIntent().getParcelableExtra("CARDDATA");
        txt_cardid.setText(ds.id);
        txt_cardname.setText(ds.name);

        // Type 0 hides the holder block. Type 1 shows it and fills it from the phone, identityName
        // and identityCard string extras, which are read only in that case.
        if (ds.isRealName.equals("0")) {
            real_lay.setVisibility(View.GONE);
        }
        if (ds.isRealName.equals("1")) {
            real_lay.setVisibility(View.VISIBLE);
            phone = getIntent().getStringExtra("phone");
            identityName = getIntent().getStringExtra("identityName");
            identityCard = getIntent().getStringExtra("identityCard");
            txt_phone.setText(phone);
            txt_username.setText(identityName);
            txt_identitycard.setText(identityCard);
        }

        // A consumeDiscount of 85 shows as 85%.
        txt1.setText(ds.consumeDiscount + "%");
        // This tests for a positive price rather than a nonzero one, so a negative saleMoney also
        // shows the free-issue label; 12.5 shows as 12.50.
        if (ds.saleMoney > 0) {
            txt2.setText(String.format("%.2f", ds.saleMoney));
        } else {
            txt2.setText("免费发放");
        }

    }

    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {
        finish();
    }
}
