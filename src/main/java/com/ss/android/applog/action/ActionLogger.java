package com.ss.android.applog.action;

import com.bytedance.base.log.Logger;
import com.ss.android.applog.AppLogConfig;

import org.json.JSONObject;

public class ActionLogger {

  static class ActionRecord {
    public final EventType type;
    public long timestamp;
    public Object payload;
    public String tag;

    public ActionRecord(EventType type) {
      this.type = type;
    }
  }

  public static class NamedValue {
    public int count;
    public String label;

    public NamedValue(String label, int count) {
      this.label = label;
      this.count = count;
    }

    public NamedValue() {
    }
  }

  public static abstract interface Callback {
    public abstract void onComplete();
  }

  public static abstract interface EventListener {
    public abstract void onCompleted(long id);

    public abstract void onEvent(long id, String name,
                                 JSONObject data);

    public abstract void onEventFailed(long id, String name,
                                       JSONObject data);
  }

  private class ReaperThread extends Thread {
    private boolean sentLast = false;

    public ReaperThread() {
      super("ActionReaper");
    }

    @Override
    public void run() {
      // If checkReady fails after prepare, this logs an error and exits without draining the
      // queue.
      ActionLogger.prepare(ActionLogger.this);
      if(ActionLogger.checkReady(ActionLogger.this)) {
        flush();

        while(true) {
          ActionRecord record = null;

          // The untimed waits below end only on a notify, interrupt or spurious wakeup on queue.
          synchronized(queue) {
            if(ActionLogger.stopped)
              break;

            if(queue.isEmpty()) {
              // A timed wait lets a flush run after the last processed action.
              try {
                if(AppLogConfig.enabled) {
                  // With nothing processed since the last flush and nothing pending, wait until
                  // notified; otherwise wake after getDelay so a flush can run.
                  if(!sentLast && !ActionLogger.hasPending(ActionLogger.this)) {
                    queue.wait();
                  } else {
                    queue.wait(ActionLogger.getDelay(ActionLogger.this));
                  }
                } else if(sentLast) {
                  queue.wait(ActionLogger.getDelay(ActionLogger.this));
                } else {
                  queue.wait();
                }
              } catch(InterruptedException ignored) {
              }

              // Checked again because stop may be set during the wait.
              if(ActionLogger.stopped)
                break;

              // A timeout or spurious wakeup can leave the queue empty, so record stays null.
              if(!queue.isEmpty())
                record = queue.poll();
            } else {
              record = queue.poll();
            }
          }

          if(record != null) {
            process(record);
            sentLast = true;
          } else if(sentLast) {
            sentLast = false;
            flush();
          }

          // Runs on every pass, whether or not a record was taken.
          flushPending();
          send(true, false);
          ActionLogger.tick(ActionLogger.this);
        }

        Logger.info("AppLog", "ActionReadper quit");

        return;
      }

      Logger.error("AppLog", "can not setup LogReaper");
    }
  }

  public static abstract interface StateChecker {
    public abstract boolean isEnabled();

    public abstract boolean isReady();

    public abstract boolean isStarted();
  }

  enum EventType {
    /**
     * Each value equals its ordinal, 0 to 16.
     */
    PAGE_START(0), PAGE_END(1), EVENT(2), IMAGE_SAMPLE(3), CONFIG_UPDATE(4), API_SAMPLE(
        5), UA_UPDATE(6), SAVE_ANR_TAG(7), SAVE_DNS_REPORT(8), SAVE_MISC_LOG(
        9), ADD_CUSTOM_HEADER(10), ADD_UNIQUE_ID(11), AB_CONFIG_UPDATE(12), DEVICE_ID_UPDATE(
        13), UPDATE_AB_VERSION_SERVER(14), UPDATE_GOOGLE_AID(
        15), UPDATE_APP_LANGUAGE_REGION(16);

    final int value;

    private EventType(int value) {
      this.value = value;
    }
  }
}
