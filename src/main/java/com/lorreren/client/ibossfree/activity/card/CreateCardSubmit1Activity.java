/*
 * Collects the fields for a new card of the sort passed in the CARDTYPE intent extra, checks them
 * when the card1Img view is clicked, and sends the filled CardType.Datas to
 * CreateCardConfirm1Activity as the CARDDATA extra. xUtils annotations wire the views and click
 * handlers. These handlers share two pieces of state: validityType, which records which of the
 * three validity rows is selected, and ds, which collects the card data. The real-name dialog
 * writes its choice into ds at once. The other inputs are read from the views only on submit, in a
 * fixed order, and the first failing check stops with a toast.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.annotation.SuppressLint;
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

/**
 * @说明  : 卡类型一
 */
public class CreateCardSubmit1Activity extends BaseActivity {
    /**
     * Static handle assigned in onCreate; it always points at the most recently created screen of
     * this class.
     */
    public static CreateCardSubmit1Activity instance;
    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;// 标题名字
    @ViewInject(R.id.edit_name)
    private EditText edit_name;// 卡名称
    @ViewInject(R.id.edit_integral1)
    private EditText edit_integral;// 折扣比例
    @ViewInject(R.id.real_name)
    private TextView real_name;// 实名制设置
    @ViewInject(R.id.edit_sell1)
    private EditText edit_sell;// 卡售价
    @ViewInject(R.id.edit_explain)
    private EditText edit_explain;// 使用说明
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
     * Created once in onCreate and reused across submit attempts, so values written by an earlier
     * rejected attempt stay until they are overwritten.
     */
    public CardType.Datas ds = null;
    /**
     * Starts at 0, so onCreate marks the long-term row; only the three row click handlers change
     * it afterwards.
     */
    private int validityType = 0;//有效期类型，长期0；指定天数1；截止时间2
    private BSUser mBSUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_create_submit1);
        // Must run before any annotated field is touched, because the @ViewInject views stay null
        // until injection.
        ViewUtils.inject(this);
        instance = this;
        ds = new CardType.Datas();
        // The sort code is copied unchanged from the launching intent; without the extra, ds.sort
        // stays null.
        cardType = getIntent().getStringExtra("CARDTYPE");
        ds.sort = cardType;
        // Clears all three markers before the one matching validityType is set, so exactly one row
        // shows yes_icon.
        validityType();
        if (validityType == 0) {//长期有效
            discount_long.setImageResource(R.drawable.yes_icon);
        } else if (validityType == 1) {//指定有效
            discount_issued.setImageResource(R.drawable.yes_icon);
        } else if (validityType == 2) {//截止时间有效
            exerience_co.setImageResource(R.drawable.yes_icon);
        }
        // Gives the cut-off row a date even if the picker is never opened.
        exerience_righ_time.setText(TimeUtil.GetTodayDate());
    }

    //重置有效期
    private void validityType() {
        // Only resets the icons. Callers must reset first and then mark their own row, or the new
        // mark would be cleared.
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
        // Each row handler follows the same pattern: clear all icons, store the code, mark its own
        // icon. The selection lives only in this field and is read on submit.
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
                // DatePicker months are zero-based, hence the +1: monthOfYear 0 gives month 1.
                // Month and day are not zero-padded, and the yyyy-MM-dd parser used on submit
                // still reads single-digit fields.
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
            // Honeycomb and later get the Holo light theme through the two-argument Builder, and
            // older versions get the default theme. Both branches build the same two-item list.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // which is the list position: 0 stores isRealName "0" with the
                                // non-real-name label, and 1 stores "1" with the real-name label.
                                // The label text is what submit later checks to see whether a
                                // choice was made.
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
                // A touch outside does not close the list, so it closes only on a choice or a
                // cancel.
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
     * Submit handler. It checks name, discount, price, remark, real-name choice and validity in
     * that order and writes each value into ds as soon as it passes, so a rejected attempt can
     * leave ds partly updated. The confirm screen starts only when every check passes.
     */
    @OnClick(R.id.card1Img)
    @SuppressLint("SimpleDateFormat")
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
        //-----------------返回会员折扣-----------------------
        if (StringUtils.isEmpty(edit_integral.getText().toString().trim())) {
            ToastUtil.showShortMsg("折扣比例不能为空");
            return;
        }
        if (StringUtils.isNotEmpty(edit_integral.getText().toString().trim())) {
            // Checked before the leading-zero rule, so "0" and "00" report zero rather than a
            // format error.
            try {
                Integer.parseInt(edit_integral.getText().toString().trim());
            } catch (NumberFormatException e) {
                ToastUtil.showShortMsg("折扣比例格式错误");
                return;
            }
            if (Integer.parseInt(edit_integral.getText().toString().trim()) == 0) {
                ToastUtil.showShortMsg("折扣比例不能为0");
                return;
            }
            // Any text of two or more characters starting with 0 is rejected: "05" parses to 5 and
            // passes the zero check, but fails here. A single "0" never reaches this point.
            if (edit_integral.getText().toString().trim().length() >= 2) {
                if (edit_integral.getText().toString().trim().substring(0, 1).equals("0")) {
                    ToastUtil.showShortMsg("折扣比例格式错误");
                    return;
                }
            }
            // Parsed once more now that every check has passed; for example, "85" stores 85 in
            // consumeDiscount.
            int dount = Integer.parseInt(edit_integral.getText().toString().trim());
            ds.consumeDiscount = dount;
        }

        //----------------卡售价--------------------------
        if (StringUtils.isEmpty(edit_sell.getText().toString().trim())) {
            ToastUtil.showShortMsg("卡售价不能为空");
            return;
        }
        // The same leading-zero rule also rejects prices below one, such as "0.5". A bare "0" is
        // one character, passes, and stores 0.0.
        if (edit_sell.getText().toString().trim().length() >= 2) {
            if (edit_sell.getText().toString().trim().substring(0, 1).equals("0")) {
                ToastUtil.showShortMsg("卡售价格式错误");
                return;
            }
        }
        // Rounds the price to two decimals through a string, so 12.345 becomes "12.35" and then
        // 12.35.
        DecimalFormat df = new DecimalFormat("######0.00");
        // The formatted string is parsed back, so ds.saleMoney holds the two-decimal value; for
        // example, "7" becomes "7.00" and then 7.0.
        try {
            String str = edit_sell.getText().toString().trim();
            Double ob = Double.parseDouble(str);
            str = df.format(ob);
            ds.saleMoney = Double.parseDouble(str);
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
            ToastUtil.showShortMsg("卡售价格式错误");
            return;
        }
        //---------------使用说明--------------------
        if (StringUtils.isNotEmpty(edit_explain.getText().toString().trim())) {
            // The remark is optional; when the field is empty, ds.remark keeps whatever it already
            // held.
            ds.remark = edit_explain.getText().toString().trim();
        }
        //---------------是否实名------------------------
        if (real_name.getText().toString().trim().equals("") || real_name.getText().toString().trim()
                .equals("选择实名制设置")) {
            // Reached while the label is empty or still shows the placeholder, that is, before the
            // dialog has set one of its two labels.
            ToastUtil.showShortMsg("请选择实名制设置");
            return;
        }
        //----------------有效期类型-----------------------------
        if (validityType == 0) {//长期有效
            // Long-term validity needs no extra data, so only the type code is stored, as its
            // decimal string ("0").
            ds.validityType = String.valueOf(validityType);
            //-----------------指定有效期------------------------
        } else if (validityType == 1) {
            if (StringUtils.isEmpty(discount_time_editText.getText().toString().trim())) {
                ToastUtil.showShortMsg("有效日期不能为空");
                return;
            }
            String validityDay = discount_time_editText.getText().toString().trim();
            // Only emptiness is checked. Zero or negative day counts are passed through as they are.
            try {
                ds.validityDay = Integer.parseInt(validityDay);
            } catch (NumberFormatException e) {
                ToastUtil.showShortMsg("有效日期格式错误");
                return;
            }
            // Stores the row code as text; for example, 1 becomes "1".
            ds.validityType = String.valueOf(validityType);
            //-----------------体验截止------------------------
        } else if (validityType == 2) {
            if (StringUtils.isEmpty(exerience_righ_time.getText().toString().trim())) {
                ToastUtil.showShortMsg("有效期截止日期不能为空");
                return;
            }
            if (StringUtils.isNotEmpty(exerience_righ_time.getText().toString())) {
                String vDay = exerience_righ_time.getText().toString().trim();
                // The chosen date and today both become midnight of their day in this format, so
                // the millisecond difference compares whole days. Today gives 0 and passes, while
                // yesterday gives a negative value and is rejected.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d1 = sdf.parse(vDay);
                // Formatting and reparsing today drops the time of day. Comparing against new
                // Date() directly would reject today itself.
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
        // ds travels as the CARDDATA extra. This screen is not finished, so going back returns to
        // the filled form.
        startActivity(new Intent(this, CreateCardConfirm1Activity.class)
                .putExtra("CARDDATA", ds));
    }
}
