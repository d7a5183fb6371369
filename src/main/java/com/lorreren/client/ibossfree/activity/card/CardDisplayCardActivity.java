/*
 * Shows the details of one card type loaded from the server by the "ID" intent extra, and lets the
 * user stop or resume its issue, edit it, or list the cards issued under it. onCreate starts
 * CardTypeDetailTask, whose background step posts a getCardTypeDetail request and stores the first
 * returned entry in cardTypeDatas. Its onPostExecute passes that entry to getMssage, which fills
 * the views by sort type and dismisses the progress dialog. The stop/resume and edit handlers read
 * the shared cardTypeDatas and return early while it is null. UpdateCardTypeTask sends the
 * opposite of the current status and, on success, flips cardTypeDatas.status and the labels to
 * match.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 卡类型预览
 */

public class CardDisplayCardActivity extends BaseActivity {
    @ViewInject(R.id.app_left_corner)
    private View leftView;// 关闭按钮
    @ViewInject(R.id.display_cards_ivTitleName)
    private TextView titleName;// 标题显示
    @ViewInject(R.id.cards_name_context)
    private TextView cardItmeNameContent;// 卡名显示
    @ViewInject(R.id.cards_methods_context)
    private TextView cardItmeMethodsContent;// 方式显示
    @ViewInject(R.id.cards_money_context)
    private TextView cardItmeMoneyContent;// 金额显示显示
    /**
     * Label whose text getMssage sets per sort: discount, face value, or points per yuan.
     */
    @ViewInject(R.id.displays_money_name)
    private TextView cardItmeMoneyname;//金额 折扣 积分
    @ViewInject(R.id.cards_realname_context)
    private TextView cardItmeRealnameContent;// 实名制显示
    @ViewInject(R.id.cards_time_contexts)
    private TextView cardItmeTimeContents;// 有效时间
    @ViewInject(R.id.cards_price_context)
    private TextView cardItmePriceContent;// 发售价格
    @ViewInject(R.id.cards_remarks_context)
    private TextView cardItmeRemarksContent;// 备注信息

    @ViewInject(R.id.displays_methods_type)
    private View cardMethods;// 方式性的hint

    @ViewInject(R.id.displays_money_type)
    private View cardMoney;// 金额性的hint

    @ViewInject(R.id.displays_price_type)
    private View cardPrice;// 价格性的hint

    @ViewInject(R.id.displays_remarks_type)
    private View cardRemarks;// 备注性的hint

    @ViewInject(R.id.displays_realname_type)
    private View realname;// 实名制性的hint

    @ViewInject(R.id.displays_card_name)
    private View cardName;// 卡的名称

    /**
     * Shows the current status text, while yesLayBtn carries the action that would switch it.
     */
    @ViewInject(R.id.cdisplays_yes_text)
    private TextView cardyes;// 是停发 回复
    @ViewInject(R.id.displays_time_type)
    private View cardTime;// 有效时间hint
    @ViewInject(R.id.submits_btn)
    private Button cardOk;// 查看按钮

