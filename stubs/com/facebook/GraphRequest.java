/*
 * newMeRequest keeps the token and callback; executeAsync runs readMe and buildMe on the main
 * looper.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Graph API /me request: no Facebook server here, so /me is read from the
 * device's Facebook account (type com.facebook.auth.login) that the access token names. The answer
 * holds the asked "fields" among id, name, first_name and last_name; it is null without a token or
 * when that account is gone.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing, unlike the SDK, whose executeAsync returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = readMe();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    private JSONObject readMe() {
        Context context = FacebookSdk.getApplicationContext();
        if (accessToken == null || context == null) return null;
        try {
            for (Account account : AccountManager.get(context).getAccountsByType("com.facebook.auth.login")) {
                // Ids are the account name's hash with the sign bit cleared, and the token must
                // carry the same value.
                String id = Integer.toString(account.name.hashCode() & Integer.MAX_VALUE);
                if (id.equals(accessToken.getUserId())) {
                    return buildMe(id, account.name);
                }
            }
        } catch (SecurityException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private JSONObject buildMe(String id, String name) throws JSONException {
        int space = name.indexOf(' ');
        JSONObject all = new JSONObject();
        all.put("id", id);
        all.put("name", name);
        all.put("first_name", space < 0 ? name : name.substring(0, space));
        all.put("last_name", space < 0 ? "" : name.substring(space + 1));

        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) return all;
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            if (all.has(field.trim())) me.put(field.trim(), all.get(field.trim()));
        }
        return me;
    }
}
