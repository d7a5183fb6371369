/*
 * Lists the coupons of one member, identified by the phone number and member id passed by the
 * member list screen, loading them ten per page. onCreate fetches page 1, and the scroll listener
 * fetches each next page when scrolling stops at the bottom. ContentTask resets code and message
 * at the start of every request, so a failed request leaves code null and shows a network-check
 * message. A failed later page also rolls currentPage back so the same page is retried. The
 * adapter chooses each row's icon and overlay from the coupon's status and sort values.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Icoupon;
import com.lorreren.client.ibossfree.entity.Icoupon.Icoupons;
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

public class MemberManagementDetailsActivity extends BaseActivity {
    @ViewInject(R.id.member_management_details_listView)
    private ListView listView;
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.member_ivTitleName)
    private TextView titleName;
    @ViewInject(R.id.member_management_details_num)
    private TextView num;
    MemberManagementDetailsAdapter cardAdapter;
    /**
     * Holds the first page's list, which the adapter wraps. Later pages are appended to it through
     * the adapter, not stored here by the task.
     */
    ArrayList<Icoupons.Datas> memberlist;
    int currentPage;
    /**
     * True until the user first scrolls to the bottom. It is cleared by the scroll listener, not
     * by onPostExecute.
     */
    Boolean firstPage;
    String message;
    String code;
    String phone;
    /**
     * Cleared before each fetch. It is set again after a non-empty page or after any non-success
     * response.
     */
    Boolean canLoad = true;
    boolean isLastRow;
    /**
     * Member id from the MEM extra, sent as memberId with each request.
     */
    String mem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.member_manage_detail);
        ViewUtils.inject(this);
        titleName.setText("会员管理");
        // Both values come from the extras that the member list's row click puts on the intent.
        phone = getIntent().getStringExtra("PHONE");
        mem = getIntent().getStringExtra("MEM");
        if (phone.length() > 0) {
            num.setText("会员账户：" + phone);
        }
        firstPage = true;
        currentPage = 1;
        if (CoreUtil.IS_ONLINE) {
            if (canLoad) {
                try {
                    // Cleared so that a scroll cannot start another fetch before the first page
                    // returns.
                    canLoad = false;
                    AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        } else {
            ToastUtil.showShortMsg("请检查网络！！！");
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    isLastRow = false;
                    // firstPage is cleared here, before the second fetch, so every response from
                    // now on is appended rather than replacing the list.
                    firstPage = false;
                    if (CoreUtil.IS_ONLINE) {
                        if (canLoad) {
                            try {
                                canLoad = false;
                                currentPage++;
                                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
                            } catch (Exception e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                        }
                    } else {
                        ToastUtil.showShortMsg("请检查网络！！！");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same trigger as the member list. Example: 10 rows, first visible index 2, 8
                // visible gives 2 + 8 == 10, and 10 > 9, so the flag is set.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 9) {
                    isLastRow = true;
                }

            }
        });

    }

    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View v) {
        finish();
    }

    private class ContentTask extends
            AsyncTask<String, Void, ArrayList<Icoupons.Datas>> {
        private String name;

        public ContentTask(String name) {
            this.name = name;
        }

        @Override
        protected ArrayList<Icoupons.Datas> doInBackground(String... params) {
            String baseurl = "http://203.0.113.10:7070/api/service?";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.icoupon.api.searchIcoupon"));
            nameValuePairs.add(new BasicNameValuePair("merchantId",
                    BaseApplication.merchantId));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("currentPage", String
                    .valueOf(currentPage)));
            nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
            nameValuePairs.add(new BasicNameValuePair("memberId", mem));
            // Reset per request: if the post or the parse fails, code stays null and message keeps
            // the network-check text that onPostExecute toasts.
            code = null;
            message = "请检查网络！！！";
            try {
                String str = NetworkService.post(baseurl, nameValuePairs);
                if (StringUtils.isNotEmpty(str)) {
                    Icoupon data = CoreUtil.getObjectMapper().readValue(str,
                            Icoupon.class);
                    if (data != null) {
                        message = data.message;
                        code = data.code;
                        if (code.equals("000000")) {
                            // A first page is stored in memberlist and returned at the end. A
                            // later page is returned directly without touching memberlist.
                            if (firstPage)
                                memberlist = data.icoupons.datas;
                            else
                                return data.icoupons.datas;
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Rolls back a later page that got no parsed response. Example: page 3 fails, so
            // currentPage returns to 2, and the next scroll increments it to 3 again.
            if (!firstPage && code == null)
                currentPage--;
            // Reached on a first page, or when a later page failed or was rejected. In the latter
            // case, onPostExecute ignores the returned list because code is not the success value.
            return memberlist;
        }

        @Override
        protected void onPostExecute(ArrayList<Icoupons.Datas> data) {
            try {
                // The constant is compared first because code is null after a failed request.
                if ("000000".equals(code)) {
                    if (firstPage) {
                        if (data.size() > 0) {
                            cardAdapter = new MemberManagementDetailsAdapter(
                                    data, MemberManagementDetailsActivity.this);
                            listView.setAdapter(cardAdapter);
                            // After an empty first page, canLoad stays false, so scrolling never
                            // fetches more.
                            canLoad = true;
                        } else {
                            Toast.makeText(MemberManagementDetailsActivity.this,
                                    "此会员没有劵", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (data.size() > 0) {
                            cardAdapter.addItems(data);
                            cardAdapter.notifyDataSetChanged();
                            canLoad = true;
                        } else {
                            Toast.makeText(MemberManagementDetailsActivity.this,
                                    "没有要加载的劵", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(MemberManagementDetailsActivity.this,
                            message, Toast.LENGTH_LONG).show();
                    // Re-enabling loads here, together with the rollback in doInBackground, lets
                    // the next stop at the bottom retry the page that failed.
                    canLoad = true;
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    public class MemberManagementDetailsAdapter extends BaseAdapter {
        private ArrayList<Icoupons.Datas> mApps;
        private LayoutInflater mInflater;
        private Context mContext;

        /**
         * Wraps the given list without copying it, so addItem and addItems grow the activity's
         * first-page list.
         */
        public MemberManagementDetailsAdapter(ArrayList<Icoupons.Datas> apps,
                                              Context context) {
            mApps = apps;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void addItem(Icoupons.Datas s) {
            mApps.add(s);
        }

        public void addItems(ArrayList<Icoupons.Datas> data) {
            mApps.addAll(data);
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mApps.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHodler viewHodler;
            if (view == null) {
                // A view is inflated only when no recycled one is passed in. The holder caches the
                // two text views and the two icons.
                view = mInflater.inflate(R.layout.listitem3, null);
                viewHodler = new ViewHodler();
                viewHodler.num = (TextView) view
                        .findViewById(R.id.member_details_itme_num);
                viewHodler.name = (TextView) view
                        .findViewById(R.id.member_details_itme_name);
                viewHodler.li = (ImageView) view
                        .findViewById(R.id.member_details_itme_li);
                viewHodler.wa = (ImageView) view
                        .findViewById(R.id.member_details_itme_wa);
                view.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) view.getTag();
            }
            Icoupons.Datas item = mApps.get(position);
            viewHodler.name.setText(item.name);
            // Status 0 uses the yes icon for each sort and hides the overlay. Status 1 uses the no
            // icon with the quan_cancel overlay, and status 2 uses the no icon with the used
            // overlay. Any other status or sort leaves both images as the recycled row had them.
            if (item.status.equals("0")) {
                if (item.sort.equals("1")) {
                    viewHodler.li.setImageResource(R.drawable.tiyanyes);
                    viewHodler.wa.setVisibility(View.GONE);
                } else if (item.sort.equals("2")) {
                    viewHodler.li.setImageResource(R.drawable.daijinyes);
                    viewHodler.wa.setVisibility(View.GONE);
                } else if (item.sort.equals("3")) {
                    viewHodler.li.setImageResource(R.drawable.zhekouyes);
                    viewHodler.wa.setVisibility(View.GONE);
                }
            } else if (item.status.equals("1")) {
                if (item.sort.equals("1")) {
                    viewHodler.li.setImageResource(R.drawable.tiyanno);
                    viewHodler.wa.setVisibility(View.VISIBLE);
                    viewHodler.wa.setImageResource(R.drawable.quan_cancel);
                } else if (item.sort.equals("2")) {
                    viewHodler.li.setImageResource(R.drawable.daijinno);
                    viewHodler.wa.setVisibility(View.VISIBLE);
                    viewHodler.wa.setImageResource(R.drawable.quan_cancel);
                } else if (item.sort.equals("3")) {
                    viewHodler.li.setImageResource(R.drawable.zhekounuo);
                    viewHodler.wa.setVisibility(View.VISIBLE);
                    viewHodler.wa.setImageResource(R.drawable.quan_cancel);
                }
            } else if (item.status.equals("2")) {
                if (item.sort.equals("1")) {
                    viewHodler.li.setImageResource(R.drawable.tiyanno);
                    viewHodler.wa.setVisibility(View.VISIBLE);
                    viewHodler.wa.setImageResource(R.drawable.used);
                } else if (item.sort.equals("2")) {
                    viewHodler.li.setImageResource(R.drawable.daijinno);
                    viewHodler.wa.setVisibility(View.VISIBLE);
                    viewHodler.wa.setImageResource(R.drawable.used);
                } else if (item.sort.equals("3")) {
                    viewHodler.li.setImageResource(R.drawable.zhekounuo);
                    viewHodler.wa.setVisibility(View.VISIBLE);
                    viewHodler.wa.setImageResource(R.drawable.used);
                }
            }
            // The coupon id is shown after a fixed label.
            viewHodler.num.setText("券号：" + item.icouponId);
            return view;
        }

        class ViewHodler {
            TextView num;
            TextView name;
            ImageView li;
            ImageView wa;
        }
    }

}
