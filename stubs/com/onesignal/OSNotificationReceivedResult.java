package com.onesignal;

/**
 * Stand-in for a received OneSignal notification, handed to NotificationExtenderService.
 */
public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
