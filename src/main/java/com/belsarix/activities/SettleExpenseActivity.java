/*
 * Shows the settle-expense screen by inflating its layout, with no state or logic beyond that.
 */
package com.belsarix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belsarix.R;

public class SettleExpenseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_expense);
    }
}
