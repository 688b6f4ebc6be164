/*
 * Loads a single offerwall url in an in-app WebView, with the wall's name as the page title. The
 * WebViewClient shows the progress bar while each page loads and shows the error text when a
 * top-level page fails. Back navigates the web history before leaving the screen.
 */
package com.zensatec.wall.game.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatec.wall.game.R;

/**
 * Shows a web offerwall inside the app. OffersFragment passes the url with its macros already
 * filled ("extra_url") and the wall's name ("extra_title").
 */
public class OfferwallWebViewActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private TextView tvError;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerwall_webview);

        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        tvError = findViewById(R.id.tvError);
        ImageView btnBack = findViewById(R.id.btnBack);
        TextView tvPageTitle = findViewById(R.id.tvPageTitle);

        btnBack.setOnClickListener(v -> finish());

        String url = getIntent().getStringExtra("extra_url");
        String title = getIntent().getStringExtra("extra_title");
        // Without a title extra the layout's own title text stays.
        if (title != null) {
            tvPageTitle.setText(title);
        }

        // JavaScript and DOM storage are turned on because the wall pages run scripts and keep
        // state in local storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // Fires for each new page, including links followed inside the wall, so the bar
                // reappears on every navigation.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page, not a failed image or script inside it, shows the error.
                if (request.isForMainFrame()) {
                    progressBar.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                }
            }
        });

        // With no url nothing is loaded, and only the error text is shown.
        if (url != null) {
            webView.loadUrl(url);
        } else {
            tvError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key first steps back through pages visited inside the wall; it closes
        // the screen only at the first page. The header's back button always closes it at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
