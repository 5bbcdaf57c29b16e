package com.onesignal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the OneSignal notification extender: the app's subclass, registered in the manifest
 * for the action com.onesignal.NotificationExtender, is started with each push and gets its payload
 * in onNotificationProcessing. No push service here: deliver() hands a push to it the same way.
 */
public abstract class NotificationExtenderService extends Service {
    public static final String ACTION = "com.onesignal.NotificationExtender";
    static final String EXTRA_ADDITIONAL_DATA = "com.onesignal.additionalData";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    /**
     * Stand-in only: starts the app's extender service with a push whose additional data is given.
     * False when the app registers none.
     */
    public static boolean deliver(Context context, JSONObject additionalData) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) return false;
        ServiceInfo service = services.get(0).serviceInfo;
        intent.setClassName(service.packageName, service.name);
        intent.putExtra(EXTRA_ADDITIONAL_DATA, additionalData.toString());
        context.startService(intent);
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String data = intent == null ? null : intent.getStringExtra(EXTRA_ADDITIONAL_DATA);
            if (data != null) {
                OSNotificationReceivedResult result = new OSNotificationReceivedResult();
                result.payload = new OSNotificationPayload();
                result.payload.additionalData = new JSONObject(data);
                onNotificationProcessing(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
