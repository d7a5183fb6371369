/*
 * Shows a list of coupon types fetched from the server and sends a tapped row to the next screen.
 * The optional "ONE" extra read in onCreate drives the choices. onStart runs ContentTasks, a
 * store-scoped query with status 1, when the extra is non-empty, and ContentTask, a creator-scoped
 * query, otherwise. The click listener sends the row's icouponTypeId to SendPhoneActivity when the
 * extra equals "n" and to DisplayCardActivity otherwise. Both tasks write the parsed result into
 * the shared datalist, message and code fields off the main thread, then onPostExecute either
 * builds a fresh AdministrationAdapter or shows the server message.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.VoucherMessage;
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

public class QuanAdministrationActivity extends BaseActivity {

    @ViewInject(R.id.administration_listView)
    private ListView listView;
    /**
     * Mode flag taken from the "ONE" intent extra. It is null when the extra is absent, which
     * selects the creator-scoped request and the DisplayCardActivity path.
     */
    String st;
    @ViewInject(R.id.ddadm_ivTitleName)
    private TextView dda;
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.ddadm_titleScan)
    private ImageView titleScan;
    /**
     * Last list of coupon types that loaded successfully, shared by the background tasks and the
     * click listener. It is replaced only when the server returns code 000000, so a failed reload
     * leaves the previous list in place.
     */
    ArrayList<VoucherMessage.Datas> datalist;
    /**
     * Message and result code of the most recent parsed response. code stays null until some
     * response has been parsed.
     */
    String message,code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.administration_activity);
        ViewUtils.inject(this);
        // The title text changes whenever the extra is present, whatever its value.
        if(getIntent().getStringExtra("ONE")!=null){
            st = getIntent().getStringExtra("ONE");
            dda.setText("发放优惠券");
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores taps that arrive before any list has loaded. position indexes datalist
                // directly, which matches the adapter because the adapter was built from the same
                // list object returned by the last successful load.
                if(datalist!=null&&datalist.size()>0){
                    VoucherMessage.Datas id1 = datalist.get(position);
                    // Only the exact value "n" goes to SendPhoneActivity. Any other value, or no
                    // extra at all, opens DisplayCardActivity with ST set to "2".
                    if(st!=null&&st.equals("n")){
                        startActivity(new Intent(QuanAdministrationActivity.this,SendPhoneActivity.class).putExtra("ID",id1.icouponTypeId));
                    }else {
                        Intent intent = new Intent(QuanAdministrationActivity.this,DisplayCardActivity.class);
                        intent.putExtra("ID",id1.icouponTypeId);
                        intent.putExtra("ST","2");
                        startActivity(intent);
                    }
                }
            }
        });
           }
    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {
        finish();
    }
    @OnClick(R.id.ddadm_titleScan)
    public void titleScanViewClick(View v) {
        Intent intent = new Intent(this,UserCodeActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onStart() {
        // The task is chosen here rather than in onCreate, so the request repeats each time the
        // activity becomes visible. When CoreUtil.IS_ONLINE is false, no request is made and a
        // short toast is shown instead.
        if(StringUtils.isNotEmpty(st)){
            if(CoreUtil.IS_ONLINE ){
                try {
                    // The timestamp only becomes the task's name field, and doInBackground never
                    // reads the empty string argument.
                    AsyncTaskExecutor.executeConcurrently(new ContentTasks( String.valueOf(System.currentTimeMillis())), "");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }else {
                ToastUtil.showShortMsg("请检查网络！！！");
            }
        }else {
            if(CoreUtil.IS_ONLINE ){
                try {
                    AsyncTaskExecutor.executeConcurrently(new ContentTask( String.valueOf(System.currentTimeMillis())), "");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }else {
                ToastUtil.showShortMsg("请检查网络！！！");
            }
        }
        super.onStart();
    }
    /**
     * Loads coupon types filtered by merchantId and by creator, which is set to the current
     * storeId, with no status filter.
     */
    private class ContentTask extends AsyncTask<String, Void, ArrayList<VoucherMessage.Datas>> {
        private String name;
        public ContentTask(String name) {
            this.name = name;
        }
        @Override
        protected ArrayList<VoucherMessage.Datas> doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // These form parameters are posted to the service endpoint, and the method parameter
            // names the remote call.
            nameValuePairs.add(new BasicNameValuePair("method",  "bawo.icoupon.api.getIcouponTypeList"));
            nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
            nameValuePairs.add(new BasicNameValuePair("creator", BaseApplication.storeId));
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                // An empty body, or a parse that yields null, leaves message, code and datalist
                // unchanged.
                if(StringUtils.isNotEmpty(st)){
                    VoucherMessage data = CoreUtil.getObjectMapper().readValue(st,VoucherMessage.class);
                    if (data != null) {
                        message = data.message;code=data.code;
                        // Only the success code 000000 replaces datalist. Any other code keeps its
                        // message for the toast in onPostExecute.
                        if(code.equals("000000")){
                            datalist = data.datas;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
            // Returns the shared list, which may be left over from an earlier load, or null if no
            // load has ever succeeded.
            return  datalist;
        }
        protected void onPostExecute(ArrayList<VoucherMessage.Datas> data) {
            try {
                // Runs on the main thread. If no response was ever parsed, code is null and the
                // equals call throws. The catch only logs it, so neither a list nor a toast
                // appears.
                if(code.equals("000000")){
                    AdministrationAdapter cardAdapter = new AdministrationAdapter(data,QuanAdministrationActivity.this);
                    listView.setAdapter(cardAdapter);
                }else {
                    Toast.makeText(QuanAdministrationActivity.this,message,Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
    /**
     * Renders one row per coupon type and reuses row views through the ViewHodler tag. The list
     * passed in is used as given and must not be null, because getCount calls size on it.
     */
    public class AdministrationAdapter extends BaseAdapter {
        private ArrayList<VoucherMessage.Datas> mApps;
        private LayoutInflater mInflater;
        private Context mContext;
        public AdministrationAdapter (ArrayList<VoucherMessage.Datas> apps, Context context){
            mApps = apps;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }
        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position. The click listener reads icouponTypeId from
            // datalist instead.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //定义一个视图对象
            View view;
            final ViewHodler viewHodler;
            //首先判断convertView是否为空，如果为空，我们就创建，并创建一个新的ViewHolder对象，
            // 如果不是，重新获取ViewHolder对象，不需要每次都创建
            if (convertView == null) {
                //通过LayoutInflater的inflate()方法动态加载布局文件
                view = mInflater.inflate(R.layout.administration_itme, null);
                //创建一个ViewHolder对象
                viewHodler = new ViewHodler();
                //初始化布局文件中的视图对象
                viewHodler.money= (TextView) view.findViewById(R.id.administration_itme_money);
                viewHodler.name = (TextView) view.findViewById(R.id.administration_itme_name);
                viewHodler.time = (TextView) view.findViewById(R.id.administration_itme_time);
                viewHodler.relativeLayout = (RelativeLayout) view.findViewById(R.id.administration_relas);
                //给view设置一个tag 就是viewhold对象
                view.setTag(viewHodler);
            } else {
                //复用convertView，从它的tag中取出ViewHolder对象
                view = convertView;
                viewHodler = (ViewHodler) view.getTag();
            }

            VoucherMessage.Datas item = mApps.get(position);
            // sort values 1, 2 and 3 each pick a background. For any other value no background is
            // set, so a recycled row keeps the one it had before.
            if(item.sort.equals("1")){
                viewHodler.relativeLayout.setBackgroundResource(R.drawable.tiyanbgtwo);
            }else if(item.sort.equals("2")){
                viewHodler.relativeLayout.setBackgroundResource(R.drawable.dayinbgtwo);
            }else if (item.sort.equals("3")){
                viewHodler.relativeLayout.setBackgroundResource(R.drawable.zhekouthree);
            }
            viewHodler.name.setText(item.name);
            viewHodler.time.setText(String.valueOf(item.validityStr));
            // A null initMoney hides the amount view, and GONE also frees its space. A present
            // value gets a yen sign prefix, so an initMoney of 20 reads ￥20.
            if(item.initMoney!=null){
                viewHodler.money.setVisibility(View.VISIBLE);
                viewHodler.money.setText("￥"+item.initMoney);
            }else {
                viewHodler.money.setVisibility(View.GONE);
            }
            return view;
        }
        class ViewHodler{
            TextView  money,name,time;
            RelativeLayout relativeLayout;
        }
    }

    /**
     * Follows the same flow as ContentTask, but filters by storeId and adds status 1 in place of
     * creator. It is used when the "ONE" extra is present.
     */
    private class ContentTasks extends AsyncTask<String, Void, ArrayList<VoucherMessage.Datas>> {
        private String name;
        public ContentTasks(String name) {
            this.name = name;
        }
        @Override
        protected ArrayList<VoucherMessage.Datas> doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method",  "bawo.icoupon.api.getIcouponTypeList"));
            nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
            nameValuePairs.add(new BasicNameValuePair("storeId", BaseApplication.storeId));
            nameValuePairs.add(new BasicNameValuePair("status", "1"));
            try {
                String st = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                if(StringUtils.isNotEmpty(st)){
                    VoucherMessage data = CoreUtil.getObjectMapper().readValue(st,VoucherMessage.class);
                    if (data != null) {
                        message = data.message;code=data.code;
                        // As in ContentTask, only code 000000 replaces the shared list.
                        if(code.equals("000000")){
                            datalist = data.datas;
                        }
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }
            return  datalist;
        }
        protected void onPostExecute(ArrayList<VoucherMessage.Datas> data) {
            try {
                // Same outcome rules as ContentTask.onPostExecute, including the logged exception
                // when no response has set code.
                if(code.equals("000000")){
                    AdministrationAdapter cardAdapter = new AdministrationAdapter(data,QuanAdministrationActivity.this);
                    listView.setAdapter(cardAdapter);
                }else {
                    Toast.makeText(QuanAdministrationActivity.this,message,Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
}
