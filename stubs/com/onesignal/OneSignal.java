/*
 * Imitates push subscription with a locally kept id and no server; unlike OneSignal, the
 * NotificationOpenedHandler given to the Builder is stored but never called, so opening a
 * notification never reaches it.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for OneSignal push: no push service here. Each init (once per app start) subscribes the
 * device once, under an id generated on first use and kept in the app's preferences, and tells the
 * subscription observers on the main looper. Pushes reach the app through
 * NotificationExtenderService.deliver.
 */
public class OneSignal {
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler notificationOpenedHandler;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        private Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            OneSignal.init(this);
        }
    }

    private static Builder settings;
    private static boolean userSubscriptionSetting = true;
    private static OSSubscriptionState subscriptionState = new OSSubscriptionState(null, false, true);
    private static final List<OSSubscriptionObserver> subscriptionObservers = new ArrayList<>();

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static synchronized void init(Builder builder) {
        settings = builder;
        subscriptionState = new OSSubscriptionState(null, false, userSubscriptionSetting);
        subscriptionObservers.clear();
        SharedPreferences prefs = builder.context.getSharedPreferences("OneSignalStandIn", Context.MODE_PRIVATE);
        String id = prefs.getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("userId", id).apply();
        }
        final String userId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                changeState(userId);
            }
        });
    }

    public static void setSubscription(boolean enable) {
        if (userSubscriptionSetting == enable) return;
        userSubscriptionSetting = enable;
        if (subscriptionState.getUserId() != null) changeState(subscriptionState.getUserId());
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        subscriptionObservers.add(observer);
    }

    public static OSPermissionSubscriptionState getPermissionSubscriptionState() {
        return new OSPermissionSubscriptionState(subscriptionState);
    }

    private static void changeState(String userId) {
        boolean subscribed = userSubscriptionSetting && (!settings.unsubscribeWhenNotificationsAreDisabled
                || NotificationManagerCompat.from(settings.context).areNotificationsEnabled());
        OSSubscriptionState from = subscriptionState;
        subscriptionState = new OSSubscriptionState(userId, subscribed, userSubscriptionSetting);
        OSSubscriptionStateChanges changes = new OSSubscriptionStateChanges(from, subscriptionState);
        for (OSSubscriptionObserver observer : new ArrayList<>(subscriptionObservers)) {
            observer.onOSSubscriptionChanged(changes);
        }
    }
}
