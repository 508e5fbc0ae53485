/*
 * Stand-in for Google Sign-In (play-services-auth): the sign-in screen. The person signing in types
 * an e-mail and a given name; "Sign in" keeps the account, with an id token made for this sign-in,
 * and finishes with RESULT_OK, the account in the result's extras (GoogleSignInAccount's KEY_*).
 * Back finishes with RESULT_CANCELED and keeps nothing.
 * The views carry the fixed ids ID_EMAIL, ID_GIVEN_NAME and ID_CONFIRM.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Replaces Google's account picker: any non-empty typed e-mail is accepted, with no check that
 * such an account exists.
 */
public class SignInStandInActivity extends Activity {
    public static final int ID_EMAIL = 1;
    public static final int ID_GIVEN_NAME = 2;
    public static final int ID_CONFIRM = 3;

    private EditText emailText;
    private EditText givenNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("Sign in");
        title.setTextSize(20);
        layout.addView(title);

        emailText = new EditText(this);
        emailText.setId(ID_EMAIL);
        emailText.setHint("E-mail");
        emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(emailText);

        givenNameText = new EditText(this);
        givenNameText.setId(ID_GIVEN_NAME);
        givenNameText.setHint("Given name");
        givenNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        layout.addView(givenNameText);

        Button confirm = new Button(this);
        confirm.setId(ID_CONFIRM);
        confirm.setText("Sign in");
        confirm.setOnClickListener(v -> confirm());
        layout.addView(confirm);

        setContentView(layout);
    }

    private void confirm() {
        String email = emailText.getText().toString().trim();
        if (email.isEmpty()) {
            emailText.setError("Enter an e-mail");
            return;
        }
        String givenName = givenNameText.getText().toString().trim();
        // A random UUID, not a signed token as Google issues, so it cannot be verified as a Google
        // id token.
        String idToken = UUID.randomUUID().toString();
        getSharedPreferences(GoogleSignInAccount.PREFS, MODE_PRIVATE).edit()
                .putString(GoogleSignInAccount.KEY_EMAIL, email)
                .putString(GoogleSignInAccount.KEY_GIVEN_NAME, givenName)
                .putString(GoogleSignInAccount.KEY_ID_TOKEN, idToken)
                .apply();
        setResult(RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.KEY_EMAIL, email)
                .putExtra(GoogleSignInAccount.KEY_GIVEN_NAME, givenName)
                .putExtra(GoogleSignInAccount.KEY_ID_TOKEN, idToken));
        finish();
    }
}
