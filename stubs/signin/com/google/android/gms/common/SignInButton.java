/*
 * Stand-in for Google Sign-In (play-services-base): the sign-in button, a Button showing "Sign in".
 */
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button; only COLOR_DARK changes its look, unlike the real branded button.
 */
public class SignInButton extends Button {
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setColorScheme(int colorScheme) {
        if (colorScheme == COLOR_DARK) {
            setBackgroundColor(Color.rgb(66, 133, 244));
            setTextColor(Color.WHITE);
        }
    }
}
