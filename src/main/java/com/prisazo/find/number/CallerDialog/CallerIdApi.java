/*
 * Looks up a caller's name for a phone number by trying up to three sources in turn, reporting to
 * one ApiListener. lookupNumber stores the context and queries the whosthat batch search. An empty
 * title, a nonzero status code, a parse error or a failed request starts ShowCallerTask, which
 * scrapes the show-caller search page with Jsoup. If the scrape sets errorFlag, queryOurApi posts
 * the number to the app's own search endpoint. Each success reaches onResponse with a tag naming
 * its source. setListener must come before a lookup, since the handlers call the listener without
 * a null check.
 */
package com.prisazo.find.number.CallerDialog;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.prisazo.find.number.Utils.ApiConstants;
import com.prisazo.find.number.Utils.CharShift;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class CallerIdApi {

    /**
     * Only tested for null in defaultCountryCode; it is set by lookupNumber, so direct calls to
     * the query methods before any lookup use "" as the default.
     */
    private Context context;
    private ApiListener listener;
    /**
     * These tags are passed to onResponse so the listener can tell which source, and so which body
     * format, it received.
     */
    public String showCallerTag = "showcaller_api_responce";
    public String whosThatTag = "whosthat";

    /**
     * Shared by every ShowCallerTask of this instance: onPreExecute clears it, doInBackground sets
     * it, and deliverResult reads it.
     */
    int errorFlag = 0;//-- If flag is 1 it means showcaller get error. if flag is 0 it means  api is not error
    String ourTag = "our_api_responce";


    public void lookupNumber(Context context, String countryCode, String number, int requestId) {
        this.context = context;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + number);
        queryWhosThat(countryCode, number, requestId);
    }


    public void setListener(ApiListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the stored default, or "" when no context has been set yet.
     */
    private String defaultCountryCode() {
        return context != null ? PreferenceManager.getDefaultCountryCode() : "";
    }

    public void queryWhosThat(final String countryCode, final String number, final int requestId) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + number);
        // %2B is an encoded "+", and URL encoding is turned off below, so the string is sent as
        // written; country code "1" and number "5551234567" give e164=%2B15551234567.
        String url = "https://redirector.whosthat.mobi/whosthat/batchsearch?e164=%2B"
                + (countryCode != null && !countryCode.equalsIgnoreCase("") ? countryCode : defaultCountryCode())
                + number;

        AsyncHttpClient client = new AsyncHttpClient();
        // 2 * 60 * 1000 = 120000 ms, a two-minute timeout.
        client.setTimeout(2 * 60 * 1000);
        client.setURLEncodingEnabled(false);
        // Each call makes a new client with its own cached thread pool.
        client.setThreadPool(Executors.newCachedThreadPool());
        client.get(url, new WhosThatResponseHandler(countryCode, number, requestId));

    }

    public void queryOurApi(final String countryCode, final String number, final int requestId) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL OUR API  Number :- "+countryCode + " - "+number);
        RequestParams requestParams = new RequestParams();
        // An empty or null code falls back to the stored default; the handler still gets the
        // caller's original value.
        if(countryCode != null && !countryCode.equalsIgnoreCase("")){
            requestParams.put("CountryCode", countryCode);
        }else {
            requestParams.put("CountryCode", defaultCountryCode());
        }
        requestParams.put("Number", number);
        requestParams.put("token", PreferenceManager.getUserToken());
        requestParams.put("user_id", PreferenceManager.getUserID());
        // The bearer value and, below, the endpoint URL are kept encoded in ApiConstants and
        // decoded by CharShift.decodeShift at each call.
        requestParams.put("Bearer", CharShift.decodeShift(ApiConstants.ENCODED_BEARER));
        // The logged text is fixed; it does not print the real parameter values.
        Log.d("Params", "SearchAPIParams :- token :- YOUR_TOKEN\n user_id :- 4");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(2 * 60 * 1000);
        client.post(CharShift.decodeShift(ApiConstants.ENCODED_SEARCH_URL), requestParams, new OurApiResponseHandler(countryCode, number, requestId));
    }

    /**
     * Handles the last source. On success the raw body goes to the listener tagged ourTag; on
     * failure the call goes to onLookupFailure, and onFinish() also calls onFallbackLookup.
     */
    public class OurApiResponseHandler extends AsyncHttpResponseHandler {

        /**
         * Holds the request's own values so the listener can match results to requests;
         * countryCode here is the original, possibly empty, code.
         */
        String countryCode = "";
        String number = "";
        int requestId = 0;

        public OurApiResponseHandler(String countryCode, String number, int requestId) {
            this.countryCode = countryCode;
            this.number = number;
            this.requestId = requestId;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs whether the request succeeded or failed, so the listener also gets
            // onFallbackLookup for every request made through this handler.
            listener.onFallbackLookup(requestId, countryCode, number);
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            listener.onResponse(statusCode, headers, bytes, countryCode, number, requestId, ourTag);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            listener.onLookupFailure(statusCode, headers, bytes, throwable, requestId, countryCode, number);
        }
    }


    /**
     * Handles the first source. Anything short of a non-empty title in the first data entry moves
     * the lookup on to ShowCallerTask with the same original values.
     */
    public class WhosThatResponseHandler extends AsyncHttpResponseHandler {

        String countryCode = "";
        String number = "";
        int requestId = 0;

        public WhosThatResponseHandler(String countryCode, String number, int requestId) {
            this.countryCode = countryCode;
            this.number = number;
            this.requestId = requestId;
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                // Decodes the body with the platform default charset.
                String responce = new String(bytes);
                JSONObject json = new JSONObject(responce);
                JSONObject statusObj = json.getJSONObject("status");
                // Only status code "0" counts as a result; any other code goes straight to the
                // scrape.
                if (statusObj.getString("code").equalsIgnoreCase("0")) {
                    JSONArray array = json.getJSONArray("data");
                    // Only the first entry is read; an empty array, or a missing "number" or
                    // "title", throws and lands in the catch below.
                    JSONObject data = array.getJSONObject(0);
                    String foundNumber = data.getString("number");
                    String name = data.getString("title");
                    if (name.equalsIgnoreCase("")) {
                        //Name not found
                        new ShowCallerTask(countryCode, number, requestId).execute();
                    } else {
                        //Result found
                        Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE "+responce);
                        // The raw whosthat body is passed on unchanged, tagged whosThatTag.
                        listener.onResponse(statusCode, headers, bytes, countryCode, number, requestId, whosThatTag);
                    }
                } else {
                    //No data found
                    new ShowCallerTask(countryCode, number, requestId).execute();
                }
            } catch (Exception e) {
                // Any parse failure is treated like no result and moves on to the scrape.
                new ShowCallerTask(countryCode, number, requestId).execute();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            try {
                // An exception while starting the task is swallowed, and then no listener method
                // is called for this lookup.
                new ShowCallerTask(countryCode, number, requestId).execute();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Scrapes show-caller.com in the background and either builds a small JSON body for the
     * listener or, when errorFlag is set, hands the lookup to queryOurApi.
     */
    class ShowCallerTask extends AsyncTask<Void, Void, Void> {

        /**
         * The literal string "null" marks a missing name or image in the body the listener
         * receives.
         */
        private String callerName = "null";
        private String address = "1";
        private String carrier = "";
        private String imageUrl = "null";
        String countryCode, number;
        int requestId;
        /**
         * Keeps the caller's code, possibly empty, for the listener and for queryOurApi, while
         * countryCode holds the defaulted value for the URL.
         */
        private final String originalCountryCode;

        public ShowCallerTask(String countryCode, String number, int requestId) {
            this.number = number;
            this.requestId = requestId;
            originalCountryCode = countryCode;
            if (countryCode == null || countryCode.equalsIgnoreCase("")) {
                this.countryCode = defaultCountryCode();
            } else {
                this.countryCode = countryCode;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so each task starts from a cleared
            // flag.
            errorFlag = 0;
            //--- Reset the error flag before each lookup
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The "+" is placed in the URL unencoded, directly before the country code and the
            // number.
            String url = "https://www.show-caller.com/search?phonenumber=+" + this.countryCode + this.number;

            try {
                Document doc = org.jsoup.Jsoup.connect(url).get();

                // Joins the text of every matching span; when none match the result is "", not
                // "null".
                callerName = doc.select("span[class=yz-msg clearfix]").text();

                Log.d("APIRESPONCE", "APIRESPONCE CALL SHOWCALLER API  Number :- " + number);
                // Either of these two page messages means no usable name, so the flag sends the
                // lookup on to our API.
                if (callerName.equalsIgnoreCase("Search limit exceeded!") || callerName.equalsIgnoreCase("No name associated with this number")) {
                    Log.d("APIRESPONCE", "CALL SHOWCALLER API Error : - " + callerName);
                    errorFlag = 1;

                } else {

                    // The address comes from the first matching element and the carrier from the
                    // third, which is read only when there are at least three.
                    Elements elements = doc.getElementsByClass("valign ph-pr-address");
                    if (elements.size() > 0) {
                        address = elements.get(0).text().replace("ADDRESS", "").trim();
                        if (elements.size() > 2)
                            carrier = elements.get(2).text().replace("CARRIER", "").trim();
                    }

                    // abs:src resolves the image path against the page URL; with no image the
                    // value is "".
                    imageUrl = doc.select("div.left").select("img").attr("abs:src");

                }
            } catch (IOException ioe) {
                // Network and parse I/O failures also route the lookup to our API.
                errorFlag = 1;
                ioe.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            deliverResult(result);
        }

        protected void deliverResult(Void result) {
            super.onPostExecute(result);

            // With the flag set, queryOurApi gets the original code, and its handler's callbacks
            // are the last ones for this lookup.
            if (errorFlag == 1) {
                //Call our api
                queryOurApi(originalCountryCode, number, requestId);
            } else {
                try {
                    // The site's default picture means no real photo, so it is reported as "null".
                    if (imageUrl.equalsIgnoreCase("https://www.show-caller.com/img/default.png")) {
                        imageUrl = "null";
                    }
                    if (callerName.equalsIgnoreCase("Search limit exceeded!") || callerName.equalsIgnoreCase("No name associated with this number")) {
                        callerName = "null";
                    }
                } catch (Exception e) {
                    callerName = "null";
                    imageUrl = "null";
                }

                //Build the show caller response
                JSONObject jsonObject = null;
                // If building the JSON fails, body stays null. The listener still gets status 200,
                // with null headers and null bytes.
                byte[] body = null;
                try {
                    jsonObject = new JSONObject();
                    // The body has the keys "name" and "image", for example
                    // {"name":"","image":"null"} when no span matched.
                    jsonObject.put("name", callerName);
                    jsonObject.put("image", imageUrl);
                    Log.d("APIRESPONCE", "CALL SHOWCALLER API RESPONCE " + jsonObject.toString());
                    body = jsonObject.toString().getBytes("UTF-8");
                } catch (Exception e) {

                }

                //Call our listener
                listener.onResponse(HttpStatus.SC_OK, null, body, originalCountryCode, number, requestId, showCallerTag);

            }
        }
    }


    /**
     * Results arrive through onResponse from whichever source answered first; onLookupFailure
     * comes only from a failed request to our API, since failures of the first two sources move
     * the lookup on instead.
     */
    public interface ApiListener {
        void onFallbackLookup(int requestId, String originalCountryCode, String number);

        /**
         * The body format depends on the tag: whosThatTag and ourTag carry the raw response, and
         * showCallerTag carries the name and image JSON.
         */
        void onResponse(int statusCode, Header[] headers, byte[] bytes, String originalCountryCode, String number, int requestId, String tag);

        void onLookupFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable, int requestId, String countryCode, String number);
    }
}
