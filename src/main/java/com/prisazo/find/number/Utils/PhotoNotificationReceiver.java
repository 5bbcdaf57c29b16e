/*
 * Handles incoming OneSignal notifications by appending the payload's "id" to the photo id list
 * kept in PreferenceManager, then telling the server that id was read. onNotificationProcessing
 * does the storing on the thread it is called on and posts markNotificationAsRead to the main
 * looper. markNotificationAsRead sends the request and only prints the answer.
 */
package com.prisazo.find.number.Utils;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.NotificationExtenderService;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoNotificationReceiver extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        try {
            final JSONObject data = notification.payload.additionalData;
            System.out.println("Getting notification....."+data.toString());
            JSONArray photoIds = PreferenceManager.getUserPhotoIds();
            // put appends, so an id that arrives twice is stored twice. A payload without "id"
            // throws here, before anything is stored.
            photoIds.put(data.getString("id"));
            PreferenceManager.setUserPhotoIds(photoIds);

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The mark-read request is started from the main looper rather than from the thread
            // this method runs on. The id is read again from the same payload inside the Runnable.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        markNotificationAsRead(data.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Both paths return true, so the result does not depend on whether the id could be
            // read.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }



    /**
     * Posts the user id, user token and notification id with a two-minute timeout. The reply is
     * only printed, and a failure is ignored, so nothing retries the request.
     */
    public static void markNotificationAsRead(String id) {

        RequestParams params = new RequestParams();
        params.put( "Bearer", "YOUR_API_TOKEN");
        params.put("user_id", PreferenceManager.getUserID());
        params.put("user_token", PreferenceManager.getUserToken());
        params.put("id", id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.post( CharShift.decodeShift(ApiConstants.markReadUrl), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                System.out.println(">>> response :::::"+response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
