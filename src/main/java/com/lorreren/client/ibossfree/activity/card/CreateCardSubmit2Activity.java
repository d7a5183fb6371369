/*
 * Collects the fields for a new card of the sort given by the CARDTYPE extra, checks them on a
 * click of card1Img, and forwards the filled CardType.Datas to CreateCardConfirm2Activity as
 * CARDDATA. In place of a discount, it reads a points-per-yuan value into scoreRule, which is
 * required only when the sort is "3". validityType and ds are shared between the click handlers:
 * the row handlers set the validity code, the real-name dialog writes isRealName at once, and the
 * submit handler reads every other field in order, stopping at the first failure with a toast.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.AlertHelper;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lorreren.client.util.tools.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateCardSubmit2Activity extends BaseActivity {
    /**
     * Static handle that onCreate points at the latest created screen of this class.
     */
    public static CreateCardSubmit2Activity instance;
    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;// 标题名字
    @ViewInject(R.id.edit_name)
    private EditText edit_name;
    @ViewInject(R.id.edit_integral)
    private EditText edit_integral;
    @ViewInject(R.id.real_name)
    private TextView real_name;
    @ViewInject(R.id.edit_sell)
    private EditText edit_sell;
    @ViewInject(R.id.edit_explain)
    private EditText edit_explain;
    @ViewInject(R.id.app_left_corner)
    private View leftView;// 返回上一级屏幕
    @ViewInject(R.id.discount_long)
    private ImageView discount_long;// 长期头像
    @ViewInject(R.id.discount_issued)
    private ImageView discount_issued;// 指定头像
    @ViewInject(R.id.discount_time_editText)
    private EditText discount_time_editText;// 输入指定天数
    @ViewInject(R.id.exerience_co)
    private ImageView exerience_co;// 体验卡头像
    @ViewInject(R.id.exerience_righ_time)
    private TextView exerience_righ_time;// 体验卡时间


    private AlertDialog dialog;
    private String cardType = null;//会员卡类型
    /**
     * Built once in onCreate and kept across submit attempts, so a rejected attempt can leave
     * earlier values in place.
     */
    public CardType.Datas ds = null;
    /**
     * Starts at 0 (long-term) and changes only in the three row handlers.
     */
    private int validityType = 0;//有效期类型，长期0；指定天数1；截止时间2
    private BSUser mBSUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_create_submit2);
        // Runs before any injected view is used; those fields are null until this call.
        ViewUtils.inject(this);
        instance = this;
        ds = new CardType.Datas();
        // ds.sort takes the extra exactly as sent, and it decides below whether the score field is
        // required.
        cardType = getIntent().getStringExtra("CARDTYPE");
        ds.sort = cardType;
        // Resets every marker, then the matching one is set, so only one row shows yes_icon.
        validityType();
        if (validityType == 0) {//长期有效
            discount_long.setImageResource(R.drawable.yes_icon);
        } else if (validityType == 1) {//指定有效
            discount_issued.setImageResource(R.drawable.yes_icon);
        } else if (validityType == 2) {//截止时间有效
            exerience_co.setImageResource(R.drawable.yes_icon);
        }
        // The cut-off row starts with today's date from TimeUtil, so it has text before the picker
        // is used.
        exerience_righ_time.setText(TimeUtil.GetTodayDate());
    }

    //重置有效期
    private void validityType() {
        // Only clears the icons; each caller sets validityType and its own icon afterwards, in
        // that order.
        discount_long.setImageResource(R.drawable.no_icon);
        discount_issued.setImageResource(R.drawable.no_icon);
        exerience_co.setImageResource(R.drawable.no_icon);
    }

    @OnClick(R.id.app_left_corner)
    public void leftViewClick(View v) {
        finish();
    }
    @OnClick(R.id.ivTitleName)
    public void titleLeftViewClick(View v) {
    }
    @OnClick(R.id.discount_long)
    public void discountLongClick(View v) {
        //validityType=0,discount_long（长期有效）
        validityType();
        // Clear, store, mark: after this handler, the long-term row is the only one marked and
        // code 0 is kept for submit.
        validityType = 0;
        discount_long.setImageResource(R.drawable.yes_icon);
    }
    @OnClick(R.id.discount_issued)
    public void discountIssuedClick(View v) {
        //validityType=1,discount_issued（指定天数）
        validityType();
        validityType = 1;
        discount_issued.setImageResource(R.drawable.yes_icon);
    }
    @OnClick(R.id.exerience_co)
    public void exerienceCoClick(View v) {
        //validityType=2,exerience_co（体验截止）
        validityType();
        validityType = 2;
        exerience_co.setImageResource(R.drawable.yes_icon);
    }
    @OnClick(R.id.exerience_righ_time)
    public void exerienceRighTimeClick(View v) {
        //-------选择时间（開始）-------------
        AlertHelper.showDatePicker(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // The +1 turns the zero-based picker month into a calendar month; for example,
                // monthOfYear 11 gives 12. Fields are unpadded, which the submit parser accepts.
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                exerience_righ_time.setText(date);
            }
        });

    }
    @OnClick(R.id.real_name)
    public void real_nameClick(View v) {
        final String[] items = {"非实名制", "实名制"};
        //如果有,则取消显示
        if (dialog != null) {
            dialog.dismiss();
        }
        if (dialog == null) {
            // The themed Builder constructor is used only from Honeycomb on; both branches show
            // the same two choices.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Position 0 sets isRealName "0" and the non-real-name label, and
                                // position 1 sets "1" and the real-name label. Submit tests the
                                // label, not ds.
                                switch (which) {
                                    case 0:
                                        dialog.cancel();
                                        ds.isRealName = "0";//非实名0，实名1

                                        real_name.setText("非实名制");
                                        break;
                                    case 1:
                                        dialog.cancel();
                                        ds.isRealName = "1";//非实名0，实名1
                                        real_name.setText("实名制");
                                        break;
                                }
                            }
                        }).create();
                // Outside touches are ignored, so the list closes through a choice or cancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        dialog.cancel();
                                        ds.isRealName = "0";//非实名0，实名1

                                        real_name.setText("非实名制");
                                        break;
                                    case 1:
                                        dialog.cancel();
                                        ds.isRealName = "1";//非实名0，实名1

                                        real_name.setText("实名制");
                                        break;
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        } else {
            dialog.show();
        }
    }

    /**
     * Submit handler. It validates name, score, price, remark, real-name choice and validity in
     * that order and fills ds step by step. Only a fully valid form starts the confirm screen with
     * ds attached.
     */
    @OnClick(R.id.card1Img)
    public void card1ImgClick(View v) throws ParseException {//-----------------添加卡类型
        //非空验证
        if (StringUtils.isEmpty(edit_name.getText().toString().trim())) {
            ToastUtil.showShortMsg("卡名称不能为空");
            return;
        }
        //卡名称
        if (!StringUtils.isNameNO(edit_name.getText().toString().trim())) {
            ToastUtil.showShortMsg("卡名格式不正确");
            return;
        }
        ds.name = edit_name.getText().toString().trim();
        //-----------------返回--联名卡一元对应积分-----------------------
        if (ds.sort.equals("3")) {
            if (StringUtils.isEmpty(edit_integral.getText().toString().trim())){
                ToastUtil.showShortMsg("积分不能为空");
                return;
            }
        }
        if (StringUtils.isNotEmpty(edit_integral.getText().toString().trim())) {
            // An exact "0" gets its own message before the general leading-zero check.
            if (edit_integral.getText().toString().trim().equals("0")) {
                ToastUtil.showShortMsg("一元对应积分不能输入0");
                return;
            }
            // Unlike the price rule, there is no length condition here: any remaining text
            // starting with 0, such as "05", is rejected.
            if (edit_integral.getText().toString().trim().substring(0,1).equals("0")) {
                ToastUtil.showShortMsg("一元对应积分式错误");
                return;
            }
            // Non-numeric or out-of-range input is rejected with a message.
            try {
                ds.scoreRule = Integer.parseInt(edit_integral.getText().toString().trim());
            } catch (NumberFormatException e) {
                ToastUtil.showShortMsg("一元对应积分式错误");
                return;
            }
        }

        //----------------卡售价--------------------------
        if (StringUtils.isEmpty(edit_sell.getText().toString().trim())) {
            ToastUtil.showShortMsg("卡售价不能为空");
            return;
        }
        // Price text of two or more characters may not start with 0, so "0.8" is refused, while a
        // single "0" passes and stores 0.0.
        if (edit_sell.getText().toString().trim().length()>=2){
            if (edit_sell.getText().toString().trim().substring(0,1).equals("0")) {
                ToastUtil.showShortMsg("卡售价格式错误");
                return;
            }
        }
        // Rounds to two decimals, so 9.999 becomes 10.00.
        DecimalFormat df = new DecimalFormat("######0.00");
        try {
            String str = edit_sell.getText().toString().trim();
            Double ob = Double.parseDouble(str);
            // Rounded through DecimalFormat and parsed back, so saleMoney holds a value with at
            // most two decimals; for example, "3.5" becomes "3.50" and then 3.5.
            str = df.format(ob);
            ds.saleMoney = Double.parseDouble(str);
        } catch (Exception e) {
            // Parse and format errors both end here with the price-format message.
            LogUtils.e(e.getMessage(), e);
            ToastUtil.showShortMsg("卡售价格式错误");
            return;
        }
        //---------------使用说明--------------------
        if (StringUtils.isNotEmpty(edit_explain.getText().toString().trim())) {
            // Left as it was when the explanation field is empty.
            ds.remark = edit_explain.getText().toString().trim();
        }
        //---------------是否实名------------------------
        if (real_name.getText().toString().trim().equals("") || real_name.getText().toString().trim()
                .equals("选择实名制设置")) {
            // Shown while the label is blank or still shows the placeholder, because only the
            // dialog replaces that text.
            ToastUtil.showShortMsg("请选择实名制设置");
            return;
        }
        //----------------有效期类型-----------------------------
        if (validityType == 0) {//长期有效
            // No day count or end date is needed for long-term validity, only the code "0".
            ds.validityType = String.valueOf(validityType);
            //-----------------指定有效期------------------------
        } else if (validityType == 1) {
            if (StringUtils.isEmpty(discount_time_editText.getText().toString().trim())) {
                ToastUtil.showShortMsg("有效日期不能为空");
                return;
            }
            String validityDay = discount_time_editText.getText().toString().trim();
            // Only emptiness is checked before parsing. Non-numeric text is rejected with a message.
            try {
                ds.validityDay = Integer.parseInt(validityDay);
            } catch (NumberFormatException e) {
                ToastUtil.showShortMsg("有效日期格式错误");
                return;
            }
            // The code is stored only after the day count parses, so a rejected count leaves
            // ds.validityType unchanged.
            ds.validityType = String.valueOf(validityType);
            //-----------------体验截止------------------------
        } else if (validityType == 2) {
            if (StringUtils.isEmpty(exerience_righ_time.getText().toString().trim())) {
                ToastUtil.showShortMsg("有效期截止日期不能为空");
                return;
            }
            if (StringUtils.isNotEmpty(exerience_righ_time.getText().toString())) {
                String vDay = exerience_righ_time.getText().toString().trim();
                // Both dates are reduced to midnight in yyyy-MM-dd. A cut-off of today gives a
                // difference of 0 and is accepted, and any earlier day is refused.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = sdf.parse(vDay);
                // Round-tripping today through the format removes the current time, so today
                // compares equal to itself.
                String sr1 = sdf.format(new Date());//当前日期
                Date curDate = sdf.parse(sr1);
                if (d1.getTime() - curDate.getTime() < 0) {
                    ToastUtil.showShortMsg("选着日期有误");
                    return;
                }
                ds.validityEndDay = TimeUtil.parseDatestr(vDay);
            }
            ds.validityType = String.valueOf(validityType);//有效期类型，长期0；指定天数1；截止时间2
        }
        // The confirm screen receives ds as CARDDATA while this screen stays on the back stack.
        startActivity(new Intent(this, CreateCardConfirm2Activity.class)
                .putExtra("CARDDATA", ds));
    }
}
