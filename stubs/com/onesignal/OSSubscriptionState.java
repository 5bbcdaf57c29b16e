package com.onesignal;

/**
 * Stand-in for the OneSignal subscription state: the device's push id (null before it subscribes),
 * whether it is subscribed, and the user's own setting.
 */
public class OSSubscriptionState {
    private final String userId;
    private final boolean subscribed;
    private final boolean userSubscriptionSetting;

    OSSubscriptionState(String userId, boolean subscribed, boolean userSubscriptionSetting) {
        this.userId = userId;
        this.subscribed = subscribed;
        this.userSubscriptionSetting = userSubscriptionSetting;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public boolean getUserSubscriptionSetting() {
        return userSubscriptionSetting;
    }
}
