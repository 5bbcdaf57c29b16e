package com.onesignal;

/**
 * Stand-in for an opened OneSignal notification, handed to the NotificationOpenedHandler.
 */
public class OSNotificationOpenResult {
    public OSNotificationAction action;
}
