package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for a OneSignal notification payload: the sender's additional data.
 */
public class OSNotificationPayload {
    public JSONObject additionalData;
}
