/*
 * Handles sign-in on one screen through three paths: an email form, Facebook login and Google
 * sign-in. Each path posts its details to a login endpoint, and the JSON reply's user id, token
 * and profile are stored in PreferenceManager. When the reply marks a new user, phone verification
 * starts through Account Kit; the verified number is then posted with the stored id and token, and
 * a successful reply opens contact sync. A returning user goes to MainActivity if contacts are
 * already synced, and to contact sync if not. onActivityResult routes each result by request code,
 * and the activity and its response handlers share the progress dialog fields.
 */
package com.prisazo.find.number.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.ApiConstants;
import com.prisazo.find.number.Utils.CharShift;
import com.prisazo.find.number.Utils.NetworkChecker;
import com.prisazo.find.number.Utils.PermissionChecker;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.hbb20.CountryCodePicker;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Signup extends AppCompatActivity {

    private EditText fullNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private CountryCodePicker countryPicker;
    /**
     * Shown while the verified phone number is fetched and uploaded; it can only be dismissed in
     * code, and LoginUpdateHandler dismisses it or clears it when the upload ends.
     */
    private ProgressDialog accountKitDialog; // Account Kit Dialog
    /**
     * Shared by all three login paths: each path assigns a new dialog before sending its request,
     * and the login response handlers dismiss it in onFinish and again on success.
     */
    private ProgressDialog loginDialog; // Login Dialog
    /**
     * Set again on each press of the login button; only the email path checks it before sending a
     * request.
     */
    private boolean internetAvailable;
    private NetworkChecker connectionChecker;
    /**
     * Set in onCreate. The inner response handlers use it for their toasts, because they have no
     * context of their own.
     */
    Context context;

    private LinearLayout googleLoginButton;
    private LinearLayout facebookLoginButton;
    /**
     * Stays null until the Facebook button is first pressed, and onActivityResult only forwards
     * results to it once it is set. Each press replaces it with a new manager.
     */
    private CallbackManager callbackManager;
    private PermissionChecker permissionHelper;
    /**
     * Builds the Google API client, acts as the Google button's click listener, and turns the
     * sign-in result into a third-party login.
     */
    private GoogleLoginHelper googleLoginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized first, so that startPhoneVerification and fetchAccountKitAccount can use
        // Account Kit later.
        AccountKit.initialize(getApplicationContext()); //Initialize Account Kit
        // Android requires window features to be requested before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// removing title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_signup);
        // Assigned before initViews, so the context exists before any listener or response handler
        // can use it.
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login whose contact sync did not finish keeps this screen, to log in and sync again.
        if(PreferenceManager.getSignupStatus(getApplicationContext()).equals("success") && PreferenceManager.isContactSynced()){
            finish();
        }
    }

    private void initViews() {
        // initialize internet connection checker and permission helper
        connectionChecker = new NetworkChecker(this);
        permissionHelper = new PermissionChecker(this);

        // Google login setup
        googleLoginHelper = new GoogleLoginHelper(this);
        // The client must exist before a click can build a sign-in intent from it, so it is set up
        // before the button gets its listener.
        googleLoginHelper.setupGoogleClient();

        googleLoginButton = findViewById(R.id.google_login_btn);
        // The helper is itself the listener: a click launches the Google sign-in screen with
        // request code 7, and its result comes back through onActivityResult.
        googleLoginButton.setOnClickListener(googleLoginHelper);

        // Facebook login setup
        facebookLoginButton = findViewById(R.id.facebook_login_btn);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }
        });

        try {
            countryPicker = findViewById(R.id.spCountryPicker);
            // The picker only displays the stored country and cannot be changed here.
            countryPicker.setEnabled(false);
            // A stored code that is missing or not numeric makes parseInt throw. The empty catch
            // below swallows it, and the picker keeps its default country.
            countryPicker.setCountryForPhoneCode(Integer.parseInt(PreferenceManager.getDefaultCountryCode()));
        } catch (Exception e) {
        }

        fullNameInput = findViewById(R.id.edt_fullname);
        emailInput = findViewById(R.id.edt_email);
        passwordInput = findViewById(R.id.edt_password);

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The field is only filled when the accounts permission is already granted. A
                // granted permission request with code 105 fills it through
                // onRequestPermissionsResult.
                if (hasFocus && permissionHelper.hasAccountsPermission()) {
                    fillEmailFromAccounts();
                }
            }
        });

        Button loginButton = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is trimmed, so a field holding only spaces counts as empty below.
                String fullName = fullNameInput.getText().toString().trim();
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                // The three checks run independently, so every empty field gets an error mark in
                // one press.
                if (fullName.equalsIgnoreCase("")) {
                    fullNameInput.setError("Please enter fullname");

                }
                if (email.equalsIgnoreCase("")) {
                    emailInput.setError("Please enter email");
                }
                if (password.equalsIgnoreCase("")) {
                    passwordInput.setError("Please enter passowrd");
                }
                // Only after all fields are filled is a request sent. For example, name "Ann" with
                // an empty email and password marks two fields, shows one toast, and sends
                // nothing.
                if (fullName.equalsIgnoreCase("")||email.equalsIgnoreCase("")||password.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(),"Please enter required detail.",Toast.LENGTH_SHORT).show();
                } else {
                    // The analytics event is only logged when Fabric is running, so sign-in never
                    // depends on analytics.
                    if (Fabric.isInitialized()) {// analytics event on button click
                        Answers.getInstance().logCustom(new CustomEvent("2. Enter Mobile Number"));
                    }
                    // Hides the keyboard before the progress dialog appears. Any failure is
                    // ignored because it does not affect the login.
                    try {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fullNameInput.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Connectivity is checked on each press. With no connection, only a toast is
                    // shown and no dialog appears.
                    internetAvailable = connectionChecker.isConnected();

                    if(internetAvailable){
                        Log.d("Signup", "onClick: custom login api");
                        loginWithEmail(fullName, email, password);
                    }else {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }

    /**
     * Logging in with facebook
     */
    public void loginWithFacebook() {
        // A new manager is created on each press; onActivityResult forwards Facebook results to
        // the latest one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        // Only the public profile is requested, and only its id and name are used.
        loginManager.logInWithReadPermissions(this, Arrays.asList("public_profile"));
        // The login result arrives later through onActivityResult and
        // callbackManager.onActivityResult, so registering the callback after the login has
        // started still catches it.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The login result carries only an access token. The user's id and name
                        // come from this Graph "me" request, run asynchronously with the fields
                        // set below.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject profile,
                                            GraphResponse response) {
                                        // A null profile means the Graph call returned no JSON
                                        // object. The user is asked to try another login option,
                                        // and no request is sent.
                                        if (profile == null) {
                                            Toast.makeText(Signup.this, "Problem Occurred. Please try again with different login options.", Toast.LENGTH_LONG).show();
                                        } else {
                                            try {
                                                String id = profile.getString("id");
                                                String name = profile.getString("name");
                                                // The Facebook id is sent as the third-party id with
                                                // login type "2".
                                                loginThirdParty(id, name, "2");// Login from third party - facebook
                                            } catch (JSONException e) {
                                                // A missing id or name only prints a stack trace. No
                                                // login request is sent and no message is shown.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, so the user stays on this screen with
                        // no message.
                        Log.d("FACEBOOK LOGIN", "LOGIN CANCELLED");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("FACEBOOK LOGIN", "LOGIN ERROR::" + e.getMessage());

                    }
                });
    }

    /**
     * Called when user is trying to login using facebook or google sign in
     *
     * @param thirdPartyId .....will contain either facebook id or google id based on loginType
     * @param loginType    1 -email/password  2 -facebook 3 - google
     */
    private void loginThirdParty(String thirdPartyId, String displayName, String loginType) {
        try {
            // The dialog is not shown while the activity is finishing, because showing one on a
            // finishing window can fail. The catch covers any other failure to show it.
            if (!isFinishing()) {
                loginDialog = ProgressDialog.show(this, "", "Login... Please Wait..", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("APIRESPONCE", "APIRESPONCE CALL THIRDPARTY API  ID :- " + thirdPartyId + " - " + displayName);

        // Sent as form fields: the Bearer value, display name, third-party id and login type ("2"
        // for Facebook, "3" for Google).
        RequestParams params = new RequestParams();
        params.put("Bearer", "YOUR_BEARER_TOKEN");
        params.put("display_name", displayName);
        params.put("thirdparty_id", thirdPartyId);
        params.put("login_through", loginType);

        AsyncHttpClient asyncHttpConnectionClient = new AsyncHttpClient();
        // A 120000 ms timeout, which is two minutes.
        asyncHttpConnectionClient.setTimeout(120000);

        // The URL is decoded from its constant when the call is made. The handler keeps the id,
        // name and type so it can store the id and tag the analytics event once the reply arrives.
        asyncHttpConnectionClient.post(CharShift.decodeShift(ApiConstants.THIRD_PARTY_LOGIN_URL), params, new ThirdPartyLoginHandler(thirdPartyId, displayName, loginType));
    }

    /**
     * Logging in using email
     */
    public void loginWithEmail(String fullNameText, String emailText, String passwordText) {

        // Make Log
        Log.d("APIRESPONCE", "APIRESPONCE CALL OUR API  Number :- " + emailText + " - " + fullNameText);

        try {
            if (!isFinishing()) {
                // Same guard as in loginThirdParty: no dialog is shown while the activity is
                // finishing.
                loginDialog = ProgressDialog.show(this, "", "Login... Please Wait..", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("Bearer", "YOUR_BEARER_TOKEN");
        params.put("display_name", fullNameText);
        params.put("email", emailText);
        params.put("password", passwordText);

        AsyncHttpClient asyncHttpConnectionClient = new AsyncHttpClient();
        asyncHttpConnectionClient.setTimeout(120000);
        // The handler is given the typed email, because it stores that value after a successful
        // reply and does not read the email from the reply.
        asyncHttpConnectionClient.post(CharShift.decodeShift(ApiConstants.EMAIL_LOGIN_URL), params, new OwnLoginHandler(fullNameText, emailText, passwordText));
    }

    // Filling email field from accounts,by getting the available accounts from phone google account.
    public void fillEmailFromAccounts() {
        try {
            AccountManager accountManager = AccountManager.get(this);
            // Only Google-type accounts on the device are read.
            Account[] accounts = accountManager.getAccountsByType("com.google");
            // Each account overwrites the text, so the last account listed is the one left in the
            // field, with the cursor at its end. With no accounts, the field is left as it was.
            for (Account account : accounts) {
                emailInput.setText(account.name);
                emailInput.setSelection(emailInput.getText().length());
            }
        } catch (Exception e) {

        }

    }

    // When the accounts permission request returns,
    // fill email field from accounts.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 105 must match the accounts permission request. The fill runs without
        // checking grantResults, and the catch in fillEmailFromAccounts covers a refusal.
        if (requestCode == 105) {
            fillEmailFromAccounts();
        }
    }

    // Logging login event for analytics.
    public void logLoginEvent(String loginType, String contentId) {
        try {
            // Records the login type, an identifier and a fixed version attribute. The catch makes
            // sure an analytics failure never interrupts the login flow that called it.
            com.crashlytics.android.answers.Answers.getInstance().logCustom(new com.crashlytics.android.answers.CustomEvent("CustomLogin")
                    .putCustomAttribute("LoginType", loginType)
                    .putCustomAttribute("contentId", contentId)
                    .putCustomAttribute("version", "2.8"));
        } catch (Exception e2) {
        }
    }

    // Initiating phone number verification for new users after signup.
    public void startPhoneVerification() {
        // Starts Account Kit's phone-number login with a TOKEN response type. Request code 99 ties
        // its result to the first branch of onActivityResult.
        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE, AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configurationBuilder.build());
        startActivityForResult(intent, 99);
    }

    // Handling the results of phone number verification, Google sign in and Facebook login.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with data is treated as phone verification. Code 99 with null data falls
        // through to the else branch.
        if (data != null && requestCode == 99) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // An error is only printed and a cancel does nothing; in both cases the user stays
            // here without verification.
            if (loginResult.getError() != null) {
                String toastMessage = loginResult.getError().getErrorType().getMessage();
                System.out.println(">> login error::::" + toastMessage);
            } else if (loginResult.wasCancelled()) {
            } else {
                if (loginResult.getAccessToken() != null) {
                    String toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    String toastMessage = String.format("Success:%s...", loginResult.getAuthorizationCode().substring(0, 10));
                }
                // The last argument makes the dialog non-cancelable. It stays up until fetching
                // the account fails or LoginUpdateHandler finishes.
                accountKitDialog = ProgressDialog.show(Signup.this, "", "Please wait...", true, false);
                fetchAccountKitAccount();//Fetch Account kit account details from facebook account kit
                System.out.println(">>> login succeeded....");
            }
        } else {
            // Code 7 matches GoogleLoginHelper.requestCode, and the helper checks it again itself.
            if (requestCode == 7) {
                googleLoginHelper.handleActivityResult(requestCode, resultCode, data);

            } else if (callbackManager != null) {
                // Any other request code, such as the one used by Facebook's login screen, goes to
                // the Facebook callback manager once one exists.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * update user details
     */
    private void fetchAccountKitAccount() {
        // Fetches the verified account asynchronously; only the phone number and its country code
        // are used.
        AccountKit.getCurrentAccount(new AccountKitCallback<com.facebook.accountkit.Account>() {
            @Override
            public void onSuccess(com.facebook.accountkit.Account account) {

                PhoneNumber phoneNumber = account.getPhoneNumber();
                String phoneNumberString = "";
                // The number and country code are saved locally before the upload, so they stay
                // stored even if the update request later fails.
                if (phoneNumber != null) {
                    phoneNumberString = phoneNumber.toString();

                    System.out.println(">>> phone number :::" + phoneNumberString + "::" + phoneNumber.getCountryCode());
                    PreferenceManager.setUserNumber(phoneNumberString);
                    PreferenceManager.setDefaultCountryCode(phoneNumber.getCountryCode());
                    updateUserDetail(phoneNumberString, phoneNumber.getCountryCode());

                } else {
                    // With no phone number, the dialog is closed and a fresh Signup screen is
                    // started. This instance is not finished and remains beneath it.
                    try {
                        accountKitDialog.dismiss();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    Toast.makeText(Signup.this, "Problem occured. Try again.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Signup.this, Signup.class);
                    startActivity(intent);

                }

            }

            @Override
            public void onError(AccountKitError accountKitError) {
                System.out.println(">>> phone number error:::::" + accountKitError.toString());
                System.out.println(">>> phone number error:::::" + accountKitError.getErrorType());
                // On an error, the dialog is closed and a toast is shown; the user stays on this
                // screen.
                try {
                    accountKitDialog.dismiss();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                Toast.makeText(Signup.this, "Problem occured. Try again.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Posts the verified number for the logged-in user. The user id and token are read from
     * PreferenceManager, and a login handler stores them before it calls startPhoneVerification,
     * so this only works after a successful login reply.
     */
    private void updateUserDetail(String phoneNumberString, String countryCode) {
        RequestParams params = new RequestParams();
        Log.d("UserDetail", "User_id :- " + PreferenceManager.getUserID());
        params.put("user_id", PreferenceManager.getUserID());
        params.put("user_token", PreferenceManager.getUserToken());
        // Unlike the login requests, this request decodes its Bearer value from a constant.
        params.put("Bearer", CharShift.decodeShift(ApiConstants.BEARER_TOKEN));
        params.put("country_code", countryCode);
        params.put("phone", phoneNumberString);

        AsyncHttpClient asyncHttpConnectionClient = new AsyncHttpClient();
        asyncHttpConnectionClient.setTimeout(120000); // Set timeout 2 minutes
        asyncHttpConnectionClient.post(CharShift.decodeShift(ApiConstants.UPDATE_USER_URL), params, new LoginUpdateHandler());
    }

    /**
     * To update user details
     */
    public class LoginUpdateHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            try {
                // Shows the phone-verification dialog again, because it may have been closed since
                // onActivityResult opened it.
                if (accountKitDialog != null) accountKitDialog.show();
            } catch (Exception e) {
            }
            super.onStart();
        }

        @Override
        public void onFinish() {
            try {
                // Dismisses the dialog if it is showing. Otherwise the field is cleared, so a
                // later null check in onStart skips it.
                if (accountKitDialog != null && accountKitDialog.isShowing()) {
                    accountKitDialog.dismiss();
                } else {
                    accountKitDialog = null;
                }
            } catch (Exception e) {
            }
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Log.d("Signup", "onSuccess: Login Update - " + response);

                JSONObject responseObject = new JSONObject(response);
                String status_code = responseObject.getString("status_code");

                // Status "1" opens contact sync and closes this screen.
                if (status_code.equalsIgnoreCase("1")) { //Login successfull
                    JSONObject user_info = responseObject.getJSONObject("user_info");

                    // Both keys must be present. A missing one throws a JSONException, which the
                    // catch below only prints, so no navigation happens.
                    String countryCode = user_info.getString("country_code");
                    String mobileNumber = user_info.getString("phone");

                        try {
                            accountKitDialog.dismiss();
                        } catch (Exception e3) {
                        }
                    Intent intent = new Intent(Signup.this, ContactSyncActivity.class);
                    startActivity(intent);
                    finish();


                } else if (status_code.equalsIgnoreCase("15")) { //password does not match
                    // Status "15" shows a wrong-password toast. Any other status shows a generic
                    // error, and the user stays here.
                    Toast.makeText(context, "Wrong Password!!!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure is only logged. onFinish still closes the dialog, but the user sees no
            // message.
            Log.d("EditProfile", "EditProfileError :- " + error.getMessage());

        }

    }

    /**
     * To handle the google sign in result
     */
    class GoogleLoginHelper implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
        GoogleApiClient googleApiClient;
        private final Context context;
        private final AppCompatActivity activity;
        /**
         * Must equal the code that onActivityResult checks before handing the result to this
         * helper.
         */
        private final int requestCode = 7;

        /**
         * The context must be an AppCompatActivity, or the cast throws. Signup passes itself.
         */
        GoogleLoginHelper(Context ctx) {
            this.context = ctx;
            this.activity = (AppCompatActivity) ctx;
        }

        /**
         * google Api Client set up to get google signin account details
         */
        public void setupGoogleClient() {
            // Asks for email, id and profile. Only the id and display name are sent to the server;
            // the email and photo are only logged.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestId()
                    .requestProfile()
                    .build();
            // enableAutoManage ties the client's connection to the activity's lifecycle and
            // reports unresolvable connection failures to this helper.
            googleApiClient = new GoogleApiClient.Builder(context)
                    .enableAutoManage(activity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();

        }

        private void startGoogleSignIn() {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // Calls the outer activity's startActivityForResult, so the result reaches
            // Signup.onActivityResult with code 7.
            startActivityForResult(signInIntent, requestCode);
        }

        @Override
        public void onClick(View v) {
            startGoogleSignIn();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // An unresolvable error has occurred and Google APIs (including Sign-In) will not
            // be available.
            Log.d("Signup", "onConnectionFailed:" + connectionResult);
        }

        private void handleActivityResult(int requestCode, int resultCode, Intent data) {
            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            if (requestCode == this.requestCode) {
                // Reads the sign-in result out of the returned intent.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }
        }

        private void handleSignInResult(GoogleSignInResult result) {
            Log.d("Signup", "handleSignInResult:" + result.isSuccess());
            // This dialog is dismissed in both branches below. On success, loginThirdParty then
            // shows its own dialog in the same field.
            loginDialog = ProgressDialog.show(this.context, "", "Login... Please Wait..", true);
            if (result.isSuccess()) {
                // Signed in successfully, log in with the google account.
                GoogleSignInAccount acct = result.getSignInAccount();
                // The Google id and display name become the third-party id and display name, sent
                // with login type "3".
                String personId = acct.getId();
                String personName = acct.getDisplayName();
                String personPhoto = "";
                try {
                    // An account without a photo can make this call throw. The exception is
                    // printed and the photo stays as "", which is only used in the log line.
                    personPhoto = acct.getPhotoUrl().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("Signup", "Id: " + personId
                        + ", Name: " + personName + ", email: "
                        + acct.getEmail() + ", Image: " + personPhoto);
                loginDialog.dismiss();
                loginThirdParty(personId, personName, "3");
            } else {
                // Sign in failed.
                Log.d("Signup", "handleSignInResult: " + result.getStatus().getStatusMessage() + " - " + result.getStatus().getStatusCode());
                loginDialog.dismiss();
                // A failed sign-in logs its status code and message, shows a toast, and sends
                // nothing to the server.
                Toast.makeText(this.context, "Fail to login. Please try again!!!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Our Own Login Api handler
     */

    public class OwnLoginHandler extends AsyncHttpResponseHandler {
        /**
         * Fields set by the constructor from loginWithEmail's trimmed form values.
         */
        private final String displayName;
        private final String email;
        private final String password;
        public OwnLoginHandler(String displayName, String email, String password) {
            this.displayName = displayName;
            this.email = email;
            this.password = password;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                // The dialog may be null or already closed, for example when the activity was
                // finishing and none was shown. The empty catch ignores that.
                loginDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Log.d("Signup", "onSuccess: our api - " + response);

                JSONObject responseObject = new JSONObject(response);
                String status_code = responseObject.getString("status_code");

                // On status "1", user_id, user_token and display_name are required. A missing key
                // throws, the catch at the end only prints it, and no message or navigation
                // follows.
                if (status_code.equalsIgnoreCase("1")) { //Login successfull
                    JSONObject user_info = responseObject.getJSONObject("user_info");
                    String user_id = user_info.getString("user_id");
                    String user_token = user_info.getString("user_token");
                    String display_name = user_info.getString("display_name");

                    PreferenceManager.setUserId(user_id);
                    PreferenceManager.setUserToken(user_token);
                    // The email stored is the one the user typed, not a value read from the reply.
                    PreferenceManager.setUserEmail(email);
                    PreferenceManager.setDisplayName(display_name);
                    PreferenceManager.setLoginType("1"); // Setting login type 1 for own login

                    // Top-level keys cv and cid are also required, and they are stored exactly as
                    // received.
                    String cv = responseObject.getString("cv");
                    String cid = responseObject.getString("cid");

                    PreferenceManager.setCv(cv);
                    PreferenceManager.setCid(cid);

                    try {
                        // phone and country_code are optional in user_info and are only stored
                        // when present.
                        if (user_info.has("phone")) {
                            String phoneNumber = user_info.getString("phone");
                            PreferenceManager.setUserNumber(phoneNumber);
                        }
                        if (user_info.has("country_code")) {
                            String country_code = user_info.getString("country_code");
                            PreferenceManager.setDefaultCountryCode(country_code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The privacy policy is marked accepted on any successful login reply.
                    PreferenceManager.setPrivacyPolicyAccepted(true);
                    try {
                        loginDialog.dismiss();
                    } catch (Exception e) {
                    }


                    // Analytics tags this path with the typed email.
                    logLoginEvent("OurLogin", email);

                    // is_new_user must be an integer. A value of 1 starts phone verification and
                    // keeps this screen open. Any other value, such as 0, marks the user logged in
                    // and leaves the screen.
                    int is_new_user = responseObject.getInt("is_new_user");
                    if (is_new_user == 1) {
                        startPhoneVerification();
                    } else {
                        PreferenceManager.setLoggedIn(true);
                        if (PreferenceManager.isContactSynced()) {
                            Intent intent = new Intent(Signup.this, MainActivity.class);
                            // These flags clear the task, so MainActivity becomes the only
                            // activity and Back cannot return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            // The login is saved but contacts are not synced yet, so the user goes
                            // to contact sync. onResume keeps this screen until the sync is done.
                            Intent intent = new Intent(Signup.this, ContactSyncActivity.class);
                            startActivity(intent);
                        }
                        // The screen closes after either route. The new-user path stays open,
                        // because verification returns here.
                        finish();
                    }

                } else if (status_code.equalsIgnoreCase("15")) { //password does not match
                    // Status "15" means a wrong password. The toast mentions nothing about other
                    // login options here, unlike the third-party handler.
                    Toast.makeText(context, "Wrong Password!!!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A network or HTTP failure shows a generic toast. The dialog is closed by onFinish,
            // which still runs after a failure.
            Toast.makeText(context, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * To handle the third party (facebook or google) login response
     */

    public class ThirdPartyLoginHandler extends AsyncHttpResponseHandler {

        /**
         * Fields set by the constructor: the Facebook or Google id, the display name, and the
         * login type ("2" or "3").
         */
        private final String thirdPartyId;
        private final String displayName;
        private final String loginType;

        public ThirdPartyLoginHandler(String thirdPartyId, String displayName, String loginType) {
            this.thirdPartyId = thirdPartyId;
            this.displayName = displayName;
            this.loginType = loginType;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            try {
                // The same swallowed dismiss as in OwnLoginHandler, for a dialog that may be null
                // or already closed.
                loginDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                Log.d("Signup", "onSuccess: " + loginType + " - " + response);

                JSONObject responseObject = new JSONObject(response);
                String status_code = responseObject.getString("status_code");

                // The same required keys as the email login: a missing one throws and is only
                // printed, with no message shown.
                if (status_code.equalsIgnoreCase("1")) { //Login successfull
                    JSONObject user_info = responseObject.getJSONObject("user_info");
                    String user_id = user_info.getString("user_id");
                    String user_token = user_info.getString("user_token");
                    String display_name = user_info.getString("display_name");

                    PreferenceManager.setUserId(user_id);
                    PreferenceManager.setUserToken(user_token);
                    // A third-party login stores its provider id and no email.
                    PreferenceManager.setThirdPartyId(thirdPartyId);
                    PreferenceManager.setDisplayName(display_name);
                    PreferenceManager.setLoginType(loginType); // Setting login type 2-facebook or 3-google


                    String cv = responseObject.getString("cv");
                    String cid = responseObject.getString("cid");
                    PreferenceManager.setCv(cv);
                    PreferenceManager.setCid(cid);

                    // Stored only when present, the same as in the email handler.
                    try {
                        if (user_info.has("phone")) {
                            String phoneNumber = user_info.getString("phone");
                            PreferenceManager.setUserNumber(phoneNumber);
                        }
                        if (user_info.has("country_code")) {
                            String country_code = user_info.getString("country_code");
                            PreferenceManager.setDefaultCountryCode(country_code);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    PreferenceManager.setPrivacyPolicyAccepted(true);
                    try {
                        loginDialog.dismiss();
                    } catch (Exception e) {
                    }

                    // Facebook and Google logins are tagged with the provider id. Any other type
                    // is tagged with the server's user_id instead.
                    if (loginType.equalsIgnoreCase("2")) { // logging facebook login event
                        logLoginEvent("FacebookLogin", thirdPartyId);
                    } else if (loginType.equalsIgnoreCase("3")) { // Logging google login event
                        logLoginEvent("GoogleLogin", thirdPartyId);
                    } else { // logging our api login event
                        logLoginEvent("OurLogin", user_id);
                    }

                    // The same routing as the email handler: 1 starts phone verification, and any
                    // other value marks the user logged in, goes to MainActivity or contact sync,
                    // then finishes.
                    int is_new_user = responseObject.getInt("is_new_user");
                    if (is_new_user == 1) {
                        startPhoneVerification();
                    } else {
                        PreferenceManager.setLoggedIn(true);

                        if (PreferenceManager.isContactSynced()) {
                            Intent intent = new Intent(Signup.this, MainActivity.class);
                            // Clears the task, so MainActivity becomes the only activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Signup.this, ContactSyncActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }

                } else if (status_code.equalsIgnoreCase("15")) { //password does not match
                    // The wrong-password toast here suggests the other login options.
                    Toast.makeText(context, "Wrong Password !!! You can try using facebook or google.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure shows a generic toast, and onFinish still closes the dialog.
            Toast.makeText(context, "Something went wrong. Please try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
