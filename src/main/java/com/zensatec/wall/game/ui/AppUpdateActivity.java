/*
 * Shows the update message and opens the update link in another app when the button is tapped. It
 * has no way back into the app.
 */
package com.zensatec.wall.game.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zensatec.wall.game.R;

/**
 * Forced update screen opened by SplashActivity with the "update_url" and "update_message" extras.
 */
public class AppUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        String url = getIntent().getStringExtra("update_url");
        String message = getIntent().getStringExtra("update_message");

        TextView tvUpdateMessage = findViewById(R.id.tvUpdateMessage);
        Button btnUpdateNow = findViewById(R.id.btnUpdateNow);

        // A missing or empty message extra falls back to the default string resource.
        if (TextUtils.isEmpty(message)) {
            tvUpdateMessage.setText(R.string.app_update_message_default);
        } else {
            tvUpdateMessage.setText(message);
        }

        btnUpdateNow.setOnClickListener(v -> {
            // Fails when the url is missing or no app handles it.
            try {
                // Uri.parse(null) throws, so a missing url also lands in the catch and shows the
                // Toast.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                Toast.makeText(this, "Cannot open the update link", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
