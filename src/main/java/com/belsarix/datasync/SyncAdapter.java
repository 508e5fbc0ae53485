/*
 * Uploads locally queued change records to a server during an Android sync, then asks for a
 * download sync. onPerformSync first runs a silent Google sign-in, and only on success reads a
 * forceSync flag from the extras and calls uploadChangeRegister. That method reads the change
 * register through the content resolver, keeps the rows that pass isValidRegister, serializes them
 * with Gson and posts them. On a "success" reply it deletes the uploaded rows by local id and
 * requests a sync on DWLD_AUTHORITY. The static strings are read from resources by the
 * three-argument constructor and are shared by every instance.
 */
package com.belsarix.datasync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.belsarix.R;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.ChangeRegister;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.service.GoogleSignInService;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    ContentResolver mContentResolver;

    /**
     * Only the three-argument constructor sets this; onPerformSync hands it to the silent sign-in.
     */
    Context context;
    Uri changeRegisterUri;
    /**
     * These statics are filled from resources by the three-argument constructor, and each new
     * instance writes them again.
     */
    private static String CHANGE_REGISTER_PATH;
    private static String CHANGE_REGISTER_SERVICE_URL;
    private static String AUTHORITY ;

    /**
     * The authority for the follow-up sync that is requested after an upload is accepted.
     */
    public static String DWLD_AUTHORITY;

    private static final String GROUPS_TABLE = "GROUPS";
    private static final String EXPENSE_TABLE = "EXPENSE";

    /**
     * Codes compared against the register's CUD type column.
     */
    public static final String CREATE = "C";
    public static final String DELETE = "D";
    public static final String UPDATE = "U";

    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
        mContentResolver = context.getContentResolver();
        AUTHORITY = context.getResources().getString(R.string.authority);
        CHANGE_REGISTER_PATH = context.getResources().getString(R.string.change_register_path);
        changeRegisterUri = Uri.parse("content://"+AUTHORITY+"/"+CHANGE_REGISTER_PATH);
        CHANGE_REGISTER_SERVICE_URL = getContext().getResources().getString(R.string.change_register_url);
        DWLD_AUTHORITY = getContext().getResources().getString(R.string.dwld_authority);
        Log.d("SyncAdapter","SyncAdapter init");
    }

    /**
     * Accepts GROUPS rows unless they are an update with cloud id 0. EXPENSE creates need a group
     * cloud id above 0, and EXPENSE updates also need their own cloud id above 0. EXPENSE deletes
     * and rows of any other table pass without checks.
     */
    private boolean isValidRegister(ChangeRegister changeRegister) {

        String tableName = changeRegister.getTableName();
        // Switching on a String throws NullPointerException when tableName is null.
        switch (tableName) {
            case GROUPS_TABLE :
                /**
                 * U should have a cloudId
                 */
                return !changeRegister.getCUDType().equals(UPDATE) || changeRegister.getCloudId() != 0;
            case EXPENSE_TABLE :
                /**
                 * Row Data - EXPENSE_ROW
                 * For U and C, has to have a group cloud id greater than 0
                 * Else Reject
                 */
                if(changeRegister.getCUDType().equals(CREATE) || changeRegister.getCUDType().equals(UPDATE)) {
                    Gson gson = new Gson();
                    // Row data is parsed as an ExpenseRegister JSON only for creates and updates,
                    // since only those checks need the group cloud id.
                    ExpenseRegister expenseRegister = gson.fromJson(changeRegister.getRowData(), ExpenseRegister.class);
                    // Example: an update with group cloud id 5 and cloud id 0 is rejected, and the
                    // same update with cloud id 7 is accepted.
                    if( (changeRegister.getCUDType().equals(CREATE) && expenseRegister.getGroup_cloudId() > 0) ||
                            changeRegister.getCUDType().equals(UPDATE) && expenseRegister.getGroup_cloudId() > 0 && changeRegister.getCloudId() > 0){
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return true;
                }

            default:
                return true;
        }
    }

    /**
     * With forceSync true the post happens even when no row is valid, and the body is then the
     * Gson form of an empty list, "[]".
     */
    void uploadChangeRegister( final Account account,final boolean forceSync){
        ArrayList<ChangeRegister> changeRegisters = new ArrayList<>();
        // Columns are read by position: 0 table name, 1 CUD type, 2 row data, 3 cloud id, 4 local
        // id, 5 group id. The provider's column order must match.
        Cursor cursor = mContentResolver.query(changeRegisterUri, null, null, null, null);
        final ArrayList<Long> deleteIds = new ArrayList();
        if(cursor.moveToFirst()){

            do {
                String tableName = cursor.getString(0);
                String cudType = cursor.getString(1);
                String rowData = cursor.getString(2);
                long cloudId = cursor.getLong(3);
                long id = cursor.getLong(4);

                long groupId = cursor.getLong(5);
                ChangeRegister cr = new ChangeRegister();
                cr.setTableName(tableName);
                cr.setCUDType(cudType);
                cr.setRowData(rowData);
                cr.setCloudId(cloudId);
                cr.setGroupId(groupId);
                // A rejected row is neither sent nor added to deleteIds, so it stays in the
                // register and is checked again on the next sync.
                if(isValidRegister(cr)) {
                    changeRegisters.add(cr);
                    deleteIds.add(id);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        if(changeRegisters.size() > 0 || forceSync){
            Gson gson = new Gson();
            String changeRegistersJSON = gson.toJson(changeRegisters);
            new UserDAOImpl().insertChangeRegister(getContext(),
                    CHANGE_REGISTER_SERVICE_URL,
                    changeRegistersJSON,
                    new RequestAdapter() {
                        @Override
                        public void onResponse(String response) {
                            // Only the exact reply "success" clears the sent rows. Any other reply
                            // leaves them queued, so they are sent again later.
                            if(response.equals("success")) {
                                AppDAO appDAO = new AppDAOImpl(SyncAdapter.this.getContext());
                                // deleteIds holds only the local ids of rows that were sent, so
                                // rows added after the query are not removed.
                                if(deleteIds.size() > 0){
                                    appDAO.clearChangeRegister(deleteIds);
                                }
                                // The download sync is requested only after the server accepts the
                                // upload.
                                ContentResolver.requestSync(account, DWLD_AUTHORITY, Bundle.EMPTY);
                            }
                            else {
                                Log.d("SyncAdapter", "server error in sync:");
                            }
                        }

                        @Override
                        public void onErrorResponse(String response) {
                            Log.d("SyncAdapter", "error uploading change register");
                        }
                    });
        }
    }

    @Override
    public void onPerformSync(final Account account, final Bundle bundle, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        Log.d("SyncAdapter","Inside Perform Sync");
        GoogleSignInService.googleSilentLogin(new RequestAdapter(){

            @Override
            public void onResponse(String response) {
                Log.d("SyncAdapter","in perform sync");
                boolean forceSync = false;
                // When the extras are Bundle.EMPTY, forceSync stays false. getBoolean also returns
                // false when the key is missing.
                if(bundle != Bundle.EMPTY) {
                    forceSync = bundle.getBoolean("forceSync");
                }
                uploadChangeRegister(account, forceSync);
            }

            @Override
            public void onErrorResponse(String error) {
                Log.d("SyncAdapter","Error silent login");
            }
        },context);
    }

}
