/*
 * Lets a merchant refund a coupon identified by the QR code passed in the starting intent. On
 * creation the activity posts a message to its Handler, which starts a background detail request.
 * The response either fills the amount, phone and name fields or, when the coupon cannot be
 * refunded, disables the submit button. Pressing submit posts a second message that starts the
 * refund request, and a success opens RefundSuccsee with the returned data. Both tasks write the
 * shared code, message and icData fields in the background and read them again in onPostExecute,
 * so those fields describe a request only once its task has finished.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.IcouponObtain;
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

public class RefundActivity extends BaseActivity {
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.submit_btn)
    private Button search;
    @ViewInject(R.id.refund_type)
    private TextView type;
    @ViewInject(R.id.refund_money)
    private EditText money;
    @ViewInject(R.id.refund_phone)
    private EditText phone;
    @ViewInject(R.id.refund_name)
    private EditText names;
    /**
     * Coupon QR code read from the CODE intent extra in onCreate and sent as the qrcode parameter
     * by both requests.
     */
    String st;
    /**
     * Result code and text of the most recent request, set in doInBackground and read back in
     * onPostExecute.
     */
    String message,code;
    /**
     * Details from the last response whose code was 000000; it is not cleared before a new request
     * starts.
     */
    IcouponObtain.Datas icData;
    protected static final int MSG_LOAD_DETAILS = 0;
    protected static final int MSG_REFUND = 1;
    /**
     * Handler created on the main thread, so both tasks are started from that thread whoever posts
     * the message. Both cases check CoreUtil.IS_ONLINE first and only show a toast when offline.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DETAILS:
                    if(CoreUtil.IS_ONLINE ){
                        try {
                            // The timestamp only fills the task's name field, and the empty string
                            // passed as a parameter is not read by doInBackground.
                            AsyncTaskExecutor.executeConcurrently(new Details( String.valueOf(System.currentTimeMillis()),st), "");
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }else {
                        Toast.makeText(RefundActivity.this,"请检查网络！！！",Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_REFUND:
                    if(CoreUtil.IS_ONLINE ){
                        try {
                            AsyncTaskExecutor.executeConcurrently(new CouponsBreak( String.valueOf(System.currentTimeMillis()),st,BaseApplication.merchantId), "");
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    }else {
                        Toast.makeText(RefundActivity.this,"请检查网络！！！",Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }

        }

    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.refund);
          ViewUtils.inject(this);
         // Read before the message is sent so the detail task receives the code.
         st = getIntent().getStringExtra("CODE");
         Message msgs = handler.obtainMessage();
           msgs.what = MSG_LOAD_DETAILS;
          msgs.sendToTarget();

    }
    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {
         finish();
     }

    @OnClick(R.id.submit_btn)
    public void searchViewClick(View v) {

        Message msg = handler.obtainMessage();
        msg.what = MSG_REFUND;
        msg.sendToTarget();
    }

    private class Details extends AsyncTask<String, Void, IcouponObtain.Datas> {
        private String name;
        private String  micouponId;
        public Details(String name, String  icouponId) {
            this.name = name;
            this.micouponId =  icouponId;
        }
        @Override
        protected IcouponObtain.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.getIcouponDetail"));
            nameValuePairs.add(new BasicNameValuePair("qrcode", micouponId));
            // Reset before each call so that a request that throws or returns an empty body leaves
            // code null, and onPostExecute shows the default message instead of a stale success.
            code = null;
            message = "请检查网络！！！";
            try {
                String  st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if(StringUtils.isNotEmpty(st)){
                    // Parses the JSON body with the shared object mapper. A malformed body raises
                    // an IOException subtype, which is caught below and leaves code null.
                    IcouponObtain data = CoreUtil.getObjectMapper().readValue(st,IcouponObtain.class);
                    if (data != null) {
                        message = data.message;code=data.code;
                        // Only a 000000 code stores the details for onPostExecute.
                        if(code.equals("000000")){
                            icData=data.datas;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return icData;
        }
        protected void onPostExecute(IcouponObtain.Datas data) {

            // Success is judged from code, not from whether data is non-null.
            if("000000".equals(code)){
                // An isCanBack value of 1 marks the coupon as refundable, so the form is
                // prefilled. Concatenating with an empty string turns saleMoney into its text
                // form.
                if(data.isCanBack.equals("1")){
                    money.setText(""+data.saleMoney);
                    phone.setText(data.phone);
                    names.setText(data.name);
                }else {
                    // Any other value blocks the refund by making the submit button unclickable,
                    // with no further request.
                    search.setClickable(false);
                    ToastUtil.showShortMsg("此券不能退款") ;
                }
            }else {
                Toast.makeText(RefundActivity.this,message,Toast.LENGTH_SHORT).show();
            }
        }
    }
    private class CouponsBreak extends AsyncTask<String, Void, IcouponObtain.Datas> {
        private String name;
        private String  mqrcode;
        private String  mmerchantId;
        public CouponsBreak(String name, String  qrcode,String  merchantId) {
            this.name = name;
            this.mqrcode =  qrcode;
            this.mmerchantId = merchantId;
        }
        @Override
        protected IcouponObtain.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Same request shape and endpoint as Details, plus the merchant id taken from
            // BaseApplication.
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.backIcoupon"));
            nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
            nameValuePairs.add(new BasicNameValuePair("merchantId", mmerchantId));
            code = null;
            message = "请检查网络！！！";
            try {
                String  st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if(StringUtils.isNotEmpty(st)){
                    IcouponObtain data = CoreUtil.getObjectMapper().readValue(st,IcouponObtain.class);
                    if (data != null) {
                        message = data.message;code=data.code;
                        if(code.equals("000000")){
                            icData=data.datas;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return  icData;
        }
        protected void onPostExecute(IcouponObtain.Datas data) {
             if("000000".equals(code)){
                 // The details travel as the DATA extra, so IcouponObtain.Datas must be a type an
                 // Intent can carry, either Serializable or Parcelable.
                 startActivity(new Intent(RefundActivity.this,RefundSuccsee.class).putExtra("DATA",data));
             }else {
                 Toast.makeText(RefundActivity.this,message,Toast.LENGTH_SHORT).show();
             }
        }
    }
}
