package com.ss.android.util.task;

import android.content.Context;

public class TaskUtils {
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
