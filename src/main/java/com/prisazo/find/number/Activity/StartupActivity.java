/*
 * Opens the app on either a short splash or a consent screen and routes the user onward. It first
 * logs a SHA-1 digest of each signing certificate, runs AppInitializer and stores the display size
 * in static PreferenceManager fields. When the get-started flag is already set, the consent block
 * is hidden. A task delayed by 500 ms then opens MainActivity if contacts are synced and the user
 * is logged in, and Signup otherwise. When the flag is not set, the consent block stays visible
 * and the Get Started button does the routing, with the privacy checkbox required for users not
 * yet synced and logged in.
 */
package com.prisazo.find.number.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisazo.find.number.MainActivity;
import com.prisazo.find.number.R;
import com.prisazo.find.number.Utils.PreferenceManager;
import com.prisazo.find.number.init.AppInitializer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StartupActivity extends AppCompatActivity {
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws when
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_getstarted);

        try {
            // Each signing certificate is hashed with SHA-1 and logged in Base64. A failed package
            // lookup or digest is swallowed, so startup goes on.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messagedigest = MessageDigest.getInstance("SHA");
                messagedigest.update(signature.toByteArray());
                Log.d("KeyHash:", "Key hash ::::::" + Base64.encodeToString(messagedigest.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        new AppInitializer(this).initialize();

        // Pixel size of the default display, for example 1080 wide and 1920 high, kept in static
        // fields for later reads.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        PreferenceManager.screenHeight = metrics.heightPixels;
        PreferenceManager.screenWidth = metrics.widthPixels;

        mainLayout = findViewById(R.id.mainlayout);
        ImageView logoImage = findViewById(R.id.logo_img);
        TextView benefitText = findViewById(R.id.txt_title);
        // Read once here. Both the delayed task and the button listener use this captured value,
        // so a sync that finishes later is not seen on this screen.
        boolean contactSynced = PreferenceManager.isContactSynced();
        CheckBox privacyCheckBox = findViewById(R.id.signup_policy);
        LinearLayout privacyLayout = findViewById(R.id.privacy_policy_layout);

        if (PreferenceManager.isGetStarted()) {
            privacyLayout.setVisibility(View.GONE);
            benefitText.setVisibility(View.VISIBLE);
            // The route is chosen 500 ms after onCreate. It uses the login state read at that
            // moment and the sync state captured above. This activity is not finished when the
            // next one starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>> login check:::" + contactSynced + ":::" + PreferenceManager.isLoggedIn());
                    if (contactSynced && PreferenceManager.isLoggedIn()) {
                        Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                        StartupActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(StartupActivity.this, Signup.class);
                        StartupActivity.this.startActivity(intent);
                    }
                }
            }, 500);
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
            benefitText.setVisibility(View.GONE);
        }

        Button btnGetStarted = findViewById(R.id.btn_get_started);
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap that goes on marks the app started; a refused one leaves the consent
                // to be shown again.
                if (contactSynced && PreferenceManager.isLoggedIn()) {
                    PreferenceManager.setGetStarted(true);
                    Intent intent = new Intent(StartupActivity.this, MainActivity.class);
                    StartupActivity.this.startActivity(intent);
                } else if (privacyCheckBox.isChecked()) {
                    PreferenceManager.setGetStarted(true);
                    Intent intent = new Intent(StartupActivity.this, Signup.class);
                    StartupActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(StartupActivity.this, "Please accept the Privacy Policy", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView checkPolicy = findViewById(R.id.checkPolicy);
        checkPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 19 (KitKat) the tap does nothing, and WebViewActivity also skips loading
                // the page on that version.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(StartupActivity.this, WebViewActivity.class);
                    StartupActivity.this.startActivity(intent);
                }
            }
        });
    }
}
