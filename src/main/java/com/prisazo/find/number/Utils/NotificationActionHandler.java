package com.prisazo.find.number.Utils;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

/**
 * Handles the opening of a OneSignal notification by reading the tapped action's type and printing
 * a line to standard output.
 */
class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {


    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType type = result.action.type;
        System.out.println("location request action taken.......");

    }
}
