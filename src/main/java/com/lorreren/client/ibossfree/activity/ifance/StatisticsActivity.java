/*
 * Fetches a merchant's fan counts from a remote API once, when the screen opens, and shows the
 * total and two per-channel counts, each wrapped in parentheses. onCreate shows a progress dialog
 * and, when CoreUtil.IS_ONLINE is set, starts ContentTasks. The task posts the method name and
 * merchantId, parses the JSON reply into FansCount, and saves the reply's message and code in this
 * activity's fields. onPostExecute reads those fields to either fill the labels or show the server
 * message as a toast. The two clickable views open WeChatFansActivity with a TYPE extra of "w" or
 * "z".
 */
package com.lorreren.client.ibossfree.activity.ifance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.BasesActivity;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.ifance.FansCount;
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

/**
 * 粉丝数据统计
 */
public class StatisticsActivity extends BasesActivity {
    public ProgressDialog progressDialog;
    /**
     * The background task writes message and code, and onPostExecute later reads them on the UI
     * thread. Both stay null if the request fails, returns empty text or cannot be parsed.
     */
    String message;
    String code;
    @ViewInject(R.id.fans_statistics_total)
    private TextView fans_statistics_total;
    @ViewInject(R.id.fans_count_num_w)
    private TextView fans_count_num_w;
    @ViewInject(R.id.fans_message_num_z)
    private TextView fans_message_num_z;

    @ViewInject(R.id.fans_count_w)
    private View fans_count_w;
    @ViewInject(R.id.fans_message_z)
    private View fans_message_z;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_statistics_activity);
        ViewUtils.inject(this);
        // The dialog is shown before the task starts and is dismissed either in onPostExecute or
        // in the offline branch below.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("正在获取数据");
        progressDialog.show();
        if (CoreUtil.IS_ONLINE) {
            try {
                // The task gets the current time in milliseconds as its name, and "" is passed as
                // its only parameter.
                AsyncTaskExecutor.executeConcurrently(new ContentTasks(
                                String.valueOf(System.currentTimeMillis())),
                        "");
            } catch (final Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        } else {
            progressDialog.dismiss();
            ToastUtil.showShortMsg("请检查网络！！！");
        }
    }

    @OnClick(R.id.backbtnview)
    public void backbtnViewClick(final View v) {
        finish();
    }

    @OnClick(R.id.w_view)
    public void wViewClick(final View v) {
        startActivity(new Intent(this, WeChatFansActivity.class).putExtra("TYPE", "w"));
    }

    @OnClick(R.id.z_view)
    public void zViewClick(final View v) {
        startActivity(new Intent(this, WeChatFansActivity.class).putExtra("TYPE", "z"));
    }

    private class ContentTasks extends AsyncTask<String, Void, FansCount.FansCounts> {
        private String name;

        public ContentTasks(final String name) {
            this.name = name;
        }

        @Override
        protected FansCount.FansCounts doInBackground(final String... params) {
            FansCount fans = null;
            // This stays null unless the reply parses and its code is "000000", so failures return
            // null to onPostExecute.
            FansCount.FansCounts datalists = null;
            String st = "";
            final List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.ifans.api.getFansCount"));

            nameValuePairs
                    .add(new BasicNameValuePair("merchantId", BaseApplication.merchantId));

            try {
                st = NetworkService.post(
                        "http://203.0.113.10:7070/api/service?", nameValuePairs);
                if (StringUtils.isNotEmpty(st)) {
                    fans = CoreUtil.getObjectMapper().readValue(st, FansCount.class);
                    if (fans != null) {
                        message = fans.message;
                        code = fans.code;
                        // Only "000000" counts as success. With any other code, the counts are
                        // dropped and the saved message is what the user sees.
                        if ("000000".equals(code)) {
                            datalists = fans.fansCounts;
                        }
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }

            return datalists;
        }

        @Override
        protected void onPostExecute(final FansCount.FansCounts data) {
            try {
                // The branch tests the shared code field, not whether data is null. For example,
                // code "000000" with allCount 12 sets the total label to "(12)".
                if ("000000".equals(code)) {
                    fans_statistics_total.setText("(" + String.valueOf(data.allCount) + ")");
                    fans_count_num_w.setText("(" + String.valueOf(data.wechatCount) + ")");
                    fans_message_num_z.setText("(" + String.valueOf(data.alipayCount) + ")");
                } else {
                    // An empty or failed reply leaves code null, so this branch runs with whatever
                    // message was stored.
                    Toast.makeText(StatisticsActivity.this, message, Toast.LENGTH_LONG).show();
                }
                // The dismiss sits after both branches, so the dialog closes on success and on a
                // server error alike.
                progressDialog.dismiss();
            } catch (final Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
    }
}
