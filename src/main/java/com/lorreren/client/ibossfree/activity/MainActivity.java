/*
 * Home screen of the app. On creation it loads the stored user properties, copies the merchant and
 * store ids into static fields of BaseApplication, starts the push client, registers a
 * connectivity receiver and starts update checks. UpdateTask queries the update service off the UI
 * thread and parses the reply into UpdateJs. If the first entry's version differs from the
 * installed one, doupdate asks the user to confirm. downLoadApk then fetches the package, and the
 * system installer opens only when the archive's package name matches this app. The progress
 * dialog pd is created in downLoadApk and dismissed by the download callbacks, by downLoadOK and
 * by onDestroy; eight icons open other screens.
 */
package com.lorreren.client.ibossfree.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.lorreren.client.ibossfree.BaseApplication;
import com.lorreren.client.ibossfree.R;
import com.lorreren.client.ibossfree.activity.ifance.MainWeixinI;
import com.lorreren.client.ibossfree.activity.imanager.ManagerActivity;
import com.lorreren.client.ibossfree.entity.UpdateJs;
import com.lorreren.client.ibossfree.fragmentactivity.AppstoreFragmentActivity;
import com.lorreren.client.util.BaseActivity;
import com.lorreren.client.util.config.BSUser;
import com.lorreren.client.util.dialog.DialogUtil;
import com.lorreren.client.util.https.NetworkHttpUtils;
import com.lorreren.client.util.https.NetworkService;
import com.lorreren.client.util.multithread.AsyncTaskExecutor;
import com.lorreren.client.util.multithread.ThreadPoolManager;
import com.lorreren.client.util.receiver.NetworkStatReceiver;
import com.lorreren.client.util.toast.ToastUtil;
import com.lorreren.client.util.tools.ActivityUtil;
import com.lorreren.client.util.tools.BitmapTools;
import com.lorreren.client.util.tools.CoreUtil;
import com.lorreren.client.util.update.UpdateUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends BaseActivity {

    /**
     * Created with the activity, registered in onCreate for connectivity changes and unregistered
     * in onDestroy.
     */
    NetworkStatReceiver networkStatReceiver = new NetworkStatReceiver();
    private BaseApplication myApplication;
    /**
     * Set to this activity in onCreate; nothing in this class clears it.
     */
    public static MainActivity instance;
    private BSUser mBSUser;
    // 升级相关
    private ProgressDialog pd;


	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.main);
        // Binds the @OnClick methods below to the views of R.layout.main, so it has to come after
        // setContentView has inflated that layout.
        ViewUtils.inject(this);
		instance = this;
	    mBSUser = BSUser.getInstance(this);
	    mBSUser.readLocalProperties(this);
		// Placed after readLocalProperties so that the statics receive the values it has just
		// loaded.
		BaseApplication.merchantId = mBSUser.MerchantId;
        BaseApplication.storeId = mBSUser.storeId;
        // 初始化个推推送
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Kept so that UpdateTask.onPostExecute can read the installed version string.
        myApplication = (BaseApplication) getApplication();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkStatReceiver, filter);
        // 检测软件更新信息
        UpdateUtils.check(MainActivity.this);
		// UpdateUtils.check runs in every case, but the server query below runs only when CoreUtil
		// reports the device online; offline, a network dialog is shown instead.
		if (CoreUtil.IS_ONLINE) {
			try {
				// The task is named with the current time in milliseconds; an empty Void array is
				// passed because doInBackground takes no parameters.
				AsyncTaskExecutor.executeConcurrently(new UpdateTask(String.valueOf(System.currentTimeMillis())),
						new Void[0]);
			} catch (Exception e) {
				LogUtils.e(e.getMessage(),e);
			}
		} else {
			NetworkHttpUtils.showNetworkDialog(this);
		}
    }

    /**
     * Runs the update query on a background thread and hands the parsed result to the UI thread.
     */
    private class UpdateTask extends AsyncTask<Void, Integer, UpdateJs> {

        private String name;

        public UpdateTask(String name) {
            this.name = name;
        }

        @Override
        protected UpdateJs doInBackground(Void... params) {

            // Stays null when the request returns null or any parse step throws; onPostExecute
            // treats null as no update.
            UpdateJs js = null;
            // 1.请求数据
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The form carries three fields: the API method name, this app's package name and a
            // device type of "1".
            nameValuePairs.add(new BasicNameValuePair("method",
                    "bawo.api.moblie.getAppUpdate"));
            nameValuePairs.add(new BasicNameValuePair("packageName",
                    "com.lorreren.client.ibossfree"));
            nameValuePairs.add(new BasicNameValuePair("deviceType", "1"));
            // A null result skips parsing entirely, so network failures only show up as a null
            // return.
            String result = NetworkService
                    .post("http://203.0.113.10:7070/api/service?", nameValuePairs);
            // 2.解析结果
            if (result != null) {
                try {
                    js = CoreUtil.getObjectMapper().readValue(result,
                            UpdateJs.class);
                } catch (JsonParseException e) {
                    LogUtils.e(e.getMessage(), e);
                } catch (JsonMappingException e) {
                    LogUtils.e(e.getMessage(), e);
                } catch (IOException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
            return js;
        }

        @Override
        protected void onPostExecute(UpdateJs result) {
            super.onPostExecute(result);
            // Runs on the UI thread. The update goes ahead only when the result is non-null, its
            // code is exactly "000000", it has at least one entry, and that first entry's version
            // differs from the installed one after trimming. For example, server "2.1 " against
            // installed "2.1" gives no dialog, while "2.2" does. The test is inequality, so an
            // older server version also triggers it.
            if (result != null && result.code.equals("000000")) {
                if (result.datas.size() > 0) {
                    if (!result.datas.get(0).version.trim().equals(myApplication.getAppVersion().trim())) {
                        doupdate(result);
                    }
                }
            }
        }
    }

    /**
     * Each icon handler starts one screen; icon6 is the only one that leaves this app.
     */
    @OnClick(R.id.icon1)
    public void icon1ImgClick(View v) {

        startActivity(new Intent(this, Tabbar3Activity.class));
    }

    @OnClick(R.id.icon2)
    public void icon2ImgClick(View v) {
        startActivity(new Intent(this, Tabbar1Activity.class));
    }

    @OnClick(R.id.icon3)
    public void icon3ImgClick(View v) {
        startActivity(new Intent(this, AppstoreFragmentActivity.class));
    }

    @OnClick(R.id.icon4)
    public void icon4ImgClick(View v) {
        startActivity(new Intent(this, Tabbar2Activity.class));

    }

    @OnClick(R.id.icon5)
    public void icon5ImgClick(View v) {
        startActivity(new Intent(this, MainWeixinI.class));
    }

    @OnClick(R.id.icon6)
    public void icon6ImgClick(View v) {


        // Launches another installed app by package name; if it is not installed, the click does
        // nothing.
        if (ActivityUtil.appInstalledOrNot(this, "com.lorreren.client.ishop")) {
            startActivity(ActivityUtil.getLaunchIntentForPackage(this, "com.lorreren.client.ishop"));
        }

    }

    @OnClick(R.id.icon7)
    public void icon7ImgClick(View v) {
        startActivity(new Intent(this, ManagerActivity.class));
    }

    @OnClick(R.id.icon8)
    public void icon8ImgClick(View v) {

        startActivity(new Intent(this, Tabbar4Activity.class));

    }

    /**
     * Only the positive button has a handler. The dialog is cancelled after the download has
     * started, and the download then reports through pd rather than this dialog.
     */
    public void doupdate(final UpdateJs result) {
        DialogUtil.showConfirmDialog(this, "软件更新提示",
                "开始ibossFree新版更新", "确定", null, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the same first entry whose version was compared in
                                // onPostExecute.
                                downLoadApk(result.datas.get(0));
                                dialog.cancel();
                                break;
                        }
                    }
                });
    }

    /**
     * Each call builds a new ProgressDialog and replaces the reference in pd, so later dismiss
     * calls act on the newest dialog only.
     */
    protected void downLoadApk(final UpdateJs.Datas ujs) {
        //progressDialog
        if (Build.VERSION.SDK_INT >= 11) {
            pd = new ProgressDialog(this,
                    ProgressDialog.THEME_HOLO_LIGHT);
        } else {
            pd = new ProgressDialog(MainActivity.this);
        }
        pd.setProgress(0);
        pd.setTitle("ibossFree更新 ");
        pd.setMessage("正在加速下载中...");
        pd.setCancelable(false);
        pd.setIndeterminate(false);
        // Spinner style shows no percentage, so the progress value set above is never displayed.
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Two download paths. When BitmapTools reports the SD card available, the xUtils download
        // runs; otherwise a plain HttpClient request runs on a pool thread.
        if (BitmapTools.checkSDCardAvailable()) {
            String uris = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" + "ibossFree.apk";
            try {
                // Removes any earlier package at the target path first; a failure here is only
                // logged and the download still proceeds.
                BitmapTools.deleteFileAtPath(uris);
            } catch (Exception e1) {
                LogUtils.e(e1.getMessage(), e1);
            }
            HttpUtils http = new HttpUtils();
            http.download(ujs.pkgUrl,
                    uris, true, true, new RequestCallBack<File>() {
                        @SuppressLint("InlinedApi")
                        @Override
                        public void onStart() {
                            // The dialog is shown when the request actually starts, not when this
                            // method is called.
                            pd.show();
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Dismisses the dialog and shows the error code and message as
                            // "code:msg"; any exception while doing so is logged.
                            try {
                                pd.dismiss();
                                ToastUtil.showLongMsg(error.getExceptionCode()
                                        + ":" + msg);
                            } catch (Exception e) {
                                LogUtils.e(e.getMessage(), e);
                            }

                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            try {
                                pd.dismiss();
                                // Checks the downloaded archive before installing; on a mismatch
                                // it returns quietly, with the dialog already dismissed.
                                if (!isUpdateOfThisApp(responseInfo.result)) {
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setDataAndType(
                                        Uri.fromFile(responseInfo.result),
                                        "application/vnd.android.package-archive");
                                // Added so the installer activity can be started from this
                                // callback context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                        }
                    });
        } else {
            // On this path the dialog is shown at once, before the pool thread begins the request.
            pd.show();
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @SuppressLint({"WorldReadableFiles"})
                @Override
                public void run() {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both the connect and the read timeout are 60000 ms, that is 60 seconds each.
                    int timeoutConnection = 60000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters,
                            timeoutConnection);
                    int timeoutSocket = 60000;
                    HttpConnectionParams.setSoTimeout(httpParameters,
                            timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpGet httpget = new HttpGet(ujs.pkgUrl);
                    HttpResponse response;
                    try {
                        response = httpclient.execute(httpget);
                        // Only status 200 writes a file. Any other status skips straight to
                        // finally, which dismisses the dialog without telling the user.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            HttpEntity entity = response.getEntity();
                            InputStream is = entity.getContent();
                            if (is == null) {
                                throw new RuntimeException(
                                        "isStream is null");
                            }
                            FileOutputStream fileOutputStream = null;
                            // Writes to external storage when it is mounted, otherwise to
                            // app-private storage; downLoadOK repeats this same test to find the
                            // file again.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                File file = new File(Environment
                                        .getExternalStorageDirectory()
                                        .getAbsolutePath(),
                                        "ibossFree.apk");
                                fileOutputStream = new FileOutputStream(file);
                            } else {
                                fileOutputStream = MainActivity.this.openFileOutput(
                                        "ibossFree.apk",
                                        Context.MODE_WORLD_READABLE);
                            }
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            // Copies in 1024-byte chunks until read returns 0 or -1. A 2500-byte
                            // body is written as 1024, 1024 and 452 bytes.
                            while ((ch = is.read(buf)) > 0) {
                                fileOutputStream.write(buf, 0, ch);

                            }
                            is.close();
                            fileOutputStream.close();
                            // Called on the pool thread; it dismisses pd and starts the installer
                            // when the file passes the package check.
                            downLoadOK();
                        }
                    } catch (ClientProtocolException e) {
                        LogUtils.e(e.getMessage(), e);
                    } catch (IOException e) {
                        LogUtils.e(e.getMessage(), e);
                    } finally {
                        // Runs after every outcome, including after downLoadOK has already
                        // dismissed the dialog.
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves the file the same way the pool-thread writer chose it. getFilesDir is where
     * openFileOutput places its files, so the private-storage case lines up.
     */
    protected void downLoadOK() {
        if (pd != null) {
            pd.dismiss();
        }
        File file = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "ibossFree.apk");
        } else {
            file = new File(getFilesDir(), "ibossFree.apk");
        }
        // The installer opens only for an existing file whose archive names this app's package;
        // otherwise nothing happens.
        if (file != null && file.exists() && isUpdateOfThisApp(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 安装包必须为本应用的包名，系统安装器会据此校验签名一致
     */
    private boolean isUpdateOfThisApp(File apk) {
        if (apk == null) {
            return false;
        }
        // getPackageArchiveInfo returns null for a file it cannot parse as a package, which makes
        // the check fail.
        PackageInfo info = getPackageManager().getPackageArchiveInfo(
                apk.getAbsolutePath(), 0);
        return info != null && getPackageName().equals(info.packageName);
    }

    @Override
    protected void onDestroy() {

        // Dismisses any open dialog before the activity's window goes away.
        if (pd != null) {
            pd.dismiss();
        }
        if (networkStatReceiver != null) {
            try {
                // Wrapped in try so that an unregister failure is logged instead of interrupting
                // destruction.
                unregisterReceiver(networkStatReceiver);
            } catch (Exception e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        super.onDestroy();

    }

    /**
     * 不启动滑动关闭界面
     * @return
     */
    @Override
    protected boolean isSlideIn() {
        return false;
    }


    /**
     * The window in milliseconds within which a second back press exits.
     */
    private final static long DIFF_DEFAULT_BACK_TIME = 1000;
    /**
     * Starting at -1 makes the first press always show the toast, since the difference is then far
     * above 1000.
     */
    private long mBackTime = -1;
    @Override
    public void onBackPressed() {

        long nowTime = System.currentTimeMillis();
        // Example: a press at 5000 shows the toast and records 5000; a press at 5600 is 600 apart
        // and exits. A press at 6200 instead is 1200 apart, so it shows the toast again and
        // records 6200.
        if (nowTime - mBackTime >= DIFF_DEFAULT_BACK_TIME) {
            mBackTime = nowTime;
            ToastUtil.showShortMsg(R.string.exit_str);

        } else {
            super.onBackPressed();
        }

    }
}
