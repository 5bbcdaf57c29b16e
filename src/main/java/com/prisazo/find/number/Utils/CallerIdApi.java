/*
 * Fetches a lookup result for a contact number given in two parts, and renews the stored cid when
 * the server answers "401". getPhoto runs the request in an AsyncTask and reports to the
 * ApiCallback in order: onStart, then onResult or onError, then onFinish. getCid posts the current
 * cid, and its CidResponseHandler stores the returned cid and, when asked, calls getPhoto again.
 * The instance field cidRenewed carries state between the two paths: the handler sets it just
 * before that second getPhoto, which reads and clears it at once. The cv and cid live in
 * PreferenceManager, so its onCreate must have run before either call.
 */
package com.prisazo.find.number.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Looks up contact data. getPhoto queries with the stored cv and cid, and a "401" answer makes
 * getCid obtain a new cid and then repeat getPhoto once; a "401" to that repeat is an error.
 */
public class CallerIdApi {

    private final Context context;

    // set for the getPhoto that repeats a lookup with a newly issued cid
    private boolean cidRenewed = false;


    /**
     * Every callback hands back the firstPart, secondPart and position the call was given, so one
     * listener serving several rows can tell which lookup answered.
     */
    public interface ApiCallback {
        void onStart(String firstPart, String secondPart, int position);
        void onResult(String result, String firstPart, String secondPart, int position);
        void onFinish(String firstPart, String secondPart, int position);
        void onError(String error, String firstPart, String secondPart, int position);
    }
    public CallerIdApi(Context context) {
        this.context = context;
    }

    /**
     * Posts the stored cid, or the literal "tempID" when none is stored yet, and hands the answer
     * to a CidResponseHandler. fetchPhoto true makes a successful answer repeat getPhoto with the
     * same arguments.
     */
    public void getCid(boolean fetchPhoto, String firstPart, String secondPart, int position, ApiCallback listener) {

        Log.d("APIRESPONCE","GetCID Api Called");

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 120000 gives the request two minutes.
        client.setTimeout(120000);
        RequestParams params = new RequestParams();

        String cid;

        if (!(PreferenceManager.getCid().equalsIgnoreCase(""))) {
            cid = PreferenceManager.getCid();
        }else {
            cid = "tempID";
        }
        Log.d("GETCID", "getCID: Old : " + PreferenceManager.getCid());

        params.put( "cid",cid);


        client.post( CharShift.decodeShift(ApiConstants.cidUrl), params, new CidResponseHandler(fetchPhoto, firstPart, secondPart, position, listener));
    }

