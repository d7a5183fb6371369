/*
 * Lets the user set a new password for the phone number passed in by the previous screen, then
 * sends it to the server. A click on the next button checks that both fields are filled and match
 * once trimmed, checks that the device is online, and then starts a background task. That task
 * posts the password and phone, parses the JSON reply into Success and hands it to onPostExecute.
 * Only a reply whose code equals "000000" closes this screen and the forgot-password screen. Any
 * other result shows a toast.
 */
package com.lorreren.client.ibossfree.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.entity.card.Success;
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

public class NewPasswordActivity extends BaseActivity {

    @ViewInject(R.id.new_password)
    private EditText password;
    @ViewInject(R.id.new_password_ok)
    private EditText passwordOk;
    @ViewInject(R.id.new_password_next)
    private Button next;

    /**
     * Written by the background task and read in onPostExecute. It starts each request as the
     * network-error message and is replaced by the server's message whenever a reply parses.
     */
    String messages;
    String phone;
    /**
     * Static, so it is shared by every instance of this screen. It is reset to null at the start
     * of each request.
     */
    static Success code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        ViewUtils.inject(this);
        // getStringExtra gives null if the extra is missing, and that null would then be sent as
        // the phone value.
        phone = getIntent().getStringExtra("PHONE");
    }

    @OnClick(R.id.base_corner_image_left)
    public void cornerTextClick(View v) {
        finish();
    }

    @OnClick(R.id.new_password_next)
    public void nextTextClick(View v) {
        // The checks run in a fixed order (empty password, empty confirmation, mismatch), so the
        // first one that fails picks the toast.
        if (StringUtils.isEmpty(password.getText().toString().trim())) {
            ToastUtil.showShortMsg("密码不能为空");
            return;
        }
        if (StringUtils.isEmpty(passwordOk.getText().toString().trim())) {
            ToastUtil.showShortMsg("确认密码不能为空");
            return;
        }
        // Both sides are trimmed first, so " abc" and "abc " count as equal.
        if (passwordOk.getText().toString().trim().equals(password.getText().toString().trim())) {
            if (CoreUtil.IS_ONLINE) {
                try {
                    // Blocks repeat submits while a request is in flight. onPostExecute re-enables
                    // the button.
                    next.setClickable(false);
                    AsyncTaskExecutor.executeConcurrently(new ContentTasks(String.valueOf(System.currentTimeMillis())),
                            "");
                } catch (Exception e) {
                    LogUtils.e(e.getMessage(), e);
                }
            } else {
                ToastUtil.showShortMsg("请检查网络");
            }
        } else {
            ToastUtil.showShortMsg("密码不一致");
        }
    }

    private class ContentTasks extends AsyncTask<String, Void, Success> {

        @SuppressWarnings("unused")
        private String name;

        public ContentTasks(String name) {
            super();
            this.name = name;
        }

        @Override
        protected Success doInBackground(String... params) {

            //  组织数据向服务器发送请求
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("method", "bawo.appstore.api.forgetOrganizePassword"));
            // Reading the confirmation field is equivalent to reading the first field, because the
            // click handler already required the two to match.
            nameValuePairs.add(new BasicNameValuePair("password", passwordOk.getText().toString().trim()));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            code = null;
            messages = "请检查网络";
            try {
                String st = NetworkService
                        .post("http://203.0.113.10:7070/api/service?", nameValuePairs);
                //解析数据
                if (StringUtils.isNotEmpty(st)) {
                    // A malformed body throws IOException, which is caught below, so code stays
                    // null and the network-error message is kept.
                    Success data = CoreUtil.getObjectMapper().readValue(st, Success.class);
                    if (data != null) {
                        messages = data.message;
                        code = data;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return code;
        }

        @Override
        protected void onPostExecute(Success data) {
            // A null result covers three cases: an empty body, a parse failure and a null parse.
            if (data != null && "000000".equals(data.code)) {
                ForgetPasswordActivity.forgetPasswordActivity.finish();
                NewPasswordActivity.this.finish();
            } else {
                ToastUtil.showShortMsg(messages);
            }
            // Runs on both branches, so the button is usable again after success or failure.
            next.setClickable(true);

        }
    }
}
