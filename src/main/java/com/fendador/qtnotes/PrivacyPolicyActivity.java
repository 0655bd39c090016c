/*
 * Shows the app's privacy policy by loading a fixed web page into a WebView, under a toolbar whose
 * close icon acts as the up button. Nothing handles that button in this class.
 */
package com.fendador.qtnotes;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PrivacyPolicyActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        //LIGHT STATUS BAR (DARK ICONS)

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        //TOOLBAR

        setTitle(""); //REMOVE TEXT TOOLBAR

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //WEBVIEW

        webView = findViewById(R.id.privacy_policy_webview);
        // Setting a WebViewClient keeps links followed from the page inside this WebView instead
        // of handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.appmaker.example/notes/privacy-policy.html");
    }
}