    @ViewInject(R.id.cdisplays_yes_btn)
    private Button yesLayBtn;// 是否点击正常与停发
    /**
     * Edit button, handled by breakViewClick.
     */
    @ViewInject(R.id.displays_card_break)
    private Button cardBreak;
    @ViewInject(R.id.type_view)
    private View type_view;
    /**
     * Card type id from the "ID" extra, sent as cardTypeId by both tasks and passed on to
     * HaveCardListActivity.
     */
    String id;
    /**
     * message and code are written by CardTypeDetailTask on its background thread and read again
     * in onPostExecute; code "000000" selects the display branch, and message is what gets toasted
     * otherwise.
     */
    String message;
    String code;
    /**
     * Shown in onCreate before the detail load and dismissed at the end of getMssage.
     */
    public ProgressDialog progressDialog;// 加载等待加载
    /**
     * Loaded card type, null until the detail task succeeds; UpdateCardTypeTask changes its status
     * in place after a successful toggle.
     */
    CardType.Datas cardTypeDatas;
    /**
     * Set to the most recently created activity in onCreate.
     */
    public static CardDisplayCardActivity instance = null;
    /**
     * Bound to the same view id as cardBreak, so both fields refer to the edit button.
     */
    @ViewInject(R.id.displays_card_break)
    private Button displayscard;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.cardpreview);
        // Must follow setContentView so the @ViewInject fields and @OnClick handlers bind to views
        // of the inflated layout.
        ViewUtils.inject(this);
        instance = this;
        id = getIntent().getStringExtra("ID");
        // Without an ID nothing is loaded, cardTypeDatas stays null, and the edit and stop/resume
        // handlers return at once.
        if (id != null) {
            // Offline, only a toast is shown and no request is sent.
            if (CoreUtil.IS_ONLINE) {
                try {
                    progressDialog = new ProgressDialog(CardDisplayCardActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage("正在获取数据");
                    progressDialog.show();

                    // Runs the load through AsyncTaskExecutor.executeConcurrently, with the
                    // current time in milliseconds as the task name.
                    AsyncTaskExecutor.executeConcurrently(new CardTypeDetailTask(String.valueOf(System.currentTimeMillis()), id), "");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            } else {
                ToastUtil.showShortMsg("请检查网络");
            }
        }

    }

    /**
     * 停发/恢复点击
     */
    @OnClick(R.id.cdisplays_yes_btn)
    public void yesViewClick(View v) {
        // The toggle reads cardTypeDatas.status, so it does nothing until the detail load has
        // stored data.
        if (cardTypeDatas == null) {
            return;
        }
        // A nonzero count (the toast says cards are already sold) blocks the change before any
        // request is made.
        if(cardTypeDatas.count!=0){
            ToastUtil.showShortMsg("卡已经发售不能修改");
        }else if (id != null) {
            if (CoreUtil.IS_ONLINE) {
                try {
                    // Stays unclickable until UpdateCardTypeTask.onPostExecute re-enables it, so a
                    // second toggle cannot start while one request is in flight.
                    yesLayBtn.setClickable(false);

                    AsyncTaskExecutor.executeConcurrently(new UpdateCardTypeTask(String.valueOf(System.currentTimeMillis()), id), "");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            } else {
                ToastUtil.showShortMsg("请检查网络");
            }
        }
    }

    /**
     * 左上角关闭
     */
    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {

        finish();
    }

    /**
     * 编辑按钮点击
     */
    @OnClick(R.id.displays_card_break)
    public void breakViewClick(View v) {
        if (cardTypeDatas == null) {
            return;
        }
        if(cardTypeDatas.count!=0){
            ToastUtil.showShortMsg("卡已经发售不能修改");
        }else{
            // Sort "0" is the recharge card and opens ModifyRechargeCardTypeActivity; any other
            // sort opens ModifyCardTypeActivity; both receive the loaded entry under "DATA".
            if ("0".equals(cardTypeDatas.sort))
                startActivity(new Intent(this, ModifyRechargeCardTypeActivity.class)
                        .putExtra("DATA", cardTypeDatas));
            else {
                startActivity(new Intent(this, ModifyCardTypeActivity.class)
                        .putExtra("DATA", cardTypeDatas));
            }
        }
    }
    /**
     * 查看点击
     */
    @OnClick(R.id.submits_btn)
    public void okViewClick(View v) {
        // Needs only the id, so it works before the detail load finishes.
        Intent intent = new Intent(this, HaveCardListActivity.class);
        intent.putExtra("ID", id);
        startActivity(intent);
    }

    /**
     * Fills the screen from the loaded card type: sort chooses the title and which rows show, then
     * name, real-name flag, status, validity and remark are set, and type_view is hidden. It
     * touches views, so it runs from onPostExecute on the UI thread.
     */
    private void getMssage(CardType.Datas dtats) {
        // Gives two decimals and no forced integer digit, e.g. 100 formats as "100.00" and 0.5 as
        // ".50".
        DecimalFormat df = new DecimalFormat("######.00");
        // 充值卡
        if ("0".equals(dtats.sort)) {
            titleName.setText("充值卡");
            // An empty rule list leaves the methods text as the layout has it.
            if (dtats.rechargeRuleList.size() > 0) {
                String st = null;
                // Builds one numbered line per rule: rules (100, 20) and (200, 50) give
                // "1，充100.00送20.00", a newline, then "2，充200.00送50.00".
                for (int i = 0; i < dtats.rechargeRuleList.size(); i++) {
                    // st starts null, so the first rule takes this branch and each later rule is
                    // appended after a newline.
                    if (StringUtils.isEmpty(st)) {
                        st = String
                                .valueOf(String.valueOf(i + 1) + "，" + "充"
                                        + String.valueOf(df.format(dtats.rechargeRuleList.get(i).rechargeMoney))
                                        + "送"
                                        + String.valueOf(df.format(dtats.rechargeRuleList.get(i).sendMoney)));

                    } else {
                        st = String
                                .valueOf(st
                                        + "\n"
                                        + String.valueOf(i + 1)
                                        + "，"
                                        + "充"
                                        + String.valueOf(df.format(dtats.rechargeRuleList.get(i).rechargeMoney))
                                        + "送" + String.valueOf(df.format(dtats.rechargeRuleList.get(i).sendMoney)));
                    }
                }
                cardItmeMethodsContent.setText(st);
            }
            // Recharge cards hide the amount and sale price rows, using only the rule text.
            cardMoney.setVisibility(View.GONE);
            cardPrice.setVisibility(View.GONE);
        }
        // 打折卡
        else if ("1".equals(dtats.sort)) {
            titleName.setText("打折卡");
            cardMethods.setVisibility(View.GONE);
            cardItmeMoneyname.setText("折扣:");
            // The discount is shown as stored plus a percent sign, e.g. 85 becomes "85%".
            cardItmeMoneyContent.setText(String.valueOf(dtats.consumeDiscount)+"%");
            // A zero sale price shows the free-issue text instead of a price; the same check
            // repeats for consumption and points cards.
            if (dtats.saleMoney.doubleValue() != 0) {
                cardItmePriceContent.setText("￥" + df.format(dtats.saleMoney));
            } else {
                cardItmePriceContent.setText("免费发放");
            }

        } else if ("2".equals(dtats.sort)) {
            titleName.setText("消费卡");
            cardMethods.setVisibility(View.GONE);
            cardItmeMoneyname.setText("面值");
            cardItmeMoneyContent.setText("￥" + df.format(dtats.initMoney));
            if (dtats.saleMoney.doubleValue() != 0) {
                cardItmePriceContent.setText("￥" + df.format(dtats.saleMoney));
            } else {
                cardItmePriceContent.setText("免费发放");
            }
        }
        // 积分卡
        else if ("3".equals(dtats.sort)) {
            titleName.setText("积分卡");
            cardMethods.setVisibility(View.GONE);
            cardItmeMoneyname.setText("1元对应积分");
            cardItmeMoneyContent.setText(String.valueOf(dtats.scoreRule));
            // Moves the value view to x = 80 pixels, done only for points cards.
            cardItmeMoneyContent.setX(80);
            if (dtats.saleMoney.doubleValue() != 0) {
                cardItmePriceContent.setText("￥" + df.format(dtats.saleMoney));
            } else {
                cardItmePriceContent.setText("免费发放");
            }
        }
        cardItmeNameContent.setText(dtats.name);// 名称
        // 实名制
        if ("0".equals(dtats.isRealName)) {
            cardItmeRealnameContent.setText("非实名制");
        } else if ("1".equals(dtats.isRealName)) {
            cardItmeRealnameContent.setText("实名制");
        }
        if (dtats.status.equals("0")) {
            cardyes.setText("已停发");
            yesLayBtn.setText("恢复");
        } else if (dtats.status.equals("1")) {
            cardyes.setText("正常");
            yesLayBtn.setText("停发");
        }
        // 有效时间
        if ("0".equals(dtats.validityType)) {
            cardItmeTimeContents.setText("长期有效");
        } else if ("1".equals(dtats.validityType)) {
            cardItmeTimeContents.setText("下发" + String.valueOf(dtats.validityDay) + "日有效");
        } else if ("2".equals(dtats.validityType)) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            cardItmeTimeContents.setText("到" + String.valueOf(formatter.format(dtats.validityEndDay)) + "内有效");
        }
        // 备注是否填写
        if (StringUtils.isNotEmpty(dtats.remark)) {
            cardItmeRemarksContent.setText(dtats.remark);
        } else {
            cardRemarks.setVisibility(View.GONE);
        }
        // 是否停发
        if ("0".equals(dtats.status)) {
            cardyes.setText("已停发");
            yesLayBtn.setText("恢复");
        } else if ("1".equals(dtats.status)) {
            cardyes.setText("正常");
            yesLayBtn.setText("停发");
        }
        type_view.setVisibility(View.GONE);
        progressDialog.dismiss();
    }

    /**
     * Fetches the card type detail off the UI thread and hands it to getMssage.
     */
    private class CardTypeDetailTask extends AsyncTask<String, Void, CardType.Datas> {
        private String name;
        private String mId;

        public CardTypeDetailTask(String name, String id) {
            this.name = name;
            mId = id;
        }

        /**
         * Posts method and cardTypeId, parses the body into CardType with the shared ObjectMapper,
         * and on code "000000" keeps the first entry; any other code toasts the server message via
         * runOnUiThread. An IOException is printed and the current cardTypeDatas is returned as
         * is.
         */
        @Override
        protected CardType.Datas doInBackground(String... arg0) {
            // 获取卡类型详情
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.getCardTypeDetail"));
            nameValuePairs.add(new BasicNameValuePair("cardTypeId", mId));
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                // An empty response leaves code and message unchanged and returns whatever
                // cardTypeDatas already holds.
                if (StringUtils.isNotEmpty(st)) {
                    CardType data = CoreUtil.getObjectMapper().readValue(st, CardType.class);
                    message = data.message;
                    code = data.code;
                    if (code.equals("000000")) {
                        cardTypeDatas = data.datas.get(0);
                    } else {
                        // Toast must be shown on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CardDisplayCardActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the shared field, so a failed first load yields null.
            return cardTypeDatas;
        }

        @Override
        protected void onPostExecute(CardType.Datas result) {
            try {
                // A null result closes the screen with a network error toast; otherwise code
                // chooses between showing the data and toasting message.
                if (StringUtils.isNotEmpty(result)) {
                    if (code.equals("000000")) {
                        getMssage(result);
                    } else {
                        Toast.makeText(CardDisplayCardActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    CardDisplayCardActivity.this.finish();
                    Toast.makeText(CardDisplayCardActivity.this, "网络错误", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * 是否停发
     */
    private class UpdateCardTypeTask extends AsyncTask<String, Void, String> {
        private String name;
        private String mId;

        public UpdateCardTypeTask(String name, String id) {
            this.name = name;
            mId = id;
        }

        /**
         * Sends updateCardType with the opposite status, "1" sending "0" and "0" sending "1"; any
         * other value sends no status. cardTypeDatas is only read here, and the flip waits for
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... arg0) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.updateCardType"));
            nameValuePairs.add(new BasicNameValuePair("cardTypeId", mId));
            if (cardTypeDatas.status.equals("1")) {
                nameValuePairs.add(new BasicNameValuePair("status", "0"));
            } else if (cardTypeDatas.status.equals("0")) {
                nameValuePairs.add(new BasicNameValuePair("status", "1"));
            }
            String str = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
            return str;
        }

        /**
         * On code "000000" the labels and cardTypeDatas.status flip, e.g. status "1" becomes "0"
         * with 已停发 and button 恢复; other codes toast a failure for the attempted action. A response
         * with no code only re-enables the button.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("code")) {
                    JSONObject object1 = new JSONObject(result);
                    String code1 = object1.getString("code");
                    if (code1.equals("000000")) {
                        if (cardTypeDatas.status.equals("1")) {
                            ToastUtil.showShortMsg("停发成功");
                            cardyes.setText("已停发");
                            yesLayBtn.setText("恢复");
                            cardTypeDatas.status = "0";
                        } else if (cardTypeDatas.status.equals("0")) {
                            cardyes.setText("正常");
                            yesLayBtn.setText("停发");
                            ToastUtil.showShortMsg("恢复成功");
                            cardTypeDatas.status = "1";
                        }
                    } else {
                        if (cardTypeDatas.status.equals("1")) {
                            ToastUtil.showShortMsg("停发失败");
                        } else if (cardTypeDatas.status.equals("0")) {
                            ToastUtil.showShortMsg("回复失败");
                        }
                    }
                }
                // Re-enables the toggle after any parsed response, matching the disable in
                // yesViewClick.
                yesLayBtn.setClickable(true);

            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
}
