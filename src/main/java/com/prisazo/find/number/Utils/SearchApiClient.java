/*
 * Finds a caller's name for a phone number by trying three sources in turn and reports the first
 * usable result to a SearchCallback. search stores the context and sends a whosthat GET.
 * WhosthatCallback passes a non-empty title to the listener; otherwise it starts a
 * ShowCallerScraper AsyncTask that scrapes a show-caller page. When scraping fails, the scraper
 * posts to the app's own API, and that callback forwards success, failure and finish to the
 * listener. setListener must be called before search, because every callback uses the listener,
 * and onFinished is reported only on the own-API path.
 */
package com.prisazo.find.number.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchApiClient {

    /**
     * Receives every outcome; it stays null until setListener is called.
     */
    private SearchCallback listener;
    /**
     * These tag strings are passed as the apiName argument of onSuccess, so the listener can tell
     * which source, and so which response format, produced the bytes.
     */
    public String showCallerTag = "showcaller_api_responce";
    public String whosthatTag = "whosthat";
    /**
     * Set to 1 by a scraper whose lookup failed; all scrapers of this client share it, and each
     * one resets it in onPreExecute.
     */
    int failed = 0;
    String ourTag = "our_api_responce";

    private Context context;

    // search mobile number on Whos that & show caller api
    public void search(final Context context, final String limitToCountry, final String mobile, int requestId) {

        // Stored only so getCountryCode can tell whether search has run.
        this.context = context;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + mobile);

        // method to search mobile number on whos that api
        searchWhosthat(limitToCountry, mobile, requestId);
    }

    public void setListener(SearchCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the saved default country code, or an empty string while no context is stored, which
     * leaves only the mobile digits after the plus sign.
     */
    private String getCountryCode() {
        String cc = "";

        if (context != null) {

            cc = PreferenceManager.getDefaultCountryCode();
        }

        return cc;
    }


    // method to search mobile number on Whos that api
    public void searchWhosthat(final String limitToCountry, final String mobile, int requestId) {

        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + mobile);

        final String countryCode;


        if (limitToCountry != null && !limitToCountry.equalsIgnoreCase("")) {
            countryCode = limitToCountry;
        } else {
            countryCode = getCountryCode();
        }

        System.out.println(">>>> country code is:::::" + limitToCountry);

        // The plus sign is already encoded as %2B, and URL encoding is turned off below, so the
        // URL is sent as built; for country code "91" and mobile "9876543210" the query becomes
        // e164=%2B919876543210.
        String url = "http://redirector.whosthat.mobi/whosthat/batchsearch?e164=%2B" + countryCode + mobile;

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());

        client.get(url, new WhosthatCallback(countryCode, mobile, requestId));
    }



    // method to search mobile number on our own api
    public void searchOurApi(final String limitToCountry,
                             final String mobile, int requestId) {

        Log.d("APIRESPONCE", "APIRESPONCE CALL OUR API  Number :- " + mobile);

        // The endpoint and the bearer value are stored shifted and are restored by
        // CharShift.decodeShift, which lowers each character code by one.
        String url = CharShift.decodeShift(com.prisazo.find.number.Utils.ApiConstants.OUR_API_URL);

        RequestParams params = new RequestParams();

        // The caller's country limit wins; otherwise the saved default country code is sent.
        if (limitToCountry == null || limitToCountry.equalsIgnoreCase("")) {

            params.put("CountryCode", getCountryCode());
        } else {
            params.put("CountryCode", limitToCountry);
        }

        params.put("Number", mobile);
        params.put("token", PreferenceManager.getUserToken());
        params.put("user_id", PreferenceManager.getUserID());
        params.put("Bearer", CharShift.decodeShift(ApiConstants.BEARER_VALUE));

        Log.d("Params", "SearchAPIParams :- token :- [hidden]\n user_id" + PreferenceManager.getUserID());

        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        client.setTimeout(120000);

        // OurApiCallback is given the original country limit, not the code that was resolved
        // above.
        client.post(url, params, new OurApiCallback(limitToCountry, mobile, requestId));
    }


    //===============================================================
    //Callbacks
    //===============================================================

    public interface SearchCallback {

        /**
         * Called when the own-API request ends, after its success or failure callback.
         */
        void onFinished(int id);

        /**
         * For the show-caller source, headers is null and the body is a small JSON object with
         * name and image.
         */
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String limitToCountry, String mobile, int requestId, String apiName);

        void onError(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int requestId);
    }

    public class OurApiCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

        String limitToCountry = "";
        String mobile = "";
        int requestId = 0;

        public OurApiCallback(String limitToCountry, String mobile, int requestId) {
            this.limitToCountry = limitToCountry;
            this.mobile = mobile;
            this.requestId = requestId;
        }

        @Override
        public void onStart() {
            super.onStart();


        }

        @Override
        public void onFinish() {
            super.onFinish();

            listener.onFinished(requestId);
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            listener.onSuccess(statusCode, headers, responseBody, limitToCountry, mobile, requestId, ourTag);
        }

        /**
         * Any non-2xx status or transport error arrives here; the own API is the last source
         * tried, so the error goes to the listener.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // called when response HTTP status is "4XX" (eg. 401, 403, 404)

            listener.onError(statusCode, headers, responseBody, error, requestId);
        }
    }

    public class WhosthatCallback extends com.loopj.android.http.AsyncHttpResponseHandler {

        String limitToCountry = "";
        String mobile = "";
        int requestId = 0;

        public WhosthatCallback(String limitToCountry, String mobile, int requestId) {
            this.limitToCountry = limitToCountry;
            this.mobile = mobile;
            this.requestId = requestId;
        }

        /**
         * Does not notify the listener, because the lookup may still go on to the scraper.
         */
        @Override
        public void onFinish() {
            super.onFinish();
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {

                JSONObject parent = new JSONObject(new String(responseBody));
                JSONObject jsonObjectStatus = parent.getJSONObject("status");
                String status = jsonObjectStatus.getString("code");

                // A status code of "0" means the lookup succeeded; any other code falls back to
                // the scraper.
                if (status.equalsIgnoreCase("0")) {//No Error Exists

                    JSONArray jsonArray = parent.getJSONArray("data");
                    // Only the first data entry is read; an empty array throws, and the catch
                    // below also starts the scraper.
                    JSONObject jsonObjectData = jsonArray.getJSONObject(0);

                    String number = jsonObjectData.getString("number");
                    String name = jsonObjectData.getString("title");


                    Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + new String(responseBody));

                    // An empty title counts as no result, so the scraper is tried instead of
                    // reporting an unnamed match.
                    if (!name.equalsIgnoreCase("")) {
                        listener.onSuccess(statusCode, headers, responseBody, limitToCountry, mobile, requestId, whosthatTag);
                    } else {
                        new ShowCallerScraper(limitToCountry, mobile, requestId).execute();
                    }

                } else {//Error Exists

                    new ShowCallerScraper(limitToCountry, mobile, requestId).execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
                new ShowCallerScraper(limitToCountry, mobile, requestId).execute();
            }
        }

        /**
         * A failed whosthat request also goes on to scraping, with the same country code and
         * number.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            try {

                new ShowCallerScraper(limitToCountry, mobile, requestId).execute();

            } catch (Exception e) {

            }
        }

    }

    //scraping from show caller
    class ShowCallerScraper extends AsyncTask<Void, Void, Void> {
        /**
         * The literal string "null" marks a missing name or image in the JSON given to the
         * listener.
         */
        private String name = "null";
        private String address = "1";
        private String carrier = "";
        private String image = "null";

        String limitToCountry;
        String mobile;
        int requestId;

        public ShowCallerScraper(String limitToCountry, String mobile, int requestId) {
            this.limitToCountry = limitToCountry;
            this.mobile = mobile;
            this.requestId = requestId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared before doInBackground runs, so a flag left by an earlier scraper cannot send
            // this one to the own API.
            failed = 0;


        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // limitToCountry here already holds the resolved country code that WhosthatCallback
            // was built with.
            String url = "https://www.show-caller.com/search?phonenumber=+" + limitToCountry + mobile;

            Document doc;
            try {
                doc = Jsoup.connect(url).get();


                name = doc.select("span[class=yz-msg clearfix]").text();

                Log.d("APIRESPONCE", "APIRESPONCE CALL SHOWCALLER API  Number :- " + mobile);


                // These two page messages mean no usable name, so the lookup is marked failed and
                // passed on to the own API.
                if (name.equalsIgnoreCase("Search limit exceeded!") || name.equalsIgnoreCase("No name associated with this number")) {
                    Log.d("APIRESPONCE", "CALL SHOWCALLER API Error : - " + name);
                    failed = 1;
                } else {

                    Elements elements = doc.getElementsByClass("valign ph-pr-address");
                    if (elements.size() > 0) {
                        address = elements.get(0).text().replace("ADDRESS", "").trim();
                        // The carrier is read from the third matching block, and only when at
                        // least three exist.
                        if (elements.size() > 2)
                            carrier = elements.get(2).text().replace("CARRIER", "").trim();
                    }
                    // abs:src resolves the image path against the page URL, giving an absolute
                    // address.
                    image = doc.select("div.left").select("img").attr("abs:src");
                }


            } catch (IOException e) {
                failed = 1;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (failed == 1) {
                searchOurApi(limitToCountry, mobile, requestId);

            } else {

                try {

                    // The site's placeholder image is reported as "null", so the listener treats
                    // it as no photo.
                    if (image.equalsIgnoreCase("https://www.show-caller.com/img/default.png")) {
                        image = "null";
                    }


                    if (name.equalsIgnoreCase("Search limit exceeded!") || name.equalsIgnoreCase("No name associated with this number")) {
                        name = "null";
                    }

                } catch (Exception e) {
                    image = "null";
                    name = "null";
                }

                // Stays null if building the JSON fails, and the listener then gets a null body.
                byte[] bytes = null;

                try {
                    JSONObject object = new JSONObject();
                    object.put("name", name);
                    object.put("image", image);
                    Log.d("APIRESPONCE", "CALL SHOWCALLER API RESPONCE " + object.toString());
                    bytes = object.toString().getBytes("UTF-8");

                } catch (Exception e) {

                }
                // A status of 200 is reported because a scrape has no HTTP response of its own to
                // forward.
                listener.onSuccess(200, null, bytes, limitToCountry, mobile, requestId, showCallerTag);
            }
        }
    }
}
