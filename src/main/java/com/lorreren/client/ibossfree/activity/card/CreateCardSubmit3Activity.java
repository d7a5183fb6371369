/*
 * Collects the settings for a new cash-voucher card and sends them to a confirmation screen.
 * onCreate builds an empty CardType.Datas in ds, stamps it with the "CARDTYPE" intent extra and
 * marks the current validity mode. The click handlers then update shared state: validityType and
 * its three icons, the end-date label, and ds.isRealName with its label. The finish button checks
 * the fields in a fixed order, stopping with a toast at the first problem. Only when every check
 * passes does it start CreateCardConfirm3Activity with ds in the "CARDDATA" extra.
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

/**
 * 现金券的创建
 */
public class CreateCardSubmit3Activity extends BaseActivity {
    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;// 标题
    /**
     * Set in onCreate to the most recently created instance; nothing in this class clears it when
     * the activity finishes.
     */
    public static CreateCardSubmit3Activity instance;
    @ViewInject(R.id.app_left_corner)
    private View leftView; // 左边点击试图

    /**
     * Read from the "CARDTYPE" extra and copied into ds.sort; null when the extra is absent.
     */
    private String cardType = null;
    private BSUser mBSUser;
    @ViewInject(R.id.edit_name)
    private EditText edit_name;  //现金券卡名称
    @ViewInject(R.id.edit_integral)
    private EditText edit_integral;  //现金券面值
    @ViewInject(R.id.edit_sell)
    private EditText edit_sell;      //卡售价
    @ViewInject(R.id.edit_explain)
    private EditText edit_explain;   //卡备注

    /**
     * Created once per onCreate and written field by field by the handlers and the submit checks,
     * so a failed submit can leave earlier fields set; the next submit overwrites them.
     */
    public CardType.Datas ds = null;//卡封装类

    //长期
    @ViewInject(R.id.discount_long)
    private ImageView discount_long;
    //限时发行
    @ViewInject(R.id.discount_issued)
    private ImageView discount_issued;
    //体验卡
    @ViewInject(R.id.exerience_co)
    private ImageView exerience_co;

    @ViewInject(R.id.exerience_righ_time)
    private TextView exerience_righ_time; // 有效期截止时间

    @ViewInject(R.id.discount_time_editText)
    private EditText discount_time_editText; // 有效期(天)

    /**
     * Chooses which branch the submit check runs: mode 0 reads nothing more, mode 1 reads
     * discount_time_editText, mode 2 reads exerience_righ_time.
     */
    private int validityType = 0;//有效期 0 长期 1 限时 2 体验

    //实名制
    @ViewInject(R.id.real_name)
    private TextView real_name;

