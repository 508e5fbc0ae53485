/*
 * Stores groups, their members, expenses with payer and per-member share rows, currencies and
 * cached exchange rates in one SQLite database, and answers the queries the app's screens and sync
 * code need. Most methods open the helper's writable database, run their queries or writes, and
 * close it again, so composite methods such as updateGroup, deleteGroup and syncAccountData are
 * built by calling simpler ones in turn. An expense is one EXPENSE_HEADER row plus EXPENSE_PAYER
 * and EXPENSE_DETAIL rows sharing its EXP_ID, and a member is identified by its name within a
 * group. Groups and expenses carry a CLOUD_ID that stays 0 until a server id is stored, and rows
 * already queued in CHANGE_REGISTER are patched here once those ids arrive. Conversion looks up
 * stored rates directly, inverted, or crossed through USD, and callers pass the resulting rate map
 * into the summary methods.
 */
package com.belsarix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.belsarix.R;
import com.belsarix.dto.Balance;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.dto.ExpenseSummary;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupChangeRegister;
import com.belsarix.dto.Member;
import com.belsarix.dto.MembersModel;
import com.belsarix.dto.PayerSummary;
import com.belsarix.service.ReportService;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is below DATABASE_VERSION.
 */
public class AppDAOImpl extends SQLiteOpenHelper implements AppDAO {

    private static final String DATABASE_NAME = "belsarixDB";
    private static final String GROUPS_TABLE = "GROUPS";
    private static final String MEMBERS_TABLE = "MEMBERS";
    private static final String CURRENCIES_TABLE = "CURRENCIES";
    private static final String CUR_EXCHANGE_TABLE = "CURRENCY_EXCHANGE_RATE";
    private static final String EXPENSE_HEADER_TABLE = "EXPENSE_HEADER";
    private static final String EXPENSE_PAYER_TABLE = "EXPENSE_PAYER";
    private static final String EXPENSE_DETAIL_TABLE = "EXPENSE_DETAIL";
    private static final String CHANGE_REGISTER_TABLE = "CHANGE_REGISTER";
    /**
     * Names no created table; it is only the TABLE_NAME value that marks expense entries in
     * CHANGE_REGISTER, just as GROUPS marks group entries there.
     */
    private static final String EXPENSE_TABLE = "EXPENSE";
    /**
     * Action codes carried by each GroupChangeRegister; updateGroup switches on them, and an
     * action matching none of these is skipped.
     */
    private static final String UPDATE_MEMBER = "update_member";
    private static final String ADD_MEMBER = "add_member";
    private static final String DEL_MEMBER = "del_member";
    private static final String CHANGE_NAME = "name_update";
    private static final String CUR_UPDATE = "cur_change";
    /**
     * Raising this makes the helper call onUpgrade on existing installs; version 1 databases lack
     * MEMBERS.COLOR.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Values stored in EXPENSE_HEADER.EXP_TYPE; only rows with the settlement value feed
     * getMemberSettlementSummary.
     */
    private static final int TYPE_EXPENSE = 0;
    private static final int TYPE_SETTLEMENT = 1;
    /**
     * CUD_TYPE codes for CHANGE_REGISTER rows; updateExpenseCloudIdInRegister acts only on entries
     * marked UPDATE.
     */
    public static final String CREATE = "C";
    public static final String UPDATE = "U";
    public static final String DELETE = "D";

    /**
     * CLOUD_ID defaults to 0, the value registerDeleteGroupMember treats as a group with no server
     * id.
     */
    private static final String TABLE_GROUPS =
            "CREATE TABLE "+GROUPS_TABLE +" (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "CLOUD_ID INTEGER DEFAULT 0, " +
            "NAME TEXT," +
            "DEFAULT_CURRENCY TEXT, " +
            "CREATION_DATE TIMESTAMP)";

    /**
     * Members have no key: ID holds the member's display name, and a member is found by GROUP_ID
     * plus that name. ACTIVE is 1 or 0, and deleteMember clears it instead of removing the row. A
     * fresh install gets COLOR here, so it never needs the V2 ALTER.
     */
    private static final String TABLE_MEMBERS =
            "CREATE TABLE "+MEMBERS_TABLE+" (ID TEXT, " +
            "GROUP_ID INTEGER, " +
            "EMAIL TEXT, " +
            "ACTIVE INTEGER, " +
            "COLOR TEXT)";

    //V2 update
    private static final String MEMBERS_TABLE_UPDATE_V2 =
            "ALTER TABLE "+MEMBERS_TABLE+" ADD COLUMN COLOR TEXT";


    /**
     * EXP_TYPE separates ordinary expenses from settlements. Dates are stored as the text callers
     * pass in, and CLOUD_ID stays 0 until updateExpenseCloudId stores a server id.
     */
    private static final String TABLE_EXPENSE_HEADER =
            "CREATE TABLE "+EXPENSE_HEADER_TABLE+" (EXP_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "GROUP_ID INTEGER, " +
            "CURRENCY TEXT, " +
            "COMMENT TEXT, " +
            "EXP_TYPE INTEGER DEFAULT 0, " +
            "CREATION_DATE TIMESTAMP, " +
            "UPDATE_DATE TIMESTAMP, " +
            "CLOUD_ID INTEGER DEFAULT 0)";

    /**
     * One row per payer of an expense, linked to EXPENSE_HEADER by EXP_ID; PAYER_ID is a member
     * name.
     */
    private static final String TABLE_EXPENSES_PAYER =
            "CREATE TABLE "+EXPENSE_PAYER_TABLE+" (EXP_ID INTEGER, " +
            "PAYER_ID TEXT, AMOUNT FLOAT)";

    /**
     * One row per member sharing an expense, with that member's share; for settlements,
     * getMemberSettlementSummary sums these per member and getPayersSummary subtracts the sums
     * from what that member paid.
     */
    private static final String TABLE_EXPENSES_DETAIL =
            "CREATE TABLE "+EXPENSE_DETAIL_TABLE+" (EXP_ID INTEGER, " +
            "MEMBER_ID TEXT, AMOUNT FLOAT)";

    /**
     * Queue of local changes kept in insertion order by ID. ROW_DATA holds JSON (an
     * ExpenseRegister for EXPENSE entries), CLOUD_ID the server id once known, and GROUP_ID the
     * local group, -1 when unset.
     */
    private static final String TABLE_CHANGE_REGISTER =
            "CREATE TABLE "+CHANGE_REGISTER_TABLE+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "TABLE_NAME TEXT, CUD_TYPE TEXT, ROW_DATA TEXT, CLOUD_ID INTEGER DEFAULT 0, "+
                    "GROUP_ID INTEGER DEFAULT -1)";

    /**
     * LAST_USED_DATE defaults to 0; SQLite sorts numbers before text, so in getCurrencies'
     * descending order never-used currencies come after every dated one.
     */
    private static final String TABLE_CURRENCIES =
            "CREATE TABLE " + CURRENCIES_TABLE + " (ID TEXT, NAME TEXT, SYMBOL TEXT, LAST_USED_DATE TIMESTAMP DEFAULT 0)";

    /**
     * Cached rates read as one unit of SOURCE_CUR equals EXCHANGE_RATE units of DEST_CUR, valid
     * until EXPIRY_DATE.
     */
    private static final String TABLE_CUR_EXCHANGE =
            "CREATE TABLE " + CUR_EXCHANGE_TABLE + " (SOURCE_CUR TEXT, DEST_CUR TEXT, " +
                    "EXCHANGE_RATE FLOAT, EXPIRY_DATE TIMESTAMP)";

