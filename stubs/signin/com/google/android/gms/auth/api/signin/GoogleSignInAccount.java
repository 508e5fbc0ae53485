/*
 * Stand-in for Google Sign-In (play-services-auth): a signed-in account. The stand-in keeps the
 * account of the last sign-in in its own SharedPreferences file, PREFS, until sign-out.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Carries only e-mail, given name and id token, unlike the real account, which also has an id,
 * display name and photo URL.
 */
public class GoogleSignInAccount {
    static final String PREFS = "google_sign_in_standin";
    static final String KEY_EMAIL = "email";
    static final String KEY_GIVEN_NAME = "given_name";
    static final String KEY_ID_TOKEN = "id_token";

    private final String email;
    private final String givenName;
    private final String idToken;

    GoogleSignInAccount(String email, String givenName, String idToken) {
        this.email = email;
        this.givenName = givenName;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getIdToken() {
        return idToken;
    }
}
