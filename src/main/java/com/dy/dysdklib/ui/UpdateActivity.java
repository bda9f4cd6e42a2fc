/*
 * Shows the update prompt, then downloads the new APK on a worker thread and hands it to the
 * system installer. initData reads the URL and the Force flag from the intent and creates a
 * Handler on the calling thread. The update button sends message 4, which opens a progress dialog
 * and starts DownloadThread. The thread writes the file under the external download folder,
 * sending 35 for each progress step and 36 at the end of the stream, and the handler updates the
 * dialog or installs the file. Progress, the save path and the file name are fields shared between
 * the thread and the handler.
 */
package com.dy.dysdklib.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dy.dysdklib.base.SdkBaseActivity;
import com.dy.dysdklib.util.Logger;
import com.dy.dysdklib.util.PermissionUtils;
import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.PerssionListener;
import com.dy.dysdklib.permission.PermissionChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 更新页面
 */
public class UpdateActivity extends SdkBaseActivity {

    private String updateUrl;
    private String forceFlag;
    private Button updateButton;
    private Button skipButton;
    private String logTag = UpdateActivity.class.getSimpleName();
    /**
     * Created in initData on the main thread, so messages sent from the download thread are
     * handled there.
     */
    public Handler handler;
    /**
     * Progress in thousandths, written by the download thread and read for message 35; for
     * example, 512000 of 2048000 bytes gives 250, a quarter of the dialog's range of 1000.
     */
    public int downloadProgress; //当前下载进度
    static ProgressDialog progressDialog;
    public boolean cancelled = false; //取消下载
    /**
     * Set by the download thread and read by installApk to locate the saved file.
     */
    public String savePath;
    public String apkName = "";
    String pendingText;


    @Override
    public void initView() {
        updateButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_login"));
        skipButton = (Button) findView(ResourceHelper.getResourceId(this, "btn_quick_reg"));
    }

    @Override
    public void initListener() {
        setOnClick(skipButton);
        setOnClick(updateButton);
    }

    @Override
    public void initData() {
        updateUrl = getIntent().getStringExtra("URL");
        if (!TextUtils.isEmpty(updateUrl)) {
            updateUrl = updateUrl.replace("\\", "");
        } else {
            // finish does not return early, so the rest of initData still runs with the empty URL.
            finish();
        }
        forceFlag = getIntent().getStringExtra("Force");
        // Only a Force value of exactly "1" shows the skip button; any other value, or none, hides
        // it, leaving update as the only choice.
        if (!TextUtils.isEmpty(forceFlag) && forceFlag.equals("1")) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        pendingText = "";
        Logger.log(logTag, "URL----" + updateUrl);
        Logger.log(logTag, "URL----" + updateUrl);
        createHandler();
    }

