/*
 * Runs the push flow end to end against the Backend test helper: sign up, wait until the stored
 * user holds the OneSignal push id, deliver a notification and run the service it starts. It then
 * checks that the photo id is marked read on the backend and in preferences.
 */
package com.prisazo.find.number.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OneSignal;
import com.prisazo.find.number.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoNotificationReceiverTest {

    @Test
    public void pushIdReachesTheBackendAfterSignupAndAPhotoNotificationIsMarkedRead() throws Exception {
        Backend.signUp("ida@example.com", "pw");
        String userId = PreferenceManager.getUserID();

        Application app = RuntimeEnvironment.getApplication();
        // waitFor polls because the push id reaches the backend asynchronously after signup.
        Backend.waitFor(() -> !"".equals(Backend.user(userId).get("onesignal_id")));
        assertEquals(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId(),
                Backend.user(userId).get("onesignal_id"));

        NotificationExtenderService.deliver(app, new JSONObject().put("id", "photo-7"));
        // deliver starts a service, and getNextStartedService takes that intent, so the receiver
        // runs on what the notification produced; startCommand(0, 1) runs it once.
        Robolectric.buildService(PhotoNotificationReceiver.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        Backend.waitFor(() -> ((List<?>) Backend.user(userId).get("read_photo_ids")).contains("photo-7"));
        assertEquals("[\"photo-7\"]", PreferenceManager.getUserPhotoIds().toString());
    }
}
