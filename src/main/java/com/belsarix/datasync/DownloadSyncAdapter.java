/*
 * Downloads change records from a server during a sync, applies them to local group and expense
 * data, and then shows notifications about them. onPerformSync first runs a silent Google sign-in.
 * Its success callback downloads the change register, and the response is parsed into
 * ChangeRegister objects and passed to handleResponse. handleResponse sends each record by table
 * name to handleGroups or handleExpense, which read the logged-in id from shared preferences,
 * write through AppDAO and add Notification objects to one shared list. The collected record ids
 * are then sent to be cleared, and the queued notifications are posted only when that call answers
 * "OK".
 */
package com.belsarix.datasync;

import android.Manifest;
import android.accounts.Account;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belsarix.R;
import com.belsarix.activities.MainActivity;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.Notification;
import com.belsarix.dao.UserDAO;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.ChangeRegister;
import com.belsarix.dto.ExpenseHeader;
import com.belsarix.dto.ExpenseRegister;
import com.belsarix.dto.Group;
import com.belsarix.dto.GroupChangeRegister;
import com.belsarix.dto.Member;
import com.belsarix.service.GoogleSignInService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadSyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Static, so shared by every instance. ACCOUNT_SYNC_URL and GROUP_DOWNLOAD_URL are assigned
     * only by the three-argument constructor, and the two-argument constructor leaves them as they
     * were.
     */
    private static String ACCOUNT_SYNC_URL;
    private static String GROUP_DOWNLOAD_URL;
    private static String AUTHORITY;
    private static String CHANGE_REGISTER_PATH;
    private static String CHANGE_REGISTER_SERVICE_URL;

    /**
     * Codes compared with ChangeRegister.getCUDType in handleGroups and handleExpense. A record
     * with any other code matches no case, so nothing is written and no notification is queued,
     * but handleResponse still adds its id to the list sent for clearing.
     */
    private static final String CREATE_TYPE = "C";
    private static final String UPDATE_TYPE = "U";
    private static final String DELETE_TYPE = "D";

    /**
     * Action codes compared with GroupChangeRegister.getAction in notifyUpdateGroup to choose the
     * message line for each group change.
     */
    private static final String UPDATE_MEMBER = "update_member";
    private static final String ADD_MEMBER = "add_member";
    private static final String DEL_MEMBER = "del_member";
    private static final String CHANGE_NAME = "name_update";
    private static final String CUR_UPDATE = "cur_change";

    ContentResolver mContentResolver;
    /**
     * Kept from the constructor and used for resources, shared preferences, DAO construction,
     * intents and notifications in every method below.
     */
    Context context;
    Uri changeRegisterUri;

    /**
     * Sets the context and resolver but not the static URLs.
     */
    public DownloadSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();
    }

    /**
     * allowParallelSyncs is passed straight to the base class. The static URLs are read from
     * string resources here, and each new instance overwrites the values set by the one before.
     */
    public DownloadSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        this.context = context;
        /*
         * If your app uses a content resolver, get an instance of it
         * from the incoming Context
         */
        mContentResolver = context.getContentResolver();

            ACCOUNT_SYNC_URL = getContext().getResources().getString(R.string.account_sync_url);
            GROUP_DOWNLOAD_URL = getContext().getResources().getString(R.string.group_download_url);

        Log.d("DownloadSync", "SyncAdapter init");
    }

    /**
     * None of the parameters are read, and syncResult is never updated. All the work runs as a
     * chain of callbacks: silent login, then download, then apply, then clear.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d("DownloadSync", "in download perform sync");
        final UserDAO userDAO = new UserDAOImpl();
        final String changeRegisterDownloadUrl = context.getResources().getString(R.string.change_register_download_url);
        // Receives the downloaded change register. Records are applied inside handleResponse
        // before the refresh broadcast goes out.
        final RequestAdapter requestAdapter = new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                // The refresh intent is sent only after handleResponse has returned, so receivers
                // run after the local writes made there.
                Intent intent = new Intent();
                intent.setAction(context.getString(R.string.broadcast_intent_refresh));

                Type collectionType = new TypeToken<ArrayList<ChangeRegister>>(){}.getType();
                // Gson reads the response as a JSON array of ChangeRegister objects, keeping the
                // array order. That order is the order in which the records are applied.
                ArrayList<ChangeRegister> changeRegisterList = new Gson().fromJson(response, collectionType);
                handleResponse(changeRegisterList);

                IntentFilter filter = new IntentFilter();
                filter.addAction(getContext().getString(R.string.broadcast_intent_refresh));
                getContext().sendBroadcast(intent);
            }

            // A failed download applies nothing and sends no refresh broadcast.
            @Override
            public void onErrorResponse(String error) {

            }
        };

        // The change register is requested only after the silent sign-in succeeds.
        RequestAdapter googleLoginAdapter = new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                Log.d("DownloadSync", "Starting Dwld ");
                Log.d("DownloadSync", "dwnld CR-------------------------------");
                userDAO.downloadChangeRegister(context, changeRegisterDownloadUrl, requestAdapter);
            }

            @Override
            public void onErrorResponse(String error) {
                // When silent sign-in fails, nothing is downloaded and the sync ends with only
                // this log line.
                Log.d("DownloadSync", "Error Silent Login");
            }
        };

        // Starts the callback chain. onPerformSync returns before any of the callbacks above run.
        GoogleSignInService.googleSilentLogin(googleLoginAdapter, context);
    }

    /**
     * Notifications are collected into a list instead of being posted at once, so they appear only
     * after the server confirms the records are cleared. Ids are queued only for tables "groups"
     * and "expense". For example, records for groups, expense and members send just the first two
     * ids.
     */
    private void handleResponse(ArrayList<ChangeRegister> changeRegisters){
        String changeRegisterClearUrl = context.getResources().getString(R.string.change_register_clear_url);
        UserDAO userDAO = new UserDAOImpl();
        final ArrayList<Notification> notificationList = new ArrayList<>();
        ArrayList<Long> changeRegisterIdList = new ArrayList<>();
        for(ChangeRegister changeRegister : changeRegisters){
            String tableName = changeRegister.getTableName();
            switch (tableName){
                case "groups":
                    Gson gson = new Gson();
                    handleGroups(changeRegister.getRowData(), changeRegister.getCUDType(), changeRegister.getCloudId(), notificationList);
                    changeRegisterIdList.add(changeRegister.getId());
                    break;
                case "expense":
                    Log.d("DownloadSync", "Expense download");
                    handleExpense(changeRegister.getCUDType(), changeRegister.getRowData(), changeRegister.getCloudId(), notificationList);
                    changeRegisterIdList.add(changeRegister.getId());
                    break;
            }
        }
        // The clear request goes out even when the id list is empty. Local changes stay applied
        // whatever the server answers.
        userDAO.clearChangeRegister(context, changeRegisterClearUrl, changeRegisterIdList, new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                // Only the exact reply "OK" posts the queued notifications. Any other reply drops
                // them without a message.
                if(response.equals("OK")) {
                    for(Notification notification : notificationList){
                        // Each queued Notification is turned into a builder on channel "BelsaRix",
                        // with auto-cancel so a tap removes it.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BelsaRix")
                                .setContentTitle(notification.getTitle())
                                .setSmallIcon(notification.getSmallIcon())
                                .setContentText(notification.getContentText())
                                .setPriority(notification.getPriority())
                                .setContentIntent(notification.getContentIntent())
                                .setAutoCancel(true);
                        // BigTextStyle is added only when notifyUpdateGroup set big text, which it
                        // does for more than one group change.
                        if(notification.getBigText() != null){
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBigText()));
                        }

                        NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(context);
                        // The permission is checked once per notification. When it is denied, a
                        // toast is shown instead, once for each queued notification.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                            // Every notification is posted with id 1, so each one replaces the one
                            // posted before it.
                            notificationManager.notify(1, builder.build());
                        }
                        else{
                            Toast.makeText(context, R.string.notification_rationale_2, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Log.d("DownloadSync", "Error clearing register");
            }
        });
    }

    /**
     * Queues a notification whose tap opens MainActivity with the local group id as the selected
     * group.
     */
    private void notifyCreateGroup(long group_id, String group_name, ArrayList<Notification> notificationList){
        Notification notification = new Notification();

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(context.getResources().getString(R.string.selected_group), group_id);
        // Every PendingIntent in this class uses request code 0 and a MainActivity intent. The
        // system matches them without comparing extras, so FLAG_UPDATE_CURRENT replaces the extras
        // of the shared intent with those of the latest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.setTitle(context.getResources().getString(R.string.notify_title_1));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_1, group_name));
        notification.setSmallIcon(R.drawable.ic_bill);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    /**
     * Builds one message line per group change. The group passed in is read before the update, so
     * group.getGroupName() is the old name. The CHANGE_NAME line uses it as the old name and the
     * record's name as the new one.
     */
    private void notifyUpdateGroup(Group group, ArrayList<GroupChangeRegister> changeRegisterList, ArrayList<Notification> notificationList) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        StringBuffer stringBuffer = new StringBuffer();
        // For example, add_member for Ann followed by cur_change to EUR gives two lines. Because
        // there is more than one record, the content text is notify_msg_7 and the two lines become
        // the big text.
        for(GroupChangeRegister groupChangeRegister : changeRegisterList){
            switch (groupChangeRegister.getAction()){
                case ADD_MEMBER:
                    String newMember = groupChangeRegister.getNewMember().getName();
                    stringBuffer.append(context.getResources().getString(R.string.notify_msg_3, newMember));
                    break;
                case DEL_MEMBER:
                    String fromMember = groupChangeRegister.getFromMember().getName();
                    stringBuffer.append(context.getResources().getString(R.string.notify_msg_4, fromMember));
                    break;
                case UPDATE_MEMBER:
                    stringBuffer.append(context.getResources().getString(R.string.notify_msg_6, groupChangeRegister.getFromMember().getName()));
                    break;
                case CHANGE_NAME:
                    stringBuffer.append(context.getResources().getString(R.string.notify_msg_2, group.getGroupName(), groupChangeRegister.getGroupName()));
                    break;
                case CUR_UPDATE:
                    stringBuffer.append(context.getResources().getString(R.string.notify_msg_5, groupChangeRegister.getDefaultCurrency()));
                    break;
            }
            // A line separator follows every record, including records whose action matches no
            // case. A single record's content text therefore ends with one separator.
            stringBuffer.append(System.getProperty("line.separator"));
        }
        Notification notification = new Notification();
        notification.setTitle(context.getResources().getString(R.string.notify_title_2, group.getGroupName()));
        notification.setSmallIcon(R.drawable.ic_bill);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        // With exactly one change, the text is shown directly and no big text is set.
        if(changeRegisterList.size() > 1){
            notification.setContentText(context.getResources().getString(R.string.notify_msg_7));
            /* use BigTextStyle for large text notification */
            notification.setBigText(stringBuffer.toString());
        }
        else{
            notification.setContentText(stringBuffer.toString());
        }
        notificationList.add(notification);
    }

    /**
     * The group name is read from the local database by the local group id, which the caller
     * looked up from the cloud id.
     */
    private void notifyDeleteGroupMember(long group_id, String member_to_delete, ArrayList<Notification> notificationList){
        AppDAOImpl appDAO = new AppDAOImpl(context);
        String group_name = appDAO.getGroupName(group_id);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(context.getResources().getString(R.string.selected_group), group_id);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification();
        notification.setTitle(context.getResources().getString(R.string.notify_title_2, group_name));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_4, member_to_delete));
        notification.setSmallIcon(R.drawable.ic_bill);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    /**
     * Adds the map values as floats and returns the total as text. An empty map gives "0.0", and
     * {A: 10.5, B: 4.5} gives "15.0".
     */
    private String getAmountSum(HashMap<String, Float> map){
        Float sum = (float) 0;
        for(String key: map.keySet()){
            sum += map.get(key);
        }
        return String.valueOf(sum);
    }

    /**
     * The amount shown is the total of the payer map, not a separate expense field. The currency
     * code is turned into a symbol through AppDAO.getSymbol.
     */
    private void notifyCreateExpense(Group group, ExpenseRegister expense, ArrayList<Notification> notificationList){

        AppDAOImpl appDAO = new AppDAOImpl(context);
        String currency = appDAO.getSymbol(expense.getCurrency());
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification();
        HashMap<String, Float> payerMap = expense.getPayerMap();

        notification.setTitle(context.getResources().getString(R.string.notify_title_3, group.getGroupName()));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_8,
                                        expense.getComment(), currency, getAmountSum(payerMap)));
        notification.setSmallIcon(R.drawable.ic_bill);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    /**
     * Same content as notifyCreateExpense, but with notify_title_4 and notify_msg_9 for an updated
     * expense.
     */
    private void notifyUpdateExpense(Group group, ExpenseRegister expense, ArrayList<Notification> notificationList){
        AppDAOImpl appDAO = new AppDAOImpl(context);
        String currency = appDAO.getSymbol(expense.getCurrency());
        HashMap<String, Float> payerMap = expense.getPayerMap();
        String amount = getAmountSum(payerMap);
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification();
        notification.setTitle(context.getResources().getString(R.string.notify_title_4, group.getGroupName()));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_9, expense.getComment(), currency, amount));
        notification.setSmallIcon(R.drawable.ic_bill);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    /**
     * The comment comes from the caller, which reads it from the local header before the expense
     * is deleted.
     */
    private void notifyDeleteExpense(Group group, String comment, ArrayList<Notification> notificationList){

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification();
        notification.setTitle(context.getResources().getString(R.string.notify_title_5, group.getGroupName()));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_10, comment));
        notification.setSmallIcon(R.drawable.ic_bill);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    /**
     * True when no local group is found for the group's group_id.
     */
    private boolean validateNewGroup(Group group){
        return (new AppDAOImpl(context)).getGroup(group.getGroup_id()) == null;
    }

    /**
     * Does nothing when no user id is stored. handleResponse still queues the record's id for
     * clearing in that case.
     */
    private void handleGroups(String rowData, String cud_type, long cloudId, ArrayList<Notification> notificationList){
        Gson gson = new Gson();
        Context context = this.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String logged_in_id = sharedPreferences.getString(this.context.getResources().getString(R.string.logged_in_id), null);
        AppDAO appDAO = new AppDAOImpl(this.context);
        Log.d("DownloadSync", "Handle Group:");
        if(logged_in_id == null) return;
        switch (cud_type){
            case CREATE_TYPE:
                Group group = gson.fromJson(rowData, Group.class);
                // When the creator is the logged-in user, the group already exists locally. Only
                // its cloud id is recorded, both on the group and in the local register, and no
                // notification is queued.
                if(group.getOwner() != null && group.getOwner().equals(logged_in_id)){
                    Log.d("DownloadSync", "Owner equals");
                    appDAO.updateGroupCloudId(group.get_id(), group.getGroupCloudId());
                    appDAO.updateGroupCloudIdInRegister(group.get_id(), group.getGroupCloudId());
                }
                else{
                    Log.d("DownloadSync", "new group creating");
                    //Group does not exist
                    if(appDAO.getGroupByCloudId(cloudId) == null) {
                        //Create Group
                        appDAO.syncAccountData(group);
                        // The local id assigned by syncAccountData is read back through the cloud
                        // id so the notification can open that group.
                        long group_id = appDAO.getGroupIdByCloudId(cloudId);
                        notifyCreateGroup(group_id, group.getGroupName(), notificationList);
                    }else{
                        Log.d("DownloadSync", "Create Group does not exist");
                    }
                }
                break;
            case UPDATE_TYPE:
                Log.d("DownloadSync", "UPDATE_TYPE");
                Type changeListType = new TypeToken<ArrayList<GroupChangeRegister>>(){}.getType();
                ArrayList<GroupChangeRegister> changeRegisterList = gson.fromJson(rowData , changeListType);
                // Read before updateGroup so the notification shows the name the group had before
                // the change.
                Group originalGroup = appDAO.getGroupByCloudId(cloudId);
                appDAO.updateGroup(changeRegisterList, cloudId, logged_in_id);
                Log.d("DownloadSync", "Group Update");
                notifyUpdateGroup(originalGroup, changeRegisterList, notificationList);
                break;
            case DELETE_TYPE:
                // A group delete record carries a Member, and the name is removed from the group
                // found by cloud id. The local group id is looked up again for the notification.
                Member member = gson.fromJson(rowData, Member.class);
                appDAO.deleteMember(appDAO.getGroupIdByCloudId(cloudId), member.getName());
                notifyDeleteGroupMember(appDAO.getGroupIdByCloudId(cloudId), member.getName(), notificationList);
                break;
        }
    }

    /**
     * Unlike handleGroups, there is no early return when no user id is stored. A null id never
     * equals the owner, so every record is then handled as another user's.
     */
    public void handleExpense(String cud_type, String rowData, long expenseCloudId, ArrayList<Notification> notificationList){
        Context context = this.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String logged_in_id = sharedPreferences.getString(this.context.getResources().getString(R.string.logged_in_id), null);
        Gson gson = new Gson();
        AppDAO appDAO = new AppDAOImpl(this.context);

        switch (cud_type){
            case CREATE_TYPE:
                /*
                Check owner
                    true -> Update Cloud Id using expcloudid
                    false -> Create Header and update
                 */
                ExpenseRegister expense = gson.fromJson(rowData, ExpenseRegister.class);
                // The owner's own expense already exists locally under its exp_id. Only the cloud
                // id is recorded, on the expense and in the register.
                if(expense.getOwner().equals(logged_in_id)){
                    Log.d("DownloadSync", "Owner create expense");
                    appDAO.updateExpenseCloudId(expenseCloudId, expense.getGroup_id(), expense.getExp_id());
                    appDAO.updateExpenseCloudIdInRegister(expenseCloudId, expense.getGroup_id(), expense.getExp_id());
                }
                else{
                    Log.d("DownloadSync", "Create Expense");
                    // The group is found by the group cloud id in the row data. Its local id is
                    // used for the new header.
                    Group group = appDAO.getGroupByCloudId(expense.getGroup_cloudId());
                    //Expense does not exist
                    if(appDAO.getExpenseHeaderByCloudId(expenseCloudId) == null) {
                        Log.d("DownloadSync", "Create Expense does not exist");
                        //Create Expense
                        long exp_id = appDAO.createExpenseHeader(group.getGroup_id(), expense.getCurrency(), expense.getComment(),
                                expense.getType(), expense.getCreate_date());
                        appDAO.updateExpenseCloudId(expenseCloudId, group.getGroup_id(), exp_id);
                        appDAO.updatePayerList(exp_id, expense.getPayerMap());
                        appDAO.updateExpenseDetail(exp_id, expense.getMembersMap());
                        notifyCreateExpense(group, expense, notificationList);
                    }else{
                        Log.d("DownloadSync", "Create Expense does exist");
                    }
                }
                break;

            case UPDATE_TYPE:
                /*
                Check owner
                    true -> DO nothing
                    false -> Update expense
                 */
                ExpenseRegister updatedExpense = gson.fromJson(rowData, ExpenseRegister.class);
                // Updates made by the logged-in user are skipped, since they came from this
                // device's own data.
                if(!updatedExpense.getOwner().equals(logged_in_id)){
                    //Update Expense
                    long exp_id = appDAO.getExpenseId(updatedExpense.getExp_cloud_id());
                    appDAO.updateExpenseHeader(exp_id, updatedExpense.getCurrency(), updatedExpense.getComment(), updatedExpense.getUpdate_date(), false);
                    appDAO.updatePayerList(exp_id, updatedExpense.getPayerMap());
                    appDAO.updateExpenseDetail(exp_id, updatedExpense.getMembersMap());
                    Group group = appDAO.getGroupByCloudId(updatedExpense.getGroup_cloudId());
                    notifyUpdateExpense(group, updatedExpense, notificationList);
                    Log.d("DownloadSync", "Notified");
                }
                break;

            case DELETE_TYPE:
            /*
                Check owner
                    true -> Ignore
                    false -> fetch expense id using cloudid and remove
             */
                ExpenseRegister deletedExpense = gson.fromJson(rowData, ExpenseRegister.class);
                if(!deletedExpense.getOwner().equals(logged_in_id)){
                    // The local expense id comes from the record's cloud id. The header is read
                    // before deleteExpense so its comment is still available for the notification.
                    long exp_id = appDAO.getExpenseId(expenseCloudId);
                    Group group = appDAO.getGroupByCloudId(deletedExpense.getGroup_cloudId());
                    ExpenseHeader expense_header = appDAO.getExpenseHeaderByExpId(exp_id);
                    appDAO.deleteExpense(exp_id);
                    notifyDeleteExpense(group, expense_header.getComment(), notificationList);
                }
                break;

        }

    }

}
