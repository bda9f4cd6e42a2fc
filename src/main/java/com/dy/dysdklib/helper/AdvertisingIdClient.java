/*
 * getGoogleAdId resolves the service, binds to it, waits for the binder that the connection
 * callback passes through a one-slot queue, makes one raw transaction through readId, and always
 * unbinds in finally. Nothing is cached, so every call binds again.
 */
package com.dy.dysdklib.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the Google advertising id straight from Google Play services' advertising-id service
 * (its public binder protocol), without the Play services client library.
 */
public class AdvertisingIdClient {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /** getId in the service's interface. */
    private static final int TRANSACTION_GET_ID = 1;
    private static final long BIND_TIMEOUT_SECONDS = 10;

    /**
     * The advertising id with its dashes removed (32 hex characters). Blocks while binding, so it
     * must not run on the main thread; throws when the service is absent, does not answer in time
     * or fails.
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // ServiceConnection callbacks arrive on the main thread, so blocking there in poll would
        // keep the binder from ever arriving and end in the timeout.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(GMS_PACKAGE);
        // Checking first turns a missing Play services into a clear IOException instead of a bind
        // that fails or never connects.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            throw new IOException("Google Play services advertising id service not found");
        }
        // With capacity one, a second connection after a reconnect is dropped by offer instead of
        // blocking the main thread.
        final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    queue.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Could not bind to Google Play services");
            }
            // A null result means the service did not connect within the ten-second limit.
            IBinder binder = queue.poll(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (binder == null) {
                throw new TimeoutException("Timed out binding to Google Play services");
            }
            String id = readId(binder);
            if (id == null) {
                throw new IOException("Google Play services returned no advertising id");
            }
            // A 36-character id in 8-4-4-4-12 groups becomes 32 characters once its four dashes
            // are gone.
            return id.replace("-", "");
        } finally {
            try {
                // Runs after a failed bind or a timeout too, so the connection is never left
                // registered; unbinding one that was never registered throws
                // IllegalArgumentException, which is ignored.
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // never bound
            }
        }
    }

    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match what the service checks before answering;
            // readException rethrows an error the service reported before the string is read.
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(TRANSACTION_GET_ID, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
