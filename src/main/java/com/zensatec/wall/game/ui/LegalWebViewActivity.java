/*
 * Shows a web page whose URL and title arrive as intent extras, with a header title and a back
 * button that closes the screen. The system back key first steps through the WebView's own history
 * and only closes the activity once that history is empty.
 */
package com.zensatec.wall.game.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatec.wall.game.R;

public class LegalWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private ImageView btnBack;
    private TextView tvPageTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_webview);

        webView = findViewById(R.id.webview);
        btnBack = findViewById(R.id.btnBack);
        tvPageTitle = findViewById(R.id.tvPageTitle);

        btnBack.setOnClickListener(v -> finish());

        // Get URL and Title from Intent
        String url = getIntent().getStringExtra("url");
        // A missing title leaves the layout's default text in place.
        String title = getIntent().getStringExtra("title");

        if (title != null) {
            tvPageTitle.setText(title);
        }

        // Configure WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        
        // Ensure links within the site open in this WebView, not external browsers
        webView.setWebViewClient(new WebViewClient());

        // Without a URL, the WebView stays blank and nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView before closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
