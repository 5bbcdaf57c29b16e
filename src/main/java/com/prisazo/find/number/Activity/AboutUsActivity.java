/*
 * Shows an About screen with a back-arrow toolbar and a label set to the installed package's
 * version name, read through the package manager. The back arrow ends the screen with RESULT_OK.
 */
package com.prisazo.find.number.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.prisazo.find.number.CustomViews.CustomTextView;
import com.prisazo.find.number.R;

public class AboutUsActivity extends AppCompatActivity {

    CustomTextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initToolbar();
        versionText = findViewById(R.id.txt_app_version);


        // Looking up the app's own package should succeed; if it throws NameNotFoundException, the
        // label keeps whatever text the layout gave it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("Version : " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after setContentView, because the toolbar is found in the inflated layout and
     * getSupportActionBar returns it only after setSupportActionBar.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("About Us");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
