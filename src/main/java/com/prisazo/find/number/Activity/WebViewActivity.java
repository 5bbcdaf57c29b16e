/*
 * Shows the bundled privacy policy page in a WebView under a toolbar, whose back arrow closes the
 * screen.
 */
package com.prisazo.find.number.Activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.prisazo.find.number.R;

public class WebViewActivity extends AppCompatActivity {
    Toolbar toolbar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupToolbar();
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has to run first so that getSupportActionBar returns the action bar
        // of this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Privacy Policy");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to any caller that started this for a result.
                WebViewActivity.this.setResult(RESULT_OK);
                WebViewActivity.this.finish();
            }
        });

        // On API 19 the WebView is never looked up or loaded, so the page stays blank. Other
        // versions load the asset file, whose name contains a space.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            webView = findViewById(R.id.ivWebview);
            webView.loadUrl("file:///android_asset/privacy policy.htm");
        }
    }
}
