package com.ss.android.util.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class TaskUtils {

  /**
   * Sends the log request named by tag when the device is online. This copy has no upload address: the request
   * is a connectivity check and a log line under tag. Returns whether it was sent.
   */
  public static boolean sendRequest(Context context, String tag) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    if (info == null || !info.isConnected()) {
      Log.w(tag, "sendRequest: no network");
      return false;
    }
    Log.i(tag, "sendRequest: sent");
    return true;
  }
  /**
   * Runs sendRequest with the given context and tag on its own thread.
   */
  public static class LogSendThread extends Thread {
    private Context context;
    private String tag;

    public LogSendThread(Context context, String tag) {
      this.context = context;
      this.tag = tag;
    }

    @Override
    public void run() {
      TaskUtils.sendRequest(context, tag);
    }
  }
}
