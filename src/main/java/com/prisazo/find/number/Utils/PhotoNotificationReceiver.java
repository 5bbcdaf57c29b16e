package com.prisazo.find.number.Utils;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.a_2;
import com.loopj.android.http.c;
import com.onesignal.aa;
import com.onesignal.p;

import cz.msebera.android.httpclient.d_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the "id" of each incoming notification payload in the saved photo-id list, then reports
 * that id back to the server.
 */
public class PhotoNotificationReceiver extends p {
    @Override
    protected boolean a(aa notification) {
        try {
            final JSONObject data = notification.c.f;
            System.out.println("Getting notification....."+data.toString());
            // Read, append, write back; an id that arrives twice is stored twice.
            JSONArray photoIds = PreferenceManager.getUserPhotoIds();
            photoIds.put(data.getString("id"));
            PreferenceManager.setUserPhotoIds(photoIds);

            // The request starts later from the main looper, after this method has returned.
            Handler mainHandler = new Handler(Looper.getMainLooper());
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
            // Both paths return true, so a payload without "id" is handled the same as one that
            // was stored.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }



    public static void markNotificationAsRead(String id) {

        RequestParams params = new RequestParams();
        params.a( "Bearer", "YOUR_API_TOKEN");
        params.a("user_id", PreferenceManager.getUserId());
        params.a("user_token", PreferenceManager.getUserToken());
        params.a("id", id);

        a_2 client = new a_2();
        client.a(120000);
        client.a( CharShift.decodeShift(ApiConstants.markReadUrl), params, new c() {
            @Override
            public void a(int statusCode, d_2[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                System.out.println(">>> response :::::"+response);
            }

            @Override
            public void a(int statusCode, d_2[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
