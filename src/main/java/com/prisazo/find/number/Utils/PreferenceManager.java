/*
 * Keeps app-wide settings and shared objects in static fields, so other classes can read and write
 * them without a Context. onCreate opens the "WhereAreYou" SharedPreferences and one Editor that
 * the setters reuse, starts the Crashlytics, Facebook and OneSignal SDKs, and loads two fonts.
 * Every static accessor depends on prefs or editor from that step. Setters write with commit, and
 * the JSON-backed getters turn a missing or unreadable value into an empty object, array or list.
 * When the OneSignal subscription changes, the id is stored and, once signup has succeeded, sent
 * to the server.
 */
package com.prisazo.find.number.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.prisazo.find.number.CallerDialog.CallerDialogManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.onesignal.OneSignal;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application implements OSSubscriptionObserver {


    /**
     * prefs and editor stay null until onCreate runs. All setters share this one Editor, so puts
     * made by any caller are written by the next commit.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;

    public static Typeface fontLight, fontRegular;
    public static CallerDialogManager callerDialog;
    static Gson gson = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("WhereAreYou", MODE_PRIVATE);
        editor = prefs.edit();


        // SDK start-up failures are swallowed, so a failing SDK does not stop onCreate from
        // finishing the rest of the setup.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {

        }

        try {
            FacebookSdk.sdkInitialize(getApplicationContext());
        } catch (Exception e) {

        }

        appContext = this;
        // appContext is assigned first because CallerDialogManager is built from it.
        callerDialog = new CallerDialogManager(appContext);
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationActionHandler())
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        OneSignal.setSubscription(true);
        // Registering this instance makes onOSSubscriptionChanged run on later subscription
        // changes.
        OneSignal.addSubscriptionObserver(this);
        // The fonts are read once from the assets/fonts folder and shared through the static
        // fields.
        fontLight = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_light.otf"));
        fontRegular = Typeface.createFromAsset(getAssets(), String.format(Locale.US, "fonts/%s", "montserrat_regular.otf"));
    }

    public static int scaleToScreen(int i){
        // Scales a length given for a 720-pixel-wide reference to screenWidth. For example,
        // screenWidth 1080 and i 100 give 150, and screenWidth 0 gives 0. The integer division
        // truncates, so 1080 and 5 give 7.
        return (screenWidth*i)/720;
    }

    public static void setThirdPartyId(String id) {
        editor.putString("param_thirdPartyId", id);
        editor.commit();
    }
    public static void setDisplayName(String displayName) {
        editor.putString("param_displayname", displayName);
        editor.commit();
    }
    public static void setUserId(String id) {
        editor.putString("param_userid", id);
        editor.commit();
    }
    public static String getUserID() {
        return prefs.getString("param_userid", "");
    }

    public static void setUserToken(String token) {
        editor.putString("param_usertoken", token);
        editor.commit();
    }
    public static String getUserToken() {
        return prefs.getString("param_usertoken", "");
    }

    public static void setUserEmail(String email) {
        editor.putString("param_useremail", email);
        editor.commit();
    }
    public static void setUserNumber(String number) {
        editor.putString("param_usernumber", number);
        editor.commit();
    }

    public static void setLoginType(String type) {
        editor.putString("param_logintype", type).commit();
    }
    public static String getLoginType(){
        return prefs.getString("param_logintype", "");
    }

    public static void setOneSignalUid(String uid) {
        editor.putString("oneSignalUid", uid);
        editor.commit();
    }
    public static String getOneSignalUid(){
        return prefs.getString("oneSignalUid", "");
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // The id is taken from OneSignal's current state, not from stateChanges. A null or empty
        // id returns before anything is stored.
        String onesignalId = fetchOneSignalId();
        System.out.println(">>>> onesignal id::::"+onesignalId);

        if(onesignalId == null || onesignalId.equals("")) return;

        setOneSignalUid(onesignalId);

        String signupStatus = PreferenceManager.getSignupStatus(appContext);

        // Only a finished signup sends the id; until then it is just stored. The status is "new"
        // until the user is logged in.
        if(signupStatus.equals("success")){
            sendOneSignalId();
        }
    }

    private static String fetchOneSignalId() {

        String onesignalid = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();

        System.out.println(">>>>> onesignalId::::" + onesignalid);

        return onesignalid;
    }

    public static void setDefaultCountryCode(String code){
        editor.putString("default_countryCode", code).commit();
    }
    public static String getDefaultCountryCode(){
        return prefs.getString("default_countryCode", "");
    }

    public static boolean isPrivacyPolicyAccepted(){
        return prefs.getBoolean("privacy_policy_accepted", false);
    }

    public static void setPrivacyPolicyAccepted(Boolean b){
        editor.putBoolean("privacy_policy_accepted", b).commit();
    }

    public static boolean isGetStarted(){
        return prefs.getBoolean("get_started", false);
    }

    public static void setGetStarted(boolean b){
        editor.putBoolean("get_started", b).commit();
    }

    public static boolean isContactSynced() {
        return prefs.getBoolean("check_contactsynced", false);
    }
    public static void setContactSynced(Boolean b){
        editor.putBoolean("check_contactsynced", b).commit();
    }

    public static boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }
    public static void setLoggedIn(boolean b){
        // A logged-in user has finished signup; getSignupStatus reads this.
        editor.putString("check_signup_success", b ? "success" : "new");
        editor.putBoolean("isLoggedIn", b).commit();
    }

    public static String getBlockedContacts(){
        return prefs.getString("blocked_contacts", "");
    }

    public static void setBlockedContacts(String json){
        editor.putString("blocked_contacts", json).commit();
    }

    public static String getContactListData(){
        return prefs.getString("pref_contact_list_data", "");
    }

    public static void setContactListData(String json){
        editor.putString("pref_contact_list_data", json).commit();
    }

    public static String getNotFoundContactListData(){
        return prefs.getString("pref_notfound_contact_list_data", "");
    }

    public static void setNotFoundContactListData(String json){
        editor.putString("pref_notfound_contact_list_data", json).commit();
    }


    public static String getOtherContactData(){
        return prefs.getString("other_contact_data", "");
    }
    public static void setOtherContactData(String json){
        editor.putString("other_contact_data", json).commit();
    }




    /**
     * Returns "new" when setLoggedIn has never run.
     */
    public static String getSignupStatus(Context context){
        return prefs.getString("check_signup_success", "new");
    }

    public static void setLastOpenTime(String date) {
        editor.putString("lastOpenTime", date).commit();
    }

    public static String getLastOpenTime(){
        return prefs.getString("lastOpenTime", "");
    }

    public static String getCv(){
        return prefs.getString("getcv", "");
    }
    public static void setCv(String cv){
        editor.putString("getcv", cv).commit();
    }

    public static String getCid(){
        return prefs.getString("getcid", "");
    }
    public static void setCid(String cid){
        editor.putString("getcid", cid).commit();
    }

    public static void setInt(String pref, int value) {
        editor.putInt(pref, value).commit();
    }
    public static int getInt(String pref){
        // Returns 0 for any key that has never been set.
        return prefs.getInt(pref, 0);
    }


    public static void setLastActionIndex(int index) {
        editor.putInt("lastActionIndex", index);
        editor.commit();
    }
    public static int getLastActionIndex(){
        // Returns -1 when no index has been stored yet.
        return prefs.getInt("lastActionIndex", -1);
    }

    /**
     * Contacts are keyed by action, so saving again with the same action replaces the earlier
     * contact. A JSONException leaves the stored value unchanged.
     */
    public static void saveSearchedContact(JSONObject searchedContact, String action){
        JSONObject searchedContacts = getSearchedContacts();
        try {
            searchedContacts.put(action, searchedContact);
            editor.putString("searchedContacts", searchedContacts.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContacts(){
        String json = prefs.getString("searchedContacts", "");
        JSONObject container = null;
        try {
            // An empty or malformed stored string makes the constructor throw, and a new empty
            // object is returned instead, so callers never get null.
            container = new JSONObject(json);
        } catch (JSONException e) {
            container = new JSONObject();
        }
        return container;
    }

    /**
     * Duplicates are not checked, so adding the same id twice stores it twice;
     * removeDismissedContact then removes one copy per call.
     */
    public static void addDismissedContact(String contactId) {
        ArrayList<String> dcontacts = getDismissedContacts();
        dcontacts.add(contactId);
        //save
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        Gson gson = new Gson();
        String dcontactsJson = gson.toJson(dcontacts, type);
        editor.putString("dismissedContacts", dcontactsJson);
        editor.commit();
    }

    public static void removeDismissedContact(String contactId) {
        ArrayList<String> dcontacts = getDismissedContacts();
        if (dcontacts.contains(contactId)) {
            dcontacts.remove(contactId);
            //save
            Type type = new TypeToken<ArrayList<String>>() {}.getType();
            Gson gson = new Gson();
            String dcontactsJson = gson.toJson(dcontacts, type);
            editor.putString("dismissedContacts", dcontactsJson);
            editor.commit();
        }
    }

    public static ArrayList<String> getDismissedContacts() {
        String dcontactsJson = prefs.getString("dismissedContacts", "");
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        Gson gson = new Gson();
        // When nothing is stored the string is empty and Gson yields null, which the check below
        // turns into an empty list.
        ArrayList<String> dcontacts = gson.fromJson(dcontactsJson, type);
        if (dcontacts == null) {
            dcontacts = new ArrayList<>();
        }
        return dcontacts;
    }

    public static void setUserPhotoIds(JSONArray photoIds) {
        editor.putString("userPhotoIds", photoIds.toString());
        editor.commit();
    }

    public static JSONArray getUserPhotoIds() {
        String photoIdList = prefs.getString("userPhotoIds", "");
        JSONArray photoIds = null;
        try {
            // An empty stored string throws here, so a read before any id is saved prints a stack
            // trace and returns an empty array.
            photoIds = new JSONArray(photoIdList);
        } catch (JSONException e) {
            e.printStackTrace();
            photoIds = new JSONArray();
        }
        return photoIds;
    }

    /**
     * Sends the OneSignal id fetched fresh from the SDK, not the stored copy, together with the
     * user id and token. Both responses are ignored, so a failed send is not retried here.
     */
    public static void sendOneSignalId() {

        RequestParams params = new RequestParams();
        params.put("Bearer", "YOUR_API_TOKEN");
        params.put("user_id", PreferenceManager.getUserID());
        params.put("user_token", PreferenceManager.getUserToken());
        params.put("OneSignalID", fetchOneSignalId());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.post(  CharShift.decodeShift(ApiConstants.oneSignalUrl), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

}