    private AlertDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_create_submit3);
        ViewUtils.inject(this);
        instance = this;
        // A fresh object per creation, so re-entering the screen starts with no stored values.
        ds = new CardType.Datas();
        cardType = this.getIntent().getStringExtra("CARDTYPE");
        ds.sort = cardType;
        // Clears all three icons before marking the one that matches validityType; on first
        // creation the field is still 0, so long-term shows as selected.
        validityType();
        if (validityType == 0) {
            discount_long.setImageResource(R.drawable.yes_icon);
        } else if (validityType == 1) {
            discount_issued.setImageResource(R.drawable.yes_icon);
        } else if (validityType == 2) {
            exerience_co.setImageResource(R.drawable.yes_icon);
        }

        //加载日期
        exerience_righ_time.setText(TimeUtil.GetTodayDate());
    }

    /**
     * Despite sharing the field's name, this only resets the icons and leaves validityType
     * unchanged, so each caller sets the field and one yes icon afterwards.
     */
    private void validityType() {
        discount_long.setImageResource(R.drawable.no_icon);
        discount_issued.setImageResource(R.drawable.no_icon);
        exerience_co.setImageResource(R.drawable.no_icon);
    }

    @OnClick(R.id.app_left_corner)
    public void leftViewClick(View v) {
        finish();
    }

    //标题栏按钮
    @OnClick(R.id.ivTitleBtn)
    public void titleLeftViewClick(View v) {

    }

    /**
     * The three mode handlers act like a radio group: clear all icons, record the mode, mark the
     * tapped icon.
     */
    @OnClick(R.id.discount_long)
    public void discountLongClick(View v) {
        validityType();
        validityType = 0;
        discount_long.setImageResource(R.drawable.yes_icon);
    }

    @OnClick(R.id.discount_issued)
    public void discountIssuedClick(View v) {
        validityType();
        validityType = 1;
        discount_issued.setImageResource(R.drawable.yes_icon);
    }

    @OnClick(R.id.exerience_co)
    public void exerienceCoClick(View v) {
        validityType();
        validityType = 2;
        exerience_co.setImageResource(R.drawable.yes_icon);
    }

    @OnClick(R.id.exerience_righ_time)
    public void exerienceRighTimeClick(View v) {
        AlertHelper.showDatePicker(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1; month and day are not padded, so
                // month index 0 and day 5 give "-1-5" after the year. SimpleDateFormat still
                // parses this with "yyyy-MM-dd" at submit.
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                exerience_righ_time.setText(date);
            }
        });
    }

    //实名制
    @OnClick(R.id.real_name)
    public void real_nameClick(View v) {
        final String[] items = {"非实名制", "实名制"};
        if(dialog!=null)
        {
            dialog.dismiss();
        }
        if (dialog == null) {
            // The constructor that takes a theme exists only from API 11, so older devices fall
            // back to the default builder; both branches use the same item handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            // whichButton is the index into items: 0 stores "0" and 1 stores "1"
                            // in ds.isRealName, and the label is updated to match, which the
                            // submit check later reads to see that a choice was made.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        dialog.cancel();
                                        ds.isRealName = "0";
                                        real_name.setText("非实名制");
                                        break;
                                    case 1:
                                        dialog.cancel();
                                        ds.isRealName = "1";
                                        real_name.setText("实名制");
                                        break;
                                }
                            }
                        })
                        .create();
                // Touching outside does not dismiss the list, but a cancel leaves the previous
                // choice and label unchanged.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                switch (whichButton) {
                                    case 0:
                                        dialog.cancel();
                                        ds.isRealName = "0";
                                        real_name.setText("非实名制");
                                        break;
                                    case 1:
                                        dialog.cancel();
                                        ds.isRealName = "1";
                                        real_name.setText("实名制");
                                        break;
                                }
                            }
                        })
                        .create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            dialog.show();
        }
    }

    //完成
    @OnClick(R.id.card1_img)
    public void card1ImgClick(View v) throws ParseException {
        //卡名称
        if (StringUtils.isEmpty(edit_name.getText().toString().trim())) {
            // An empty name shows this message and nothing else runs; any later failure shows its
            // own message and returns, so the confirmation screen opens only after every check
            // passes.
            ToastUtil.showShortMsg("卡名称不能为空");
        } else if (StringUtils.isNameNO(edit_name.getText().toString().trim())) {
            // The name is stored only when StringUtils.isNameNO accepts it; otherwise the final
            // else shows the name-format message.
            ds.name = edit_name.getText().toString().trim(); //卡名称
            //卡面值
            if (StringUtils.isEmpty(edit_integral.getText().toString().trim())) {
                ToastUtil.showShortMsg("面值不能为空");

            } else {
                if (StringUtils.isNotEmpty(edit_integral.getText().toString().trim())) {
                    // A face value of exactly "0" is refused here; longer values starting with 0
                    // are refused below, so "05" and "0.5" both fail while "15" becomes 15.0.
                    if (edit_integral.getText().toString().trim().equals("0")) {
                        ToastUtil.showShortMsg("面值不能输入0");
                        return;
                    }
                    if (StringUtils.isNotEmpty(edit_integral.getText().toString().trim())) {
                        if (edit_integral.getText().toString().trim().length() >= 2) {
                            if (edit_integral.getText().toString().trim().substring(0, 1).equals("0")) {
                                ToastUtil.showShortMsg("面值格式错误");
                                return;
                            } else {
                                // A value that is not numeric, such as "1a", is rejected with a
                                // message and submission stops.
                                try {
                                    ds.initMoney = Double.parseDouble(edit_integral.getText().toString().trim()); //卡面值
                                } catch (NumberFormatException e) {
                                    ToastUtil.showShortMsg("面值格式错误");
                                    return;
                                }
                            }
                        } else {
                            try {
                                // Single-character input: "7" becomes 7.0, while a non-digit such
                                // as "a" lands in the catch.
                                ds.initMoney = Double.parseDouble(edit_integral.getText().toString().trim()); //卡面值
                            } catch (NumberFormatException e) {
                                ToastUtil.showShortMsg("面值格式错误");
                                return;
                            }
                        }
                    }
                }
                //卡售价
                if (StringUtils.isEmpty(edit_sell.getText().toString().trim())) {
                    ToastUtil.showShortMsg("卡售价不能为空");
                } else {
                    // Same leading-zero rule as the face value, but with no separate check for a
                    // lone "0": "0" is only one character, so it passes and is stored as 0.0.
                    if (edit_sell.getText().toString().trim().length() >= 2) {
                        if (edit_sell.getText().toString().trim().substring(0, 1).equals("0")) {
                            ToastUtil.showShortMsg("卡售价格式错误");
                            return;
                        }
                    }

                    // The pattern keeps exactly two decimals, so the price is rounded before it is
                    // stored; for example "9.999" formats as "10.00" and is stored as 10.0, and
                    // "12.3" becomes 12.3.
                    DecimalFormat df = new DecimalFormat("######0.00");


                    // If the sale price does not parse as a number, the error is logged and
                    // shown, and submission stops.
                    try {
                        String str = edit_sell.getText().toString().trim();

                        // Catching Exception covers a failure of either parse, the raw input or
                        // the formatted string.
                        Double ob = Double.parseDouble(str);
                        str = df.format(ob);
                        ds.saleMoney = Double.parseDouble(str);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                        ToastUtil.showShortMsg("卡售价格式错误");
                        return;
                    }
                    // An empty remark leaves ds.remark as it already was.
                    if (StringUtils.isNotEmpty(edit_explain.getText().toString().trim())) {
                        ds.remark = edit_explain.getText().toString().trim();  //卡备注
                    }

                    // Only the dialog handler changes this label, so an empty label or the prompt
                    // text means no choice has been made yet.
                    if (real_name.getText().toString().trim().equals("") ||
                            real_name.getText().toString().trim().equals("选择实名制设置")) {
                        ToastUtil.showShortMsg("请选择实名制设置");
                        return;
                    }

                    //验证截止时间 0 长期 1 限时 2 体验
                    if (validityType == 0) {
                        // Long-term cards store only the mode; validityDay and validityEndDay are
                        // left untouched.
                        ds.validityType = String.valueOf(validityType);
                    } else if (validityType == 1) {
                        //验证有效期
                        if (StringUtils.isEmpty(discount_time_editText.getText().toString().trim())) {
                            ToastUtil.showShortMsg("有效日期不能为空");
                            return;
                        } else {
                            String validityDay = discount_time_editText.getText().toString().trim();
                            try {
                                // Accepts whole numbers only: "30" becomes 30, while "30.5" or a
                                // value beyond int range shows the error.
                                ds.validityDay = Integer.parseInt(validityDay);
                            } catch (NumberFormatException e) {
                                ToastUtil.showShortMsg("有效日期格式错误");
                                return;
                            }
                            ds.validityType = String.valueOf(validityType);
                        }
                    } else if (validityType == 2) {
                        if (StringUtils.isEmpty(exerience_righ_time.getText().toString().trim())) {
                            ToastUtil.showShortMsg("有效期截止日期不能为空");
                            return;

                        } else {  //时间格式的判断
                            if (StringUtils.isNotEmpty(exerience_righ_time.getText().toString())) {
                                String vDay = exerience_righ_time.getText().toString().trim();
                                // Today is formatted and parsed again so that both dates fall at
                                // midnight. Picking today gives a difference of 0 and passes, and
                                // only earlier days are refused. A text that does not parse throws
                                // a ParseException, which is not caught here and leaves the
                                // handler through its throws clause.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date d1 = sdf.parse(vDay); //选择的截止日期
                                String sr1 = sdf.format(new Date());
                                Date curDate = sdf.parse(sr1);
                                if (d1.getTime() - curDate.getTime() < 0) {
                                    ToastUtil.showShortMsg("选着日期有误");
                                    return;
                                }
                                // The end date is stored only after it is confirmed to be today or
                                // later.
                                ds.validityEndDay = TimeUtil.parseDatestr(vDay);  //有效期的截止日期
                            }
                            ds.validityType = String.valueOf(validityType);
                        }
                    }
                    // The confirmation screen receives the filled ds under the "CARDDATA" key.
                    startActivity(new Intent(this, CreateCardConfirm3Activity.class)
                            .putExtra("CARDDATA", ds));
                }
            }
        } else {
            ToastUtil.showShortMsg("卡名格式不正确");
        }
    }
}
