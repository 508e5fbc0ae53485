package com.belsarix.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.EditGroupAdapter;
import com.belsarix.adapters.RecyclerTouchListener;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Group;
import com.belsarix.viewmodel.GroupCardModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

public class EditGroupActivity extends AppCompatActivity {

    public String groupName;

    private static String CHANGE_NAME = "name_update";
    private static String DEL_MEMBER = "del_member";
    private static String ADD_MEMBER = "add_member";
    private static String UPDATE_MEMBER = "update_member";
    private static String CUR_UPDATE = "cur_change";

    /**
     * Returns a copy of groups with the selected group moved to the front; the other groups keep
     * their relative order. groups must be non-empty because groups[0] supplies the fallback id.
     * If nothing is stored, that fallback leaves the order unchanged.
     */
    Group[] sortGroups(Group[] groups){
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int selectedGroupId = sharedPref.getInt(getResources().getString(R.string.selected_group),groups[0].get_id());
        ArrayList<Group> sortedGroup = new ArrayList<>();
        for (int i =0; i<groups.length;i++){
            if(groups[i].get_id()==selectedGroupId){
                // Each match is inserted at index 0, so if ids repeat, later matches end up ahead
                // of earlier ones.
                sortedGroup.add(0,groups[i]);
            }
            else{
                sortedGroup.add(groups[i]);
            }
        }
        // toArray() gives Object[], so copyOf with Group[].class is needed to return a typed
        // array.
        Object[] groupArray = sortedGroup.toArray();
        return Arrays.copyOf(groupArray, groupArray.length, Group[].class);
    }

    /**
     * Opens CreateGroupActivity in edit mode; the true flag together with the id tells it which
     * group to load for editing.
     */
    public void selectGroup(long id){

        // Creating a bundle for the pass value of the current group id
        Bundle bundle = new Bundle();
        bundle.putLong(getString(R.string.intent_extra_edit_group_id), id);
        bundle.putBoolean(getString(R.string.intent_extra_edit_group_flag), true);

        //creating the intent to move to the group editing screen
        Intent intent = new Intent(EditGroupActivity.this, CreateGroupActivity.class);
        intent.putExtras(bundle);
        startActivity(intent); //starting the new activity
    }

    private void setInsets() {
        final View appBarMain = findViewById(R.id.appBar);

        // With edge-to-edge on, content draws under the status bar, so the app bar is padded by
        // the top system-bar inset. Returning CONSUMED stops the insets reaching its children.
        ViewCompat.setOnApplyWindowInsetsListener(appBarMain, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(0, systemBars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before setContentView so the window is already set up for edge-to-edge drawing
        // when the layout is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_list);
        setInsets();
        SharedPreferences sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int selected_group_id = sharedPref.getInt(getString(R.string.selected_group), -1);


        //putting this into the group list view
        final AppDAO dao = new AppDAOImpl(getApplicationContext());
        Group[] groups = dao.getGroups();

        //card colors to pick from
        String[] colors = getResources().getStringArray(R.array.cards_color);

        //setting the initial characters
        ArrayList<GroupCardModel> group_card_list = new ArrayList<>();
        // Server timestamps look like "yyyy-MM-dd HH:mm:ss" in UTC and are shown on the card in
        // the device's time, in 12-hour form with an AM/PM marker.
        SimpleDateFormat serverFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat viewFormatter = new SimpleDateFormat("dd MMM yyyy, hh:mm aa");
        for (int i=0;i<=groups.length-1;i++){
            //setting the name of the group
            GroupCardModel group_card = new GroupCardModel();
            try { //Trying to get the formatted date for the group card
                group_card.setCreatedDate(viewFormatter.format(serverFormatter.parse(groups[i].getCreationDate())));
            } catch (ParseException e) { //If the formatting fails then set it to the raw date from the server
                group_card.setCreatedDate(groups[i].getCreationDate());
            }

            group_card.setName(groups[i].getGroupName());
            // The card initial is the first character, upper-cased. An empty group name makes
            // charAt(0) throw.
            group_card.setInitChar(String.valueOf(groups[i].getGroupName().charAt(0)).toUpperCase());
            // The cast gives 0..99 and the modulo keeps it within range. For example, 57 with 8
            // colors picks index 1. A new color is picked on every screen load.
            group_card.setColor(colors[(int) (Math.random() * 100) % colors.length]);
            group_card_list.add(group_card);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // populate the list of groups
        RecyclerView groups_list = findViewById(R.id.groups_list);
        EditGroupAdapter edit_group_adapter = new EditGroupAdapter(this, group_card_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        groups_list.setLayoutManager(linearLayoutManager);
        groups_list.setAdapter(edit_group_adapter);

        //Making the cards clickable
        groups_list.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), groups_list, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                //Values are passing through using position
                Group group = dao.getGroups()[position];
                groupName = group.getGroupName();
                selectGroup(group.get_id());
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_edit_group, menu);
        return true;
    }
}
