/*
 * Shows a paged list of the current merchant's members, optionally filtered by phone number, and
 * opens a member's detail screen when a row is tapped. onCreate starts the first fetch. The scroll
 * listener requests the next page when scrolling stops at the bottom of the list, and the search
 * button resets to page 1 and fetches again. ContentTask posts the query on a background thread
 * and leaves the response code, message and total in activity fields, which onPostExecute then
 * reads on the UI thread. There, a first page creates the adapter and each later page is appended
 * to it. The canLoad flag keeps scroll fetches from overlapping.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.MemberManagement;
import com.lorreren.client.ibossfree.entity.MemberManagement.Datas;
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

public class MemberManagementActivity extends BaseActivity {
    @ViewInject(R.id.member_management_listView)
    private ListView listView;
    @ViewInject(R.id.app_left_corner)
    private View leftView;
    @ViewInject(R.id.member_management_ivTitleName)
    private TextView titleName;
    @ViewInject(R.id.member_management_search_btn)
    private TextView searchBtn;
    @ViewInject(R.id.member_management_search_edt)
    private EditText searchEdt;
    @ViewInject(R.id.member_management_num)
    private TextView num;
    /**
     * Created when a non-empty first page arrives and appended to for each later page. A search
     * empties it before fetching again.
     */
    MemberManagementAdapter cardAdapter;
    /**
     * Holds the first page's list object, which the adapter also wraps. Pages appended through
     * addItems therefore land in this same list, so the row click handler can index it by list
     * position.
     */
    ArrayList<Datas.Member> memberlist;
    /**
     * One-based page number sent with each request. It is advanced just before a scroll fetch and
     * reset to 1 by a search.
     */
    int currentPage = 1;
    String messages;
    String total;
    String code;
    /**
     * Cleared just before a scroll fetch and set again only when a non-empty page arrives. After
     * an empty or failed later page, no further scroll loads start.
     */
    boolean canLoad = true;
    /**
     * Set by onScroll when the last row is visible, and consumed by onScrollStateChanged once
     * scrolling stops.
     */
    boolean isLastRow;
    /**
     * True while the next response should replace the list rather than extend it. It is set in
     * onCreate and on search, and cleared once a non-empty first page is shown.
     */
    boolean firstPage;
    boolean showTotal;
    /**
     * Phone filter sent as the phone parameter with every request.
     */
    String searchPhone = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.member_manage);
        ViewUtils.inject(this);
        titleName.setText("会员管理");
        firstPage = true;
        showTotal = true;
        // Until a search is made, the phone parameter is sent as the literal text "null".
        searchPhone = "null";
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(MemberManagementActivity.this, MemberManagementDetailsActivity.class);
                // Positions line up with memberlist because the adapter displays that same list
                // object.
                intent.putExtra("PHONE", memberlist.get(position).phone);
                intent.putExtra("MEM", memberlist.get(position).memberId);
                startActivity(intent);
            }
        });
        if (CoreUtil.IS_ONLINE) {
            try {
                // The task reads page, phone and firstPage from activity fields when it runs. The
                // timestamp name and the empty argument play no part in the request.
                AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("请检查网络！！！");
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetching only on SCROLL_STATE_IDLE means one page is requested per stop at the
                // bottom, not one per scroll event.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    isLastRow = false;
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
                // Example: 12 rows, first visible index 5, 7 visible gives 5 + 7 == 12, and 12 >
                // 9, so the flag is set. A list of 9 or fewer rows, shorter than the page size of
                // 10, never triggers another load.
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

    @OnClick(R.id.member_management_search_btn)
    public void searchViewClick(View v) {
        // With an empty box, a prompt is shown and the current results stay.
        if (searchEdt.getText().toString().length() > 0) {
            searchPhone = searchEdt.getText().toString();
            firstPage = true;
            currentPage = 1;
            if (CoreUtil.IS_ONLINE) {
                try {
                    if (cardAdapter != null) {
                        // clean empties the adapter's list, which is also memberlist, so the old
                        // rows vanish at once while the new first page loads.
                        cardAdapter.clean();
                        cardAdapter.notifyDataSetChanged();
                    }
                    AsyncTaskExecutor.executeConcurrently(new ContentTask(String.valueOf(System.currentTimeMillis())), "");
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

    private class ContentTask extends
            AsyncTask<String, Void, ArrayList<Datas.Member>> {
        private String name;

        public ContentTask(String name) {
            this.name = name;
        }

        @Override
        protected ArrayList<Datas.Member> doInBackground(String... params) {
            // Default result: on a first page it is memberlist, which after a search is the
            // emptied list; otherwise it is a new empty list. A request that fails or is rejected
            // returns this default.
            ArrayList<Datas.Member> result = firstPage ? memberlist : new ArrayList<Datas.Member>();
            String baseurl = "http://203.0.113.10:7070/api/service?";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.icoupon.api.getMemberList"));
            nameValuePairs.add(new BasicNameValuePair("merchantId",
                    BaseApplication.merchantId));
            nameValuePairs.add(new BasicNameValuePair("phone", searchPhone));
            nameValuePairs.add(new BasicNameValuePair("currentPage", String
                    .valueOf(currentPage)));
            nameValuePairs.add(new BasicNameValuePair("pageSize", "10"));
            try {
                String str = NetworkService.post(baseurl, nameValuePairs);
                if (StringUtils.isNotEmpty(str)) {
                    MemberManagement data = CoreUtil.getObjectMapper()
                            .readValue(str, MemberManagement.class);
                    if (data != null) {
                        // These fields are written here on the background thread and read by
                        // onPostExecute on the UI thread after the task finishes.
                        messages = data.message;
                        code = data.code;
                        // Only the success code updates total and the list. Any other code leaves
                        // result at its default, and onPostExecute toasts the server message.
                        if (code.equals("000000")) {
                            total = String.valueOf(data.datas.total);
                            // On a first page the response list also becomes memberlist, so the
                            // adapter created in onPostExecute wraps the same object.
                            if (firstPage)
                                result = memberlist = data.datas.member;
                            else
                                result = data.datas.member;
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<Datas.Member> data) {
            // Any exception in this block is logged, for example from a response that never set
            // code or total, and the screen is left as it was.
            try {
                if (code.equals("000000")) {
                    // The header shows the total member count reported by the latest successful
                    // response.
                    if (total.length() > 0 && showTotal) {
                        num.setText("截止当前会员数量:" + total);
                    }
                    if (firstPage) {
                        // An empty first page only toasts. firstPage stays true, so the next
                        // response is still treated as a first page.
                        if (data.size() > 0) {
                            cardAdapter = new MemberManagementAdapter(data,
                                    MemberManagementActivity.this);
                            listView.setAdapter(cardAdapter);
                            firstPage = false;
                            canLoad = true;
                        } else {
                            Toast.makeText(MemberManagementActivity.this,
                                    "此账号没有会员", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (data.size() > 0) {
                            // Appends to the shared list; notifyDataSetChanged makes the ListView
                            // redraw with the new rows.
                            cardAdapter.addItems(data);
                            cardAdapter.notifyDataSetChanged();
                            canLoad = true;
                        } else {
                            Toast.makeText(MemberManagementActivity.this,
                                    "会员已经没有要加载的了", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(MemberManagementActivity.this, messages,
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Wraps the given list without copying it, so addItem, addItems and clean change the caller's
     * list directly.
     */
    public class MemberManagementAdapter extends BaseAdapter {
        private ArrayList<Datas.Member> mApps;
        private LayoutInflater mInflater;
        private Context mContext;

        public MemberManagementAdapter(ArrayList<Datas.Member> apps, Context context) {
            mApps = apps;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        public void addItem(Datas.Member s) {
            mApps.add(s);
        }

        public void addItems(ArrayList<Datas.Member> data) {
            mApps.addAll(data);
        }

        /**
         * Clearing this list also clears memberlist, because both refer to the same object.
         */
        public void clean() {
            if (!mApps.isEmpty()) {
                mApps.clear();
            }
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
            // The row id is simply its position.
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHodler viewHodler;
            if (view == null) {
                // A view is inflated only when no recycled one is passed in. The holder caches its
                // two text views so rebinding skips findViewById.
                view = mInflater.inflate(R.layout.listitem2, null);
                viewHodler = new ViewHodler();
                viewHodler.num = (TextView) view
                        .findViewById(R.id.member_management_itme_num);
                viewHodler.name = (TextView) view
                        .findViewById(R.id.member_management_itme_name);
                view.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) view.getTag();
            }
            Datas.Member item = mApps.get(position);
            viewHodler.name.setText(item.phone);
            // The icouponCount value is shown as text by concatenating it with an empty string.
            viewHodler.num.setText(item.icouponCount + "");
            return view;
        }

        class ViewHodler {
            TextView num;
            TextView name;
        }
    }
}
