/*
 * Queues local edits for later sync by writing them as rows of an existing register table, and
 * removes queued rows again. Each public method opens the writable database, does its inserts or
 * deletes, and closes it before returning, so no connection is held between calls. Payloads are
 * Gson JSON. GROUPS rows carry a Group for create, a list of GroupChangeRegister for update, or a
 * Member for delete. EXPENSE rows carry an ExpenseRegister for create and update, and a Group
 * holding only its cloud id for delete.
 */
package com.belsarix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupChangeRegister;
import com.belsarix.dto.Member;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SQLiteOpenHelper over "belsarixDB" that appends rows to CHANGE_REGISTER. Each row holds a table
 * name, a C/U/D code, a JSON payload, a local group id and, for most rows, a cloud id. onCreate
 * creates no tables, so CHANGE_REGISTER must already exist.
 */
public class ChangeRegisterDAO extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the stored version. A lower stored version runs
     * onUpgrade, which changes nothing here, while a higher one makes the default onDowngrade
     * throw.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "belsarixDB";

    public static final int CREATE = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    /**
     * One-letter codes written to CUD_TYPE; the inserts below choose among these strings.
     */
    private static final String TYPE_UPDATE = "U";
    private static final String TYPE_CREATE = "C";
    private static final String TYPE_DELETE = "D";

    //Table names
    private static final String GROUPS_TABLE = "GROUPS";
    private static final String EXPENSE_HEADER_TABLE = "EXPENSE_HEADER";
    private static final String EXPENSE_DETAIL_TABLE = "EXPENSE_DETAIL";
    private static final String EXPENSE_PAYER_TABLE = "EXPENSE_PAYER";
    private static final String MEMBERS_TABLE = "MEMBERS";
    private static final String EXPENSE_TABLE = "EXPENSE";
    private static final String CURRENCIES_TABLE = "CURRENCIES";
    /**
     * The inserts write the EXPENSE and GROUPS names as literals, so changing these constants does
     * not change what is stored.
     */
    private static final String CHANGE_REGISTER_TABLE = "CHANGE_REGISTER";

    //CHANGE_REGISTER table constants
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_TABLE_NAME = "TABLE_NAME";
    private static final String COLUMN_CUD_TYPE = "CUD_TYPE";
    private static final String COLUMN_ROW_DATA = "ROW_DATA";
    private static final String COLUMN_GROUP_ID = "GROUP_ID";
    private static final String COLUMN_GROUP_NAME = "GROUP_NAME";
    private static final String COLUMN_CLOUD_ID = "CLOUD_ID";

    Context context;

    public ChangeRegisterDAO(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void insertNewGroup(Group group)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Gson gson = new Gson();
        String json = gson.toJson(group);

        ContentValues values = new ContentValues();
        values.put("TABLE_NAME", "GROUPS");
        values.put("CUD_TYPE", TYPE_CREATE);
        values.put("ROW_DATA", json);
        // No CLOUD_ID is written for a new group, so that column keeps its default.
        values.put(COLUMN_GROUP_ID, group.getGroup_id());
        db.insert(CHANGE_REGISTER_TABLE, null, values);

        //close the db connection
        db.close();
    }

    public void updateGroup(ArrayList<GroupChangeRegister> changes, long groupCloudId, long groupId)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Gson gson = new Gson();
        // ROW_DATA holds a JSON array with one element per GroupChangeRegister, in list order.
        String json = gson.toJson(changes);

        ContentValues values = new ContentValues();
        values.put(COLUMN_TABLE_NAME, "GROUPS");
        values.put(COLUMN_CUD_TYPE, TYPE_UPDATE);
        values.put(COLUMN_ROW_DATA, json);
        values.put(COLUMN_CLOUD_ID, groupCloudId);
        values.put(COLUMN_GROUP_ID, groupId);
        db.insert(CHANGE_REGISTER_TABLE, null, values);
        db.close();
    }

    public void insertNewExpense(long groupCloudId, int group_id, ExpenseHeader expenseHeader, HashMap<String, Float> payerList, HashMap<String, Float> memberList, String createTime, String owner, int expenseType, boolean isUpdate)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Gson gson = new Gson();

        // An edited expense is recorded as an update, not a create.
        String cudType = (isUpdate)?TYPE_UPDATE:TYPE_CREATE;

        ExpenseRegister newExpense = new ExpenseRegister();
        newExpense.setExp_id(expenseHeader.getExp_id());
        newExpense.setGroup_id(group_id);
        newExpense.setGroup_cloudId(groupCloudId);
        newExpense.setComment(expenseHeader.getComment());
        newExpense.setCurrency(expenseHeader.getCurrency());
        newExpense.setPayerMap(payerList);
        newExpense.setMembersMap(memberList);
        newExpense.setCreate_date(createTime);
        // createTime fills both dates, so an update record also carries the edit time as its
        // create_date.
        newExpense.setUpdate_date(createTime);
        newExpense.setOwner(owner);
        newExpense.setType(expenseType);

        String json = gson.toJson(newExpense);

        ContentValues values = new ContentValues();
        values.put(COLUMN_TABLE_NAME, "EXPENSE");
        values.put(COLUMN_CUD_TYPE, cudType);
        values.put(COLUMN_ROW_DATA, json);
        // GROUP_ID comes from the group_id parameter rather than the header, while CLOUD_ID comes
        // from the header's expense cloud id.
        values.put(COLUMN_GROUP_ID, group_id);
        values.put(COLUMN_CLOUD_ID, expenseHeader.getExpCloudId());
        db.insert(CHANGE_REGISTER_TABLE, null, values);
        db.close();
    }

    public void deleteExpenseByExpId(long exp_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] relevantColumns = {COLUMN_ID, COLUMN_ROW_DATA};
        String[] selectionArgs = {"EXPENSE"};
        Type typeToken = new TypeToken<ExpenseRegister>() {}.getType();
        Gson gson = new Gson();

        ArrayList<Long> row_ids = new ArrayList<>();
        // Filters only by table name, since exp_id lives inside the JSON. Every EXPENSE row is
        // read and parsed for the comparison, so the cost grows with the register. Example: with
        // three EXPENSE rows, two of them for exp_id 7, two ids are collected here.
        Cursor cursor = db.query(CHANGE_REGISTER_TABLE, relevantColumns,  COLUMN_TABLE_NAME + "=?", selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                ExpenseRegister expenseRegister = gson.fromJson(cursor.getString(1), typeToken);
                if(expenseRegister.getExp_id()==exp_id)
                {
                    row_ids.add(id);
                }

            } while (cursor.moveToNext());
        }
        // Matching ids are gathered first, and then each row is deleted by its ID, one statement
        // per row.
        for(Long row_id:row_ids)
        {
            db.delete(CHANGE_REGISTER_TABLE, COLUMN_ID + "=?", new String[] {String.valueOf(row_id)});
        }
        cursor.close();
        db.close();
    }

    public void deleteExpenseByCloudId(long expenseCloudId)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        String[] relevantColumns = {COLUMN_ID};
        String[] selectionArgs = {"EXPENSE",String.valueOf(expenseCloudId)};

        ArrayList<Long> row_ids = new ArrayList<>();
        // Here the cloud id is a real column, so SQL does the filtering and no JSON is parsed.
        Cursor cursor = db.query(CHANGE_REGISTER_TABLE, relevantColumns,  COLUMN_TABLE_NAME + "=? and "+COLUMN_CLOUD_ID+"=?", selectionArgs, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                row_ids.add(id);

            } while (cursor.moveToNext());
        }
        for(Long row_id:row_ids)
        {
            db.delete(CHANGE_REGISTER_TABLE, COLUMN_ID + "=?", new String[] {String.valueOf(row_id)});
        }
        cursor.close();
        db.close();
    }

    public void deleteGroupFromRegister(long groupId) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Only GROUPS rows of this local group are removed; EXPENSE rows with the same GROUP_ID
        // stay queued.
        db.delete(CHANGE_REGISTER_TABLE, COLUMN_TABLE_NAME + "=? and "+ COLUMN_GROUP_ID+"=?", new String[] {GROUPS_TABLE, String.valueOf(groupId)});

        db.close();
    }

    public void registerDeleteExpense(ExpenseHeader expenseHeader, long groupCloudId)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Gson gson = new Gson();

        // The Group only carries the group cloud id; its other fields stay as new Group() sets
        // them.
        Group group = new Group();
        group.setGroupCloudId(groupCloudId);

        ContentValues values = new ContentValues();
        values.put(COLUMN_TABLE_NAME, "EXPENSE");
        values.put(COLUMN_CUD_TYPE, TYPE_DELETE);
        values.put(COLUMN_ROW_DATA, gson.toJson(group));
        // Both ids come from the header, so it must already hold the group id and the expense
        // cloud id.
        values.put(COLUMN_GROUP_ID, expenseHeader.getGroup_id());
        values.put(COLUMN_CLOUD_ID, expenseHeader.getExpCloudId());

        db.insert(CHANGE_REGISTER_TABLE, null, values);
        db.close();

    }

    /**
     * Unlike registerDeleteExpense, the payload is the whole Member and the table name is GROUPS.
     */
    public void registerDeleteGroupMember(long groupCloudId,long groupId, Member member)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        Gson gson = new Gson();
        String json = gson.toJson(member);

        ContentValues values = new ContentValues();
        values.put(COLUMN_TABLE_NAME, "GROUPS");
        values.put(COLUMN_CUD_TYPE, TYPE_DELETE);
        values.put(COLUMN_ROW_DATA, json);
        values.put(COLUMN_GROUP_ID, groupId);
        values.put(COLUMN_CLOUD_ID, groupCloudId);
        db.insert(CHANGE_REGISTER_TABLE, null, values);
        db.close();
    }

    private void deleteGroup(Group group)
    {
    }


}
