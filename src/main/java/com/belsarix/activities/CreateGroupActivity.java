/*
 * Creates a new group or edits an existing one; a boolean edit flag in the launching intent's
 * extras picks the mode. In create mode the member list starts with the logged-in user from shared
 * preferences, and the default currency comes from the device locale. In edit mode the DAO
 * supplies the group's name, its active and inactive members and its stored currency. The dialog
 * adds cards to the shared `members` list, which the adapters, the validation and both save paths
 * read. Saving a new group writes the group and its members at once; saving an edit first records
 * each difference in `changeRegister`, then applies those entries.
 */
package com.belsarix.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsarix.R;
import com.belsarix.adapters.CreateGroupMembersAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.datasync.SyncManager;
import com.belsarix.dialogs.CurrencySelectDialog;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupChangeRegister;
import com.belsarix.dto.Member;
import com.belsarix.viewmodel.ContactCardModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CreateGroupActivity extends AppCompatActivity {
    private AppDAO dao;
    CreateGroupMembersAdapter membersAdapter;
    CreateGroupMembersAdapter inactiveMembersAdapter;
    /**
     * Active member cards shown in the members list; the same list object goes to both adapter
     * constructors, so a card added here appears after the adapter is notified.
     */
    ArrayList<ContactCardModel> members = new ArrayList<>();
    /**
     * Cards for stored members whose active flag is 0; only setInactiveGroupMembers fills this
     * list, so it stays empty in create mode.
     */
    ArrayList<ContactCardModel> inactiveMembers = new ArrayList<>();
    /**
     * Currency code used when saving; set by either populateCurrencyList overload or by
     * onEditCurrency, and compared with the stored value in detectDefaultCurrencyChange.
     */
    String selectedCurrency = "";
    /**
     * Pending edits found by the detect methods; updateChangesToDB applies them in the order they
     * were added.
     */
    ArrayList<GroupChangeRegister> changeRegister = new ArrayList<>();
    /**
     * Set in onCreate from the stored login source; while true, syncContent does nothing.
     */
    private boolean isOfflineMode = false;
    /**
     * Held so saveGroup can reach shared preferences through it.
     */
    Context context = this;

    BroadcastReceiver broadcastReceiver;

    /**
     * Action tags written into GroupChangeRegister entries and used as case labels in
     * updateChangesToDB, so each value must stay distinct.
     */
    private static final String CUR_UPDATE = "cur_change";
    private static final String ADD_MEMBER = "add_member";
    private static final String DEL_MEMBER = "del_member";
    private static final String UPDATE_MEMBER = "update_member";
    private static final String CHANGE_NAME = "name_update";

    private static final String GMAIL_DOMAIN = "gmail.com";

    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private static final int MY_PERMISSIONS_REQUEST_GET_ACCOUNTS = 2;

    /**
     * Suggestions for the name field's autocomplete; emailMap maps a suggested name to the email
     * filled in when that suggestion is picked.
     */
    ArrayList<String> nameList = new ArrayList<>();

    HashMap<String, String> emailMap = new HashMap<>();

    /**
     * Returns a colour string from the cards_color array. When the list is empty, or already holds
     * at least as many members as there are colours, a single random pick is returned and may
     * repeat a colour. Otherwise picks repeat until one matches no member's colour; fewer members
     * than colours means at least one colour is unused. Example with 8 colours: Math.random() *
     * 100 gives 77, and 77 % 8 = 5 selects the sixth colour.
     */
    private String getCardColor() {
        String cardColor = "";
        String[] cardsColor = getResources().getStringArray(R.array.cards_color);

        boolean colorMatched = true;
        if (members.size() == 0 || members.size() >= cardsColor.length) {
            int randomNum = (int) (Math.random() * 100);
            cardColor = cardsColor[randomNum % cardsColor.length];
        } else {
            // Pick random colors until one is found that no member uses yet
            while (colorMatched) {
                int randomNum = (int) (Math.random() * 100);
                cardColor = cardsColor[randomNum % cardsColor.length];
                colorMatched = false;
                for (ContactCardModel member : members) {
                    if (member.getColor().equals(cardColor)) {
                        colorMatched = true;
                    }
                }
            }
        }

        return cardColor;
    }

    /**
     * Click handler that opens the add-member dialog; the card is built only when the user
     * confirms with OK.
     */
    public void addMemberTextBox(View view) {
        // A dialog opens only while the list holds fewer than 50 cards; at 50 or more, a toast is
        // shown instead.
        if(members.size() < 50) {
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.add_group_member_dialog_layout, null);
            AutoCompleteTextView memberName = dialogView.findViewById(R.id.member_name);
            AutoCompleteTextView memberEmail = dialogView.findViewById(R.id.mem_email);

            ArrayAdapter<String> namesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, nameList);
            memberName.setAdapter(namesAdapter);

            // Choosing a suggestion copies its mapped email into the email field; a name with no
            // entry in emailMap leaves the email field unchanged.
            memberName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedName = (String) parent.getItemAtPosition(position);

                    String email = emailMap.get(selectedName);

                    if (email != null) {
                        memberEmail.setText(email);
                    }

                }
            });

            new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String memName = memberName.getText().toString();


                            String memMail = memberEmail.getText().toString();

                            // Only an empty name is rejected; the text is not trimmed, so a name
                            // made of spaces passes.
                            if (memName.length() > 0) {

                                ContactCardModel contactCardModel = new ContactCardModel();

                                // The colour is chosen before the duplicate check, against the
                                // cards that exist at that moment.
                                String cardColor = getCardColor();

                                // A duplicate name or email is dropped without a message. The
                                // adapter is still notified below. The check compares the forms
                                // that the card stores.
                                memName = Character.toUpperCase(memName.charAt(0)) + memName.substring(1);
                                if (!memberExists(members, memName, memMail.toLowerCase())) {
                                    contactCardModel.setName(memName);
                                    contactCardModel.setEmail(memMail);
                                    contactCardModel.setActive(true);
                                    contactCardModel.setOwnerMember(null);
                                    contactCardModel.setColor(cardColor);
                                    members.add(contactCardModel);
                                }

                                // Rebinds every row whether or not a card was added.
                                membersAdapter.notifyDataSetChanged();
                            } else {
                                Context context = getApplicationContext();
                                Toast.makeText(context, R.string.member_name_error_text, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //pass
                        }
                    }).show();
        } else {
            Toast.makeText(this, R.string.group_invite_max_members, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when any card has exactly the same name (case-sensitive) or when both emails are
     * non-empty and equal. Example: an existing ("Anna", "") and a new ("Bob", "") give false,
     * because empty emails never match each other.
     */
    boolean memberExists(ArrayList<ContactCardModel> list, String memName, String memMail) {
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i).getEmail().length() > 0 && memMail.length() > 0 && list.get(i).getEmail().equals(memMail)) || list.get(i).getName().equals(memName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create-mode currency setup: uses the locale's currency when the DAO reports it as available,
     * otherwise USD, and shows its detail text in the currency label.
     */
    void populateCurrencyList() {
        dao.getCurrencyDetailList();
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale without a country.
            // It is caught below, and USD is then the default as well.
            String defaultCurrencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            // Example: a German locale yields EUR, which is used only if
            // isCurrencyAvailable("EUR") returns true.
            if(dao.isCurrencyAvailable(defaultCurrencyCode)){
                selectedCurrency = defaultCurrencyCode;
            } else {
                selectedCurrency = "USD";
            }
            String defaultCurrency = dao.getCurrencyDetailList(selectedCurrency);
            TextView currencyTextView = findViewById(R.id.default_currency);
            currencyTextView.setText(defaultCurrency);
        }catch (Exception exc){
            Log.d("populateCurrencyList", "Locale Issue");
            selectedCurrency = "USD";
            ((TextView) findViewById(R.id.default_currency)).setText(dao.getCurrencyDetailList(selectedCurrency));
        }
    }

    /**
     * Edit-mode currency setup: takes the group's stored default currency instead of the locale's.
     */
    void populateCurrencyList(long groupId) {
        selectedCurrency = dao.getDefaultCurrency(groupId);
        String defaultCurrency = dao.getCurrencyDetailList(selectedCurrency);
        TextView currencyTextView = findViewById(R.id.default_currency);
        currencyTextView.setText(defaultCurrency);
    }

    /**
     * Create mode only: adds the logged-in user as the first card and attaches membersAdapter to
     * the members RecyclerView, so that adapter must already exist.
     */
    void displayDefaultMember() {
        RecyclerView membersList = findViewById(R.id.members_list);

        ContactCardModel contactCardModel = new ContactCardModel();
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String memEmail = sharedPref.getString(getString(R.string.logged_in_id), "");
        String memName = sharedPref.getString(getString(R.string.logged_in_given_name), "");
        // The list is still empty here, so getCardColor takes its single random pick.
        String cardColor = getCardColor();
        // The first letter is upper-cased; a missing given name defaults to "", and charAt(0) then
        // throws StringIndexOutOfBoundsException.
        contactCardModel.setName(Character.toUpperCase(memName.charAt(0)) + memName.substring(1));
        contactCardModel.setEmail(memEmail);
        contactCardModel.setActive(true);
        contactCardModel.setColor(cardColor);
        members.add(contactCardModel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membersList.setLayoutManager(new LinearLayoutManager(this));
        membersList.setAdapter(membersAdapter);

    }

    /**
     * Edit mode: turns each stored member with active flag 1 into a card, keeping the stored
     * Member as its owner member; cards added through the dialog carry a null owner member
     * instead.
     */
    void setGroupMembers(long groupId) {
        RecyclerView membersList = findViewById(R.id.members_list);

        ArrayList<Member> groupMembers = dao.getMembers(groupId);

        for (Member member : groupMembers) {
            if (member.getIsActive() == 1) {
                ContactCardModel contactCardModel = new ContactCardModel();
                contactCardModel.setName(member.getName());
                contactCardModel.setEmail(member.getEmail());
                contactCardModel.setColor(member.getColor());
                contactCardModel.setOwnerMember(member);
                contactCardModel.setActive(true);
                members.add(contactCardModel);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membersList.setLayoutManager(new LinearLayoutManager(this));
        membersList.setAdapter(membersAdapter);

    }

    /**
     * Edit mode: collects stored members with active flag 0 into inactiveMembers and shows the
     * inactive heading and list only if at least one exists.
     */
    void setInactiveGroupMembers(long groupId) {
        RecyclerView membersList = findViewById(R.id.inactive_members);

        ArrayList<Member> groupMembers = dao.getMembers(groupId);

        for (Member member : groupMembers) {
            if (member.getIsActive() == 0) {
                ContactCardModel contactCardModel = new ContactCardModel();
                contactCardModel.setName(member.getName());
                contactCardModel.setEmail(member.getEmail());
                contactCardModel.setOwnerMember(null);
                contactCardModel.setActive(false);
                contactCardModel.setColor(member.getColor());
                inactiveMembers.add(contactCardModel);
            }
        }

        if (inactiveMembers.size() > 0) {
            findViewById(R.id.textview4).setVisibility(View.VISIBLE);
            findViewById(R.id.inactive_members).setVisibility(View.VISIBLE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membersList.setLayoutManager(new LinearLayoutManager(this));
        membersList.setAdapter(inactiveMembersAdapter);

    }

    void setGroupName(long groupId) {
        String groupName = dao.getGroupName(groupId);
        EditText editText = findViewById(R.id.group_name);
        editText.setText(groupName);
    }

    /**
     * Sizes the bars for edge-to-edge drawing: the toolbar container gets top padding equal to the
     * system bar inset, and the add-member view gets a bottom margin of that inset plus 24 pixels.
     * Example: a 48-pixel bottom inset gives a 72-pixel margin. Returning CONSUMED stops these
     * insets from reaching child views.
     */
    private void setInsets() {
        View topBar = findViewById(R.id.toolbar_container);
        View bottomBar = findViewById(R.id.add_member);

        ViewCompat.setOnApplyWindowInsetsListener(topBar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, 0);

            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
            final int bottomSpacing = 24;
            layoutParams.setMargins(0, 0, 0, insets.bottom + bottomSpacing);
            bottomBar.setLayoutParams(layoutParams);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // Must follow setContentView, because setInsets looks up views in the inflated layout.
        setInsets();

        Toolbar toolbar = findViewById(R.id.toolbar);

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Null when no user id is stored; the value goes to both adapters as is.
        String email = sharedPref.getString(getString(R.string.logged_in_id), null);

        String loginMode = sharedPref.getString(getString(R.string.login_src), "");
        this.isOfflineMode = loginMode.equals(getString(R.string.login_src_offline));

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        dao = new AppDAOImpl(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras, or getBoolean is called on null; when the flag is missing
        // it defaults to false, which selects create mode.
        boolean editFlag = bundle.getBoolean(getString(R.string.intent_extra_edit_group_flag), false);

        if(!editFlag) {
            // In create mode inactiveMembersAdapter stays null, which is why the receiver checks
            // it before use.
            membersAdapter = new CreateGroupMembersAdapter(this, members, inactiveMembers, true, -1, email);
            displayDefaultMember();
            populateCurrencyList();
            setTitle(R.string.title_create_group);
        } else {
            long groupId = bundle.getLong(getString(R.string.intent_extra_edit_group_id));
            membersAdapter = new CreateGroupMembersAdapter(this, members, inactiveMembers, true, groupId, email);
            // Second adapter over the same two lists, built with false, and bound to the inactive
            // RecyclerView in setInactiveGroupMembers.
            inactiveMembersAdapter = new CreateGroupMembersAdapter(this, members, inactiveMembers, false, groupId, email);
            if(inactiveMembers.size() > 0){
                findViewById(R.id.textview4).setVisibility(View.VISIBLE);
                findViewById(R.id.inactive_members).setVisibility(View.VISIBLE);
            }
            setGroupName(groupId);
            setGroupMembers(groupId);
            setInactiveGroupMembers(groupId);
            populateCurrencyList(groupId);
            setTitle(R.string.title_edit_group);
        }

        // When the members-update broadcast arrives, both lists are rebound and the inactive
        // heading and list are shown or hidden according to whether inactiveMembers is empty.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                membersAdapter.notifyDataSetChanged();

                if(!inactiveMembers.isEmpty()){
                    findViewById(R.id.textview4).setVisibility(View.VISIBLE);
                    findViewById(R.id.inactive_members).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.textview4).setVisibility(View.GONE);
                    findViewById(R.id.inactive_members).setVisibility(View.GONE);
                }

                if(inactiveMembersAdapter != null) {
                    inactiveMembersAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.broadcast_intent_group_members_update));
        // From Android 13 (API 33) a receiver registered at run time must state whether it is
        // exported; older versions take the two-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * The delete item is made visible only in edit mode; the same intent flag decides this as in
     * onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_group, menu);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        boolean editFlag = bundle.getBoolean(getString(R.string.intent_extra_edit_group_flag));

        if(editFlag){
            MenuItem deleteGroup = menu.findItem(R.id.delete_group);
            deleteGroup.setVisible(true);
            deleteGroup.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    /**
     * After a save or delete, opens the main screen when at least one group remains and the intro
     * group screen otherwise; the flags clear the task, so Back cannot return to this form.
     */
    private void goToActivity(){
        if (dao.getGroups().length > 0) {
            Intent intentMain = new Intent(this, MainActivity.class);
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentMain);
            finish();
        } else {
            Intent intentIntro = new Intent(this, CreateIntroGroupActivity.class);
            intentIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentIntro);
            finish();
        }
    }

    /**
     * The picked code updates the label and selectedCurrency only; nothing is written until the
     * group is saved.
     */
    public void onEditCurrency(View view) {
        CurrencySelectDialog dialog = new CurrencySelectDialog(this);
        dialog.setCurrencySelectListener(new CurrencySelectDialog.CurrencySelectDialogListener(){
            @Override
            public void onCurrencySelect(String currencyCode){
                String defaultCurrency = dao.getCurrencyDetailList(currencyCode);
                TextView currencyTextView = findViewById(R.id.default_currency);
                currencyTextView.setText(defaultCurrency);
                selectedCurrency = currencyCode;
            }
        });
        dialog.showDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Create mode returns after saveGroup and leaves this screen only when saving succeeded;
        // edit mode runs updateGroup and falls through to the superclass call.
        if (itemId == R.id.save_group) {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            boolean editFlag = bundle.getBoolean(getString(R.string.intent_extra_edit_group_flag));
            if(!editFlag) {
                boolean isSuccess = saveGroup();
                if(isSuccess) {
                    goToActivity();
                    Toast.makeText(CreateGroupActivity.this, getResources().getString(R.string.grp_created), Toast.LENGTH_LONG).show();
                }
                return true;
            }
            long groupId = bundle.getLong(getString(R.string.intent_extra_edit_group_id));
            updateGroup(groupId);
        } else if (itemId == R.id.delete_group) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.delete_group_confirm);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = getIntent();
                    Bundle bundle = intent.getExtras();
                    long retrievedGroupId = bundle.getLong(getString(R.string.intent_extra_edit_group_id));

                    SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

                    String memEmail = sharedPref.getString(getString(R.string.logged_in_id), getString(R.string.no_login));


                    ArrayList<Member> groupMembers = dao.getMembers(retrievedGroupId);
                    // Finds the logged-in user's member row by email; if several rows match, the
                    // last one wins, and if none match, a blank Member is passed to the DAO.
                    Member loggedInMember = new Member();
                    for (Member m : groupMembers) {
                        if (m.getEmail().equals(memEmail)) {
                            loggedInMember = m;
                        }
                    }

                    // The group is deleted only when the DAO accepts this member's removal;
                    // otherwise an error toast is shown and nothing changes.
                    boolean isValid = dao.isValidMemberDelete(loggedInMember, retrievedGroupId);
                    if (isValid) {
                        // The member deletion is registered before the group row is deleted.
                        dao.registerDeleteGroupMember(retrievedGroupId, loggedInMember);

                        dao.deleteGroup(retrievedGroupId);

                        // Drops the stored selected-group id, which would otherwise still refer to
                        // the deleted group.
                        sharedPrefEditor.remove(getString(R.string.selected_group));
                        sharedPrefEditor.apply();

                        // Runs after deleteGroup, so deleting the last group leads to the intro
                        // screen.
                        goToActivity();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.group_deleted), Toast.LENGTH_LONG).show();
                        syncContent();
                    } else {
                        showErrorModal(getString(R.string.group_delete_error));
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //pass
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a sync through SyncManager unless the user logged in offline.
     */
    private void syncContent() {
        if(!isOfflineMode) {
            SyncManager.sync(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Returns null when the group can be saved, otherwise the error text. The name is checked
     * first, then at least one card must have a non-empty name. Example: name "Trip" with an empty
     * member list returns the error_grp_mem text.
     */
    String validateGroup(ArrayList<ContactCardModel> members, String groupName) {
        if (groupName.length() == 0) {
            return getResources().getString(R.string.error_grp_name);
        } else {
            boolean memberFound = false;
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getName().length() != 0) {
                    memberFound = true;
                }
            }
            if (!memberFound) {
                return getResources().getString(R.string.error_grp_mem);
            } else {
                return null;
            }
        }

    }

    void showErrorModal(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    boolean saveGroup() {
        EditText editTextGroupName = findViewById(R.id.group_name);
        String groupName = editTextGroupName.getText().toString();
        ArrayList<Member> groupMembers = new ArrayList<>();

        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Reads the login source again, with null as the default, and stores the resulting offline
        // flag in the new group record.
        String loginMode = sharedPref.getString(getString(R.string.login_src), null);

        boolean isOfflineFlag = false;
        if(loginMode != null) {
            isOfflineFlag = loginMode.equals(getString(R.string.login_src_offline));
        }

        // Validation runs before anything is written, so a failed check leaves the database
        // untouched.
        String errorMsg = validateGroup(members, groupName);
        if (errorMsg != null) {
            showErrorModal(errorMsg);
            return false;
        }

        // -1 means the group was not created; it is reported below as a duplicate group.
        long groupId = dao.createGroup(groupName, selectedCurrency);


        // Every card becomes an active Member row with its name, email and colour; this happens
        // before the group id is checked.
        for (ContactCardModel member : members) {
            Member mem = new Member();
            mem.setName(member.getName());
            mem.setEmail(member.getEmail());
            mem.setIsActive(1);
            mem.setColor(member.getColor());
            groupMembers.add(mem);
        }

        if (groupId != -1) {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            // The owner is the stored user id, or the no_login string when none is stored.
            String createdById = sharedPref.getString(getString(R.string.logged_in_id), getString(R.string.no_login));

            dao.addMembers(groupId, groupMembers);

            //Get creation date
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The creation time is stored as UTC text in the yyyy-MM-dd HH:mm:ss pattern.
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateOfGroupCreation = dateFormatter.format(new Date());

            Group group = new Group();
            // The local id is narrowed to int here and again when stored as the selected group.
            group.set_id((int) groupId);
            group.setGroup_id(groupId);
            group.setGroupName(groupName);
            group.setOwner(createdById);
            group.setOffline(isOfflineFlag);
            group.setDefaultCurrency(selectedCurrency);
            group.setCreationDate(dateOfGroupCreation);
            group.setMembers(groupMembers);

            // Called after addMembers, with the same member list attached to the group record.
            dao.registerNewGroup(group);

            syncContent();

            // The new group becomes the selected group that goToActivity's target screens can
            // read.
            sharedPrefEditor.putInt(getString(R.string.selected_group), (int) groupId);
            sharedPrefEditor.apply();

            return true;
        }

        showErrorModal(getString(R.string.duplicate_grp));
        return false;

    }

    /**
     * Compares the raw field text with the stored name, so a change in spaces alone also records a
     * name change.
     */
    void detectGroupNameChange(long groupId) {
        String prevGroupName = dao.getGroupName(groupId);
        EditText editText = findViewById(R.id.group_name);
        String newGroupName = editText.getText().toString();
        if (!prevGroupName.equals(newGroupName)) {
            GroupChangeRegister changeRegister = new GroupChangeRegister();
            changeRegister.setAction(CHANGE_NAME);
            changeRegister.setGroupName(newGroupName);
            this.changeRegister.add(changeRegister);
        }
    }

    /**
     * Records a currency change when selectedCurrency differs from the group's stored default.
     */
    void detectDefaultCurrencyChange(long groupId) {
        String prevDefaultCurrency = dao.getDefaultCurrency(groupId);
        if (!selectedCurrency.equals(prevDefaultCurrency)) {
            GroupChangeRegister changeRegister = new GroupChangeRegister();
            changeRegister.setDefaultCurrency(selectedCurrency);
            changeRegister.setAction(CUR_UPDATE);
            this.changeRegister.add(changeRegister);
        }
    }

    /**
     * Records a deletion for each stored member with active flag 1 that has no card with the same
     * name and the same email. Example: a stored active ("Bob", "b@x") with no matching card
     * yields one DEL_MEMBER entry; stored inactive members never yield one.
     */
    void detectMemberDeleteChange(long groupId) {
        ArrayList<Member> prevMembers = dao.getMembers(groupId);
        dao.getInActiveMembers(groupId);

        ArrayList<Member> deletedMembers = new ArrayList<>();
        for (Member member : prevMembers) {
            boolean activeMemberFound = false;
            for (ContactCardModel currentMember : members) {
                currentMember.getOwnerMember();
                if (member.getName().equals(currentMember.getName())) {
                    if (member.getEmail().equals(currentMember.getEmail())) {
                        activeMemberFound = true;
                    }
                }
            }
            if (!activeMemberFound) {
                if (member.getIsActive() == 1) {
                    deletedMembers.add(member);
                }
            }
        }

        for (Member member : deletedMembers) {
            GroupChangeRegister changeRegister = new GroupChangeRegister();
            changeRegister.setAction(DEL_MEMBER);
            changeRegister.setFromMember(member);
            this.changeRegister.add(changeRegister);
        }
    }

    /**
     * Records an addition for each card whose Member is not contained in the stored members, as
     * judged by Member.equals. A card that equals a stored inactive member is not added here;
     * detectMemberUpdateChange handles it.
     */
    void detectMemberAddChange(long groupId) {
        ArrayList<Member> prevMembers = dao.getMembers(groupId);

        for (ContactCardModel member : members) {
            Member currentMember = new Member();
            currentMember.setName(member.getName());
            currentMember.setEmail(member.getEmail());
            if (!prevMembers.contains(currentMember)) {
                GroupChangeRegister changeRegister = new GroupChangeRegister();
                Member newMember = new Member();
                newMember.setName(member.getName());
                newMember.setEmail(member.getEmail());
                newMember.setIsActive(1);
                newMember.setColor(member.getColor());
                changeRegister.setNewMember(newMember);
                changeRegister.setAction(ADD_MEMBER);
                this.changeRegister.add(changeRegister);
            }
        }
    }

    /**
     * True when any member in the list has the same name; emails are not compared.
     */
    boolean isInactive(ArrayList<Member> inactiveMembers, Member mem) {
        boolean isInactive = false;
        for (Member member : inactiveMembers) {
            if (member.getName().equals(mem.getName())) {
                isInactive = true;
            }
        }
        return isInactive;
    }

    /**
     * A card that equals a stored inactive member (by Member.equals) records an update. The stored
     * inactive record becomes the from-member, and an active copy of the card with its colour
     * becomes the new member.
     */
    void detectMemberUpdateChange(long groupId) {
        ArrayList<Member> inactiveMembers = dao.getInActiveMembers(groupId);

        for (ContactCardModel member : members) {
            Member currentMember = new Member();
            currentMember.setEmail(member.getEmail());
            currentMember.setName(member.getName());
            if (inactiveMembers.contains(currentMember)) {
                GroupChangeRegister changeRegister = new GroupChangeRegister();
                Member newMember = new Member();
                newMember.setName(member.getName());
                newMember.setEmail(member.getEmail());
                newMember.setColor(member.getColor());
                newMember.setIsActive(1);
                changeRegister.setAction(UPDATE_MEMBER);
                changeRegister.setNewMember(newMember);
                changeRegister.setFromMember(inactiveMembers.get(inactiveMembers.indexOf(currentMember)));
                this.changeRegister.add(changeRegister);
            }
        }
    }

    /**
     * Applies each entry in the order recorded, using the group id from the intent. Deletions
     * match members by name only, and an action with no case is skipped. The whole list goes to
     * registerGroupUpdate with the group's cloud id only when it has entries; that case returns
     * true.
     */
    boolean updateChangesToDB() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        long retrievedGroupId = bundle.getLong(getString(R.string.intent_extra_edit_group_id));

        for (GroupChangeRegister registerEntry : changeRegister) {
            String action = registerEntry.getAction();
            switch (action) {
                case ADD_MEMBER:
                    ArrayList<Member> newMembers = new ArrayList<>();
                    newMembers.add(registerEntry.getNewMember());
                    dao.addMembers(retrievedGroupId, newMembers);
                    break;
                case DEL_MEMBER:
                    dao.deleteMember(retrievedGroupId, registerEntry.getFromMember().getName());
                    break;
                case CHANGE_NAME:
                    dao.updateGroupName(retrievedGroupId, registerEntry.getGroupName());
                    break;
                case CUR_UPDATE:
                    String defaultCurrency = registerEntry.getDefaultCurrency();
                    dao.updateGroupDefaultCurrency(retrievedGroupId, defaultCurrency);
                    break;
                case UPDATE_MEMBER:
                    dao.updateMember(retrievedGroupId, registerEntry.getFromMember(), registerEntry.getNewMember());
                    break;
            }
        }
        if (changeRegister.size() > 0) {
            dao.registerGroupUpdate(changeRegister, dao.getCloudId((int) retrievedGroupId), retrievedGroupId);
            return true;
        }

        return false;
    }

    /**
     * Detection order fixes the apply order: name, currency, additions, deletions, then
     * reactivations. The screen is left and the updated toast shown even when nothing changed; a
     * sync starts only when something did change.
     */
    void updateGroup(long groupId) {
        detectGroupNameChange(groupId);
        detectDefaultCurrencyChange(groupId);
        detectMemberAddChange(groupId);
        detectMemberDeleteChange(groupId);
        detectMemberUpdateChange(groupId);
        boolean isChanged = updateChangesToDB();
        goToActivity();
        showErrorModal(getString(R.string.group_updated));

        if (isChanged) {
            syncContent();
        }
    }


}
