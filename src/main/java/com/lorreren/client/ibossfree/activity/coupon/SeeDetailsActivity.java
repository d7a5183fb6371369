/*
 * Lists the coupons issued for one coupon type, ten per request, with paging on scroll and a
 * phone-number search. onCreate reads the type id and issued total from the Intent and starts the
 * first ContentTask. The scroll listener and the search button start further tasks. Each task
 * posts its parameters in the background and writes code, message and either memberlist or
 * pageItems into the activity's fields. onPostExecute reads those fields back on the UI thread to
 * build or extend SeeDetailsAdapter, while isFirstPage, pageIndex and canLoadMore, shared by the
 * listener, the search handler and the task, decide which list a response fills.
 */
package com.lorreren.client.ibossfree.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.Icoupon;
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

public class SeeDetailsActivity extends BaseActivity {
    @ViewInject(R.id.member_management_listView)
    private ListView listView;

    @ViewInject(R.id.member_management_num)
    private TextView num;

    @ViewInject(R.id.app_left_corner)
    private View leftView;

    @ViewInject(R.id.member_management_ivTitleName)
    private TextView titleName;

    @ViewInject(R.id.member_management_search_edt)
    private EditText searchEdt;

    @ViewInject(R.id.member_management_search_btn)
    private TextView searchBtn;

    /**
     * adapter
     */
    SeeDetailsAdapter cardAdapter;

    /**
     * 是否加载更多
     */
    boolean canLoadMore = true;
    /**
     * 是否最后的一行
     */
    boolean isLastRow;

    /**
     * 优惠券List
     */
    ArrayList<Icoupon.Icoupons.Datas> memberlist;

    /**
     * True while the next response should replace the whole list and build a new adapter; it is
     * set false only after a first page returns at least one item, so after an empty first page
     * the next request is still treated as a first page.
     */
    boolean isFirstPage;
    /**
     * One-based page number sent as currentPage; onCreate and a search reset it to 1, and each
     * scroll-triggered load raises it by one before the request.
     */
    int pageIndex;
    /**
     * Coupon type id from the ID extra, sent as typeId on every request; tot is the TOT extra and
     * is used only in the issued-count text.
     */
    String id;
    String tot;

    /**
     * Written by ContentTask.doInBackground and read by onPostExecute; code stays null when the
     * request fails or returns nothing, and onPostExecute then toasts message, which was preset to
     * the network-check text.
     */
    String message;
    String code;

