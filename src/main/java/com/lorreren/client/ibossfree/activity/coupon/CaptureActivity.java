/*
 * Turns a scanned QR code into one of five coupon actions, chosen by the "ONE" intent extra: "1"
 * opens RefundActivity, "2" issues a coupon, "3" uses one, and "4" and "5" look one up. ZXingView
 * passes the decoded text to handleResult, which shows a progress dialog and posts the text to the
 * handler for the mode switch. Network steps are AsyncTasks that post a method name and parameters
 * to the service and parse the JSON reply with the shared ObjectMapper. doInBackground writes the
 * shared fields code, message, datalist and icData, and onPostExecute reads them to open a screen
 * or show a toast before it cancels the dialog.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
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
import com.dtr.zxing.scan.QRCodeView;
import com.dtr.zxing.scan.ZXingView;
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
 * 类说明：二维码扫描接口
 */
public class CaptureActivity extends BaseActivity implements QRCodeView.ResultHandler {

    @ViewInject(R.id.ivTitleName)
    private TextView ivTitleName;
    @ViewInject(R.id.capture_restart_scan)
    private Button capture_restart_scan;
    Intent intents;
    /**
     * Coupon type id from the "ID" extra. It is read only in mode "2", where it is also copied to
     * BSConstants.ids for couponsCode.
     */
    String id;
    /**
     * Result code of the latest service reply. Each task resets it to null before its request, so
     * an empty or unparsable reply leaves it null and onPostExecute shows message instead.
     */
    String code;
    /**
     * Last coupon type detail from a successful ContentTasks reply; a failed reply does not clear
     * it.
     */
    Datasdetails.Datas datalist;
    /**
     * Last coupon data from a successful use, issue or lookup reply, shared by the three
     * IcouponObtain tasks; a failed reply leaves the earlier value in place.
     */
    IcouponObtain.Datas icData;
    /**
     * The only what value that the handler acts on.
     */
    protected static final int MESSAGE = 0;
    /**
     * Created anew for each scan in handleResult, and cancelled by the handler in mode "1" or by
     * the task that ends the flow.
     */
    public ProgressDialog progressDialog;
    boolean aBoolean;
    String codess;

