/*
 * Displays a summary of account totals: an overall amount and count, plus an amount and count for
 * each of six payment types, fetched from a remote service. Three header tabs each set a type
 * value ("1", "2" or "3"), blank the six rows, show a progress dialog and start a ContentTask. The
 * task posts the merchant and store ids with that type, parses the JSON reply into a Confluence,
 * and on success code "000000" fills the totals and hands the per-type list to setMessage. Tapping
 * a payment row or the summary closes the current BillActivity through its static reference and
 * opens a new one, with a TYP extra when a row was tapped.
 */
package com.lorreren.client.ibossfree.activity.acct;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Confluence;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 帐务汇总
 */
public class ActivityConfluence extends BaseActivity {

    /**今日*/
    @ViewInject(R.id.confluence_money)
    private TextView confluence_money;
    /**
     * Paired with confluence_money: these two show the overall amount and count taken from the
     * reply, outside the per-type list.
     */
    @ViewInject(R.id.confluence_num)
    private TextView confluence_num;
    /**
     * Each name/num pair shows one payment type's amount and count; setMessage fills this pair for
     * payType "1".
     */
    @ViewInject(R.id.confluence_itme_name_yl)
    private TextView confluence_itme_name_yl;
    @ViewInject(R.id.confluence_itme_num_yl)
    private TextView confluence_itme_num_yl;
    /**支付*/
    @ViewInject(R.id.confluence_itme_name_zf)
    private TextView confluence_itme_name_zf;
    @ViewInject(R.id.confluence_itme_num_zf)
    private TextView confluence_itme_num_zf;
    /**卡券*/
    @ViewInject(R.id.confluence_itme_name_kq)
    private TextView confluence_itme_name_kq;
    @ViewInject(R.id.confluence_itme_num_kq)
    private TextView confluence_itme_num_kq;
    /**现金*/
    @ViewInject(R.id.confluence_itme_name_xj)
    private TextView confluence_itme_name_xj;
    @ViewInject(R.id.confluence_itme_num_xj)
    private TextView confluence_itme_num_xj;
    /**微众*/
    @ViewInject(R.id.confluence_itme_name_wz)
    private TextView confluence_itme_name_wz;
    @ViewInject(R.id.confluence_itme_num_wz)
    private TextView confluence_itme_num_wz;
    /**百度*/
    @ViewInject(R.id.confluence_itme_name_bd)
    private TextView confluence_itme_name_bd;
    @ViewInject(R.id.confluence_itme_num_bd)
    private TextView confluence_itme_num_bd;
    @ViewInject(R.id.today_txt)
    private TextView today_txt;
    @ViewInject(R.id.sunday_txt)
    private TextView sunday_txt;
    @ViewInject(R.id.mouth_txt)
    private TextView mouth_txt;
    @ViewInject(R.id.head_app)
    private View head_app;
    @ViewInject(R.id.head_account)
    private View head_account;
    @ViewInject(R.id.head_account1)
    private View head_account1;

