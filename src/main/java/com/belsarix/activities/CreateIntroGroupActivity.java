/*
 * Full-screen intro page whose single action opens CreateGroupActivity in create mode as the root
 * of a new task.
 */
package com.belsarix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.belsarix.R;

public class CreateIntroGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.intro_no_group_layout);
    }

    /**
     * Public with a View parameter so the layout can bind it as a click handler; NEW_TASK with
     * CLEAR_TASK empties the existing task, so back from group creation never returns here.
     */
    public void createGroup(View view) {

            Bundle bundle = new Bundle();
            bundle.putBoolean(getString(R.string.intent_extra_edit_group_flag), false);

            Intent createGroupIntent = new Intent(getApplicationContext(), CreateGroupActivity.class);

            createGroupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            createGroupIntent.putExtras(bundle);
            startActivity(createGroupIntent);
            finish();
    }

}
