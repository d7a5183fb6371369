/*
 * Loads and shows a merchant's acquiring (payment) records for a chosen period. Each tab tap
 * builds a ContentTask, which posts the tab's code as timeKind, parses the JSON reply into an
 * AcquirRecord and hands its bargain list to onPostExecute; that fills the summary amounts and
 * binds a new AcquirRecordAdapter. The shared field mLatestTask is set by each task's constructor,
 * and only the task that matches it may apply its result, so replies to earlier taps are dropped.
 * onCreate must load the merchant id into BaseApplication before it fires the first tab, because
 * the background request reads that id. Tapping a row opens AcquirRecordResultsActivity with that
 * bargain.
 */
package com.lorreren.client.ibossfree.activity.acct;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.pos.AcquirRecord;
import com.lorreren.client.util.BaseFragmentActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.AlertHelper;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.TimeUtil;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AcquirRecordActivity extends BaseFragmentActivity {
    public String mFoucesText = null;
    /**
     * Index (1 to 5) of the last tab chosen. It starts at 0, so the simulated tap on tab 1 in
     * onCreate always passes the guard in switchTabbar1.
     */
    private int mTabbarFoucesAtIndex;

    private BSUser mBSUser;

    /**
     * Record whose totals are on screen. onPostExecute copies it from the latest task even when
     * that task failed.
     */
    public AcquirRecord rd = null;
    public String mTotalAmount, mAlipayAmount, mWeixinAmount, mCashAmount,
            mCardAmount;
    /**
     * Bargains that back both the adapter and the row click handler. It is replaced only on a
     * successful load, and the adapter is attached only after it is set.
     */
    public ArrayList<AcquirRecord.Datas.IposBargain> psb;

    @ViewInject(R.id.bw_left_corner)
    private View leftView;
    @ViewInject(R.id.weixinamount_txt)
    private TextView weixinamount_txt;
    @ViewInject(R.id.alipayamount_txt)
    private TextView alipayamount_txt;
    @ViewInject(R.id.cashamount_txt)
    private TextView cashamount_txt;
    @ViewInject(R.id.totalamount_txt)
    private TextView totalamount_txt;
    @ViewInject(R.id.record_today_txt)
    private TextView mTabbar1;
    @ViewInject(R.id.record_yesterday_txt)
    private TextView mTabbar2;
    @ViewInject(R.id.record_last3day_txt)
    private TextView mTabbar3;
    @ViewInject(R.id.record_lastweek_txt)
    private TextView mTabbar4;
    @ViewInject(R.id.search_btn)
    private Button mTabbar5;

    public final static String DATEPICKER_TAG1 = "datepicker1";
    public final static String DATEPICKER_TAG2 = "datepicker2";
    @ViewInject(R.id.start_date_txt)
    private TextView start_date_txt;
    @ViewInject(R.id.end_date_txt)
    private TextView end_date_txt;

    @ViewInject(R.id.listview)
    private ListView listview;
    /**
     * Header added to the list, so row positions in click callbacks are one higher than indexes
     * into psb.
     */
    private View mHeadview;
    /**
     * Most recently created ContentTask. It is compared by reference in onPostExecute to discard
     * stale results.
     */
    private ContentTask mLatestTask;

    /**
     * Routes taps from the four period tabs and the search button to their switch methods by view
     * id.
     */
    private View.OnClickListener mTabbarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.record_today_txt:
                    switchTabbar1();
                    break;
                case R.id.record_yesterday_txt:
                    switchTabbar2();
                    break;
                case R.id.record_last3day_txt:
                    switchTabbar3();
                    break;
                case R.id.record_lastweek_txt:
                    switchTabbar4();
                    break;
                case R.id.search_btn:
                    switchTabbar5();
                    break;

            }
        }

        // Tabs 1 to 4 share this pattern: skip if already selected, restyle every tab, highlight
        // the chosen one, then load with the tab's own code as timeKind.
        void switchTabbar1() {
            if (mTabbarFoucesAtIndex != 1) {
                mTabbarFoucesAtIndex = 1;
                // Resetting every tab before highlighting one keeps exactly one of the four tabs
                // highlighted.
                resetTabbarImageResouce();
                resetTabbarTextColorResouce();
                mTabbar1.setBackgroundResource(R.drawable.record_gray_bg);
                mTabbar1.setTextColor(Color.parseColor("#323A3D"));

                // When offline, the tab is still highlighted and its index stored. Tapping the
                // same tab again then hits the guard and does not retry; the user must pick
                // another tab first.
                if (CoreUtil.IS_ONLINE) {
                    try {
                        // The task name is only the current time. The string argument becomes
                        // params[0] and is sent as timeKind.
                        AsyncTaskExecutor.executeConcurrently(
                                new ContentTask(String.valueOf(System
                                        .currentTimeMillis())), "1");
                    } catch (Exception e) {
                        // A failure to start the task is only logged, so the list keeps its
                        // previous content.
                        LogUtils.e(e.getMessage(), e);
                    }


                } else {
                    ToastUtil.showShortMsg("网络异常");
                }

            }

        }

        void switchTabbar2() {
            if (mTabbarFoucesAtIndex != 2) {
                mTabbarFoucesAtIndex = 2;
                resetTabbarImageResouce();
                resetTabbarTextColorResouce();
                mTabbar2.setBackgroundResource(R.drawable.record_gray_bg);
                mTabbar2.setTextColor(Color.parseColor("#323A3D"));
                if (CoreUtil.IS_ONLINE) {
                    try {
                        AsyncTaskExecutor.executeConcurrently(
                                new ContentTask(String.valueOf(System
                                        .currentTimeMillis())), "2");
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }



                } else {
                    ToastUtil.showShortMsg("网络异常");
                }


            }

        }

        void switchTabbar3() {
            if (mTabbarFoucesAtIndex != 3) {
                mTabbarFoucesAtIndex = 3;
                resetTabbarImageResouce();
                resetTabbarTextColorResouce();
                mTabbar3.setBackgroundResource(R.drawable.record_gray_bg);
                mTabbar3.setTextColor(Color.parseColor("#323A3D"));
                if (CoreUtil.IS_ONLINE) {


                    try {
                        AsyncTaskExecutor.executeConcurrently(
                                new ContentTask(String.valueOf(System
                                        .currentTimeMillis())), "3");
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }


                } else {
                    ToastUtil.showShortMsg("网络异常");
                }


            }

        }

        void switchTabbar4() {
            if (mTabbarFoucesAtIndex != 4) {
                mTabbarFoucesAtIndex = 4;
                resetTabbarImageResouce();
                resetTabbarTextColorResouce();
                mTabbar4.setBackgroundResource(R.drawable.record_gray_bg);
                mTabbar4.setTextColor(Color.parseColor("#323A3D"));
                if (CoreUtil.IS_ONLINE) {


                    try {
                        AsyncTaskExecutor.executeConcurrently(
                                new ContentTask(String.valueOf(System
                                        .currentTimeMillis())), "4");
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }


                } else {
                    ToastUtil.showShortMsg("网络异常");
                }


            }

        }

        // This has no same-index guard, so every search tap reloads using whatever the two date
        // fields hold at that moment. It clears the highlight from tabs 1 to 4 without
        // highlighting itself.
        void switchTabbar5() {                //查询记录
            mTabbarFoucesAtIndex = 5;
            resetTabbarImageResouce();
            resetTabbarTextColorResouce();

            if (CoreUtil.IS_ONLINE) {


                try {
                    AsyncTaskExecutor.executeConcurrently(
                            new ContentTask(String.valueOf(System
                                    .currentTimeMillis())), "5");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }


            } else {
                ToastUtil.showShortMsg("网络异常");
            }


        }

        // Only the four period tabs are restyled; the search button keeps its own look.
        void resetTabbarImageResouce() {


            mTabbar1.setBackgroundResource(R.drawable.btn_bule_bg);
            mTabbar2.setBackgroundResource(R.drawable.btn_bule_bg);
            mTabbar3.setBackgroundResource(R.drawable.btn_bule_bg);
            mTabbar4.setBackgroundResource(R.drawable.btn_bule_bg);
        }

        void resetTabbarTextColorResouce() {
            mTabbar1.setTextColor(Color.WHITE);
            mTabbar2.setTextColor(Color.WHITE);
            mTabbar3.setTextColor(Color.WHITE);
            mTabbar4.setTextColor(Color.WHITE);
        }

    };


    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject so that the annotated fields can find their views.
        super.setContentView(R.layout.payrecord);
        ViewUtils.inject(this);
        // Merchant and store ids are copied into BaseApplication statics, where doInBackground
        // reads merchantId. This must happen before the first load is triggered.
        mBSUser = BSUser.getInstance(this);
        mBSUser.readLocalProperties(this);
        BaseApplication.merchantId = mBSUser.MerchantId;
        BaseApplication.storeId = mBSUser.storeId;

        // Inflated without a parent. The second inject binds those of this activity's annotated
        // fields whose views live in the header layout.
        mHeadview = getLayoutInflater().inflate(R.layout.headview, null);
        ViewUtils.inject(this, mHeadview);
        listview.addHeaderView(mHeadview);

        mTabbar1.setOnClickListener(mTabbarOnClickListener);
        mTabbar2.setOnClickListener(mTabbarOnClickListener);
        mTabbar3.setOnClickListener(mTabbarOnClickListener);
        mTabbar4.setOnClickListener(mTabbarOnClickListener);
        mTabbar5.setOnClickListener(mTabbarOnClickListener);

        // Simulated tap on the first tab, which starts the initial load because the index is still
        // 0.
        mTabbarOnClickListener.onClick(mTabbar1);
        try {
            // Both date fields default to today's date. A formatting error is logged and leaves
            // them unset, which would later feed empty text to parseDate on search.
            start_date_txt.setText(TimeUtil.GetTodayDate());
            end_date_txt.setText(TimeUtil.GetTodayDate());
        } catch (Exception e) {
            LogUtils.e(e.getMessage(), e);
        }


        start_date_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertHelper.showDatePicker(AcquirRecordActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence +1. Parts are not zero-padded: month
                        // index 0 and day 5 give "-1-5" after the year. The search request passes
                        // this text through TimeUtil.parseDate.
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        start_date_txt.setText(date);

                    }
                });

            }
        });


        end_date_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertHelper.showDatePicker(AcquirRecordActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same unpadded year-month-day text as the start date, read by the search
                        // request as endDate.
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        end_date_txt.setText(date);
                    }
                });
            }
        });


    }


    /**
     * The corner view and the title's left view both close this screen.
     */
    @OnClick(R.id.bw_left_corner)
    public void leftViewClick(View view) {

        finish();

    }

    @OnClick(R.id.title_left_view)
    public void titleLeftViewClick(View view) {
        finish();


    }

    @OnClick(R.id.start_date_txt)
    public void startDateTxtClick(View view) {


    }

    @OnClick(R.id.end_date_txt)
    public void endDateTxtClick(View view) {


    }


    /**
     * Reads the outer psb directly. A new adapter is created for each successful load rather than
     * updating an existing one.
     */
    class AcquirRecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return psb.size();
        }

        @Override
        public Object getItem(int position) {

            return psb.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder;

            // Row views are recycled: a holder is injected once per inflated row and reused
            // through the view tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.listitem_payrecord, null);
                holder = new ListViewHolder();
                ViewUtils.inject(holder, convertView);

                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            AcquirRecord.Datas.IposBargain pb = psb.get(position);


            // otherpayType is matched against fixed codes, each choosing an icon and label. Any
            // code not listed falls through to the last branch.
            if (pb.otherpayType.equals("2")) {

                holder.paytype_img
                        .setBackgroundResource(R.drawable.alipay_icon);
                holder.paytype_txt.setText("支付宝");
            } else if (pb.otherpayType.equals("3")) {
                holder.paytype_img.setBackgroundResource(R.drawable.weixin_icon);
                holder.paytype_txt.setText("微信支付");
            } else if (pb.otherpayType.equals("5")) {
                holder.paytype_img.setBackgroundResource(R.drawable.xianjiin);
                holder.paytype_txt.setText("现金支付");
            } else if (pb.otherpayType.equals("4")) {
                holder.paytype_img.setBackgroundResource(R.drawable.cic_launcher);
                holder.paytype_txt.setText("卡券支付");
            } else if (pb.otherpayType.equals("6")) {
                holder.paytype_img.setBackgroundResource(R.drawable.baidu_icon);
                holder.paytype_txt.setText("百度钱包");
            } else {
                holder.paytype_img.setBackgroundResource(R.drawable.icard_money);
                holder.paytype_txt.setText("银联");
            }

            // Time, serial number and cost are shown exactly as the server sent them, with only a
            // fixed prefix.
            holder.bargainTime_txt.setText("时间 : " + pb.bargainTime);
            holder.otherpayserialid_txt.setText(pb.bargainSerialNbr);
            holder.strbargaincost_txt.setText("支付金额：￥ " + pb.bargainCost);

            return convertView;
        }

        private final class ListViewHolder {
            @ViewInject(R.id.paytype_img)
            ImageView paytype_img;

            @ViewInject(R.id.paytype_txt)
            TextView paytype_txt;

            @ViewInject(R.id.otherpayserialid_txt)
            TextView otherpayserialid_txt;

            @ViewInject(R.id.bargainTime_txt)
            TextView bargainTime_txt;


            @ViewInject(R.id.strbargaincost_txt)
            TextView strbargaincost_txt;

        }

    }

    /**
     * Fetches one page of records off the UI thread. The constructor runs on the caller's thread
     * and marks the task as latest, and doInBackground saves the parsed record in a field for
     * onPostExecute.
     */
    private class ContentTask extends AsyncTask<String, Integer, ArrayList<AcquirRecord.Datas.IposBargain>> {
        private String name;
        private AcquirRecord record;

        public ContentTask(String name) {
            this.name = name;
            // Registering here, at creation rather than at completion, makes any older task still
            // in flight ignore its own result.
            mLatestTask = this;
        }

        @Override
        protected ArrayList<AcquirRecord.Datas.IposBargain> doInBackground(
                String... params) {
            try {
                AcquirRecord rd = null;
                // Code "5" is the custom-range search. It adds begDate and endDate, converted from
                // the two date text views. The other codes send only merchantId and timeKind.
                if (params[0].equals("5")) {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.getAcquirRecord"));
                    nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
                    nameValuePairs.add(new BasicNameValuePair("timeKind", params[0]));
                    nameValuePairs.add(new BasicNameValuePair("begDate", TimeUtil.parseDate(start_date_txt.getText().toString().trim())));
                    nameValuePairs.add(new BasicNameValuePair("endDate", TimeUtil.parseDate(end_date_txt.getText().toString().trim())));

                    String str = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                    // A null reply leaves rd null, so the task returns null and onPostExecute
                    // hides the list.
                    if (str != null) {
                        rd = CoreUtil.getObjectMapper().readValue(str, AcquirRecord.class);
                    }

                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("method", "bawo.ipos.api.tradeGeneral.getAcquirRecord"));
                    nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
                    nameValuePairs.add(new BasicNameValuePair("timeKind", params[0]));
                    String str = NetworkService.post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                    if (str != null) {
                        rd = CoreUtil.getObjectMapper().readValue(str, AcquirRecord.class);
                    }
                }

                if (rd != null) {
                    try {
                        // The whole record is kept so onPostExecute can read the summary totals. A
                        // missing datas object throws here, and that is caught and logged, giving
                        // a null result.
                        record = rd;
                        return rd.datas.iposBargains;
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage(), e);
                    }

                }
            } catch (JsonParseException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (JsonMappingException e) {
                LogUtils.e(e.getMessage(), e);
            } catch (IOException e) {
                LogUtils.e(e.getMessage(), e);
            }


            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<AcquirRecord.Datas.IposBargain> result) {
            // A result from a task that is no longer the latest is dropped, so quick tab switches
            // can't show an older period's data.
            if (this != mLatestTask) {
                return;
            }
            // This runs before the null check, so rd holds the failed task's record, possibly
            // null, until the next success.
            rd = record;

            // The summary text views and the adapter are updated only on success. On failure the
            // old totals stay set but hidden along with the list.
            if (result != null) {
                mTotalAmount = rd.datas.strTotalAmt;
                mAlipayAmount = rd.datas.strAlipayAmt;
                mWeixinAmount = rd.datas.strWechatAmt;
                mCashAmount = rd.datas.strxjAmt;
                mCardAmount = rd.datas.strkqAmt;
                psb = result;
                listview.setVisibility(View.VISIBLE);
                totalamount_txt.setText("收单总金额 ￥ " + mTotalAmount);
                alipayamount_txt.setText("支付宝支付： ￥ " + mAlipayAmount);

                weixinamount_txt.setText("微支付： ￥ " + mWeixinAmount);

                cashamount_txt.setText("现金支付： ￥ " + mCashAmount);
                listview.setAdapter(new AcquirRecordAdapter());

                // Position 0 is the header, so position minus one indexes psb; header taps are
                // ignored.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position 0 is the list header
                        if (position != 0) {
                            AcquirRecord.Datas.IposBargain pb = psb.get(position - 1);
                            // The selected bargain is passed under the key "IPOSBARGAIN" for the
                            // detail screen to read.
                            startActivity(new Intent(AcquirRecordActivity.this,
                                    AcquirRecordResultsActivity.class).putExtra(
                                    "IPOSBARGAIN", pb));
                        }
                    }
                });
            } else {
                // Hiding the ListView also hides its header, so the totals disappear along with
                // the rows.
                listview.setVisibility(View.GONE);
            }
        }
    }


}
