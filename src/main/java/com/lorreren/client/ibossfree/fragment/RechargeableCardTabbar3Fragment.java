/*
 * Shows one card's consumption history as a paged list that grows as the user scrolls.
 * onActivityCreated loads page 1 at once behind a progress dialog, and reaching the bottom of the
 * list asks for the next page. Each ContentTask posts a record search with recordType 0, page size
 * 10 and the card id from the arguments, then parses the reply into a Record. The fields
 * currentPage, isRefresh, code and message are shared between the scroll listener and the task:
 * doInBackground sets code and message, and onPostExecute uses them together with isRefresh to
 * replace the list, append to it, or show the error.
 */
package com.lorreren.client.ibossfree.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Record;
import com.lorreren.client.util.BaseFragment;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.tools.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeableCardTabbar3Fragment extends BaseFragment {

    @ViewInject(R.id.recharge_history_text)
    private TextView text;

    @ViewInject(R.id.recharge_history_listView)
    private ListView explistView;

    /**
     * One-based page number: set to 1 for the first load, raised by one before each load-more, and
     * lowered again when that load fails.
     */
    int currentPage;
    /**
     * True only for the first-page load, so onPostExecute knows to build the adapter instead of
     * appending.
     */
    boolean isRefresh;
    /**
     * Armed by onScroll when the last row is visible and consumed by onScrollStateChanged when it
     * starts a load.
     */
    boolean isLastRow;
    String mid;
    /**
     * Set by the task's background half and read in onPostExecute; a null code means no reply was
     * parsed.
     */
    String code;
    String message;

    /**
     * Created for the first load in onActivityCreated; onPostExecute dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * After the first successful load this is the same list object the adapter wraps, so appended
     * pages show up here too.
     */
    ArrayList<Record.Datas.Datass> datalist;

    AdministrationAdapter cardAdapter;

    private View mView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // When no container is given nothing is inflated or injected, and null is returned.
        if (container != null) {
            mView = inflater.inflate(R.layout.recharge_history_activity, null);
            ViewUtils.inject(this, mView);
            view = mView;
        }
        return view;
    }


    /** The system makes the fragment again with this one when it restores the screen; the card stays in the arguments. */
    public RechargeableCardTabbar3Fragment() {
    }

    /**
     * Keeps the card id in the arguments under "ID", where onActivityCreated reads it back.
     */
    public RechargeableCardTabbar3Fragment(String mid) {
        this.mid = mid;
        setArguments(new Bundle());
        getArguments().putString("ID", mid);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present; they are created by the String constructor and kept across
        // recreation.
        mid = getArguments().getString("ID");

        // Starts at page 1 with isRefresh set, so the first reply creates the adapter.
        currentPage = 1;
        isRefresh = true;

        // When offline only a toast is shown, and no dialog or request is made.
        if(CoreUtil.IS_ONLINE) {
            try {
                progressDialog =new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("正在获取数据");
                progressDialog.show();

                AsyncTaskExecutor.executeConcurrently(new ContentTask(String
                        .valueOf(System
                                .currentTimeMillis())), "");
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            ToastUtil.showShortMsg("请检查网络");
        }

        explistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                // Triggers once per arrival at the bottom and only when the list is not being
                // dragged by touch; the flag is cleared before loading.
                if (isLastRow
                        && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    isLastRow = false;
                    if (CoreUtil.IS_ONLINE) {
                        try {
                            isRefresh = false;
                            // Raised before the request so the next page is fetched; a failed
                            // reply rolls it back.
                            currentPage = currentPage + 1;
                            AsyncTaskExecutor.executeConcurrently(new ContentTask(String
                                    .valueOf(System
                                            .currentTimeMillis())), "");
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                    } else {
                        ToastUtil.showShortMsg("请检查网络");
                    }
                }

            }


            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

                //拖动最后一个item时进行的下载

                if (i + i2 == i3) {

                    if (i3 > 9) {
                        isLastRow = true;
                    }
                } else {
                    isLastRow = false;
                }
            }
        });
    }

    /**
     * Wraps the list passed in, without copying it, and appends later pages to that same list.
     */
    public class AdministrationAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<Record.Datas.Datass> mApps;

        /**
         * The list given here becomes the adapter's data and must not be null, because getCount
         * calls size on it.
         */
        public AdministrationAdapter(ArrayList<Record.Datas.Datass> apps, Context context) {
            mApps = apps;
            mContext = context;
            mInflater = LayoutInflater.from(mContext);

        }

        public void addItem(Record.Datas.Datass dd) {
            mApps.add(dd);
        }

        /**
         * The caller must call notifyDataSetChanged afterwards for the list view to redraw.
         */
        public void addItems(ArrayList<Record.Datas.Datass> dd) {
            mApps.addAll(dd);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewHodler = null;
            // Inflates a row only when none is recycled; the holder kept in the tag saves repeated
            // child lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.consumption_historty_itme_itme, null);
                viewHodler = new ViewHodler();

                viewHodler.money = (TextView) convertView.findViewById(R.id.consumption_history_itme_itme_money);
                viewHodler.name = (TextView) convertView.findViewById(R.id.consumption_history_itme_itme_name);
                viewHodler.time = (TextView) convertView.findViewById(R.id.consumption_history_itme_itme_time);


                convertView.setTag(viewHodler);
            } else {
                viewHodler = (ViewHodler) convertView.getTag();
            }


            Record.Datas.Datass dd = mApps.get(position);

            // Two fixed decimals without grouping: 12.5 prints as "12.50" and 0.3 as ".30", giving
            // "￥ 12.50".
            DecimalFormat decimalFormat = new DecimalFormat("######.00");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

            viewHodler.money.setText("￥ "+decimalFormat.format(dd.money));
            viewHodler.name.setText(dd.details);
            viewHodler.time.setText(dateFormat.format(dd.createTime));

            return convertView;
        }

        class ViewHodler {
            TextView money;
            TextView name;
            TextView time;
        }
    }


    /**
     * Fetches one page off the UI thread and applies it on the UI thread.
     */
    private class ContentTask extends AsyncTask<String, Void, ArrayList<Record.Datas.Datass>> {
        private String name;

        public ContentTask(String name) {
            this.name = name;
        }


        @Override
        protected ArrayList<Record.Datas.Datass> doInBackground(String... arg0) {
            ArrayList<Record.Datas.Datass> data = null;
            List<NameValuePair> nvps;
            // Cleared first so a success code from an earlier request is not reused if this one
            // fails.
            code = null;
            message = "请检查网络";
            try {
                nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("method", "bawo.icard.api.searchRecord"));
                nvps.add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));
                // recordType "0" selects consumption records, as the trailing comment on this line
                // lists.
                nvps.add(new BasicNameValuePair("recordType", "0"));//查询类型(0-消费,1-充值,不填为全部)
                nvps.add(new BasicNameValuePair("cardId", mid));
                nvps.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
                // The page size of 10 lines up with the scroll rule, which arms load-more only
                // above 9 rows.
                nvps.add(new BasicNameValuePair("pageSize", "10"));
                String res = NetworkService.post("http://203.0.113.10:7070/api/service?", nvps);

                if (StringUtils.isNotEmpty(res)) {
                    Record shopLoginEntity = CoreUtil.getObjectMapper().readValue(res, Record.class);
                    if (shopLoginEntity != null) {
                        message = shopLoginEntity.message;
                        code = shopLoginEntity.code;
                        // Entries are taken only when the reply code is "000000"; otherwise data
                        // stays null and message holds the server's text.
                        if (code.equals("000000")) {
                            data = shopLoginEntity.datas.datass;
                        }
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }


            return data;
        }


        @Override
        protected void onPostExecute(ArrayList<Record.Datas.Datass> data) {

            try {

                // A success code is the only test here, so an empty page also counts as a success:
                // it hides the placeholder text and adds no rows.
                if ("000000".equals(code)) {

                    if (isRefresh) {

                        // On refresh the downloaded list is both wrapped by the new adapter and
                        // kept in datalist.
                        cardAdapter = new AdministrationAdapter(data, getActivity());

                        datalist = data;
                        explistView.setAdapter(cardAdapter);
                        text.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    } else {
                        // Appends in place to the list that the adapter wraps, then redraws.
                        cardAdapter.addItems(data);
                        text.setVisibility(View.GONE);
                        cardAdapter.notifyDataSetChanged();

                    }

                } else {

                    // Shows the server's message, or the network prompt when nothing was parsed. A
                    // failed load-more decrements the page so the next scroll retries it.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    if (!isRefresh) {
                        currentPage = currentPage - 1;
                    }

                }
            } catch (Exception e) {

                // UI update errors, such as a detached fragment with no activity, are logged and
                // not rethrown.
                LogUtils.e(e.getMessage(), e);
            }
        }
    }

}