    /**
     * Static reference set in onCreate so that other classes can reach this instance; it points at
     * the most recently created one.
     */
    public static CaptureActivity intfs;
    @ViewInject(R.id.zxingview)
    private ZXingView mZXingView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ViewUtils.inject(this);
        // st must be set here, before any scan result arrives, because the handler and DetailsCode
        // branch on it. Values other than "1" to "5" leave the title unchanged, and the handler
        // then does nothing with a scan.
        st = getIntent().getStringExtra("ONE");
        intfs = this;
        // Registers this activity for the handleResult and handleCameraError callbacks, then
        // starts recognition; the camera itself is opened in onStart.
        mZXingView.setResultHandler(this);
        mZXingView.startSpot();
        if (st.equals("1")) {
            ivTitleName.setText("退款");
        } else if (st.equals("2")) {
            ivTitleName.setText("发放优惠券");
            id = getIntent().getStringExtra("ID");
            // Stored globally so that couponsCode gets the same type id after the type detail
            // lookup.
            BSConstants.ids = id;
        } else if (st.equals("3")) {
            ivTitleName.setText("核销");
        } else if (st.equals("4")) {
            ivTitleName.setText("查一查");
        }else if (st.equals("5")) {
            ivTitleName.setText("扫描券二维码查询");
        }

    }
    /**
     * The camera opens in onStart and closes in onStop, so the preview follows visibility and
     * comes back when the user returns from a result screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startCamera(); // 打开摄像头开始预览
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览
        super.onStop();
    }

    /**
     * Starts recognition again so another code can be scanned, for example after a lookup that
     * ended with a toast.
     */
    @OnClick(R.id.capture_restart_scan)
    public void scanViewClick(View view) {
        mZXingView.startSpot(); // 开始识别
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates for 200 ms as feedback that a code was decoded.
        vibrator.vibrate(200);
    }

    /**
     * Scan mode from the "ONE" extra, read by the handler and by DetailsCode.onPostExecute.
     */
    String st;
    @Override
    public void handleResult(String result) {
        vibrate();
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("请稍等...");
        progressDialog.show();
        Message message = handler.obtainMessage();
        message.what = MESSAGE;
        message.obj = result;
        codess = result;
        message.sendToTarget();
    }

    @Override
    public void handleCameraError() {
        LogUtils.e("打开相机出错");
    }

    /**
     * Built in a field initializer while the activity is constructed on the main thread, so
     * handleMessage runs there and may start activities and AsyncTasks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This local code shadows the field code; it holds the scanned text, not a reply code.
            String code = msg.obj.toString();
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE:
                    // Mode "1" sends no request: the scanned text goes to RefundActivity as CODE,
                    // and an existing dialog is cancelled first.
                    if (st.equals("1")) {
                     if (progressDialog != null) {
                            progressDialog.cancel();
                            startActivity(new Intent(CaptureActivity.this, RefundActivity.class).putExtra("CODE", code));
                      } else {
                            startActivity(new Intent(CaptureActivity.this, RefundActivity.class).putExtra("CODE", code));
                     }
                    } else if (st.equals("2")) {
                        // Mode "2" first fetches the coupon type named by id; the scanned code is
                        // carried along for the later issue request.
                        details(id, code);
                    } else if (st.equals("3")) {
                        // Mode "3" uses the scanned coupon for BaseApplication.merchantId. When
                        // CoreUtil.IS_ONLINE is false, only a toast is shown and no request is
                        // made.
                        if (CoreUtil.IS_ONLINE) {
                            // The timestamp only names the task, and doInBackground ignores the ""
                            // argument.
                            AsyncTaskExecutor.executeConcurrently(new Consumption(String.valueOf(System.currentTimeMillis()), code, BaseApplication.merchantId), "");

                        } else {
                            Toast.makeText(CaptureActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    } else if (st.equals("4")) {
                        // Modes "4" and "5" send the same lookup; DetailsCode.onPostExecute picks
                        // the result screen by st.
                        if(CoreUtil.IS_ONLINE) {
                            AsyncTaskExecutor.executeConcurrently(
                                    new DetailsCode(String.valueOf(System.currentTimeMillis()), code), "");

                        } else  {
                            Toast.makeText(CaptureActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    }else if(st.equals("5")){
                        if(CoreUtil.IS_ONLINE) {
                            AsyncTaskExecutor.executeConcurrently(
                                    new DetailsCode(String.valueOf(System.currentTimeMillis()), code), "");

                        } else  {
                            Toast.makeText(CaptureActivity.this,"请检查网络",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    @OnClick(R.id.app_left_corner) public void leftViewClick(View view) {
        finish();
    }


    String message;
    /**
     * Starts ContentTasks for the type id and scanned code when online. Otherwise it shows the
     * same text that the tasks preset into message. Any exception from starting the task is
     * logged.
     */
    public void details(String icouponId, String codes) {
        if (CoreUtil.IS_ONLINE) {
            try {
                AsyncTaskExecutor.executeConcurrently(
                        new ContentTasks(String.valueOf(System.currentTimeMillis()), icouponId, codes), "");

            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            Toast.makeText(this, "请检查网络！！！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the coupon type detail by icouponTypeId and storeId, then decides on the main thread
     * whether the coupon needs payment first or is issued at once.
     */
    private class ContentTasks extends AsyncTask<String, Void, Datasdetails.Datas> {
        private String name, mId;
        private String mqrcode;

        public ContentTasks(String name, String Id, String codes) {
            super();
            this.name = name;
            mId = Id;
            mqrcode = codes;
        }

        @Override
        protected Datasdetails.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.getIcouponTypeDetail"));
            nameValuePairs.add(new BasicNameValuePair("icouponTypeId", mId));
            nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
            // Reset before the request so that a success code left by an earlier task cannot pass
            // the check in onPostExecute.
            code = null;
            message = "请检查网络！！！";
            // This local st shadows the mode field; it holds the raw reply text.
            String st = null;
            try {
                st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                Datasdetails dt = CoreUtil.getObjectMapper().readValue(st, Datasdetails.class);
                message = dt.message;
                code = dt.code;
                // 失败提示在 onPostExecute 中显示
                if (code.equals("000000")) {
                    datalist = dt.datas;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns datalist even when the request fails, so the value may come from an earlier
            // reply; onPostExecute reads it only after the success check.
            return datalist;
        }

        @Override
        protected void onPostExecute(Datasdetails.Datas icouName) {
            try {
                // Success is judged by the shared code field that this task set, because the
                // returned object alone cannot tell a new value from an old one.
                if ("000000".equals(code)) {
                    // A type with sort "2" goes to PayCenterActivity with String.valueOf of its
                    // saleMoney as MONEY and FORM set to "OUT". Any other sort is issued at once
                    // through couponsCode with the stored type id and the scanned code.
                    if ("2".equals(icouName.sort)) {
                        intents = new Intent(CaptureActivity.this, PayCenterActivity.class);
                        intents.putExtra("MONEY", String.valueOf(icouName.saleMoney));
                        intents.putExtra("FORM", "OUT");
                        startActivity(intents);
                    } else {
                        if (CoreUtil.IS_ONLINE) {
                            AsyncTaskExecutor.executeConcurrently(
                                    new couponsCode(String.valueOf(System.currentTimeMillis()), BSConstants.ids, mqrcode), "");

                        } else {
                            Toast.makeText(CaptureActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(CaptureActivity.this, message, Toast.LENGTH_LONG).show();
                }
                // The dialog is cancelled after either outcome; exceptions in this method are
                // logged.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Uses the scanned coupon for the merchant via useIcoupon. On success, the parsed Datas goes
     * to CheckSuccseeActivity as the Parcelable extra "DATA".
     */
    private class Consumption extends AsyncTask<String, Void, IcouponObtain.Datas> {
        private String name, mqrcode, mmerchantId;

        public Consumption(String name, String Id, String merchantId) {
            super();
            this.name = name;
            mqrcode = Id;
            mmerchantId = merchantId;
        }

        @Override
        protected IcouponObtain.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.useIcoupon"));
            nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
            nameValuePairs.add(new BasicNameValuePair("merchantId", mmerchantId));
            code = null;
            message = "请检查网络！！！";

            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                // An empty reply skips parsing and leaves code null, so the preset network text is
                // shown.
                if (StringUtils.isNotEmpty(st)) {
                    IcouponObtain dt = CoreUtil.getObjectMapper().readValue(st, IcouponObtain.class);
                    if (dt != null) {
                        message = dt.message;
                        code = dt.code;
                        if (code.equals("000000")) {
                            icData = dt.datas;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return icData;
        }

        @Override
        protected void onPostExecute(IcouponObtain.Datas icouName) {
            if ("000000".equals(code)) {
                startActivity(new Intent(CaptureActivity.this, CheckSuccseeActivity.class).putExtra("DATA", icouName));
            } else {
                Toast.makeText(CaptureActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Issues a coupon of type typeId to the scanned QR code via sendIcoupon. On success it shows a
     * short toast and opens SendSuccseeActivity with the coupon data.
     */
    private class couponsCode extends AsyncTask<String, Void, IcouponObtain.Datas> {
        private String name, mtypeId, mqrcode;

        public couponsCode(String name, String typeId, String qrcode) {
            super();
            this.name = name;
            mtypeId = typeId;
            mqrcode = qrcode;
        }

        @Override
        protected IcouponObtain.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.sendIcoupon"));
            nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
            nameValuePairs.add(new BasicNameValuePair("typeId", mtypeId));
            code = null;
            message = "请检查网络！！！";
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if (StringUtils.isNotEmpty(st)) {
                    IcouponObtain dt = CoreUtil.getObjectMapper().readValue(st, IcouponObtain.class);
                    if (dt != null) {
                        message = dt.message;
                        code = dt.code;
                        // Only a success code replaces icData; otherwise the earlier value is
                        // returned unchanged.
                        if (code.equals("000000")) {
                            icData = dt.datas;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return icData;
        }

        @Override
        protected void onPostExecute(IcouponObtain.Datas icouName) {
            if ("000000".equals(code)) {
                ToastUtil.showShortMsg("发券成功");
                startActivity(new Intent(CaptureActivity.this, SendSuccseeActivity.class).putExtra("DATA", icouName));
            } else {
                Toast.makeText(CaptureActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Looks up a coupon by its scanned code via getIcouponDetail for modes "4" and "5".
     */
    private class DetailsCode extends AsyncTask<String, Void, IcouponObtain.Datas> {
        private String name, mqrcode;

        public DetailsCode(String name, String qrcode) {
            super();
            this.name = name;
            mqrcode = qrcode;
        }

        @Override
        protected IcouponObtain.Datas doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.icoupon.api.getIcouponDetail"));
            nameValuePairs.add(new BasicNameValuePair("qrcode", mqrcode));
            code = null;
            message = "请检查网络！！！";
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if (StringUtils.isNotEmpty(st)) {
                    IcouponObtain dt = CoreUtil.getObjectMapper().readValue(st, IcouponObtain.class);
                    if (dt != null) {
                        message = dt.message;
                        code = dt.code;
                        if (code.equals("000000")) {
                            icData = dt.datas;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return icData;
        }

        @Override
        protected void onPostExecute(IcouponObtain.Datas icouName) {
            if ("000000".equals(code)) {
                // Mode "5" opens DetailsCardActivity with only the coupon id. Otherwise the full
                // Datas goes to DisplayCardActivity under "DADA" with ST "3", but only when a
                // dialog exists.
                if (st.equals("5")) {
                    startActivity(new Intent(CaptureActivity.this, DetailsCardActivity.class).putExtra("ID", icouName.icouponId));
                }else if(progressDialog != null) {
                    progressDialog.cancel();
                    Intent intent = new Intent(CaptureActivity.this, DisplayCardActivity.class);
                    intent.putExtra("DADA", icouName);
                    intent.putExtra("ST", "3");
                    startActivity(intent);
                }
            } else {
                Toast.makeText(CaptureActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // Also covers the mode "5" and failure paths, which do not cancel the dialog above.
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    }

}
