/*
 * Shows a read-only summary of a card definition passed in the launching intent and, once save is
 * tapped, sends it to the card service to create the card type. The flow matches the other confirm
 * screens, but this variant displays and posts initMoney and saleMoney and has no scoreRule.
 * onCreate fills the labels from the "CARDDATA" parcelable. The save click starts ContentTask,
 * which posts the definition on a worker thread and then parses the JSON reply on the UI thread.
 */
package com.lorreren.client.ibossfree.activity.card;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.CardType;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCardConfirm3Activity extends BaseActivity {

    @ViewInject(value=R.id.ivTitleName)
    private TextView ivTitleName;
    @ViewInject(value=R.id.app_left_corner)
    private View leftView;
    @ViewInject(value=R.id.save_btn)
    private Button save_btn;
    @ViewInject(value=R.id.txt_name)
    private TextView txt_name;
    @ViewInject(value=R.id.txt_initmoney)
    private TextView txt_initmoney;
    @ViewInject(value=R.id.txt_salemoney)
    private TextView txt_salemoney;
    @ViewInject(value=R.id.txt_remark)
    private TextView txt_remark;
    @ViewInject(value=R.id.txt_shiming)
    private TextView txt_shiming;
    @ViewInject(value=R.id.txt_youxiao)
    private TextView txt_youxiao;

    /**
     * Filled in onCreate and read later by doInBackground; it is not modified in between, so what
     * is shown is what gets posted.
     */
    private CardType.Datas ds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.card_create_confirm3);
        ViewUtils.inject(this);

        ds = this.getIntent().getParcelableExtra("CARDDATA");
        txt_name.setText(ds.name);
        // initMoney is shown after a currency sign with two decimals, e.g. 50 becomes "￥50.00",
        // using the default locale's decimal separator.
        txt_initmoney.setText("￥"+String.format("%.2f", ds.initMoney));
        // Only a price above zero is printed, without a currency sign; zero or less shows the
        // fixed label instead.
        if(ds.saleMoney>0){
        	txt_salemoney.setText(String.format("%.2f", ds.saleMoney));
        }else{
        	txt_salemoney.setText("免费发放");
        }
        txt_remark.setText(ds.remark);
        // If the flag is neither "0" nor "1", neither branch runs and the layout's default text
        // remains.
        if(ds.isRealName.equals("0"))
        	txt_shiming.setText("非实名制");
        if(ds.isRealName.equals("1"))
        	txt_shiming.setText("实名制");
        // Codes "1" (days after issue) and "2" (end date) get specific text, and every other code
        // is shown as long-term; doInBackground keys the optional request field off the same
        // codes.
        if(ds.validityType.equals("1"))
    		txt_youxiao.setText("下发后"+ds.validityDay+"日内有效");
    	else if(ds.validityType.equals("2"))
    		txt_youxiao.setText("有效期至"+TimeUtil.formatDates(ds.validityEndDay));
    	else
    		txt_youxiao.setText("长期有效");
    }

    @OnClick(value=R.id.app_left_corner)
    public void leftViewClick(View v){
        // Closes this screen only, so the submit screen behind it stays open for edits.
        this.finish();
    }

    /**
     * The title tap is bound to an empty handler and does nothing.
     */
    @OnClick(value=R.id.ivTitleName)
    public void titleLeftViewClick(View v){
    }

    @OnClick(value=R.id.save_btn)
    public void card1ImgClick(View v){
        // Without a connection according to CoreUtil, the request is not attempted and a short
        // toast is shown.
        if(CoreUtil.IS_ONLINE){

            // Both flags are cleared so repeated taps cannot start parallel create requests;
            // onPostExecute restores them.
            save_btn.setEnabled(false);
            save_btn.setClickable(false);
           
            try {
                // Any exception while scheduling the task is logged only.
                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
            }catch (Exception e){
                LogUtils.e(e.getMessage(),e);
            }
            
        }else{
            ToastUtil.showShortMsg("网络异常");
        }
    }

    /**
     * A single-use background task: doInBackground returns the server's reply text, or null, and
     * onPostExecute acts on it on the UI thread.
     */
    private class ContentTask extends AsyncTask<String, Integer, String> {
        private String name;
        public ContentTask(String name){

            this.name = name;

        }
        @Override
        protected String doInBackground(String... params) {

            String rst = null;
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icard.api.addCardType"));

            // The same store id fills both storeIds and creator.
            nameValuePairs.add(new BasicNameValuePair("storeIds", BaseApplication.storeId));
            nameValuePairs.add(new BasicNameValuePair("creator", BaseApplication.storeId));

            nameValuePairs.add(new BasicNameValuePair("name", ds.name));
            nameValuePairs.add(new BasicNameValuePair("remark", ds.remark));
            nameValuePairs.add(new BasicNameValuePair("isRealName", ds.isRealName));
            nameValuePairs.add(new BasicNameValuePair("sort", ds.sort));
            nameValuePairs.add(new BasicNameValuePair("validityType", ds.validityType));
            // At most one of the two validity fields is added, matching validityType; for any
            // other code the server receives only the type.
            if(ds.validityType.equals("1"))
            	nameValuePairs.add(new BasicNameValuePair("validityDay", String.valueOf(ds.validityDay)));
            if(ds.validityType.equals("2"))
            	nameValuePairs.add(new BasicNameValuePair("validityEndDay", TimeUtil.formatDates(ds.validityEndDay)));
            
            // Both money values are posted in Java's default double form, e.g. "50.0", not the
            // two-decimal text shown on screen.
            nameValuePairs.add(new BasicNameValuePair("initMoney", String.valueOf(ds.initMoney)));
            nameValuePairs.add(new BasicNameValuePair("saleMoney", String.valueOf(ds.saleMoney)));
            
            nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));

            // A blocking POST that runs on the worker thread; its return value is the result
            // passed on.
            rst = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
            
            return rst;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONObject jo = null;
            // When there is no reply, parsing is skipped, no toast appears, and only the button is
            // restored.
            if (null!=result) {
                try {
                    jo = new JSONObject(result);
                    // Success requires a "code" key whose value is exactly "000000"; anything else
                    // is treated as a silent failure.
                    if(null!=jo && jo.has("code") && jo.getString("code").equals("000000"))
                    {
                        ToastUtil.showLongMsg("消费卡制卡成功");
                        
                        // Closing this screen and the submit screen's static instance ends the
                        // creation flow in one step.
                        CreateCardConfirm3Activity.this.finish();
                        CreateCardSubmit3Activity.instance.finish();
                    }

                }catch (JSONException e){
                    // JSON errors and any other exception thrown in the block are both only
                    // logged.
                    LogUtils.e(e.getMessage(),e);
                }catch (Exception e){
                    LogUtils.e(e.getMessage(), e);
                }
            }
            // Reached on every path, so the button is usable again even after a failure.
            save_btn.setEnabled(true);
            save_btn.setClickable(true);
        }

    }


}
