/*
 * Base for the SDK's Robolectric tests. Before each test it starts an SdkServer, grants the two
 * runtime permissions, resets GameSdkLogic's static init flag and float manager, and installs a
 * LoginListerer that records into events. Tests drive the SDK on the main looper; await keeps
 * idling that looper so callbacks posted from HTTP worker threads get to run. stopServer stops
 * server after every test, so a test that stops it must start a new one before it ends.
 */
package com.dy.dysdklib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dy.dysdklib.helper.Delegate;
import com.dy.dysdklib.helper.GameSdkLogic;
import com.dy.dysdklib.helper.InitListener;
import com.dy.dysdklib.helper.LoginListerer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SdkServer;

/** Starts the stand-in server on the manifest's address for each test and offers waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected SdkServer server;
    protected Application app;
    /** What the SDK told the game through LoginListerer and InitListener, in order. */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The port is fixed because tests compare the URLs the SDK builds against this host and
        // port.
        server = SdkServer.start(18931, "examplesecret");
        app = RuntimeEnvironment.getApplication();
        // Granted up front so sdkInit goes straight to the init request. Tests that need the
        // permission prompt deny them again.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Static state keeps its value from one test to the next in the same run, so an earlier
        // test's init status and float are cleared here.
        GameSdkLogic.checkInit = false;
        // floatManager is private, so reflection is used to set it to null.
        java.lang.reflect.Field floatField = GameSdkLogic.class.getDeclaredField("floatManager");
        floatField.setAccessible(true);
        floatField.set(null, null);
        // Replaces whatever listener an earlier test left. Each callback appends a tag such as
        // "login:100001", "fail:403:msg" or "change".
        Delegate.LoginListerer = new LoginListerer() {
            @Override
            public void Success(String uid, String token, String name) {
                events.add("login:" + uid);
            }

            @Override
            public void Fail(int code, String msg) {
                events.add("fail:" + code + ":" + msg);
            }

            @Override
            public void change(String mag) {
                events.add("change");
            }
        };
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected InitListener initListener() {
        return new InitListener() {
            @Override
            public void Success(int code, String msg) {
                events.add("init:" + code + ":" + msg);
            }

            @Override
            public void Fail(int code, String msg) {
                events.add("initFail:" + code + ":" + msg);
            }
        };
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from worker threads. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // A 10 s budget. The 10 ms sleep between idles gives worker threads time to post their
        // results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // The recorded events go into the failure message, so a timeout shows how far the flow
        // got.
        fail("timed out waiting; events " + events);
    }

    protected void awaitEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /** Waits for the activity to start another screen and returns that intent. */
    protected Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so a later call only sees
                // newer starts.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Opens the screen an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views exist when this returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