    /**
     * Used for the raw and array resources and to construct ChangeRegisterDAO and the
     * ReportService lookups.
     */
    Context context;
    String login_id=null;
    /**
     * Opening is lazy: nothing touches the file until the first getWritableDatabase call, which
     * then runs onCreate or onUpgrade as needed.
     */
    public AppDAOImpl(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    /**
     * Runs once for a new database, inside the transaction the helper opens for it, so a failure
     * here leaves no half-built schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_GROUPS);
        db.execSQL(TABLE_MEMBERS);
        db.execSQL(TABLE_CURRENCIES);
        db.execSQL(TABLE_EXPENSE_HEADER);
        db.execSQL(TABLE_EXPENSES_PAYER);
        db.execSQL(TABLE_EXPENSES_DETAIL);
        db.execSQL(TABLE_CHANGE_REGISTER);
        db.execSQL(TABLE_CUR_EXCHANGE);
        // Currency rows must exist before the timestamp updates below, which only update rows and
        // never insert them.
        insertCurrencies(db);
        // Stamping these five puts them first in getCurrencies after install; they may share one
        // timestamp, so their order among themselves is left to SQLite.
        updateCurrencyTimeStamp(db,"EUR");
        updateCurrencyTimeStamp(db,"AUD");
        updateCurrencyTimeStamp(db,"GBP");
        updateCurrencyTimeStamp(db,"USD");
        updateCurrencyTimeStamp(db,"INR");
    }

    /**
     * Runs the single V2 step for any older version; the COLOR column it adds is read by
     * getMembers, which substitutes a color when the value is null.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(MEMBERS_TABLE_UPDATE_V2);
    }

    /**
     * Takes the database from onCreate, because calling getWritableDatabase from inside onCreate
     * is rejected as a recursive open. Each CSV line needs at least three comma-separated fields
     * (code, name, symbol); a shorter line throws ArrayIndexOutOfBoundsException, and an
     * IOException ends the import keeping the rows inserted so far.
     */
    private void insertCurrencies(SQLiteDatabase db){
        InputStream inputStream = context.getResources().openRawResource(R.raw.currency_list);
        BufferedReader csvReader = new BufferedReader(new InputStreamReader(inputStream,
                Charset.forName("UTF-8")));
        String currencyLine = "";
        try {
            while ((currencyLine = csvReader.readLine()) != null) {
                String[] fields = currencyLine.split(",");
                ContentValues values = new ContentValues();
                values.put("ID", fields[0]);
                values.put("NAME", fields[1]);
                values.put("SYMBOL", fields[2]);
                db.insert(CURRENCIES_TABLE, null, values);
            }
            csvReader.close();
        } catch (IOException e) {
        }
    }

    /**
     * Inserts a group with only a local id; CLOUD_ID keeps its default 0 until updateGroupCloudId
     * sets it. Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
     */
    @Override
    public long createGroup(String groupName, String defaultCurrency){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formatted in UTC: a group created at 14:30 local time in a UTC+2 zone stores 12:30.
        final String currentDate = dateFormat.format(new Date());
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", groupName);
        values.put("default_currency", defaultCurrency);
        values.put("creation_date", currentDate);
        long id = db.insert(GROUPS_TABLE, null, values);
        db.close();
        return id;
    }


    /**
     * This overload formats creation_date in UTC, as the other does, and sets the group's
     * cloud id directly.
     */
    @Override
    public long createGroup(String groupName, String defaultCurrency,long cloudId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", groupName);
        values.put("default_currency", defaultCurrency);
        values.put("cloud_id", cloudId);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String currentDate = dateFormat.format(new Date());
        values.put("creation_date", currentDate);
        long id = db.insert(GROUPS_TABLE, null, values);
        db.close();
        return id;
    }

    @Override
    public void registerNewGroup(Group group){
        SQLiteDatabase db = this.getWritableDatabase();
        ChangeRegisterDAO changeRegisterDAO = new ChangeRegisterDAO(context);
        changeRegisterDAO.insertNewGroup(group);
        db.close();
    }

    @Override
    public void registerGroupUpdate(ArrayList<GroupChangeRegister>  groupChangeRegisters, long groupCloudId, long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        ChangeRegisterDAO changeRegisterDAO = new ChangeRegisterDAO(context);
        changeRegisterDAO.updateGroup( groupChangeRegisters,  groupCloudId,  groupId);
        db.close();
    }

    @Override
    public void registerNewExpense(long groupCloudId, int groupId, ExpenseHeader expenseHeader,
                                    HashMap<String, Float> payerMap,
                                    HashMap<String, Float> expensesMap,
                                    String createDate,
                                    String owner, int expenseType, boolean isUpdate){
        SQLiteDatabase db = this.getWritableDatabase();
        ChangeRegisterDAO changeRegisterDAO = new ChangeRegisterDAO(context);
        changeRegisterDAO.insertNewExpense(groupCloudId, groupId, expenseHeader, payerMap, expensesMap,
                                            createDate, owner, expenseType, isUpdate);
        db.close();
    }

    /**
     * Returns an open cursor that the caller must close; the database is left open because the
     * cursor reads from it. Columns come as table_name, cud_type, row_data, cloud_id, id,
     * group_id, which the two register-patching methods read by index, and rows are sorted by id
     * so older changes come first.
     */
    @Override
    public Cursor getChangeRegister(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(CHANGE_REGISTER_TABLE, new String[]{"table_name",
                "cud_type", "row_data", "cloud_id", "id", "group_id"},
                null, null, null, null, "id");
        return cursor;
    }

    /**
     * The count query always returns one row, so isEmpty ends up true exactly when the register
     * holds no rows.
     */
    @Override
    public boolean isChangeRegisterEmpty(){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(CHANGE_REGISTER_TABLE, new String[]{"count(table_name)"},
                null, null, null, null, "id");
        boolean isEmpty = true;
        if (cursor.moveToFirst()) {
            isEmpty = cursor.getInt(0)>0?false:true;
        }
        cursor.close();
        return isEmpty;
    }

    /**
     * Deletes the given register rows in one statement. The list needs at least one id: with none,
     * the placeholder string stays empty and the substring call throws
     * StringIndexOutOfBoundsException.
     */
    @Override
    public void clearChangeRegister(ArrayList<Long> changeRegisterID){
        Log.d("ClearChangeRegister","Inside clearChangeRegister");
        SQLiteDatabase db = this.getWritableDatabase();
        // One '?' per id, comma-joined: for three ids the loop builds "?,?,?," and the substring
        // drops the trailing comma, giving "?,?,?".
        String id = "";
        for (Long registerId : changeRegisterID){
            id+="?,";
        }
        id = id.substring(0,id.length()-1);
        SQLiteStatement statement= db.compileStatement("delete from "+CHANGE_REGISTER_TABLE+" " +
                "where id in ("+id+")");
        // SQLiteStatement bind indexes start at 1, hence the increment before each bind: ids [7,
        // 9] bind 7 to index 1 and 9 to index 2.
        int index = 0;
        for (int i=0;i<changeRegisterID.size();i++){
            index++;
            statement.bindLong(index, changeRegisterID.get(i));
        }
        statement.execute();
        statement.close();
        db.close();
    }

    /**
     * Inserts one MEMBERS row per member with the member's name as ID; it does not look for an
     * existing row with that name, so callers such as updateGroup check first.
     */
    @Override
    public void addMembers(long groupId, ArrayList<Member> members){
        SQLiteDatabase db = this.getWritableDatabase();
        for ( int i=0; i< members.size();i++){
            Member member = members.get(i);
            ContentValues values = new ContentValues();
            values.put("ID", member.getName());
            values.put("GROUP_ID", groupId);
            values.put("EMAIL", member.getEmail());
            values.put("ACTIVE", member.getIsActive());
            values.put("COLOR", member.getColor());
            db.insert(MEMBERS_TABLE, null, values);
        }
        db.close();
    }

    /**
     * Returns false when the member's name appears on either side of any balance from
     * ReportService.getBalances, and true when the group yields no balances at all.
     */
    @Override
    public boolean isValidMemberDelete(Member member, long groupId){
        boolean isValid = true;
        ReportService reportService = new ReportService();
        ArrayList<Balance> balances = reportService.getBalances(context, groupId);

        for (Balance balance : balances){
            // Comparison is by exact, case-sensitive name.
            if(balance.getMemberName().equals(member.getName()) ||
                    balance.getPayerName().equals(member.getName())){
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Loads every group sorted by name; setGroup_id receives CLOUD_ID here while set_id receives
     * the local ID.
     */
    @Override
    public Group[] getGroups(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Group> groupNamesList = new ArrayList<>();
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"id","name","cloud_id",
                        "creation_date","default_currency"},
                null, null, null, null, "name");
        if (cursor.moveToFirst()) {
            do {
                Group group = new Group();
                group.set_id((int)cursor.getLong(0));
                group.setGroupName(cursor.getString(1));
                group.setGroup_id(cursor.getLong(2));
                group.setCreationDate(cursor.getString(3));
                group.setDefaultCurrency(cursor.getString(4));
                groupNamesList.add(group);
            }
            while (cursor.moveToNext());
        }
        Group [] groupNames = new Group[groupNamesList.size()];
        cursor.close();
        db.close();
        return groupNamesList.toArray(groupNames);
    }

    /**
     * Applies server-side group changes in list order; each case resolves the local group id again
     * through getGroupIdByCloudId, which gives -1 when no local group has this cloud id.
     */
    @Override
    public void updateGroup(ArrayList<GroupChangeRegister>  groupChangeRegisters, long cloudId, String email){
        // ADD_MEMBER reads group.getGroup_id(), which getGroupByCloudId fills with the local ID,
        // so a local group with this cloud id must exist; a null group makes that case throw
        // NullPointerException.
        Group group = getGroupByCloudId(cloudId);

        for (GroupChangeRegister groupChangeRegister : groupChangeRegisters){
            switch (groupChangeRegister.getAction()){
                case ADD_MEMBER:
                    ArrayList<Member> members = new ArrayList<>();
                    ArrayList<Member> localMembers = getMembers(group.getGroup_id());
                    Member toMember = groupChangeRegister.getNewMember();
                    members.add(toMember);
                    boolean isMemberAvailable = localMembers.stream().anyMatch(m -> m.getName()
                                                .equals(toMember.getName()));
                    // A member whose name already exists in the group, active or not, is not
                    // inserted again, so replaying the same change adds no duplicate row.
                    if(!isMemberAvailable) {
                        addMembers(getGroupIdByCloudId(cloudId), members);
                    }
                    break;
                // CUR_UPDATE and CHANGE_NAME overwrite the stored value with the one from the
                // change record.
                case CUR_UPDATE:
                    updateGroupDefaultCurrency(getGroupIdByCloudId(cloudId), groupChangeRegister.getDefaultCurrency());
                    break;
                case CHANGE_NAME:
                    updateGroupNameByCloudId(cloudId,groupChangeRegister.getGroupName());
                    break;
                // updateMember matches the old member by group, name and email together, so a
                // fromMember whose email differs from the stored one changes nothing.
                case UPDATE_MEMBER:
                    updateMember(getGroupIdByCloudId(cloudId),groupChangeRegister.getFromMember(),
                                groupChangeRegister.getNewMember());
                    break;
                case DEL_MEMBER:
                    // The current user was removed: drop the whole group locally
                    if(email.equals(groupChangeRegister.getFromMember().getEmail())){
                        deleteGroup(getGroupIdByCloudId(cloudId));
                    }else{
                        // Any other removed member is soft-deleted, keeping its row and its
                        // expense shares.
                        deleteMember(getGroupIdByCloudId(cloudId), groupChangeRegister.getFromMember().getName());
                    }
                    break;
            }
        }
    }

    /**
     * Returns the group's CLOUD_ID, or 0 when the id matches no row; ID is the primary key, so the
     * loop reads at most one row.
     */
    @Override
    public long getCloudId(int groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        long cloudId = 0;
        String[] args = new String[]{String.valueOf(groupId)};
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"cloud_id"},
                "id=?", args, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                cloudId = cursor.getLong(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cloudId;
    }

    /**
     * Returns only the names of members whose ACTIVE equals the given flag, in table order.
     */
    @Override
    public ArrayList<String> getMembers(long groupId, int active){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> membersList = new ArrayList<>();
        Cursor cursor = db.query(MEMBERS_TABLE, new String[]{"id"},
                "group_id=? and active=?",
                new String[]{String.valueOf(groupId),String.valueOf(active)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                membersList.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
        String [] members = new String[membersList.size()];
        cursor.close();
        db.close();
        return membersList;
    }

    /**
     * Builds the default selection for a new expense: every active member is selected with amount
     * "0.0", and the symbol field holds the currency code passed in. A member with an empty name
     * would throw at charAt(0).
     */
    @Override
    public ArrayList<MembersModel> getNewMembersModelList(long groupId, String defaultCurrency){
        ArrayList<MembersModel> membersModelList = new ArrayList<>();
        ArrayList<Member> membersList = getMembersList(groupId, 1);
        for(Member member : membersList){
            MembersModel membersModel = new MembersModel();
            membersModel.setName(member.getName());
            membersModel.setInitChar(""+member.getName().charAt(0));
            membersModel.setColor(member.getColor());
            membersModel.setSymbol(defaultCurrency);
            membersModel.setIsSelected(true);
            membersModel.setAmount("0.0");
            membersModelList.add(membersModel);
        }
        return  membersModelList;
    }

    /**
     * Unlike getMembers, the returned members carry no color.
     */
    @Override
    public ArrayList<Member> getInActiveMembers(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Member> membersList = new ArrayList<>();
        Cursor cursor = db.query(MEMBERS_TABLE, new String[]{"id","email","active"},
                "group_id=? and active=0", new String[]{String.valueOf(groupId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Member member = new Member();
                member.setName(cursor.getString(0));
                member.setEmail(cursor.getString(1));
                member.setIsActive(cursor.getInt(2));
                membersList.add(member);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return membersList;
    }

    /**
     * Renames or re-emails a member in place by matching its old name and email within the group;
     * COLOR is not changed. Payer and share rows keep the old name, since PAYER_ID and MEMBER_ID
     * are not updated here.
     */
    @Override
    public void updateMember(long group_id, Member fromMember, Member newMember){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String[]{String.valueOf(group_id),fromMember.getName(), fromMember.getEmail()};
        ContentValues values = new ContentValues();
        values.put("id", newMember.getName());
        values.put("email", newMember.getEmail());
        values.put("active", newMember.getIsActive());
        db.update(MEMBERS_TABLE,values,"group_id=? and id=? and email=?",args);
        db.close();
    }

    /**
     * Returns every member of the group, active or not, in table order.
     */
    @Override
    public ArrayList<Member> getMembers(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<Member> membersList = new ArrayList<>();
        Cursor cursor = db.query(MEMBERS_TABLE, new String[]{"id","email","active","color"},
                "group_id=?", new String[]{String.valueOf(groupId)}, null, null, null);
        String[] defaultColor = context.getResources().getStringArray(R.array.cards_color);
        if (cursor.moveToFirst()) {
            do {
                Member member = new Member();
                String memberColor = cursor.getString(3);
                // Members created before V2 have no color stored; pick one at random
                if(memberColor == null){
                    // Math.random()*100 gives 0 to 99 and the modulo maps it onto the array, e.g.
                    // 57 with 8 colors picks index 1. The pick is not saved, so a member without a
                    // stored color can get a different one on each call.
                    int randomIndex = (int)(Math.random()*100)%defaultColor.length;
                    memberColor = defaultColor[randomIndex];
                }
                member.setName(cursor.getString(0));
                member.setEmail(cursor.getString(1));
                member.setIsActive(cursor.getInt(2));
                member.setColor(memberColor);
                membersList.add(member);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return membersList;
    }

    /**
     * Filters getMembers in memory rather than querying ACTIVE, so the members keep the colors
     * getMembers assigns.
     */
    @Override
    public ArrayList<Member> getMembersList(long groupId, int active){
        ArrayList<Member> membersList = new ArrayList<>();
        ArrayList<Member> allMembersList = getMembers(groupId);
        for (Member member : allMembersList ){
            if(member.getIsActive()==active)
                membersList.add(member);
        }
        return membersList;
    }

    /**
     * Keys by name; if two rows share a name, the later one in table order wins.
     */
    @Override
    public HashMap<String, Member> getMembersMap(long groupId){
        HashMap<String, Member> membersMap = new HashMap<>();
        ArrayList<Member> allMembersList = getMembers(groupId);
        for (Member member : allMembersList ){
            membersMap.put(member.getName(), member);
        }
        return membersMap;
    }

    /**
     * Returns an empty Member, not null, when no row matches; only name and email are filled.
     */
    @Override
    public Member getMemberByName(long groupId, String memberName){
        SQLiteDatabase db = this.getWritableDatabase();
        Member member = new Member();
        Cursor cursor = db.query(MEMBERS_TABLE, new String[]{"id", "email"},
                "group_id=? and id=?",
                new String[]{String.valueOf(groupId), memberName }, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                member.setName(cursor.getString(0));
                member.setEmail(cursor.getString(1));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return member;
    }

    /**
     * Currency codes, most recently used first; currencies never used keep LAST_USED_DATE 0 and
     * come last.
     */
    @Override
    public ArrayList<String> getCurrencies(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> currencyList = new ArrayList<>();
        Cursor cursor = db.query(CURRENCIES_TABLE, new String[]{"id"},
                null, null, null, null, "last_used_date desc");
        if (cursor.moveToFirst()) {
            do {
                currencyList.add(cursor.getString(0));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return currencyList;
    }

    /**
     * Each entry reads as the name followed by the code in parentheses, sorted by name.
     */
    @Override
    public ArrayList<String> getCurrencyDetailList(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> currencyNameList = new ArrayList<>();
        Cursor cursor = db.query(CURRENCIES_TABLE, new String[]{"id", "name"},
                null, null, null, null, "name asc");
        if (cursor.moveToFirst()) {
            do {
                currencyNameList.add(cursor.getString(1)+"("+cursor.getString(0)+")");
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return currencyNameList;
    }

    /**
     * Returns the first currency in name order whose code contains currencyCode, ignoring case, as
     * "name(code)", and "NA" when none matches. A partial code matches too, so "US" returns
     * whichever code containing it has the alphabetically first name.
     */
    @Override
    public String getCurrencyDetailList(String currencyCode){
        String selectedCurrency = "NA";
        ArrayList<HashMap<String, String>> currencyList = getCurrencyDetailMap();
        for (HashMap<String, String> currency : currencyList){
            if(currency.get("code").toLowerCase().contains(currencyCode.toLowerCase())){
                selectedCurrency = currency.get("name")+"("+currency.get("code")+")";
                break;
            }
        }
        return selectedCurrency;
    }

    /**
     * Each entry maps the keys code, name and symbol to one CURRENCIES row, in name order; the
     * lookup and filter methods beside it build on this list.
     */
    @Override
    public ArrayList<HashMap<String, String>> getCurrencyDetailMap(){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<HashMap<String, String>> currencyDetailList = new ArrayList<>();
        Cursor cursor = db.query(CURRENCIES_TABLE, new String[]{"id", "name", "symbol"},
                null, null, null, null, "name asc");
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> currencyDetail  = new HashMap<>();
                currencyDetail.put("code", cursor.getString(0));
                currencyDetail.put("name", cursor.getString(1));
                currencyDetail.put("symbol", cursor.getString(2));
                currencyDetailList.add(currencyDetail);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return currencyDetailList;
    }

    /**
     * Keeps, in name order, the currencies whose code or name contains the search text, ignoring
     * case; e.g. "dol" keeps every currency whose name contains "Dollar".
     */
    @Override
    public ArrayList<HashMap<String, String>> filterCurrencyDetailList(String currencyName){
        ArrayList<HashMap<String, String>> currencyDetailList = getCurrencyDetailMap();
        ArrayList<HashMap<String, String>> filterCurrencyDetailList = new ArrayList<>();
        for(HashMap<String, String> currencyDetail: currencyDetailList){
            if(currencyDetail.get("code").toLowerCase().contains(currencyName.toLowerCase())
                || currencyDetail.get("name").toLowerCase().contains(currencyName.toLowerCase())){
                filterCurrencyDetailList.add(currencyDetail);
            }
        }
        return filterCurrencyDetailList;
    }

    /**
     * Returns an empty string when no group has this id.
     */
    @Override
    public String getDefaultCurrency(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        String currency = "";
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"default_currency"},
                "id=?",
                new String[]{String.valueOf(groupId)}, null, null, null);
        if (cursor.moveToFirst()) {
            currency = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return currency;
    }

   /**
    * Soft delete: sets ACTIVE to 0, so the member drops out of active lists while its row stays
    * visible to getMembers and getMembersMap, which include inactive members.
    */
   @Override
    public void deleteMember(long groupId, String memberName){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{memberName,String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("active", 0);
        db.update(MEMBERS_TABLE, values,"id= ? and group_id = ?", args);
        db.close();
    }

    /**
     * Returns -1 when no group has this cloud id; with several matches, the first row read is
     * used.
     */
    @Override
    public long getGroupIdByCloudId(long cloudId){
        SQLiteDatabase db = this.getWritableDatabase();
        long groupId = -1;
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"id"},
                "cloud_id=?",
                new String[]{String.valueOf(cloudId)}, null, null, null);
        if (cursor.moveToFirst()) {
                groupId = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return groupId;
    }

    /**
     * getGroup returns null for an unknown id, so the group must exist before this is called.
     */
    @Override
    public String getGroupName(long groupId){
        return getGroup(groupId).getGroupName();
    }

    /**
     * Only name and default currency are filled; callers needing ids use getGroupByCloudId or
     * getGroups.
     */
    @Override
    public Group getGroup(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        Group group = null;
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"name", "default_currency"},
                "id=?",
                new String[]{String.valueOf(groupId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                group = new Group();
                group.setGroupName(cursor.getString(0));
                group.setDefaultCurrency(cursor.getString(1));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return group;
    }

    /**
     * Here setGroup_id receives the local ID, unlike getGroups; set_id receives it too. Returns
     * null when no row matches.
     */
    @Override
    public Group getGroupByCloudId(long cloudId){
        SQLiteDatabase db = this.getWritableDatabase();
        Group group = null;
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"id", "name", "default_currency"},
                "cloud_id=?",
                new String[]{String.valueOf(cloudId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                group = new Group();
                group.set_id((int) cursor.getLong(0));
                group.setGroup_id(cursor.getLong(0));
                group.setGroupName(cursor.getString(1));
                group.setDefaultCurrency(cursor.getString(2));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return group;
    }

    /**
     * Group names are not unique in the table, so with duplicates the last row read wins; -1 when
     * no group has the name.
     */
    @Override
    public long getGroupId(String groupName){
        SQLiteDatabase db = this.getWritableDatabase();
        long groupId = -1;
        Cursor cursor = db.query(GROUPS_TABLE, new String[]{"id"},
                "name=?",
                new String[]{ groupName }, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                groupId = cursor.getLong(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return groupId;
    }

    /**
     * Returns true whether or not a row matched, unlike updateGroupNameByCloudId.
     */
    @Override
    public boolean updateGroupName(long groupId,String newGroupName){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("name", newGroupName);
        db.update(GROUPS_TABLE, values,"id = ?", args);
        db.close();
        return true;
    }

    @Override
    public boolean updateGroupDefaultCurrency(long groupId, String newDefaultCurrency){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("default_currency", newDefaultCurrency);
        db.update(GROUPS_TABLE, values,"id = ?", args);
        db.close();
        return true;
    }

    /**
     * Returns true only when at least one group with this cloud id was renamed.
     */
    @Override
    public boolean updateGroupNameByCloudId(long cloudId,String newGroupName){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(cloudId)};
        ContentValues values = new ContentValues();
        values.put("name", newGroupName);
        int affectedRowNum = db.update(GROUPS_TABLE, values,"cloud_id = ?", args);
        db.close();
        return affectedRowNum>0?true:false;
    }

    /**
     * Stores the server id for a local group; getCloudId and getGroupIdByCloudId then find the
     * group by it.
     */
    @Override
    public void updateGroupCloudId(long groupId, long cloudId){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String [] { String.valueOf(groupId) };
        ContentValues values = new ContentValues();
        values.put("cloud_id", cloudId);
        db.update(GROUPS_TABLE, values,"id = ?", args);
        db.close();
    }

    /**
     * After a group receives its cloud id, patches the queued changes that belong to it: GROUPS
     * entries get the id in their CLOUD_ID column, and EXPENSE entries get it inside their JSON
     * row data as the group cloud id. Entries for other tables or other groups are left alone.
     */
    @Override
    public void updateGroupCloudIdInRegister(long groupId, long cloudId){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = getChangeRegister();
        if (cursor.moveToFirst()) {
            do {
                String tableName = cursor.getString(0);
                String cudType = cursor.getString(1);
                long registerGroupId = cursor.getLong(5);
                long changeRegisterId = cursor.getLong(4);
                switch (tableName){
                    case GROUPS_TABLE:
                        Log.d("DownloadSync","sync group cloudid");
                        if(registerGroupId == groupId) {
                            String[] args = new String[]{String.valueOf(changeRegisterId)};
                            ContentValues values = new ContentValues();
                            values.put("cloud_id", cloudId);
                            db.update(CHANGE_REGISTER_TABLE, values, "id = ?", args);
                        }
                        break;
                    case EXPENSE_TABLE:
                        if(registerGroupId == groupId){
                            // The JSON is parsed into ExpenseRegister, given the group cloud id
                            // and written back whole, so any JSON field ExpenseRegister does not
                            // declare is dropped by the rewrite.
                            String changeRegisterRowData = cursor.getString(2);
                            Gson gson = new Gson();
                            ExpenseRegister expenseRegister = gson.fromJson(changeRegisterRowData, ExpenseRegister.class);
                            expenseRegister.setGroup_cloudId(cloudId);
                            changeRegisterRowData = gson.toJson(expenseRegister);
                            String[] args = new String[]{String.valueOf(changeRegisterId)};
                            ContentValues values = new ContentValues();
                            values.put("row_data", changeRegisterRowData);
                            db.update(CHANGE_REGISTER_TABLE, values, "id = ?", args);
                        }break;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Stores an expense's server id on queued UPDATE entries for that expense in the given group,
     * found by parsing each entry's JSON and comparing its exp_id with expId; CREATE and DELETE
     * entries are not touched.
     */
    @Override
    public void updateExpenseCloudIdInRegister(long expCloudId, long groupId, long expId){
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = getChangeRegister();
        if (cursor.moveToFirst()) {
            do {
                String tableName = cursor.getString(0);
                String cudType = cursor.getString(1);
                long registerGroupId = cursor.getLong(5);
                long changeRegisterId = cursor.getLong(4);
                switch (tableName){
                    case EXPENSE_TABLE:
                        switch (cudType){
                            case UPDATE:
                                if(registerGroupId == groupId){
                                    String changeRegisterRowData = cursor.getString(2);
                                    Gson gson = new Gson();
                                    ExpenseRegister expenseRegister = gson.fromJson(changeRegisterRowData, ExpenseRegister.class);
                                    if(expenseRegister.getExp_id()==expId){
                                        String[] args = new String[]{String.valueOf(changeRegisterId)};
                                        ContentValues values = new ContentValues();
                                        values.put("cloud_id", expCloudId);
                                        db.update(CHANGE_REGISTER_TABLE, values, "id = ?", args);
                                    }
                            }break;
                        }break;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Matches on both the local expense id and the local group id; the stored expCloudId then lets
     * getExpenseId and getExpenseHeaderByCloudId find the row.
     */
    @Override
    public void updateExpenseCloudId(long expCloudId, long groupId, long expId){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(expId),String.valueOf(groupId)};
        ContentValues values = new ContentValues();
        values.put("cloud_id", expCloudId);
        db.update(EXPENSE_HEADER_TABLE, values, "exp_id = ? and group_id = ?", args);
        db.close();
    }

    /**
     * Removes the group with its members and all its expenses. The headers are read first because
     * payer and share rows are found only through their EXP_IDs, and the header rows themselves go
     * last. Change register entries are not touched here.
     */
    @Override
    public void deleteGroup(long group_id){
        ArrayList<ExpenseHeader> expenseHeaders = getExpenseHeader(group_id);
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(group_id)};
        db.delete(GROUPS_TABLE,"id = ?", args);
        db.delete(MEMBERS_TABLE,"group_id = ?", args);
        for (ExpenseHeader expenseHeader : expenseHeaders){
            String[] expenseArgs = new String []{String.valueOf(expenseHeader.getExp_id())};
            db.delete(EXPENSE_PAYER_TABLE,"exp_id=?", expenseArgs);
            db.delete(EXPENSE_DETAIL_TABLE,"exp_id=?", expenseArgs);
        }
        db.delete(EXPENSE_HEADER_TABLE,"group_id = ?", args);
        db.close();
    }

    /**
     * Maps payer name to amount for one expense; a payer listed twice keeps the later row's
     * amount.
     */
    @Override
    public HashMap<String, Float> getPayersMap(long expId){
        HashMap<String, Float> payersMap = new HashMap<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(EXPENSE_PAYER_TABLE, new String[]{"payer_id", "amount"},
                "exp_id = ?", new String[]{String.valueOf(expId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                payersMap.put(cursor.getString(0), cursor.getFloat(1));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return payersMap;
    }

    /**
     * Maps member name to owed share for one expense, read from EXPENSE_DETAIL.
     */
    @Override
    public HashMap<String, Float> getExpenseMap(long expId){
        HashMap<String, Float> expenseMap = new HashMap<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(EXPENSE_DETAIL_TABLE, new String[]{"member_id", "amount"},
                "exp_id = ?", new String[]{String.valueOf(expId)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                expenseMap.put(cursor.getString(0), cursor.getFloat(1));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return expenseMap;
    }

    /**
     * Scales each paid amount by currencyRate, e.g. 10.0 at rate 1.1 becomes about 11.0; values
     * are not rounded.
     */
    @Override
    public HashMap<String, Float> getPayersMap(long expId, float currencyRate){
        HashMap<String, Float> payersMap = getPayersMap(expId);
        for (String payer : payersMap.keySet()){
            payersMap.put(payer, payersMap.get(payer)* currencyRate);
        }
        return payersMap;
    }

    /**
     * Same scaling for the shares, applied to a freshly read map, so nothing stored changes.
     */
    @Override
    public HashMap<String, Float> getExpenseMap(long expId, float currencyRate){
        HashMap<String, Float> expensesMap = getExpenseMap(expId);
        for (String member : expensesMap.keySet()){
            expensesMap.put(member, expensesMap.get(member)*currencyRate);
        }
        return expensesMap;
    }

    /**
     * The group's expenses, newest first. Ordering compares the stored creation_date text, so it
     * follows time only when every date uses the same fixed-width format.
     */
    @Override
    public ArrayList<ExpenseHeader> getExpenseHeader(long groupId){
        ArrayList<ExpenseHeader> expenseHeaders = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(EXPENSE_HEADER_TABLE, new String[]{"exp_id", "currency", "comment",
                                    "creation_date","group_id", "cloud_id", "exp_type"},
                "group_id = ?", new String[]{String.valueOf(groupId)}, null, null, "creation_date desc");

        if (cursor.moveToFirst()) {
            do {
                ExpenseHeader expenseHeader = new ExpenseHeader();
                long expId = cursor.getLong(0);
                String currency = cursor.getString(1);
                String comment = cursor.getString(2);
                String date = cursor.getString(3);
                long expCloudId = cursor.getLong(5);
                expenseHeader.setGroup_id(groupId);
                expenseHeader.setComment(comment);
                expenseHeader.setCurrency(currency);
                expenseHeader.setExp_id(expId);
                expenseHeader.setCreation_date(date);
                expenseHeader.setExpCloudId(expCloudId);
                expenseHeader.setType(cursor.getInt(6));
                expenseHeaders.add(expenseHeader);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return expenseHeaders;
    }

    /**
     * Returns an empty ExpenseHeader, not null, when no row matches; exp_id is taken from the
     * argument rather than the row.
     */
    @Override
    public ExpenseHeader getExpenseHeaderByExpId(long expId){
        ExpenseHeader expenseHeader = new ExpenseHeader();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(EXPENSE_HEADER_TABLE, new String[]{"exp_id", "currency", "comment",
                        "creation_date", "group_id", "cloud_id", "exp_type"},
                "exp_id = ?", new String[]{String.valueOf(expId)}, null, null, "currency");
        if (cursor.moveToFirst()) {
            do {
                long exp_Id = cursor.getLong(0);
                String currency = cursor.getString(1);
                String comment = cursor.getString(2);
                String date = cursor.getString(3);
                long groupId = cursor.getLong(4);
                long expCloudId = cursor.getLong(5);
                expenseHeader.setGroup_id(groupId);
                expenseHeader.setComment(comment);
                expenseHeader.setCurrency(currency);
                expenseHeader.setExp_id(expId);
                expenseHeader.setCreation_date(date);
                expenseHeader.setExpCloudId(expCloudId);
                expenseHeader.setType(cursor.getInt(6));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return expenseHeader;
    }

    /**
     * Returns null when no expense carries this cloud id.
     */
    @Override
    public ExpenseHeader getExpenseHeaderByCloudId(long cloudId){
        ExpenseHeader expenseHeader = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(EXPENSE_HEADER_TABLE, new String[]{"exp_id", "currency", "comment",
                        "creation_date", "group_id", "cloud_id", "exp_type"},
                "cloud_id = ?", new String[]{String.valueOf(cloudId)}, null, null, "currency");
        if (cursor.moveToFirst()) {
            do {
                expenseHeader = new ExpenseHeader();
                long exp_Id = cursor.getLong(0);
                String currency = cursor.getString(1);
                String comment = cursor.getString(2);
                String date = cursor.getString(3);
                long groupId = cursor.getLong(4);
                long expCloudId = cursor.getLong(5);
                expenseHeader.setGroup_id(groupId);
                expenseHeader.setComment(comment);
                expenseHeader.setCurrency(currency);
                expenseHeader.setExp_id(exp_Id);
                expenseHeader.setCreation_date(date);
                expenseHeader.setExpCloudId(expCloudId);
                expenseHeader.setType(cursor.getInt(6));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return expenseHeader;
    }

    /**
     * Returns one list per distinct currency used in the group, each holding that currency's
     * expenses; a currency whose query yields no rows adds no list. Cloud ids are not filled here,
     * and the database stays open across all the queries until the end.
     */
    @Override
    public ArrayList<ArrayList<ExpenseHeader>> getExpenseHeaderByCurrency(long groupId){
        ArrayList<ArrayList<ExpenseHeader>> expenseHeaders = new ArrayList<>();
        ArrayList<String >currencies = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String[] columns = new String[]{"exp_id", "currency", "comment", "creation_date", "exp_type"};
        // DISTINCT without ORDER BY leaves the currency order to SQLite, so the order of the outer
        // list is not fixed.
        Cursor currencyCursor = db.rawQuery("SELECT DISTINCT CURRENCY FROM "+
                EXPENSE_HEADER_TABLE+" WHERE GROUP_ID=?", new String[]{String.valueOf(groupId)});
        if (currencyCursor.moveToFirst()) {
            do {
                currencies.add(currencyCursor.getString(0));
            }
            while (currencyCursor.moveToNext());
        }

        for(String currency : currencies){
            ArrayList<ExpenseHeader> expenseHeadersList = new ArrayList<>();
            Cursor cursor = db.query(EXPENSE_HEADER_TABLE, columns,
                    "group_id = ? and currency = ?",
                    new String[]{String.valueOf(groupId), currency}, null, null, "currency");

            if (cursor.moveToFirst()) {
                do {
                    ExpenseHeader expenseHeader = new ExpenseHeader();
                    long expId = cursor.getLong(0);
                    String comment = cursor.getString(2);
                    String date = cursor.getString(3);
                    int type = cursor.getInt(4);
                    expenseHeader.setGroup_id(groupId);
                    expenseHeader.setComment(comment);
                    expenseHeader.setCurrency(currency);
                    expenseHeader.setExp_id(expId);
                    expenseHeader.setCreation_date(date);
                    expenseHeader.setType(type);
                    expenseHeadersList.add(expenseHeader);
                }
                while (cursor.moveToNext());
                expenseHeaders.add(expenseHeadersList);
            }
            cursor.close();
        }
        currencyCursor.close();
        db.close();
        return expenseHeaders;
    }

    /**
     * Adds up a map's values, 0 for an empty map; getExpenseSummary applies it to payer amounts,
     * so an expense's total is what its payers paid.
     */
    private float summarizeExpenseMap(HashMap<String, Float> map){
        float sum = (float) 0.0;
        for (String key : map.keySet()){
            sum = sum+map.get(key);
        }
        return sum;
    }

    /**
     * Returns an empty string for an unknown code.
     */
    @Override
    public String getSymbol(String currency){
        SQLiteDatabase db = this.getWritableDatabase();
        String symbol = "";
        Cursor cursor = db.query(CURRENCIES_TABLE, new String[]{"symbol"},
                "id = ?", new String[]{String.valueOf(currency)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                symbol = cursor.getString(0);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return symbol;
    }

    /**
     * True when at least one CURRENCIES row has this code.
     */
    @Override
    public boolean isCurrencyAvailable(String currency){
        SQLiteDatabase db = this.getWritableDatabase();
        boolean isAvailable = false;
        Cursor cursor = db.query(CURRENCIES_TABLE, new String[]{"count(id)"},
                "id = ?", new String[]{String.valueOf(currency)}, null, null, null);
        if (cursor.moveToFirst()) {
            isAvailable = cursor.getInt(0)>0? true:false;
        }
        cursor.close();
        db.close();
        return isAvailable;
    }

    /**
     * True when the group has no expense headers, settlements included.
     */
    @Override
    public boolean isExpenseEmpty(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        int expenseCount = 0;
        Cursor cursor = db.query(EXPENSE_HEADER_TABLE, new String[]{"count(exp_id)"},
                "group_id=?", new String[]{String.valueOf(groupId)}, null, null, null);
        if (cursor.moveToFirst()) {
            expenseCount = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return expenseCount<=0?true:false;
    }

    /**
     * Builds one summary per expense, newest first, each with its payer and share maps, total paid
     * and currency symbol. Each expense costs three further queries, each opening and closing the
     * database.
     */
    @Override
    public ArrayList<ExpenseSummary> getExpenseSummary(long group_id){
        ArrayList<ExpenseSummary> expensesummaryList = new ArrayList<>();
        ArrayList<ExpenseHeader> expenseHeaders = getExpenseHeader(group_id);

        for (ExpenseHeader expenseHeader : expenseHeaders){
            ExpenseSummary expenseSummary = new ExpenseSummary();
            long exp_id = expenseHeader.getExp_id();
            HashMap<String, Float> payersMap = getPayersMap(exp_id);
            HashMap<String, Float> membersMap = getExpenseMap(exp_id);
            expenseSummary.setComment(expenseHeader.getComment());
            expenseSummary.setMembers(membersMap);
            expenseSummary.setPayers(payersMap);
            expenseSummary.setCreation_date(expenseHeader.getCreation_date());
            float amount = summarizeExpenseMap(payersMap);
            expenseSummary.setAmount(amount);
            expenseSummary.setCurrency(expenseHeader.getCurrency());
            expenseSummary.setSymbol(getSymbol(expenseHeader.getCurrency()));
            expenseSummary.setExp_id(expenseHeader.getExp_id());
            expenseSummary.setExpenseType(expenseHeader.getType());
            expensesummaryList.add(expenseSummary);
        }
        return expensesummaryList;
    }

    /**
     * Converts every summary into defaultCurrency using exchangeRates keyed by the expense's own
     * currency. The map must hold a rate for each currency in the group, such as the set
     * getDistinctCurrencies returns; unboxing a missing rate throws NullPointerException.
     */
    @Override
    public ArrayList<ExpenseSummary> getExpenseSummary(long group_id, String defaultCurrency,
                                                       HashMap<String, Float> exchangeRates){
        ArrayList<ExpenseSummary> expensesummaryList = getExpenseSummary(group_id);
        String symbol = getSymbol(defaultCurrency);
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        for (ExpenseSummary expenseSummary : expensesummaryList){
            String expCurrency = expenseSummary.getCurrency();
            float amount = expenseSummary.getAmount()*exchangeRates.get(expCurrency);
            // Rounds the total to two decimals: 12.345 at rate 1.1 gives 13.5795 and then 13.58.
            // The payer and share amounts below are scaled but not rounded.
            float conAmount = Float.parseFloat(decimalFormat.format(amount));
            expenseSummary.setSymbol(symbol);
            expenseSummary.setAmount(conAmount);
            expenseSummary.setCurrency(defaultCurrency);
            // put on a key already present is not a structural change, so updating values while
            // iterating keySet does not throw; the maps belong to this freshly built summary, so
            // no stored data changes.
            HashMap<String, Float> payersMap = expenseSummary.getPayers();
            for(String payer : payersMap.keySet()){
                float payAmount = payersMap.get(payer)*exchangeRates.get(expCurrency);
                payersMap.put(payer,payAmount);
            }

            HashMap<String, Float> membersMap = expenseSummary.getMembers();
            for(String member : membersMap.keySet()){
                float payAmount = membersMap.get(member)*exchangeRates.get(expCurrency);
                membersMap.put(member,payAmount);
            }
        }
        return expensesummaryList;
    }

    /**
     * Collects the currency codes of all the group's expenses, building the full summaries to get
     * them.
     */
    @Override
    public Set<String> getDistinctCurrencies(long group_id){
        Set<String> currencies = new HashSet<>();
        ArrayList<ExpenseSummary> expensesummaryList = getExpenseSummary(group_id);
        for (ExpenseSummary expenseSummary : expensesummaryList){
            currencies.add(expenseSummary.getCurrency());
        }
        return currencies;
    }

    /**
     * update_date starts equal to creation_date, and CLOUD_ID keeps its default 0 until
     * updateExpenseCloudId runs. Returns the new EXP_ID, or -1 when the insert fails.
     */
    @Override
    public long createExpenseHeader(long group_id, String currency, String comment,
                                   int type, String creationDate){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_id",group_id);
        values.put("currency",currency);
        values.put("comment",comment);
        values.put("creation_date",creationDate);
        values.put("update_date",creationDate);
        values.put("exp_type",type);
        long expId = db.insert(EXPENSE_HEADER_TABLE, null, values);
        db.close();
        return expId;
    }

    /**
     * Returns the local EXP_ID for a server id, or -1 when none is stored.
     */
    @Override
    public long getExpenseId(long expCloudId){
        Log.d("DownloadSync","inside getExpenseId");
        SQLiteDatabase db = this.getWritableDatabase();
        long expId = -1;
        String [] args = new String[]{String.valueOf(expCloudId)};
        Cursor cursor = db.query(EXPENSE_HEADER_TABLE,new String[]{"exp_id"}, "cloud_id=?",
                args,null, null, null);
        if (cursor.moveToFirst()) {
            expId = cursor.getLong(0);
        }
        cursor.close();
        db.close();
        return expId;
    }

    /**
     * With updateCreationDate set, creation_date also moves to updateDate. Lists ordered by
     * creation_date desc then show the expense as new.
     */
    @Override
    public void updateExpenseHeader(long expId, String currency, String comment, String updateDate,
                                    boolean updateCreationDate){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(expId)};
        ContentValues values = new ContentValues();
        values.put("currency", currency);
        values.put("comment", comment);
        values.put("update_date", updateDate);
        if(updateCreationDate){
            values.put("creation_date", updateDate);
        }
        db.update(EXPENSE_HEADER_TABLE,values,"exp_id=?",args);
        db.close();
    }

    /**
     * Replaces all payer rows of the expense: the existing ones are deleted, then one row is
     * inserted per map entry. An empty map leaves the expense with no payers, and the result is
     * true in every case.
     */
    @Override
    public boolean updatePayerList(long expId, HashMap<String, Float> payerMap){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(EXPENSE_PAYER_TABLE, "exp_id=?", new String[]{String.valueOf(expId)});
        for (String payer : payerMap.keySet()){
            ContentValues values = new ContentValues();
            values.put("exp_id",expId);
            values.put("payer_id",payer);
            values.put("amount", payerMap.get(payer));
            db.insert(EXPENSE_PAYER_TABLE, null, values);
        }
        db.close();
        return true;
    }

    /**
     * Replaces the share rows the same way updatePayerList replaces payer rows.
     */
    @Override
    public boolean updateExpenseDetail(long expId, HashMap<String, Float> expenseMap){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(EXPENSE_DETAIL_TABLE, "exp_id=?", new String[]{String.valueOf(expId)});
        for (String member : expenseMap.keySet()){
            ContentValues values = new ContentValues();
            values.put("exp_id",expId);
            values.put("member_id",member);
            values.put("amount", expenseMap.get(member));
            db.insert(EXPENSE_DETAIL_TABLE, null, values);
        }
        db.close();
        return true;
    }

    /**
     * Takes the database as an argument so onCreate can pass the one being created. The time is
     * formatted in the device's default zone, unlike the UTC group dates, and Locale.ENGLISH keeps
     * the digits ASCII.
     */
    private void updateCurrencyTimeStamp(SQLiteDatabase db, String currencyId){
        ContentValues values = new ContentValues();
        String[] args = new String []{ currencyId };
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        final String currentDate = dateFormat.format(new Date());
        values.put("last_used_date", currentDate);
        db.update(CURRENCIES_TABLE, values,"id = ?", args);
    }

    /**
     * Marks a currency as just used, moving it to the front of getCurrencies.
     */
    @Override
    public void updateCurrencyUsedTime(String currencyId){
        SQLiteDatabase db = this.getWritableDatabase();
        updateCurrencyTimeStamp(db, currencyId);
        db.close();
    }

    /**
     * Sums EXPENSE_DETAIL amounts of settlement expenses per member and currency, rounded to two
     * decimals, into a table keyed by member then currency. It does not close the database;
     * getPayersSummary, its caller, still reads its own cursor afterwards and closes the database
     * itself.
     */
    Table<String, String, Float> getMemberSettlementSummary(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        Table<String, String, Float> settlementSummary = HashBasedTable.create();
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        // Settlement rows giving member B 20 EUR and 5 EUR collapse into one row: B, 25, EUR.
        Cursor cursor= db.rawQuery("SELECT MEMBER_ID, SUM(AMOUNT) AMOUNT, CURRENCY " +
                "FROM "+EXPENSE_HEADER_TABLE+ " EHT, "
                +EXPENSE_DETAIL_TABLE+ " EPT WHERE EHT.EXP_ID=EPT.EXP_ID AND " +
                "EHT.GROUP_ID=? AND EXP_TYPE="+TYPE_SETTLEMENT+" GROUP BY MEMBER_ID, CURRENCY",
                new String[]{String.valueOf(groupId)});
        if (cursor.moveToFirst()) {
            do {
                int memberIdColumnIndex =  cursor.getColumnIndex("MEMBER_ID");
                int amountColumnIndex =  cursor.getColumnIndex("AMOUNT");
                int currencyColumnIndex =  cursor.getColumnIndex("CURRENCY");

                String payerId = cursor.getString(memberIdColumnIndex);
                float amount = cursor.getFloat(amountColumnIndex);
                amount = Float.parseFloat(decimalFormat.format(amount));
                String currency = cursor.getString(currencyColumnIndex);
                settlementSummary.put(payerId, currency, amount);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return settlementSummary;
    }

    /**
     * Net amount per payer and currency: what the member paid across all expenses, settlements
     * included, minus the settlement share amounts recorded for that member in that currency. A
     * paid 100 EUR and appears in settlement details for 30 EUR, giving 70.00. A member who
     * appears only in settlement details and never paid gets no row.
     */
    @Override
    public ArrayList<PayerSummary> getPayersSummary(long groupId){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<PayerSummary> payersSummaryList = new ArrayList<>();
        Cursor cursor= db.rawQuery("SELECT PAYER_ID, SUM(AMOUNT) AMOUNT, CURRENCY " +
                "FROM "+EXPENSE_HEADER_TABLE+ " EHT, "
                +EXPENSE_PAYER_TABLE+ " EPT WHERE EHT.EXP_ID=EPT.EXP_ID AND " +
                "EHT.GROUP_ID=? GROUP BY PAYER_ID, CURRENCY",
                new String[]{String.valueOf(groupId)});
        Table<String, String, Float> settlementSummary = getMemberSettlementSummary(groupId);
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        if (cursor.moveToFirst()) {
            do {
                int currencyColumnIndex =  cursor.getColumnIndex("CURRENCY");
                int payerIdColumnIndex =  cursor.getColumnIndex("PAYER_ID");
                int amountColumnIndex =  cursor.getColumnIndex("AMOUNT");
                String currency = cursor.getString(currencyColumnIndex);
                String payerId = cursor.getString(payerIdColumnIndex);
                // A payer with no settlement rows in this currency subtracts 0.
                Float prevSettlement = settlementSummary.get(payerId, currency)==null?
                        Float.valueOf(0) :settlementSummary.get(payerId, currency);
                float amount = cursor.getFloat(amountColumnIndex)- prevSettlement.floatValue();
                // Rounds to two decimals through DecimalFormat, whose default rounding is
                // HALF_EVEN: 0.125 becomes 0.12 and 0.375 becomes 0.38. US symbols give the '.'
                // that Float.parseFloat reads.
                amount = Float.parseFloat(decimalFormat.format(amount));
                PayerSummary payerSummary = new PayerSummary();
                payerSummary.setPayerName(payerId);
                payerSummary.setAmount(amount);
                payerSummary.setCurrency(currency);
                payersSummaryList.add(payerSummary);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return payersSummaryList;
    }

    /**
     * Merges each payer's per-currency rows into one row in defaultCurrency: A with 10 EUR at rate
     * 1.1 and 5 USD at rate 1.0 becomes 11.00 and then 16.00. As in getExpenseSummary, a currency
     * missing from exchangeRates throws NullPointerException.
     */
    @Override
    public ArrayList<PayerSummary> getPayersSummary(long groupId, String defaultCurrency,
                                                    HashMap<String, Float> exchangeRates){
        ArrayList<PayerSummary> payersSummaryList = getPayersSummary(groupId);
        HashMap<String, PayerSummary> payersSummaryMap = new HashMap<>();
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        for (PayerSummary payerSummary : payersSummaryList){
            PayerSummary existingPayerSummary = payersSummaryMap.get(payerSummary.getPayerName());
            if(existingPayerSummary==null) {
                float amount = payerSummary.getAmount()*exchangeRates.get(payerSummary.getCurrency());
                float conAmount = Float.parseFloat(decimalFormat.format(amount));
                payerSummary.setAmount(conAmount);
                payerSummary.setCurrency(defaultCurrency);
                payersSummaryMap.put(payerSummary.getPayerName(), payerSummary);
            }else{
                // The stored summary is already converted, so only the new row's amount is scaled
                // before adding; debt amounts combine the same way, and the newer object replaces
                // the stored one in the map.
                float amount = existingPayerSummary.getAmount()+(payerSummary.getAmount()*
                                exchangeRates.get(payerSummary.getCurrency()));
                float debtAmount = existingPayerSummary.getDebtAmount()+(payerSummary.getDebtAmount()*
                        exchangeRates.get(payerSummary.getCurrency()));
                amount = Float.parseFloat(decimalFormat.format(amount));
                debtAmount = Float.parseFloat(decimalFormat.format(debtAmount));
                payerSummary.setDebtAmount(debtAmount);
                payerSummary.setAmount(amount);
                payerSummary.setCurrency(defaultCurrency);
                payersSummaryMap.put(payerSummary.getPayerName(), payerSummary);
            }
        }

        // Values come from a HashMap, so the payers are returned in no particular order.
        return new ArrayList<>(payersSummaryMap.values());
    }

    /**
     * An expense with cloud id 0 is removed from the change register by its local id only; one
     * with a cloud id has its entries removed by that cloud id and then a deletion recorded with
     * the group's cloud id. The local rows are removed separately by deleteExpense.
     */
    @Override
    public void registerDeleteExpense(long expenseId, long groupCloudId){
        SQLiteDatabase db = this.getWritableDatabase();
        ExpenseHeader expenseHeader = getExpenseHeaderByExpId(expenseId);
        ChangeRegisterDAO changeRegisterDAO = new ChangeRegisterDAO(context);
        if(expenseHeader.getExpCloudId()==0){
            changeRegisterDAO.deleteExpenseByExpId(expenseHeader.getExp_id());
        }else {
            changeRegisterDAO.deleteExpenseByCloudId(expenseHeader.getExpCloudId());
            changeRegisterDAO.registerDeleteExpense(expenseHeader, groupCloudId);
        }
        db.close();
    }

    /**
     * Calls deleteGroupFromRegister for the local group first, then records the member removal
     * only when the group has a server id; for a group with cloud id 0 nothing more is recorded.
     */
    @Override
    public void registerDeleteGroupMember(long groupId, Member member){
        long groupCloudID = getCloudId((int)groupId);
        ChangeRegisterDAO changeRegisterDAO = new ChangeRegisterDAO(context);
        changeRegisterDAO.deleteGroupFromRegister(groupId);
        if(groupCloudID!=0){
            changeRegisterDAO.registerDeleteGroupMember(groupCloudID, groupId, member);
        }
    }

    /**
     * Deletes the header and its payer and share rows by EXP_ID; the change register side is
     * handled by registerDeleteExpense.
     */
    @Override
    public void deleteExpense(long expId){
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String []{String.valueOf(expId)};
        db.delete(EXPENSE_HEADER_TABLE,"exp_id=?", args);
        db.delete(EXPENSE_PAYER_TABLE,"exp_id=?", args);
        db.delete(EXPENSE_DETAIL_TABLE,"exp_id=?", args);
        db.close();
    }

    /**
     * Recreates downloaded groups locally: each gets a new local id alongside its cloud id, then
     * its members, then its expenses with their payer and share rows. Groups already stored with
     * the same cloud id are not looked up first, so each call inserts new rows. A group whose
     * expense list is null gets only its members.
     */
    @Override
    public void syncAccountData( ArrayList<Group> groupList){
        Log.d("DownloadSync","syncAccountData");
        for ( Group group : groupList){
            long groupId = createGroup(group.getGroupName(), group.getDefaultCurrency(), group.getGroupCloudId());
            addMembers(groupId, group.getMembers());
            ArrayList<ExpenseRegister> expenses = group.getExpenses();
            if(expenses!=null) {
                for (ExpenseRegister expenseRegister : expenses) {
                    long expId = createExpenseHeader(groupId, expenseRegister.getCurrency(), expenseRegister.getComment(),
                            expenseRegister.getType(), expenseRegister.getCreate_date());
                    // The local groupId is the value updateExpenseCloudId compares with
                    // EXPENSE_HEADER.GROUP_ID.
                    updateExpenseCloudId(expenseRegister.getExp_cloud_id(), groupId, expId);
                    updatePayerList(expId, expenseRegister.getPayerMap());
                    updateExpenseDetail(expId, expenseRegister.getMembersMap());
                }
            }
        }
    }

    /**
     * Wraps a single group in a list for the batch version.
     */
    @Override
    public void syncAccountData(Group group){
        ArrayList<Group> groupList = new ArrayList<>();
        groupList.add(group);
        syncAccountData(groupList);
    }

    /**
     * Looks up a rate for each source currency in three steps. It tries the direct source→dest
     * row, then the reverse row inverted, then a cross rate through USD when neither side is USD.
     * A stored dest→source rate of 4.0 yields 0.25. When neither direct row exists and the USD
     * step finds no rate (always so when one side is USD), that currency is left out of the
     * result, and ifAllExchangeRatesFound depends on exactly that. A source equal to a non-USD
     * destCurrency resolves to 1 through the USD step.
     */
    @Override
    public HashMap<String, Float> getExchangeRates(String destCurrency, Set<String> sourceCurrencies){
        HashMap<String, Float> currencyRates = new HashMap<>();
        SQLiteDatabase db = this.getWritableDatabase();
        for(String sourceCurrency : sourceCurrencies){
            String[] columns = new String[]{"exchange_rate"};
            Cursor cursor = db.query(CUR_EXCHANGE_TABLE, columns,
                    "source_cur=? and dest_cur=?",
                    new String[]{sourceCurrency, destCurrency}, null, null, null);
            if (cursor.moveToFirst()) {
                currencyRates.put(sourceCurrency, cursor.getFloat(0));
            }else{
                cursor.close();
                // Try the reverse pair and invert its rate
                cursor = db.query(CUR_EXCHANGE_TABLE, columns,
                        "source_cur=? and dest_cur=?",
                        new String[]{destCurrency, sourceCurrency}, null, null, null);
                if (cursor.moveToFirst()) {
                    // The stored pair runs the other way, so the rate used is its reciprocal.
                    currencyRates.put(sourceCurrency, (1/cursor.getFloat(0)));
                }else{
                    if(!sourceCurrency.equals("USD") && !destCurrency.equals("USD")){
                        Set<String> bridgeCurrencies = new HashSet<>();
                        bridgeCurrencies.add(sourceCurrency);
                        HashMap<String, Float> rates = getExchangeRatesFromUSD(destCurrency, bridgeCurrencies);
                        currencyRates.putAll(rates);
                    }
                }
            }
            cursor.close();
        }
        db.close();
        return currencyRates;
    }

    /**
     * Builds a cross rate as (source→USD) / (dest→USD). With source→USD 2.0 and dest→USD 0.5, the
     * rate is 4.0: one unit of source equals 2 USD, which equals 4 units of dest. A source
     * equal to dest gets 1; any other source gets an entry only when both USD rows exist.
     */
    @Override
    public HashMap<String, Float> getExchangeRatesFromUSD(String destCurrency, Set<String> sourceCurrencies){
        HashMap<String, Float> currencyRates = new HashMap<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String[] columns = new String[]{"exchange_rate"};
        // Cross rate through USD; a missing USD rate leaves the source out
        Cursor toCurrencyCursor = db.query(CUR_EXCHANGE_TABLE, columns,
                "source_cur=? and dest_cur=?",
                new String[]{destCurrency, "USD"}, null, null, null);
        // When dest has no USD row the divisor falls back to 1, but the found flags keep such a
        // fallback rate out of the result unless source equals dest, which then yields 1 whether
        // or not any USD row exists.
        boolean toCurrencyFound = toCurrencyCursor.moveToFirst();
        float toCurrencyRates = toCurrencyFound ? toCurrencyCursor.getFloat(0) : 1;
        toCurrencyCursor.close();

        for(String sourceCurrency : sourceCurrencies){
            Cursor fromCurrencyCursor = db.query(CUR_EXCHANGE_TABLE, columns,
                    "source_cur=? and dest_cur=?",
                    new String[]{sourceCurrency, "USD"}, null, null, null);
            boolean fromCurrencyFound = fromCurrencyCursor.moveToFirst();
            float fromCurrencyRates = fromCurrencyFound ? fromCurrencyCursor.getFloat(0) : 1;
            fromCurrencyCursor.close();
            float currencyRate = fromCurrencyRates/toCurrencyRates;
            if (sourceCurrency.equals(destCurrency) || (toCurrencyFound && fromCurrencyFound)) {
                currencyRates.put(sourceCurrency, currencyRate);
            }
        }
        return currencyRates;
    }

    /**
     * Lists the source currencies whose direct source→dest row is missing or expired, i.e. those
     * needing a fresh rate; reverse and USD-bridged rows are not consulted. Expiry strings are
     * parsed in the default time zone, the same zone insertOrUpdateExchangeRates formats them in.
     */
    @Override
    public Set<String> getExpiredOrNotFoundExchangeCurrencies(String destCurrency, Set<String> sourceCurrencies){
        Set<String> notFoundCurrencies = new HashSet<>();
        SQLiteDatabase db = this.getWritableDatabase();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for(String sourceCurrency : sourceCurrencies){
            Cursor cursor = db.query(CUR_EXCHANGE_TABLE, new String[]{"expiry_date"},
                    "source_cur=? and dest_cur=?",
                    new String[]{sourceCurrency, destCurrency}, null, null, null);
            if (cursor.moveToFirst()) {
                try {
                    String dateString = cursor.getString(0);
                    Date expiryDate = dateFormat.parse(dateString);
                    if(expiryDate.compareTo(new Date())<0){
                        notFoundCurrencies.add(sourceCurrency);
                    }
                } catch (ParseException e) {
                    // An unparsable expiry date is logged and the currency counts as current.
                    e.printStackTrace();
                }
            }else{
                notFoundCurrencies.add(sourceCurrency);
            }
            cursor.close();
        }
        db.close();
        return notFoundCurrencies;
    }

    /**
     * Calendar handles day and month rollover: 22:00 plus 6 hours becomes 04:00 the next day.
     */
    private Date addHoursToDate(Date currentDate, int hours){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        return calendar.getTime();
    }

    /**
     * Stores each rate as a source→dest row that expires 6 hours after now, formatted in the
     * default time zone. The row is inserted when no source→dest row exists yet, else updated.
     */
    @Override
    public void insertOrUpdateExchangeRates(HashMap<String, Float> currencyRates, String destCurrency){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String sourceCurrency : currencyRates.keySet()) {
            SQLiteDatabase db = this.getWritableDatabase();
            // Counting the existing rows for the pair chooses between insert and update, so the
            // table keeps at most one row per source and destination as long as rates are written
            // only through here.
            if(DatabaseUtils.queryNumEntries(db, CUR_EXCHANGE_TABLE, "source_cur=? and dest_cur=?",
                    new String[]{sourceCurrency, destCurrency}) == 0){
                Date date = new Date();
                String expiryDate = dateFormat.format(addHoursToDate(date, 6));
                ContentValues values = new ContentValues();
                values.put("source_cur", sourceCurrency);
                values.put("dest_cur", destCurrency);
                values.put("exchange_rate", currencyRates.get(sourceCurrency));
                values.put("expiry_date", expiryDate);
                db.insert(CUR_EXCHANGE_TABLE, null, values);
            }else{
                String[] args = new String []{sourceCurrency, destCurrency};
                Date date = new Date();
                String expiryDate = dateFormat.format(addHoursToDate(date, 6));
                ContentValues values = new ContentValues();
                values.put("exchange_rate", currencyRates.get(sourceCurrency));
                values.put("expiry_date", expiryDate);
                db.update(CUR_EXCHANGE_TABLE, values,"source_cur=? and dest_cur=?", args);
            }
            db.close();
        }
    }

    /**
     * True only when getExchangeRates resolves every source currency, since unresolved ones are
     * absent from its map; an empty set gives true.
     */
    @Override
    public boolean ifAllExchangeRatesFound(String destCurrency, Set<String> sourceCurrencies){
        HashMap<String, Float> currencyRate = getExchangeRates(destCurrency, sourceCurrencies);
        return sourceCurrencies.size()==currencyRate.size();
    }

    /**
     * Wipes all groups, members, expenses and queued changes; CURRENCIES and the cached exchange
     * rates remain.
     */
    @Override
    public void clearUserData(){
        Log.d("ClearChangeRegister","Inside clearUserData ");
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(GROUPS_TABLE,null,null);
        db.delete(MEMBERS_TABLE,null,null);
        db.delete(EXPENSE_HEADER_TABLE,null,null);
        db.delete(EXPENSE_PAYER_TABLE,null,null);
        db.delete(EXPENSE_DETAIL_TABLE,null,null);
        db.delete(CHANGE_REGISTER_TABLE,null,null);
        db.close();
    }
}