    /**
     * Sent as the phone parameter of every request; onCreate sets it to the text null, and a
     * search replaces it with the typed number, which then stays in force for later pages.
     */
    String phoneFilter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.see_detail_activit);
        // Must run after setContentView so the annotated fields can find their views; num is used
        // on the next lines and would not be bound before this.
        ViewUtils.inject(this);
        Intent intent = this.getIntent();
        id = intent.getStringExtra("ID");
        tot = intent.getStringExtra("TOT");
        num.setText("已经发售" + tot + "张");
        isFirstPage = true;
        phoneFilter = "null";
        pageIndex = 1;
        // Requests start only when CoreUtil.IS_ONLINE is true; otherwise a toast asks the user to
        // check the network and nothing is loaded.
        if (CoreUtil.IS_ONLINE) {
            try {
                AsyncTaskExecutor.executeConcurrently(new ContentTask(String
                        .valueOf(System.currentTimeMillis())), new String[]{""});
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("请检查网络！！！");
        }

        // onScroll only marks that the last row is in view, and onScrollStateChanged starts the
        // load once scrolling stops, so one stop at the end gives one request rather than one per
        // scroll event.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // isLastRow is cleared first so the same stop cannot fire twice; the load itself
                // goes ahead only when canLoadMore is true, which it is not while an earlier
                // request is pending.
                if (isLastRow && i == SCROLL_STATE_IDLE) {
                    isLastRow = false;
                    if (CoreUtil.IS_ONLINE) {
                        if (canLoadMore) {

                            try {
                                // Cleared before the request and set true again in onPostExecute
                                // after a non-empty page or a non-success code; after an empty
                                // page it stays false, so scrolling asks for nothing more.
                                canLoadMore = false;
                                pageIndex = pageIndex + 1;
                                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
                                        new String[]{""});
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
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 rows loaded and rows 3 to 9 visible, 3 + 7 == 10 and 10 > 9, so
                // the end is marked; a list of 9 rows or fewer never starts paging.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 9) {
                    isLastRow = true;
                }
            }
        });
    }


    @OnClick(R.id.app_left_corner)
    public void titleLeftViewClick(View view) {
        this.finish();
    }

    @OnClick(R.id.member_management_search_btn)
    public void searchViewClick(View view) {
        // An empty box only shows a prompt; a typed number restarts at page 1 with isFirstPage
        // set, so the result replaces the current adapter instead of being appended.
        if (searchEdt.getText().toString().length() > 0) {

            phoneFilter = searchEdt.getText().toString();
            isFirstPage = true;
            pageIndex = 1;
            if (CoreUtil.IS_ONLINE) {
                try {
                    AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())),
                            new String[]{""});
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            } else {
                ToastUtil.showShortMsg("请检查网络！！！");
            }
        } else {
            ToastUtil.showShortMsg("请输入您要查询的号码");
        }


    }

    /**
     * Runs one request off the UI thread; results reach onPostExecute through the activity's
     * fields as well as through the return value.
     */
    private class ContentTask extends AsyncTask<String, Void, ArrayList<Icoupon.Icoupons.Datas>> {
        private String name;
        private ArrayList<Icoupon.Icoupons.Datas> pageItems;

        public ContentTask(String name) {
            this.name = name;
        }

        @Override
        protected ArrayList<Icoupon.Icoupons.Datas> doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.icoupon.api.searchIcoupon"));
            nameValuePairs.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
            nameValuePairs.add(new BasicNameValuePair("typeId", id));
            nameValuePairs.add(new BasicNameValuePair("currentPage", String.valueOf(pageIndex)));
            nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
            nameValuePairs.add(new BasicNameValuePair("phone", phoneFilter));
            // Reset before each request so a failed call cannot be read as the previous call's
            // success.
            code = null;
            message = "请检查网络！！！";
            try {
                String st = NetworkService.post("http://203.0.113.1:7070/api/service?", nameValuePairs);
                // An empty body or an IOException leaves code null; a parsed body with any other
                // code keeps the server's message for the toast.
                if (StringUtils.isNotEmpty(st)) {
                    Icoupon data = CoreUtil.getObjectMapper().readValue(st, Icoupon.class);
                    if (data != null) {
                        message = data.message;
                        code = data.code;
                        if (code.equals("000000")) {
                            if (isFirstPage) {
                                memberlist = data.icoupons.datas;
                            } else {
                                pageItems = data.icoupons.datas;
                            }

                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return memberlist;
        }

        @Override
        protected void onPostExecute(ArrayList<Icoupon.Icoupons.Datas> data) {
            try {
                // Checks the code field rather than the returned list, because memberlist is
                // returned even when the request failed.
                if ("000000".equals(code)) {
                    if (isFirstPage) {
                        // A non-empty first page becomes the adapter's list, isFirstPage turns
                        // false so later pages append, and paging is enabled; an empty one only
                        // shows a not-yet-issued toast.
                        if (data.size() > 0) {
                            // The adapter keeps this same list object, so later addItems calls
                            // also grow memberlist.
                            cardAdapter = new SeeDetailsAdapter(data, SeeDetailsActivity.this);
                            listView.setAdapter(cardAdapter);
                            isFirstPage = false;
                            canLoadMore = true;

                        } else {

                            Toast.makeText(SeeDetailsActivity.this, "此劵还没有发售", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // A later page is appended to the adapter's list and the view refreshed;
                        // an empty page shows a no-more-data toast and leaves canLoadMore false.
                        if (pageItems != null && pageItems.size() > 0) {
                            cardAdapter.addItems(pageItems);
                            cardAdapter.notifyDataSetChanged();
                            canLoadMore = true;
                        } else {
                            Toast.makeText(SeeDetailsActivity.this, "已经没有要加载的值", Toast.LENGTH_LONG).show();
                        }

                    }

                } else {
                    Toast.makeText(SeeDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                    // Any other code, including null after a failure, shows the message and
                    // re-enables paging so another scroll to the end can request again.
                    canLoadMore = true;
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }

        }
    }


    /**
     * Works on the list it is given without copying it, so appended items change the caller's list
     * too.
     */
    public class SeeDetailsAdapter extends BaseAdapter {
        private List<Icoupon.Icoupons.Datas> mApps;
        private Context mContext;
        private LayoutInflater mInflater;

        public SeeDetailsAdapter(List<Icoupon.Icoupons.Datas> apps, Context context) {
            mApps = apps;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void addItem(Icoupon.Icoupons.Datas item) {
            mApps.add(item);
        }

        /**
         * 添加元素集合
         *
         * @param items
         */
        public void addItems(ArrayList<Icoupon.Icoupons.Datas> items) {
            mApps.addAll(items);
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public Object getItem(int i) {
            return mApps.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHodler viewHodler = null;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHodler tag,
            // while a reused row takes the cached views back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem3, null);
                viewHodler = new ViewHodler();
                viewHodler.num = (TextView) convertView
                        .findViewById(R.id.member_details_itme_num);
                viewHodler.name = (TextView) convertView
                        .findViewById(R.id.member_details_itme_name);
                viewHodler.li = (ImageView) convertView
                        .findViewById(R.id.member_details_itme_li);
                viewHodler.wa = (ImageView) convertView
                        .findViewById(R.id.member_details_itme_wa);

                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }
            final Icoupon.Icoupons.Datas item = mApps.get(position);
            viewHodler.name.setText(item.name);
            // Made visible on every bind because a recycled row may have had wa hidden by a status
            // 0 item.
            viewHodler.wa.setVisibility(View.VISIBLE);
            // status picks the wa overlay and sort picks the li icon: status 0 uses the yes icons
            // and hides wa, 1 uses the no icons with quan_cancel, 2 the no icons with used; for
            // example status 2, sort 3 gives zhekounuo with used.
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
                    viewHodler.wa.setImageResource(R.drawable.quan_cancel);
                } else if (item.sort.equals("2")) {
                    viewHodler.li.setImageResource(R.drawable.daijinno);
                    viewHodler.wa.setImageResource(R.drawable.quan_cancel);
                } else if (item.sort.equals("3")) {
                    viewHodler.li.setImageResource(R.drawable.zhekounuo);
                    viewHodler.wa.setImageResource(R.drawable.quan_cancel);
                }

            } else if (item.status.equals("2")) {
                if (item.sort.equals("1")) {
                    viewHodler.li.setImageResource(R.drawable.tiyanno);
                    viewHodler.wa.setImageResource(R.drawable.used);
                } else if (item.sort.equals("2")) {
                    viewHodler.li.setImageResource(R.drawable.daijinno);
                    viewHodler.wa.setImageResource(R.drawable.used);
                } else if (item.sort.equals("3")) {
                    viewHodler.li.setImageResource(R.drawable.zhekounuo);
                    viewHodler.wa.setImageResource(R.drawable.used);
                }

            }



            viewHodler.num.setText(("券号：" + item.icouponId));
            return convertView;
        }


        class ViewHodler {
            TextView num, name;
            ImageView li, wa;

        }

    }


}