    public void getPhoto(String firstPart, String secondPart, int position, ApiCallback listener) {

        Log.d("APIRESPONCE","GetPhoto Api Started");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled( false );

        // The parts are joined with no separator and sent as cli; for example, "12" and "345" give
        // "12345".
        String contact = firstPart+secondPart;
        String cid = PreferenceManager.getCid();
        // The flag is read and cleared here, on the calling thread, before the task starts. Only
        // the getPhoto issued right after a cid renewal counts as the repeat, and any later call
        // starts fresh.
        final boolean repeated = cidRenewed;
        cidRenewed = false;

        Log.d("APIRESPONCE", ApiConstants.photoUrl + "cv=" + PreferenceManager.getCv() + "&cli=" + contact + "&cid=" + cid);

        AsyncTask asyncTask = new AsyncTask() {

            public String response;
            // reported to onError on the main thread, before onFinish
            public String error;
            public HttpGetter getter;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                getter = new HttpGetter();

                if (listener != null) {
                    // onStart runs on the thread that called execute, before the background fetch
                    // begins.
                    listener.onStart(firstPart, secondPart, position);
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                // The raw AsyncTask passes its arguments as Object[]; the cast holds because
                // execute is given an empty Void[].
                return fetchResponse((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((Void) o);
            }

            protected Void fetchResponse(Void... params) {
                try {
                    // This runs off the main thread. The cid was captured when getPhoto was
                    // called, while the cv is read now.
                    response = getter.fetchStatusCode(ApiConstants.photoUrl + "cv=" + PreferenceManager.getCv()+ "&cli=" + contact+ "&cid=" + cid);

                    // A "401" body is not passed to onResult. Instead getCid is posted to the main
                    // looper with fetchPhoto true; a 401 to the repeated lookup goes to onError.
                    if (response.equalsIgnoreCase("401") && repeated) {
                        error = response;
                    } else if (response.equalsIgnoreCase("401")) {  // call not valid..
                        // Posting moves getCid to the main thread, where the repeated getPhoto
                        // will call execute. This task still ends with onFinish for the first
                        // attempt, so the listener sees onStart and onFinish once per attempt.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getCid(true, firstPart, secondPart, position, listener);
                            }
                        });
                    } else {
                        if (listener != null) {
                            // onResult is invoked here on the background thread, while onStart,
                            // onError and onFinish run on the main thread.
                            listener.onResult(response, firstPart, secondPart, position);
                        }
                    }
                } catch (Exception e) {
                    // A failed lookup goes to onError; onFinish still follows, with response
                    // possibly null.
                    e.printStackTrace();
                    // A null response makes equalsIgnoreCase throw, so it also ends up here.
                    error = String.valueOf(e);
                }

                return null;
            }

            protected void showResult(Void unused) {
                super.onPostExecute(unused);

                Log.d("APIRESPONCE","getPhoto: "+response);

                // error is set only by a 401 to the repeated lookup or by an exception; a first
                // 401 leaves it null, so only onFinish follows.
                if (error != null && listener != null) {
                    listener.onError(error, firstPart, secondPart, position);
                }
                if (listener != null) {
                    listener.onFinish(firstPart, secondPart, position);
                }
            }
        };
        asyncTask.execute(new Void[0]);

    }

    /**
     * Keeps one getCid call's arguments, so that the server's answer can restart the lookup for
     * the same row.
     */
    public class CidResponseHandler extends AsyncHttpResponseHandler {
        private boolean fetchPhoto = false;
        private String firstPart, secondPart;
        private int position;
        private ApiCallback listener;

        public CidResponseHandler(boolean fetchPhoto, String firstPart, String secondPart, int position, ApiCallback listener) {
            this.fetchPhoto = fetchPhoto;
            this.firstPart = firstPart;
            this.secondPart = secondPart;
            this.position = position;
            this.listener = listener;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                Log.d("APIRESPONCE" , "GetCID Api Success : "+statusCode);

                try {
                    // The body is decoded with the platform default charset and must be a JSON
                    // object. Anything else throws and is reported as "401" by the catch below.
                    String response = new String(responseBody);

                    JSONObject jsonObject = new JSONObject(response);

                    // getString throws when "msg" is missing, so that also ends in the catch with
                    // "401".
                    String msg = jsonObject.getString("msg");
                    // Only status_code "1" with a cid is acted on; anything else goes to onError.
                    String status = jsonObject.getString("status_code");

                    //adding cid to preference
                    if (status.equalsIgnoreCase("1")) {

                        String cid = jsonObject.getString("cid");

                        Log.d("GETCID", "onSuccess: "+cid);

                        // For example, {"msg":"ok","status_code":"1","cid":"abc"} stores "abc". An
                        // empty cid is reported to onError with the status text "1".
                        if (cid != null && !cid.equalsIgnoreCase("")) {

                            PreferenceManager.setCid(cid);

                            // With fetchPhoto false, or with no listener, success only stores the
                            // cid and calls no listener method.
                            if (fetchPhoto) {
                                if (listener != null) {
                                    // The flag is set right before getPhoto, which reads it
                                    // synchronously. A 401 to that call is then reported instead
                                    // of triggering another renewal.
                                    cidRenewed = true;
                                    getPhoto(firstPart, secondPart, position, listener);
                                }
                            }
                        } else if (listener != null) {
                            listener.onError(status, firstPart, secondPart, position);
                        }
                    } else if (listener != null) {
                        listener.onError(status, firstPart, secondPart, position);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        // Parse failures use "401" as the error text, the same text a rejected
                        // repeat lookup reports.
                        listener.onError("401", firstPart, secondPart, position);
                    }
                }
            }
            catch (Exception e) {
                if (listener != null) {
                    listener.onError("401", firstPart, secondPart, position);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.d("APIRESPONCE" , "GetCID Api Called : "+statusCode);
            if (listener != null) {
                // The HTTP status is passed as text; for example, 500 gives "500".
                listener.onError(String.valueOf(statusCode), firstPart, secondPart, position);
            }
        }
    }
}