    @Override
    public void processClick(View v) {
        int id = v.getId();
        if (id == ResourceHelper.getResourceId(this, "btn_login")) {
            if (!TextUtils.isEmpty(updateUrl)) {
                // With the install-packages permission already granted, message 4 starts the
                // download at once; otherwise PermissionUtils asks first and sends the same
                // message on success.
                if (PermissionChecker.hasPermission(UpdateActivity.this, "android.permission.REQUEST_INSTALL_PACKAGES")) {    //有权限
                    handler.sendEmptyMessage(4);
                } else {
                    PermissionUtils.getInstance().requestPermissions(UpdateActivity.this, new PerssionListener() {
                        @Override
                        public void Success(String msg) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void ErrorMsg(String msg) {
                            showToast("");
                        }
                    });
                }
            } else {
                // An empty URL reports failure code 100 to the init listener and closes the
                // screen.
                updateButton.post(new Runnable() {
                    @Override
                    public void run() {
                        Delegate.InitListener.Fail(100, "更新地址为空");
                        finish();
                    }
                });
            }
        } else if (id == ResourceHelper.getResourceId(this, "btn_quick_reg")) {//跳过
            // Skipping counts as a completed init: the listener gets 200 and
            // GameSdkLogic.checkInit is set, but only when a listener is registered; the screen
            // closes either way.
            if (Delegate.InitListener != null) {
                Delegate.InitListener.Success(200, "");
                GameSdkLogic.checkInit = true;
            }
            finish();
        }
    }

    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(ResourceHelper.getStringId(this, "download")));
        progressDialog.setMessage(getString(ResourceHelper.getStringId(this, "waiting")));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The range of 1000 matches the scale downloadProgress is computed on; the dialog cannot
        // be cancelled, and the download starts as soon as it is shown.
        progressDialog.setMax(1000);
        progressDialog.setProgress(0);
        progressDialog.show();
        startDownload();
    }

    //启动新线程下载软件
    public void startDownload() {
        Logger.log(logTag, "启动新线程下载软件:" + updateUrl);
        DownloadThread t = new DownloadThread();
        t.start();
    }

    public class DownloadThread extends Thread {

        @Override
        public void run() {
            try {
                //判断SD卡是否存在，并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    // Files go to the download folder under external storage, named after the last
                    // URL segment; nothing is downloaded when external storage is not mounted.
                    savePath = sdpath + "download";
                    URL url = new URL(updateUrl);
                    Logger.log(logTag, "updataurl:" + updateUrl);
                    apkName = getFileName(updateUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    File file = new File(savePath);
                    //判断文件目录是否存在
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // An existing file with the same name is overwritten by the new stream.
                    File apkFile = new File(savePath, apkName);
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    //缓存
                    byte buf[] = new byte[1024];
                    //写入到文件中
                    do {
                        // Each read updates progress and sends 35; when read returns 0 or less,
                        // the end message 36 is sent and the loop exits before writing. The loop
                        // also stops when cancelled becomes true, and then no install message is
                        // sent.
                        int numread = is.read(buf);
                        count += numread;
                        //计算进度条的位置
                        downloadProgress = (int) (count * 1000.0F / length);

                        handler.sendEmptyMessage(35);
                        if (numread <= 0) {
                            handler.sendEmptyMessage(36);
                            break;
                        }
                        //写入文件
                        fos.write(buf, 0, numread);
                    } while (!cancelled);//取消时停止下载
                    fos.close();
                    is.close();
                }

            } catch (MalformedURLException e) {
                // Errors are only printed; the dialog is still dismissed below.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Message codes: 4 opens the dialog and starts the download, 35 pushes downloadProgress into
     * the dialog, 36 installs the file and closes the dialog, and 20 only prints.
     */
    public Handler createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 4://弹出更新提示
                        Logger.log(logTag, "弹出更新提示:" + updateUrl);
                        showProgressDialog();
                        break;
                    case 20:
                        System.out.println("00000000000000");
                        break;
                    case 35:
                        progressDialog.setProgress(downloadProgress);
                        break;
                    case 36:
                        installApk();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                }
            }
        };
        return handler;
    }

    public void installApk() {
        // Uses the path and name set by the download thread; if the file is absent the method
        // returns without any feedback.
        File file = new File(savePath, apkName);
        Logger.log(logTag, "sSavepath:" + savePath + "  apkname:" + apkName + " sdkname:" + file.toString());
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Logger.log(logTag, "-----" + getApplication().getPackageName() + ".fileProvider");
        // From Android 7.0 a file Uri cannot be passed to another app, so the file is shared
        // through FileProvider under the authority of the package name plus ".provider", with read
        // permission granted. Older versions pass the file Uri directly with
        // FLAG_ACTIVITY_NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(UpdateActivity.this, getApplication().getPackageName() + ".provider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // The app's own process is ended right after the installer is started.
        Process.killProcess(Process.myPid());
    }

    public String getFileName(String url) {
        String file = "";
        if (url != "") {
            String[] urlSps = url.split("/");
            file = urlSps[urlSps.length - 1];
        }
        return file;
    }

    @Override
    public String getLayoutName() {
        return "hx_update";
    }
}
