package com.onesignal;

/**
 * Stand-in for the OneSignal subscription observer.
 */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
