/*
 * Keeps the user from reaching the home screen until every verification named in the launching
 * intent is complete. onCreate reads the email_required and phone_required extras and closes at
 * once if neither is set. Otherwise it wires the views, hides the cards for checks that are not
 * required and paints each status. Each pending card opens its own verification screen, and
 * onResume re-reads the stored user and phone flag so that a finished check turns green on return.
 * The two done flags are shared by the card taps, the status refresh and the continue handler, and
 * Continue only works when both are true.
 */
package com.zensatec.wall.game.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.zensatec.wall.game.R;
import com.zensatec.wall.game.api.models.User;
import com.zensatec.wall.game.ui.Home;
import com.zensatec.wall.game.utils.PreferenceManager;

public class VerificationRequiredActivity extends AppCompatActivity {

    private MaterialCardView cardEmail, cardPhone;
    private TextView tvEmailStatus, tvPhoneStatus;
    private ImageView ivEmailGo, ivEmailDone, ivPhoneGo, ivPhoneDone;
    private MaterialButton btnContinue;
    private ImageButton backButton;

    /**
     * The require flags are set once from the intent extras. The done flags start false and are
     * only ever set to true in this activity.
     */
    private boolean requireEmail, requirePhone;
    private boolean isEmailDone = false;
    private boolean isPhoneDone = false;
    /**
     * This may be null when the extra is absent, and it is then not forwarded to the email screen.
     */
    private String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_required);

        requireEmail = getIntent().getBooleanExtra("email_required", false);
        requirePhone = getIntent().getBooleanExtra("phone_required", false);
        userEmail = getIntent().getStringExtra("email");

        // With nothing to verify there is no screen to show, and the return keeps initViews from
        // running on an activity that is finishing.
        if (!requireEmail && !requirePhone) {
            finish();
            return;
        }

        initViews();
        // This must run after initViews because it hides the cards, and before refreshStatuses so
        // that checks that are not required already count as done when the button state is
        // computed.
        setupInitialState();
        refreshStatuses();
    }

    private void initViews() {
        cardEmail = findViewById(R.id.cardEmail);
        cardPhone = findViewById(R.id.cardPhone);
        tvEmailStatus = findViewById(R.id.tvEmailStatus);
        tvPhoneStatus = findViewById(R.id.tvPhoneStatus);
        ivEmailGo = findViewById(R.id.ivEmailGo);
        ivEmailDone = findViewById(R.id.ivEmailDone);
        ivPhoneGo = findViewById(R.id.ivPhoneGo);
        ivPhoneDone = findViewById(R.id.ivPhoneDone);
        btnContinue = findViewById(R.id.btnContinue);
        backButton = findViewById(R.id.backButton);

        backButton.setOnClickListener(v -> finish());
        btnContinue.setOnClickListener(v -> handleContinue());

        cardEmail.setOnClickListener(v -> {
            // Opens the email screen only while the check is pending, which backs up the
            // setClickable(false) that refreshStatuses applies once it is verified.
            if (!isEmailDone) {
                Intent intent = new Intent(this, EmailVerificationActivity.class);
                if (userEmail != null) intent.putExtra("email", userEmail);
                startActivity(intent);
            }
        });

        cardPhone.setOnClickListener(v -> {
            if (!isPhoneDone) {
                startActivity(new Intent(this, PhoneVerificationActivity.class));
            }
        });
    }

    private void setupInitialState() {
        if (!requireEmail) {
            cardEmail.setVisibility(View.GONE);
            // A check that is not required is marked done, so the both-done test only depends on
            // the required checks.
            isEmailDone = true;
        }
        if (!requirePhone) {
            cardPhone.setVisibility(View.GONE);
            isPhoneDone = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, since onResume follows it, and again each time the
        // user comes back from a verification screen.
        refreshStatuses();
    }

    private void refreshStatuses() {
        // The user may be null, in which case the email status comes only from the isEmailDone
        // flag.
        User user = PreferenceManager.getUser(this);

        // Email Status
        if (requireEmail) {
            // This only moves the flag to true, so a stored user that later reads as unverified
            // does not undo it within this screen.
            if (user != null && user.isEmailVerified()) isEmailDone = true;
            if (isEmailDone) {
                tvEmailStatus.setText("Verified");
                tvEmailStatus.setTextColor(getResources().getColor(R.color.success));
                ivEmailGo.setVisibility(View.GONE);
                ivEmailDone.setVisibility(View.VISIBLE);
                cardEmail.setCardBackgroundColor(getResources().getColor(R.color.success_container));
                cardEmail.setClickable(false);
            } else {
                tvEmailStatus.setText("Required");
                tvEmailStatus.setTextColor(getResources().getColor(R.color.error));
                ivEmailGo.setVisibility(View.VISIBLE);
                ivEmailDone.setVisibility(View.GONE);
                cardEmail.setCardBackgroundColor(getResources().getColor(R.color.surface_light));
                cardEmail.setClickable(true);
            }
        }

        // Phone Status
        if (requirePhone) {
            // Phone status comes from a separate stored flag rather than from the user object, and
            // like email it is never reset to pending.
            if (!isPhoneDone && PreferenceManager.isPhoneVerified(this)) isPhoneDone = true;
            if (isPhoneDone) {
                tvPhoneStatus.setText("Verified");
                tvPhoneStatus.setTextColor(getResources().getColor(R.color.success));
                ivPhoneGo.setVisibility(View.GONE);
                ivPhoneDone.setVisibility(View.VISIBLE);
                cardPhone.setCardBackgroundColor(getResources().getColor(R.color.success_container));
                cardPhone.setClickable(false);
            } else {
                tvPhoneStatus.setText("Required");
                tvPhoneStatus.setTextColor(getResources().getColor(R.color.error));
                ivPhoneGo.setVisibility(View.VISIBLE);
                ivPhoneDone.setVisibility(View.GONE);
                cardPhone.setCardBackgroundColor(getResources().getColor(R.color.surface_light));
                cardPhone.setClickable(true);
            }
        }

        // Continue button
        if (isEmailDone && isPhoneDone) {
            btnContinue.setEnabled(true);
        } else {
            btnContinue.setEnabled(false);
        }
    }

    private void handleContinue() {
        // The flags are checked again here. NEW_TASK with CLEAR_TASK empties the back stack, so
        // pressing Back from Home cannot return to this screen.
        if (isEmailDone && isPhoneDone) {
            Intent intent = new Intent(this, Home.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "Please complete all required verifications.", Toast.LENGTH_SHORT).show();
        }
    }
}