    /**
     * Each request creates a new dialog and stores it here, and onPostExecute dismisses whatever
     * dialog this field holds when the task ends.
     */
    public ProgressDialog progressDialog;
    /**
     * Type value sent with the request; it stays null until onStart defaults it to "1", and then
     * keeps the last tab chosen, so a later onStart reloads that same tab.
     */
    String typ;
    /**
     * Set from the server reply in the background thread; it is shown as a toast when the reply's
     * code is not "000000".
     */
    String message;
    /**
     * Static, so it is shared by every instance and task; it starts as "" so the equals call in
     * onPostExecute has a non-null receiver.
     */
    static String code = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confluence);
        // Injection must come after setContentView, because the annotated views are looked up in
        // the layout set here.
        ViewUtils.inject(this);

        // Initial highlight marks today_txt as selected, matching the "1" default that onStart
        // gives typ.
        head_app.setBackgroundResource(R.drawable.yuanjiao_layout_left);
        head_account.setBackgroundResource(R.drawable.hui_no);
        head_account1.setBackgroundResource(R.drawable.hui_layout_reag);
        today_txt.setTextColor(Color.WHITE);
        sunday_txt.setTextColor(0xFF00479D);
        mouth_txt.setTextColor(0xFF00479D);
    }

    @OnClick(R.id.left_view)
    public void leftViewClick(View v){
        finish();
    }

    /**
     *  微众
     */
    @OnClick(R.id.latou_wz)
    public void latouWzClick(View v) {
        // Closes the existing bill screen before opening a new one filtered by TYP, then closes
        // this screen, so only one BillActivity is left on the stack.
        BillActivity.billActivity.finish();
        // The TYP values match the payType codes used in setMessage: "3" belongs to the wz row
        // here, "2" to zf, "5" to xj, "4" to kq, "6" to bd and "1" to yl.
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class).putExtra("TYP","3"));
        finish();
    }

    /**
     *  支付宝
     */
    @OnClick(R.id.latou_zf)
    public void latouZfClick(View v) {
        BillActivity.billActivity.finish();
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class).putExtra("TYP","2"));
        finish();
    }

    /**
     * 现金
     */
    @OnClick(R.id.latou_xj)
    public void latouXjClick(View v) {
        BillActivity.billActivity.finish();
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class).putExtra("TYP","5"));
        finish();
    }

    /**
     * 卡券
     */
    @OnClick(R.id.latou_kq)
    public void latouKqClick(View v) {
        BillActivity.billActivity.finish();
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class).putExtra("TYP","4"));
        finish();
    }

    /**
     *  百度
     */
    @OnClick(R.id.latou_bd)
    public void latouBdClick(View v) {
        BillActivity.billActivity.finish();
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class).putExtra("TYP","6"));
        finish();
    }

    @OnClick(R.id.latou_yl)
    public void latouYlClick(View v) {
        BillActivity.billActivity.finish();
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class).putExtra("TYP","1"));
        finish();
    }
    /**
     * 流水
     */
    @OnClick(R.id.summary)
    public void summaryClick(View v){
        BillActivity.billActivity.finish();
        // No TYP extra is passed, so the bill screen opens without a payment-type filter.
        startActivity(new Intent(ActivityConfluence.this, BillActivity.class));
        finish();
    }

    /**
     * 网络请求
     */
    @Override
    protected void onStart() {
        // A request is sent only when CoreUtil.IS_ONLINE is set; otherwise a short toast is shown
        // and no dialog is created.
        if (CoreUtil.IS_ONLINE) {
            try {
                progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u6570\u636e");
                progressDialog.show();
                // Only the first start defaults to "1"; later starts reuse the tab the user last
                // picked.
                if (typ == null) {
                    typ="1";
                }
                // The timestamp is passed as the task's name argument, and the empty string is the
                // unused doInBackground parameter.
                AsyncTaskExecutor.executeConcurrently(new ContentTask(
                        String.valueOf(System.currentTimeMillis()),typ), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
        super.onStart();
    }
    @OnClick(R.id.head_layout)
    public void headClick(View v){
        // All six rows are reset to zero before the request, so rows that are missing from the new
        // reply do not keep figures from the previous tab.
        confluence_itme_name_yl.setText("\uffe50.00");confluence_itme_num_yl.setText("0\u7b14");
        confluence_itme_name_zf.setText("\uffe50.00");confluence_itme_num_zf.setText("0\u7b14");
        confluence_itme_name_kq.setText("\uffe50.00");confluence_itme_num_kq.setText("0\u7b14");
        confluence_itme_name_xj.setText("\uffe50.00");confluence_itme_num_xj.setText("0\u7b14");
        confluence_itme_name_wz.setText("\uffe50.00");confluence_itme_num_wz.setText("0\u7b14");
        confluence_itme_name_bd.setText("\uffe50.00");confluence_itme_num_bd.setText("0\u7b14");
        // Sets the tab highlight: the selected tab gets white text and the other two get the blue
        // colour.
        head_app.setBackgroundResource(R.drawable.yuanjiao_layout_left);
        head_account.setBackgroundResource(R.drawable.hui_no);
        head_account1.setBackgroundResource(R.drawable.hui_layout_reag);
        today_txt.setTextColor(Color.WHITE);
        sunday_txt.setTextColor(0xFF00479D);
        mouth_txt.setTextColor(0xFF00479D);
        if (CoreUtil.IS_ONLINE) {
            try {
                progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u6570\u636e");
                progressDialog.show();
                // Tab type "1" is paired with today_txt being highlighted.
                typ="1";
                AsyncTaskExecutor.executeConcurrently(new ContentTask(
                        String.valueOf(System.currentTimeMillis()),typ), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }
    @OnClick(R.id.head_app)
    public void accountClick(View v){
        // Although it is bound to head_app, this handler selects the middle tab: sunday_txt is
        // highlighted and the type is set to "2".
        confluence_itme_name_yl.setText("\uffe50.00");confluence_itme_num_yl.setText("0\u7b14");
        confluence_itme_name_zf.setText("\uffe50.00");confluence_itme_num_zf.setText("0\u7b14");
        confluence_itme_name_kq.setText("\uffe50.00");confluence_itme_num_kq.setText("0\u7b14");
        confluence_itme_name_xj.setText("\uffe50.00");confluence_itme_num_xj.setText("0\u7b14");
        confluence_itme_name_wz.setText("\uffe50.00");confluence_itme_num_wz.setText("0\u7b14");
        confluence_itme_name_bd.setText("\uffe50.00");confluence_itme_num_bd.setText("0\u7b14");
        head_app.setBackgroundResource(R.drawable.hui_layout_left);
        head_account.setBackgroundResource(R.drawable.lan_no);
        head_account1.setBackgroundResource(R.drawable.hui_layout_reag);
        today_txt.setTextColor(0xFF00479D);
        sunday_txt.setTextColor(Color.WHITE);
        mouth_txt.setTextColor(0xFF00479D);
        if (CoreUtil.IS_ONLINE) {
            try {
                progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u6570\u636e");
                progressDialog.show();
                // Type "2" is sent for the tab highlighted through sunday_txt.
                typ="2";
                AsyncTaskExecutor.executeConcurrently(new ContentTask(
                        String.valueOf(System.currentTimeMillis()),typ), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }
    @OnClick(R.id.head_account1)
    public void account1Click(View v){
        // Selects the third tab: mouth_txt is highlighted and type "3" is requested.
        confluence_itme_name_yl.setText("\uffe50.00");confluence_itme_num_yl.setText("0\u7b14");
        confluence_itme_name_zf.setText("\uffe50.00");confluence_itme_num_zf.setText("0\u7b14");
        confluence_itme_name_kq.setText("\uffe50.00");confluence_itme_num_kq.setText("0\u7b14");
        confluence_itme_name_xj.setText("\uffe50.00");confluence_itme_num_xj.setText("0\u7b14");
        confluence_itme_name_wz.setText("\uffe50.00");confluence_itme_num_wz.setText("0\u7b14");
        confluence_itme_name_bd.setText("\uffe50.00");confluence_itme_num_bd.setText("0\u7b14");
        head_app.setBackgroundResource(R.drawable.hui_layout_left);
        head_account.setBackgroundResource(R.drawable.hui_no);
        head_account1.setBackgroundResource(R.drawable.yuanjiao_layout_right);
        today_txt.setTextColor(0xFF00479D);
        sunday_txt.setTextColor(0xFF00479D);
        mouth_txt.setTextColor(Color.WHITE);
        if (CoreUtil.IS_ONLINE) {
            try {
                progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("\u6b63\u5728\u83b7\u53d6\u6570\u636e");
                progressDialog.show();
                typ="3";
                AsyncTaskExecutor.executeConcurrently(new ContentTask(
                        String.valueOf(System.currentTimeMillis()),typ), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Runs one summary request off the main thread and then updates the views on the main thread;
     * it reads and writes the outer message and code fields.
     */
    private class ContentTask extends AsyncTask<String,Void,Confluence.Confluences>{
        /**
         * payTypes carries the tab's type value into the request; name receives the timestamp
         * string.
         */
        private String name,payTypes;
        public ContentTask(String name,String payType){
            this.name=name;
            this.payTypes=payType;
        }
        @Override
        protected Confluence.Confluences doInBackground(String... params) {
            // Stays null on an empty reply, a parse result of null, a non-success code or an
            // IOException, and onPostExecute then only dismisses the dialog.
            Confluence.Confluences confluences = null;
            List<NameValuePair> paras = new ArrayList<>();
            // The form parameters name the API method and pass the merchant id and store id held
            // in BaseApplication, along with the selected type.
            paras.add(new BasicNameValuePair("method", "bawo.ipos.api.getTotalMoneyInTime"));
            paras.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
            paras.add(new BasicNameValuePair("type",payTypes));
            paras.add(new BasicNameValuePair("storeId", BaseApplication.storeId));

            try {
                // This is a blocking network call, which is why it runs in doInBackground rather
                // than on the UI thread.
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", paras);

                if (StringUtils.isNotEmpty(st)) {
                    // The JSON is mapped onto Confluence; the outer fields take its message and
                    // code before the success check, so a failure message is still available for
                    // the toast.
                    Confluence data = CoreUtil.getObjectMapper().readValue(st, Confluence.class);
                    if (data != null) {
                        message = data.message;
                        code = data.code;
                        // Only the exact code "000000" counts as success; any other code leaves
                        // the result null.
                        if ("000000".equals(code)) {
                            confluences = data.confluences;
                        }
                    }
                }
            }catch (IOException e) {
                // IOException covers both network and JSON parsing failures; the task then returns
                // null and nothing is shown to the user.
                e.printStackTrace();
            }
            return confluences;
        }

        @Override
        protected void onPostExecute(Confluence.Confluences data) {
            try {
                // A null result skips the view updates, but the dialog is still dismissed below.
                if (StringUtils.isNotEmpty(data)){
                    // The static code is read again here on the UI thread; it holds whatever the
                    // most recent task stored.
                    if (code.equals("000000")) {
                        /**今日的统计*/
                        confluence_money.setText("\uffe5" + data.totalMoney);
                        confluence_num.setText(data.count + "\u7b14");
                        /**不同方式的结余*/
                        setMessage(data);
                    } else {
                        Toast.makeText(ActivityConfluence.this, message, Toast.LENGTH_LONG).show();
                    }
                }
                // The dismiss call is inside the try, so an exception thrown while filling the
                // views skips it and leaves the dialog showing.
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
    /**
     * Goes through the per-type list and writes each entry's amount and count into the row
     * matching its payType. Entries with an unknown payType are ignored, and if a payType appears
     * twice the later entry overwrites the earlier one.
     */
    private void  setMessage(Confluence.Confluences data){
        if (data.list.size()!=0){
            for (int t=0;t<data.list.size();t++){
                if (data.list.get(t).payType.equals("1")){
                    // The amount is formatted to two decimals, so a totalMoney of 12.5 becomes
                    // "12.50" after the fixed prefix.
                    confluence_itme_name_yl.setText("\uffe5"+String.format("%.2f", data.list.get(t).totalMoney));
                    confluence_itme_num_yl.setText(data.list.get(t).count+"\u7b14");
                }
                if (data.list.get(t).payType.equals("2")){
                    confluence_itme_name_zf.setText("\uffe5"+String.format("%.2f", data.list.get(t).totalMoney));
                    confluence_itme_num_zf.setText(data.list.get(t).count+"\u7b14");
                }
                if (data.list.get(t).payType.equals("3")){
                    // payType "3" fills the wz row rather than the third row in field order; this
                    // matches the TYP value that latouWzClick sends.
                    confluence_itme_name_wz.setText("\uffe5"+String.format("%.2f", data.list.get(t).totalMoney));
                    confluence_itme_num_wz.setText(data.list.get(t).count+"\u7b14");
                }
                if (data.list.get(t).payType.equals("4")){
                    confluence_itme_name_kq.setText("\uffe5"+String.format("%.2f",data.list.get(t).totalMoney));
                    confluence_itme_num_kq.setText(data.list.get(t).count+"\u7b14");
                }
                if (data.list.get(t).payType.equals("5")){
                    confluence_itme_name_xj.setText("\uffe5"+String.format("%.2f",data.list.get(t).totalMoney));
                    confluence_itme_num_xj.setText(data.list.get(t).count+"\u7b14");
                }
                if (data.list.get(t).payType.equals("6")){
                    confluence_itme_name_bd.setText("\uffe5"+String.format("%.2f",data.list.get(t).totalMoney));
                    confluence_itme_num_bd.setText(data.list.get(t).count+"\u7b14");
                }
            }
        }
    }
}
