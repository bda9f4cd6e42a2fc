package com.ss.android.applog.action;

import com.bytedance.base.log.Logger;
import com.ss.android.applog.AppLogConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActionLogger {

  /** How long collected events wait at most before they are packed, and how often packs are sent. */
  static final long FLUSH_INTERVAL_MILLIS = 15 * 1000L;
  /** A batch this large is packed without waiting for the flush interval. */
  static final int BATCH_LIMIT = 50;

  /** Set to make the reaper thread quit at its next pass. */
  static boolean stopped;

  /** Actions handed to the reaper thread; it waits on this list. */
  final LinkedList<ActionRecord> queue = new LinkedList<ActionRecord>();

  /** Events processed since the last flush. */
  private List<JSONObject> batch;
  /** Packs of events flushed and not sent yet. */
  private List<JSONObject> pending;
  private long lastFlushTime;
  private long lastSendTime;
  private long ticks;

  /** Sets up the buffers the reaper thread works on. */
  static void prepare(ActionLogger logger) {
    long now = System.currentTimeMillis();
    logger.batch = new ArrayList<JSONObject>();
    logger.pending = new ArrayList<JSONObject>();
    logger.lastFlushTime = now;
    logger.lastSendTime = now;
    logger.ticks = 0;
  }

  /** Whether prepare has set the logger up. */
  static boolean checkReady(ActionLogger logger) {
    return logger.batch != null && logger.pending != null;
  }

  /** Whether flushed packs wait to be sent. */
  static boolean hasPending(ActionLogger logger) {
    return !logger.pending.isEmpty();
  }

  /** Milliseconds until the next flush or send is due; at least 1, as wait(0) would wait without end. */
  static long getDelay(ActionLogger logger) {
    long elapsed = System.currentTimeMillis() - Math.min(logger.lastFlushTime, logger.lastSendTime);
    return Math.max(1L, FLUSH_INTERVAL_MILLIS - elapsed);
  }

  /** Counts one pass of the reaper thread. */
  static void tick(ActionLogger logger) {
    logger.ticks++;
  }

  /** Packs the events processed since the last flush into one pending pack. */
  void flush() {
    lastFlushTime = System.currentTimeMillis();
    if (batch.isEmpty()) {
      return;
    }
    JSONObject pack = new JSONObject();
    try {
      pack.put("time", lastFlushTime);
      pack.put("event", new JSONArray(batch));
    } catch (JSONException e) {
      Logger.error("AppLog", "can not pack events: " + e);
      return;
    }
    pending.add(pack);
    batch.clear();
  }

  /** Turns one action into an event of the current batch. */
  void process(ActionRecord record) {
    JSONObject event = new JSONObject();
    try {
      event.put("type", record.type.name());
      event.put("value", record.type.value);
      event.put("timestamp", record.timestamp);
      if (record.tag != null) {
        event.put("tag", record.tag);
      }
      if (record.payload != null) {
        event.put("payload", record.payload);
      }
    } catch (JSONException e) {
      Logger.error("AppLog", "can not record action " + record.type + ": " + e);
      return;
    }
    batch.add(event);
  }

  /** Packs the current batch early when it is full or older than the flush interval. */
  void flushPending() {
    if (batch.isEmpty()) {
      return;
    }
    if (batch.size() >= BATCH_LIMIT
        || System.currentTimeMillis() - lastFlushTime >= FLUSH_INTERVAL_MILLIS) {
      flush();
    }
  }

  /**
   * Sends the pending packs. This copy has no upload address: a sent pack goes to the log.
   *
   * @param onlyWhenDue skip unless the flush interval has passed since the last send
   * @param force send even when AppLogConfig.enabled is off
   */
  void send(boolean onlyWhenDue, boolean force) {
    if (pending.isEmpty() || (!force && !AppLogConfig.enabled)) {
      return;
    }
    long now = System.currentTimeMillis();
    if (onlyWhenDue && now - lastSendTime < FLUSH_INTERVAL_MILLIS) {
      return;
    }
    for (JSONObject pack : pending) {
      Logger.info("AppLog", "send " + pack.toString());
    }
    pending.clear();
    lastSendTime = now;
  }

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

  public interface Callback {
    void onComplete();
  }

  public interface EventListener {
    void onCompleted(long id);

    void onEvent(long id, String name,
                 JSONObject data);

    void onEventFailed(long id, String name,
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

  public interface StateChecker {
    boolean isEnabled();

    boolean isReady();

    boolean isStarted();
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
