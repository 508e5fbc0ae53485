/*
 * Runs the change-register upload as a WorkManager job. startWork returns a SettableFuture at once
 * and completes it from asynchronous callbacks: silent sign-in, then the read, filter and post in
 * uploadChangeRegister. The worker reads the register through AppDAO and posts even when no row is
 * valid. It does not request a download itself; SyncManager chains the download worker after it,
 * so a failure Result stops that download.
 */
package com.belsarix.datasync;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belsarix.R;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.ChangeRegister;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.service.GoogleSignInService;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;

import java.util.ArrayList;

public class UploadSyncWorker extends ListenableWorker {
    /**
     * The constructor writes this static again for each new worker.
     */
    private static String CHANGE_REGISTER_SERVICE_URL;
    private static final String GROUPS_TABLE = "GROUPS";
    private static final String EXPENSE_TABLE = "EXPENSE";
    public static final String CREATE = "C";
    public static final String DELETE = "D";
    public static final String UPDATE = "U";
    Context context;

    public UploadSyncWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        context = appContext;
        CHANGE_REGISTER_SERVICE_URL = appContext.getResources().getString(R.string.change_register_url);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        // WorkManager treats the work as running until one of the callbacks sets this future.
        SettableFuture<Result> future = SettableFuture.create();
        GoogleSignInService.googleSilentLogin(new RequestAdapter(){

            @Override
            public void onResponse(String response) {
                Log.d("SyncAdapter","in perform sync");
                uploadChangeRegister(future);
            }

            @Override
            public void onErrorResponse(String error) {
                Log.d("SyncAdapter","Error silent login");
                // A failed sign-in ends the work with failure, and nothing is read or sent.
                future.set(Result.failure());
            }
        },context);
        return future;

    }

    /**
     * Applies the same rules as SyncAdapter: GROUPS updates need cloud id not 0, EXPENSE creates
     * need group cloud id above 0, and EXPENSE updates also need cloud id above 0. Example: an
     * EXPENSE create whose row data has group cloud id 0 is rejected.
     */
    private boolean isValidRegister(ChangeRegister changeRegister) {

        String tableName = changeRegister.getTableName();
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
                    ExpenseRegister expenseRegister = gson.fromJson(changeRegister.getRowData(), ExpenseRegister.class);
                    // The create branch is in parentheses, and && binds tighter than ||, so both
                    // branches group the same way.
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
     * Reads the register from AppDAO rather than a content URI, using the same column order: table
     * name, CUD type, row data, cloud id, local id, group id.
     */
    void uploadChangeRegister(SettableFuture<Result> future){
        ArrayList<ChangeRegister> changeRegisters = new ArrayList<>();
        AppDAO appDAO = new AppDAOImpl(context);
        Cursor cursor = appDAO.getChangeRegister();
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
                // A rejected row is kept out of deleteIds and stays queued for a later run.
                if(isValidRegister(cr)) {
                    changeRegisters.add(cr);
                    deleteIds.add(id);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        // There is no empty-list check, so a run with nothing valid still posts "[]" and completes
        // from the server's reply.
        Gson gson = new Gson();
        String changeRegistersJSON = gson.toJson(changeRegisters);
        new UserDAOImpl().insertChangeRegister(context,
                CHANGE_REGISTER_SERVICE_URL,
                changeRegistersJSON,
                new RequestAdapter() {
                    @Override
                    public void onResponse(String response) {
                        // Uploaded rows are deleted before success is set, so the chained download
                        // starts after the register is cleared.
                        if(response.equals("success")) {
                            Log.d("SyncAdapter","upload success");
                            AppDAO appDAO = new AppDAOImpl(UploadSyncWorker.this.context);
                            if(deleteIds.size() > 0){
                                appDAO.clearChangeRegister(deleteIds);
                            }
                            future.set(Result.success());
                        }
                        else {
                            Log.d("SyncAdapter", "server error in sync:");
                            future.set(Result.failure());
                        }
                    }

                    @Override
                    public void onErrorResponse(String response) {
                        Log.d("SyncAdapter", "error uploading change register");
                        // A transport error gives failure and leaves every row in the register.
                        future.set(Result.failure());
                    }
                });
    }
}
