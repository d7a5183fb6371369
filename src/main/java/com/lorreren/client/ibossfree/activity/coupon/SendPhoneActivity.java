/*
 * Sends a coupon of a given type to a phone number typed by the user. Submitting first fetches the
 * coupon type's details. If the reply code is "000000" and the type's sort is "2", the user goes
 * to the pay center with the sale amount. Other sorts send the coupon at once. After a payment,
 * onStart sees the BaseApplication.ok flag and sends the coupon. The coupon type id and phone
 * number pass between steps through the static BSConstants fields, which are cleared once a send
 * completes.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.pos.PayCenterActivity;
import com.lorreren.client.ibossfree.config.BSConstants;
import com.lorreren.client.ibossfree.entity.Datasdetails;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SendPhoneActivity extends BaseActivity {
    /**
     * Points at the most recently created instance; it is set in onCreate.
     */
    public static SendPhoneActivity intfs = null;
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.phne)
    private EditText phne;

    @ViewInject(R.id.submit_btn)
    private Button search;
    Intent intents;
    String phones;

    IcouponObtain.Datas icData;
    String id;
    Datasdetails.Datas datalist;
    String message;
    String code;
    /**
     * Set in onStart from the payment type: "0", "1" or "2". An unrecognised type leaves the
     * earlier value.
     */
    String rechargeType = null;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.send_coupons3);
        ViewUtils.inject(this);
        // Clears the payment-completed flag so the first onStart, which runs right after onCreate,
        // does not start a send.
        BaseApplication.ok = false;
        Intent in = this.getIntent();
        // The coupon type id passed by the caller under the "ID" extra. It is stored both here and
        // in BSConstants.ids, which the send request reads.
        id = in.getStringExtra("ID");
        BSConstants.ids = id;
        intfs = this;
    }

    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View view) {
        this.finish();
    }

    @OnClick(R.id.submit_btn)
    public void searchViewClick(View view) {
        if (phne.getText().toString().length() > 0) {
            if (isPhoneNO(phne.getText().toString())) {
                progressDialog = new ProgressDialog(SendPhoneActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("请稍等...");
                progressDialog.show();
                // Starts the asynchronous detail lookup; the progress dialog stays up until one of
                // the tasks cancels it in onPostExecute.
                details(id);
                // The send request reads these shared values on its worker thread after the detail
                // lookup finishes.
                BSConstants.phone = phne.getText().toString().trim();
                BSConstants.ids = id;
            } else {
                ToastUtil.showShortMsg("请输入正确的手机号！！！");
            }
        } else {
            ToastUtil.showShortMsg("输入的手机号不能为空！！！");
        }

    }

    /**
     * Accepts an optional leading 0, a three-digit prefix from the listed 13x, 14x, 15x and 18x
     * ranges, then exactly eight digits. For example, "13812345678" matches, while "14212345678"
     * fails because 14 allows only 5 or 7 next.
     */
    public boolean isPhoneNO(String mobiles) {

        Pattern p = Pattern
                .compile("^0?(13[0-9]|15[012356789]|18[0236789]|14[57])[0-9]{8}$");
        Matcher m = p.matcher(mobiles);

        return m.matches();

    }


    /**
     * Launches the send task and returns right away. The value returned is whatever icData held
     * when the call was made, not this request's result. When offline, it only shows a toast.
     */
    public IcouponObtain.Datas couponsPhone(String typeId, String phone) {

        if (CoreUtil.IS_ONLINE) {
            try {
                AsyncTaskExecutor.executeConcurrently(new CouponsPhone(String.valueOf(System.currentTimeMillis()),
                        typeId, phone), new String[]{""});
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            Toast.makeText(SendPhoneActivity.this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
        }


        return icData;
    }

    /**
     * Posts the send-coupon request. On success it opens the result screen and finishes this
     * activity.
     */
    private class CouponsPhone extends AsyncTask<String, Void, IcouponObtain.Datas> {
        private String name;
        private String mtypeId;
        private String mphone;

        public CouponsPhone(String name, String typeId, String phone) {
            this.name = name;
            mtypeId = typeId;
            mphone = phone;

        }

        @Override
        protected IcouponObtain.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.icoupon.api.sendIcoupon"));
            // The type id and phone come from the shared BSConstants fields, not the constructor
            // arguments, so those fields must be set before the task runs.
            nameValuePairs.add(new BasicNameValuePair("typeId", BSConstants.ids));
            nameValuePairs.add(new BasicNameValuePair("phone", BSConstants.phone));
            // Reset so a failed or empty reply leaves code null, and onPostExecute then shows the
            // default network message.
            code = null;
            message = "请检查网络！！！";


            try {
                String st = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
                if (StringUtils.isNotEmpty(st)) {
                    IcouponObtain data = CoreUtil.getObjectMapper().readValue(st,
                            IcouponObtain.class);
                    if (data!=null) {
                        message = data.message;
                        code = data.code;
                        // Only the success code "000000" stores the returned coupon data; for any
                        // other code the server's message is kept for the toast.
                        if (code.equals("000000")) {

                            icData = data.datas;

                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
            return icData;
        }

        @Override
        protected void onPostExecute(IcouponObtain.Datas data) {
            // Clears the shared state whether the send succeeded or not, so a later onStart or
            // submit cannot reuse this request's values.
            BaseApplication.ok = false;
            BSConstants.phone = null;
            BSConstants.ids = null;
            if ("000000".equals(code)) {
                ToastUtil.showShortMsg("发券成功");
                // FLAG_ACTIVITY_NEW_TASK starts the success screen in a new task. The returned
                // coupon data goes with it as the "DATA" extra.
                startActivity(new Intent(SendPhoneActivity.this, SendSuccseeActivity.class).putExtra("DATA", data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                SendPhoneActivity.this.finish();
            } else {
                Toast.makeText(SendPhoneActivity.this, message, Toast.LENGTH_SHORT).show();

            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }

        }
    }

    /**
     * Fetches the coupon type's details and decides between the pay-first path and a direct send.
     */
    private class ContentTasks extends AsyncTask<String, Void, Datasdetails.Datas> {
        private String name;
        private String mId;

        public ContentTasks(String name, String id) {
            this.name = name;
            mId = id;
        }

        @Override
        protected Datasdetails.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.icoupon.api.getIcouponTypeDetail"));
            nameValuePairs.add(new BasicNameValuePair("icouponTypeId", mId));
            try {
                String st = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
                Datasdetails data = CoreUtil.getObjectMapper().readValue(st,
                        Datasdetails.class);
                message = data.message;
                code = data.code;
                // the error message is shown on the UI thread in onPostExecute
                if (code.equals("000000")) {
                    // datalist is an activity field, so a failed lookup returns whatever an
                    // earlier successful lookup stored.
                    datalist = data.datas;
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
            return datalist;
        }

        @Override
        protected void onPostExecute(Datasdetails.Datas data) {

            try {
                if ("000000".equals(code)) {
                    // Sort "2" needs payment first. The sale amount is passed as a string under
                    // "MONEY", and "FORM" is set to "OUT". The send then happens in onStart once
                    // BaseApplication.ok is set.
                    if ("2".equals(data.sort)) {
                        intents = new Intent(SendPhoneActivity.this, PayCenterActivity.class);
                        intents.putExtra("MONEY", String.valueOf(data.saleMoney));
                        intents.putExtra("FORM","OUT");
                        startActivity(intents);
                    } else {
                        // Any other sort sends the coupon straight away. The progress dialog is
                        // cancelled below, while the send runs without one.
                        couponsPhone(BSConstants.ids, phne.getText().toString());
                    }
                } else {
                    Toast.makeText(SendPhoneActivity.this, message != null ? message : "请检查网络！！！", Toast.LENGTH_LONG).show();

                }
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }

        }
    }


    @Override
    protected void onStart() {
        // BaseApplication.ok is set elsewhere after a payment; it is cleared here first so that
        // returning to this screen again does not send twice.
        if (BaseApplication.ok) {
            BaseApplication.ok = false;
            if (BaseApplication.type.equals("Alipay")) {
                rechargeType = "0";
            } else if (BaseApplication.type.equals("Weixin")) {
                rechargeType = "1";
            } else if (BaseApplication.type.equals("Xianjin")) {
                rechargeType = "2";
            }
            progressDialog = new ProgressDialog(SendPhoneActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("请稍等...");
            progressDialog.show();
            // Uses BSConstants.ids, which holds the type id stored on submit, since onPostExecute
            // has not yet cleared it.
            couponsPhone(BSConstants.ids, phones);


        }
        super.onStart();
    }

    /**
     * Runs the detail lookup on the concurrent executor when CoreUtil.IS_ONLINE is true; otherwise
     * it shows a network toast and leaves the progress dialog showing.
     */
    public void details(String icouponId) {

        if (CoreUtil.IS_ONLINE) {
            try {
                AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis()),
                        icouponId), new String[]{""});
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            Toast.makeText(SendPhoneActivity.this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
        }

    }


}
