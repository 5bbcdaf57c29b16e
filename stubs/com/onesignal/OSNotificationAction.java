package com.onesignal;

/**
 * Stand-in for the action a user took on a OneSignal notification.
 */
public class OSNotificationAction {
    public enum ActionType {
        Opened,
        ActionTaken
    }

    public ActionType type;
    public String actionID;
}
