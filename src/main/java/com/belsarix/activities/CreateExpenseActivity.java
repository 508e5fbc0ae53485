/*
 * Builds the form for creating or editing an expense in the group saved in shared preferences,
 * then writes it back through the DAO. onCreate reads the login source and the intent flags, and
 * setModel fills the bound ExpensePageModel from one of four sources: data handed back by
 * SplitExpenseActivity after a payers or members split edit, a fresh member list for a new
 * expense, or a stored expense loaded by id. The page listeners pass the current payers, members,
 * comment and date on to SplitExpenseActivity. The save menu item calls saveExpense or
 * updateExpense, which store header, payers and split, register the change, sync when online and
 * return to MainActivity. creationDate is shared state, set by setModel or the date and time
 * pickers and read when saving or leaving for the split screen.
 */
package com.belsarix.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;

import com.belsarix.R;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.databinding.ActivityCreateExpenseBinding;
import com.belsarix.datasync.SyncManager;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.MembersModel;
import com.belsarix.fragments.DatePickerFragment;
import com.belsarix.fragments.SpinnerItemSelectedListener;
import com.belsarix.fragments.TimePickerFragment;
import com.belsarix.listeners.ExpensePageListeners;
import com.belsarix.service.Utils;
import com.belsarix.viewmodel.ExpensePageModel;
import com.belsarix.viewmodel.PayersModel;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CreateExpenseActivity extends AppCompatActivity{

    /**
     * Created in onCreate before setModel runs, because the new-expense and edit branches query it
     * straight away.
     */
    AppDAO dao;
    /**
     * Member split rows shown on the page; replaced by setModel and read by the listeners, the
     * currency spinner callback and both save methods, so its amounts are what gets stored.
     */
    ArrayList<MembersModel> membersModels;
    PayersModel payersModel;
    ExpensePageModel expensePageModel;
    /**
     * Stays true unless onCreate finds the stored login source equal to the offline value; only
     * syncContent reads it.
     */
    private boolean isOnlineMode = true;
    Utils utils = new Utils();
    /**
     * Point in time of the expense, kept as a Date and turned into a UTC database string only when
     * saving.
     */
    Date creationDate;

    /**
     * Pads the app bar by the status bar height, which is needed because EdgeToEdge lets the
     * content draw under the system bars.
     */
    private void setInsets(){
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, systemBars.top, 0, 0);
            // Returning CONSUMED stops the insets from being dispatched further to the app bar's
            // children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Second step of the picker chain: the picked day plus the picked hour and minute become
     * creationDate and the text shown in the date field.
     */
    private void showTimePicker(int year, int month, int day){
        new TimePickerFragment(new Date(), (hour, minute) -> {
            Log.d("selectDate", hour+String.valueOf(minute));
            Calendar calendar = Calendar.getInstance();
            // Calendar.set counts months from 0 and leaves the seconds and milliseconds taken from
            // getInstance, so a pick of 14:30 made at 10:05:42 stores 14:30:42.
            calendar.set(year, month, day, hour, minute);
            creationDate = calendar.getTime();
            expensePageModel.setCreationDate(Utils.getDateTimeString(creationDate, Utils.DATE_EDIT_TEXT_DISPLAY_FORMAT));
        }).show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * The end icon and the text field itself open the same chain, date first and then time; both
     * pickers start from the current moment, not from the date already shown.
     */
    private void addOnCreateIconClickListener(){

        TextInputLayout textInputLayout = findViewById(R.id.creation_date);
        TextInputEditText creationDtField = findViewById(R.id.creation_date_field);
        textInputLayout.setEndIconOnClickListener(v -> {
            new DatePickerFragment(new Date(), (year, month, day) -> {
                    Log.d("selectDate", String.valueOf(year)+month+day);
                    showTimePicker(year, month, day);
            }).show(getSupportFragmentManager(), "datePicker");
        });

        creationDtField.setOnClickListener(v -> {
            new DatePickerFragment(new Date(), (year, month, day) -> {
                    Log.d("selectDate", String.valueOf(year)+month+day);
                    showTimePicker(year, month, day);
            }).show(getSupportFragmentManager(), "datePicker");
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        dao = new AppDAOImpl(this);
        ActivityCreateExpenseBinding activityCreateExpenseBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_create_expense);

        // Every flag below is read from this bundle, so the activity must be started with extras.
        Bundle bundle = getIntent().getExtras();

        final Toolbar toolbar = findViewById(R.id.toolbar);
        SharedPreferences sharedPreferences = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A missing login source reads as "" and so counts as online; only the exact offline value
        // switches sync off.
        String loginSrc = sharedPreferences.getString(getString(R.string.login_src), "");

        isOnlineMode = !loginSrc.equals(getString(R.string.login_src_offline));

        // The group id is stored as an int, -1 when none is selected, and widens to long when
        // passed to setModel.
        int groupId = sharedPreferences.getInt(getString(R.string.selected_group), -1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a default the edit flag reads false, so a missing flag means a new expense; the
        // two split flags also default to false and pick the branch in setModel.
        boolean isEditFlag = bundle.getBoolean(getString(R.string.intent_extra_edit_exp_flag));
        boolean isEditPayersFlag = bundle.getBoolean(getString(R.string.intent_extra_edit_payers_split_flag), false);
        boolean isEditMembersFlag = bundle.getBoolean(getString(R.string.intent_extra_edit_members_split_flag), false);
        if(!isEditFlag){
            getSupportActionBar().setTitle(R.string.create_expense_title);
        }
        else{
            getSupportActionBar().setTitle(R.string.edit_expense_title);
        }

        // setModel also sets creationDate, which the picker listeners added afterwards may later
        // replace.
        setModel(isEditFlag, groupId, activityCreateExpenseBinding, isEditPayersFlag, isEditMembersFlag);
        setInsets();
        addOnCreateIconClickListener();
    }

    /**
     * Picks the branch by flag in fixed order: a payers split edit wins over a members split edit,
     * which wins over the plain new or edit case, so data passed back from the split screen is
     * restored even when a stored expense is being edited. Each branch ends by binding a fresh
     * ExpensePageModel that holds the same payersModel and membersModels objects the rest of the
     * activity uses.
     */
    private void setModel(boolean isEditFlag, long groupId, ActivityCreateExpenseBinding activityCreateExpenseBinding, boolean isEditPayersFlag, boolean isEditMembersFlag){

            Bundle bundle = getIntent().getExtras();
            // Payers, members, comment and date come from the extras instead of the DAO, and both
            // lists are passed to updateMemberShare before the model is built.
            if(isEditPayersFlag) {
                payersModel = (PayersModel) bundle.get(getString(R.string.intent_extra_payers_model));
                membersModels = (ArrayList<MembersModel>) bundle.get(getString(R.string.intent_extra_members_model));
                String comment = (String) bundle.get(getString(R.string.intent_extra_expense_page_comment));
                creationDate = (Date) bundle.get(getString(R.string.intent_extra_expense_creation_date));

                utils.updateMemberShare(payersModel.getPayersList(), membersModels);
                expensePageModel = new ExpensePageModel();
                expensePageModel.setComment(comment);
                expensePageModel.setPayersModel(payersModel);
                expensePageModel.setMembersModels(membersModels);
                expensePageModel.setCreationDate(Utils.getDateTimeString(creationDate, Utils.DATE_EDIT_TEXT_DISPLAY_FORMAT));
                expensePageModel.setListeners(getListeners(payersModel, activityCreateExpenseBinding));
                activityCreateExpenseBinding.setExpensePageModel(expensePageModel);
            }
            else if(isEditMembersFlag) {
                String comment = (String) bundle.get(getString(R.string.intent_extra_expense_page_comment));
                payersModel = (PayersModel) bundle.get(getString(R.string.intent_extra_payers_model));
                creationDate = (Date) bundle.get(getString(R.string.intent_extra_expense_creation_date));
                membersModels = (ArrayList<MembersModel>) bundle.get(getString(R.string.intent_extra_members_model));
                utils.updateMemberShare(payersModel.getPayersList(), membersModels);
                expensePageModel = new ExpensePageModel();
                expensePageModel.setComment(comment);
                expensePageModel.setPayersModel(payersModel);
                expensePageModel.setMembersModels(membersModels);
                expensePageModel.setCreationDate(Utils.getDateTimeString(creationDate, Utils.DATE_EDIT_TEXT_DISPLAY_FORMAT));
                expensePageModel.setListeners(getListeners(payersModel, activityCreateExpenseBinding));
                activityCreateExpenseBinding.setExpensePageModel(expensePageModel);
            }
            else if(!isEditFlag) {
                creationDate = new Date();
                payersModel = (PayersModel) bundle.get(getString(R.string.intent_extra_payers_model));
                String symbol = dao.getSymbol(payersModel.getDefaultCurrency());
                membersModels = dao.getNewMembersModelList(groupId, symbol);
                utils.updateMemberShare(payersModel.getPayersList(), membersModels);

                expensePageModel = new ExpensePageModel();
                expensePageModel.setPayersModel(payersModel);
                expensePageModel.setMembersModels(membersModels);
                expensePageModel.setListeners(getListeners(payersModel, activityCreateExpenseBinding));
                expensePageModel.setCreationDate(Utils.getDateTimeString(creationDate, Utils.DATE_EDIT_TEXT_DISPLAY_FORMAT));
                activityCreateExpenseBinding.setExpensePageModel(expensePageModel);
            }
            else {
                // Without an id in the extras every lookup below runs with -1.
                long expId = bundle.getLong(getString(R.string.intent_extra_edit_exp_id), -1);
                HashMap<String, Float> memberAmountMap = dao.getExpenseMap(expId);
                HashMap<String, Float> payersAmountMap = dao.getPayersMap(expId);
                ExpenseHeader expenseHeader = dao.getExpenseHeaderByExpId(expId);
                String currencyCode = expenseHeader.getCurrency();
                String symbol = dao.getSymbol(currencyCode);
                String comment = expenseHeader.getComment();
                String timestamp = expenseHeader.getCreation_date();
                // The stored timestamp is UTC; it is parsed for creationDate and separately
                // converted to local time for the text in the date field.
                Date creationDate = Utils.toUTCDate(timestamp, Utils.DATE_DB_FORMAT);

                String selectedDate = Utils.convertUTCDateStringToLocal(timestamp, Utils.DATE_DB_FORMAT, Utils.DATE_EDIT_TEXT_DISPLAY_FORMAT);

                ArrayList<String> currencyList = dao.getCurrencyDetailList();
                // The local creationDate above shadows the field; this copies it into the field
                // read by the listeners and updateExpense.
                this.creationDate = creationDate;

                expensePageModel = new ExpensePageModel();
                expensePageModel.setComment(comment);
                expensePageModel.setCreationDate(selectedDate);
                payersModel = new PayersModel();
                payersModel.setCurrencyList(currencyList);
                payersModel.setDefaultCurrency(currencyCode);

                // Choosing an item such as "Euro (EUR)" stores "EUR" as the default and relabels
                // every member row with its symbol; the payer rows keep the symbol they were built
                // with.
                payersModel.setItemSelectedListener(new SpinnerItemSelectedListener() {
                    @Override
                    public void onItemSelected(String item) {
                        // currency code is the text between the parentheses
                        String updatedCurrency = item.substring(item.indexOf("(")+1, item.indexOf(")"));
                        String newSymbol = dao.getSymbol(updatedCurrency);
                        for(MembersModel membersModel: membersModels){
                            membersModel.setSymbol(newSymbol);
                        }
                        payersModel.setDefaultCurrency(updatedCurrency);
                    }
                });

                // Payer rows are a full member list of the group; names missing from the stored
                // payer map get "0.00", others get String.valueOf of the float, so 12.5f shows as
                // "12.5".
                ArrayList<MembersModel> payers = dao.getNewMembersModelList(groupId, symbol);
                for(MembersModel payer: payers){
                    Float value = payersAmountMap.get(payer.getName());
                    if(value != null){
                        payer.setAmount(String.valueOf(value));
                    }
                    else {
                        payer.setAmount("0.00");
                    }
                }

                payersModel.setPayersList(payers);

                expensePageModel.setPayersModel(payersModel);

                // A fresh list from the DAO, separate from the payer rows, filled the same way
                // from the member split map. Members left out of the split stay unselected.
                membersModels = dao.getNewMembersModelList(groupId, symbol);
                for(MembersModel membersModel: membersModels){
                    Float value = memberAmountMap.get(membersModel.getName());
                    if(value != null){
                        membersModel.setAmount(String.valueOf(value));
                    }
                    else {
                        membersModel.setAmount("0.00");
                        membersModel.setIsSelected(false);
                    }
                }

                expensePageModel.setMembersModels(membersModels);
                expensePageModel.setListeners(getListeners(payersModel, activityCreateExpenseBinding));
                activityCreateExpenseBinding.setExpensePageModel(expensePageModel);
            }

        }

    /**
     * Both handlers open SplitExpenseActivity with the same extras and differ only in the split
     * type extra. membersModels, the comment and creationDate are read at click time, while
     * payersModel is the one passed in here.
     */
    private ExpensePageListeners getListeners(PayersModel payersModel, ActivityCreateExpenseBinding activityCreateExpenseBinding){
        return new ExpensePageListeners() {
            @Override
            public void onPayersEdit(View view) {
                Intent splitExpenseIntent = new Intent(getApplicationContext(), SplitExpenseActivity.class);

                Bundle extras = getIntent().getExtras();
                // For a new expense no id is in the extras and getLong returns 0; the edit flag is
                // forwarded unchanged.
                long expId = extras.getLong(getString(R.string.intent_extra_edit_exp_id));
                boolean isEditFlag = extras.getBoolean(getString(R.string.intent_extra_edit_exp_flag));
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_payers_model),
                        payersModel);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_members_model),
                        membersModels);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_expense_page_comment),
                        expensePageModel.getComment());
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_edit_exp_id), expId);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_split_expense_type),
                        getString(R.string.intent_extra_edit_payers_split));
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_edit_exp_flag), isEditFlag);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_expense_creation_date),
                        new Date(creationDate.getTime()));

                startActivity(splitExpenseIntent);
            }

            @Override
            public void onMembersEdit(View view) {
                Intent splitExpenseIntent = new Intent(getApplicationContext(), SplitExpenseActivity.class);

                Bundle extras = getIntent().getExtras();
                long expId = extras.getLong(getString(R.string.intent_extra_edit_exp_id));
                boolean isEditFlag = extras.getBoolean(getString(R.string.intent_extra_edit_exp_flag));
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_payers_model),
                        payersModel);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_members_model),
                        membersModels);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_split_expense_type),
                        getString(R.string.intent_extra_edit_members_split));
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_expense_page_comment),
                        expensePageModel.getComment());
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_edit_exp_id),
                        expId);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_edit_exp_flag), isEditFlag);
                splitExpenseIntent.putExtra(getString(R.string.intent_extra_expense_creation_date),
                        new Date(creationDate.getTime()));

                startActivity(splitExpenseIntent);
            }

            @Override
            public void onCreationDateChange(View view) {

            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_expense, menu);
        // The delete item is shown only when the screen edits a stored expense; a new one has
        // nothing to delete.
        Bundle extras = getIntent().getExtras();

        boolean isEditFlag = extras.getBoolean(getString(R.string.intent_extra_edit_exp_flag));
        if(!isEditFlag)
            menu.findItem(R.id.delete_expense).setVisible(false);

        return true;
    }

    /**
     * Scales payer amounts so they add up to the members' total when that total is larger; an
     * equal or smaller members' total leaves the payers untouched. Blank or null amounts count as
     * 0, and only payers above 0 are rewritten. Example: payers 30 and 10 (total 40) against
     * members totalling 60 give a factor of 1.5, so 45.00 and 15.00.
     */
    void updatePayersShare(){
        // Locale.US fixes the decimal separator as '.', so Float.parseFloat can read the formatted
        // amounts back on any device locale.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        float payersTotalShare = 0.00f;

        for (MembersModel payer: payersModel.getPayersList()) {
            payersTotalShare += payer.getAmount() != null && payer.getAmount().trim().length() > 0 ? Float.parseFloat(payer.getAmount()) : 0.00f;
        }

        float membersTotalShare = 0.00f;
        for (MembersModel member: membersModels) {
            membersTotalShare += member.getAmount() != null && member.getAmount().trim().length() > 0 ? Float.parseFloat(member.getAmount()) : 0.00f;
        }

        // scale the payers' shares up proportionally to cover the members' total
        if(membersTotalShare > payersTotalShare){
            for (MembersModel payer: payersModel.getPayersList()) {
                float payerShare = payer.getAmount() != null && payer.getAmount().trim().length() > 0 ? Float.parseFloat(payer.getAmount()) : 0.00f;
                String updatedShare = df.format(payerShare/payersTotalShare * membersTotalShare);
                if(payerShare > 0.00f)
                    payer.setAmount(updatedShare);
            }
        }
    }


    /**
     * Inserts a new expense: payers and members with a positive amount become name-to-amount maps,
     * a header is created, payer and split rows are written under its id, and the re-read header
     * is registered with the group's cloud id before syncing.
     */
    void saveExpense(long groupId, String userId){
        String currency = payersModel.getDefaultCurrency();
        String comment = expensePageModel.getComment();

        // A null or empty comment is stored as "Expense".
        if(comment == null || comment.isEmpty()) {
            comment = "Expense";
        }

        HashMap<String, Float> payersMap = new HashMap<>();
        HashMap<String, Float> memberSplitMap = new HashMap<>();
        for(MembersModel payer: payersModel.getPayersList()){
            // Rows with blank, zero or negative amounts are left out; two rows with the same name
            // share one key, so the later amount wins.
            float amount = payer.getAmount() != null && !payer.getAmount().trim().isEmpty() ? Float.parseFloat(payer.getAmount().trim()) : 0.00f;
            if(amount > 0.00f) {
                payersMap.put(payer.getName(), amount);
            }
        }

        for(MembersModel member: membersModels){
            float amount = member.getAmount() != null && !member.getAmount().trim().isEmpty() ? Float.parseFloat(member.getAmount()) : 0.00f;
            if(amount > 0.00f) {
                memberSplitMap.put(member.getName(), amount);
            }
        }

        // The same UTC string goes into the header and into registerNewExpense, so both carry an
        // identical timestamp.
        String timestamp = Utils.getDateTimeString(creationDate, Utils.DATE_DB_FORMAT, Utils.TIMEZONE_UTC);

        // The new header's id ties the payer list, the split and the registration together, so
        // these writes must follow it.
        long expId = dao.createExpenseHeader(groupId, currency, comment, 0, timestamp);
        long groupCloudId = dao.getCloudId((int)groupId);

        dao.updatePayerList(expId, payersMap);
        dao.updateExpenseDetail(expId, memberSplitMap);

        ExpenseHeader expenseHeader = dao.getExpenseHeaderByExpId(expId);
        // The last argument is false here and true in updateExpense; the other values are built
        // the same way.
        dao.registerNewExpense(groupCloudId, (int)groupId, expenseHeader, payersMap, memberSplitMap, timestamp, userId, 0, false);
        syncContent();

        Intent addExpenseIntent = new Intent(getApplicationContext(), MainActivity.class);
        // As after an edit: back to the main screen below, closing this form and the split screen.
        addExpenseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(addExpenseIntent);
    }

    /**
     * In offline mode sync is skipped; the change is still stored locally and registered through
     * the DAO before this runs.
     */
    private void syncContent(){
        if(isOnlineMode) {
            SyncManager.sync(getApplicationContext());
        }
    }

    /**
     * Same steps as saveExpense for an existing id: the header is updated instead of created, and
     * the payer list and split are rewritten from maps holding positive amounts only.
     */
    public void updateExpense(long expId, long groupId, String userId){
        String currency = expensePageModel.getPayersModel().getDefaultCurrency();
        String comment = expensePageModel.getComment();

        if(comment.isEmpty()) {
            comment = "Expense";
        }

        HashMap<String, Float> payersMap = new HashMap<>();
        HashMap<String, Float> memberSplitMap = new HashMap<>();

        for(MembersModel payer: payersModel.getPayersList()){
            float amount = payer.getAmount() != null && !payer.getAmount().trim().isEmpty() ? Float.parseFloat(payer.getAmount()) : 0.00f;
            if(amount > 0.00f) {
                payersMap.put(payer.getName(), amount);
            }
        }

        for(MembersModel member: membersModels){
            float amount = member.getAmount() != null && !member.getAmount().trim().isEmpty() ? Float.parseFloat(member.getAmount()) : 0.00f;
            if(amount > 0.00f) {
                memberSplitMap.put(member.getName(), amount);
            }
        }

        String timestamp = Utils.getDateTimeString(creationDate, Utils.DATE_DB_FORMAT, Utils.TIMEZONE_UTC);

        dao.updateExpenseHeader(expId, currency, comment, timestamp, true);
        long groupCloudId = dao.getCloudId((int)groupId);
        dao.updatePayerList(expId, payersMap);
        dao.updateExpenseDetail(expId, memberSplitMap);
        ExpenseHeader expenseHeader = dao.getExpenseHeaderByExpId(expId);

        dao.registerNewExpense(groupCloudId, (int)groupId, expenseHeader, payersMap, memberSplitMap, timestamp, userId, 0, true);
        syncContent();

        Intent editExpenseIntent = new Intent(getApplicationContext(), MainActivity.class);
        editExpenseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(editExpenseIntent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // The group id is read as the stored int, -1 if none is selected; userId is null when no
        // login id is stored.
        long groupId = sharedPreferences.getInt(getString(R.string.selected_group), -1);
        String userId = sharedPreferences.getString(getResources().getString(R.string.logged_in_id), null);
        Bundle extras = getIntent().getExtras();

        final boolean isEditFlag = extras.getBoolean(getString(R.string.intent_extra_edit_exp_flag));


        switch(id) {
            case android.R.id.home:
                // Up navigation returns to the parent activity declared for this screen instead of
                // just finishing.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            case R.id.delete_expense:
                // Id and cloud id are looked up before the dialog appears, so the OK callback uses
                // these captured values.
                final long expId = extras.getLong(getString(R.string.intent_extra_edit_exp_id));
                final long groupCloudId = dao.getCloudId((int)groupId);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

                dialogBuilder.setMessage(R.string.delete_expense_confirm);
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The deletion is registered against the group's cloud id while the local
                        // rows still exist, and only then are they removed.
                        dao.registerDeleteExpense(expId, groupCloudId);
                        dao.deleteExpense(expId);

                        Toast.makeText(getApplicationContext(), R.string.msg_exp_del, Toast.LENGTH_LONG).show();
                        syncContent();
                        Intent deleteExpIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // setFlags leaves CLEAR_TOP alone, unlike the save paths, which also add
                        // SINGLE_TOP.
                        deleteExpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(deleteExpIntent);
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });

                dialogBuilder.create().show();
                break;
            case R.id.save_expense:
                // The edit flag chooses between rewriting the stored expense and inserting a new
                // one under the group from preferences.
                if(isEditFlag)
                    this.updateExpense(extras.getLong(getString(R.string.intent_extra_edit_exp_id)), groupId, userId);
                else
                    this.saveExpense(groupId, userId);
                break;
        }

        // Delete and save break out of the switch, so super's result is returned for them; only
        // home returns true itself.
        return super.onOptionsItemSelected(item);
   }
}
