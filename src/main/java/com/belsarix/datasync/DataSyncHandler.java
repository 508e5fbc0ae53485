/*
 * Applies change-register entries for groups and expenses to the local database, turns them into
 * user notifications, and then asks the server to clear the entries it handled. Entries come in
 * two ways: as a JSON array passed to handleNotificationEntry, or through downloadRegister, which
 * signs in silently and then fetches the register. Both paths decode the array into ChangeRegister
 * objects and run handleResponse. handleResponse dispatches each entry by table name to
 * handleGroups or handleExpense, which update the database through AppDAOImpl and append
 * notifications to a shared list, while it collects the ids of the entries it processed. The
 * caller's future is completed from the clear request's callback, and a refresh broadcast is sent
 * last.
 */
package com.belsarix.datasync;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ListenableWorker;

import com.belsarix.R;
import com.belsarix.activities.MainActivity;
import com.belsarix.adapters.RequestAdapter;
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
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only the Context given at construction; DAOs, Gson instances and intents are created anew
 * inside each method call, so one instance can serve both entry paths.
 */
public class DataSyncHandler {

    /**
     * Compared with ChangeRegister.getCUDType() in handleGroups and handleExpense; a type matching
     * none of them falls through the switch and changes nothing, yet handleResponse still collects
     * that entry's id for clearing.
     */
    private static final String CREATE_TYPE="C";
    private static final String DELETE_TYPE="D";
    private static final String UPDATE_TYPE="U";
    /**
     * Compared with GroupChangeRegister.getAction() in notifyUpdateGroup to choose the message
     * line; an unknown action adds only a line separator to the text.
     */
    private static final String DEL_MEMBER="del_member";
    private static final String ADD_MEMBER="add_member";
    private static final String UPDATE_MEMBER="update_member";
    private static final String CHANGE_NAME="name_update";
    private static final String CUR_UPDATE="cur_change";

    /**
     * Used for resources, shared preferences, broadcasts and notifications; the worker passes its
     * application context here.
     */
    Context context;

    public DataSyncHandler(Context context){
        this.context=context;
    }

    /**
     * Handle a single change register entry
     * @param changeRegisterEntry - Single entry json array
     * @param future - completed once the processed entries are cleared from the register
     */
    public void handleNotificationEntry(String changeRegisterEntry, SettableFuture<ListenableWorker.Result> future) {


        //Refresh broadcast
        Intent notifyIntent = new Intent();
        // The intent is built up front but only broadcast after the entries have been applied and
        // their notifications posted.
        notifyIntent.setAction(context.getString(R.string.broadcast_intent_refresh));
        Gson gson = new Gson();
        // The entry is parsed as a JSON array of ChangeRegister, so even a single entry has to
        // arrive wrapped in an array.
        ArrayList<ChangeRegister> changeRegisterArrayList = gson.fromJson(changeRegisterEntry, new TypeToken<ArrayList<ChangeRegister>>(){}.getType());
        HashMap<String, Object> responseMap = handleResponse(changeRegisterArrayList);

        //Remove downloaded register Ids
        ArrayList<Long> registerIdList = (ArrayList<Long>) responseMap.get("registerIdList");
        // Only the ids handleResponse actually processed are sent for clearing, so entries for
        // another user or an unhandled table stay on the server. The future's outcome depends on
        // this request alone, not on the notifications posted below.
        clearChangeRegister(registerIdList, new RequestAdapter(){
            @Override
            public void onResponse(String response) {
                // A null future is allowed; the outcome of the clear request is then simply not
                // reported.
                if(future!=null) {
                    future.set(ListenableWorker.Result.success());
                }

            }

            @Override
            public void onErrorResponse(String errorString) {
                if(future!=null) {
                    future.set(ListenableWorker.Result.failure());
                }

            }
        });

        // Notifications are posted in the order the handlers queued them, which follows the order
        // of entries in the array.
        ArrayList<Notification> notifications = (ArrayList<Notification>) responseMap.get("notificationList");
        sendNotification(notifications);

        IntentFilter filter =new IntentFilter();
        filter.addAction(context.getString(R.string.broadcast_intent_refresh));
        // The broadcast carries only the refresh action and no extras.
        context.sendBroadcast(notifyIntent);
    }



    /**
     * Download Change Register to check for missed changes
     * @param future - completed once the processed entries are cleared from the register
     */
    public void downloadRegister(SettableFuture<ListenableWorker.Result> future){
        UserDAO userDAO = new UserDAOImpl();
        // Both the DAO and the URL are captured by the callbacks below and are used only once
        // sign-in has succeeded.
        String url = context.getResources().getString(R.string.change_register_download_url);

        // Runs when the download returns and repeats the parse, apply, clear, notify and broadcast
        // sequence of handleNotificationEntry on the whole downloaded register.
        RequestAdapter requestAdapter = new RequestAdapter(){
            @Override
            public void onResponse(String jsonArrayString){
                Intent notifyIntent = new Intent();
                notifyIntent.setAction(context.getString(R.string.broadcast_intent_refresh));

                Gson gson = new Gson();
                ArrayList<ChangeRegister> changeRegisterArrayList = gson.fromJson(jsonArrayString, new TypeToken<ArrayList<ChangeRegister>>(){}.getType());

                HashMap<String, Object> responseMap = handleResponse(changeRegisterArrayList);
                //Remove downloaded register Ids
                ArrayList<Long> registerIdList = (ArrayList<Long>) responseMap.get("registerIdList");
                clearChangeRegister(registerIdList, new RequestAdapter(){
                    @Override
                    public void onResponse(String response) {
                        if(future!=null) {
                            future.set(ListenableWorker.Result.success());
                        }

                    }

                    @Override
                    public void onErrorResponse(String errorString) {
                        if(future!=null) {
                            future.set(ListenableWorker.Result.failure());
                        }

                    }
                });


                ArrayList<Notification> notifications = (ArrayList<Notification>) responseMap.get("notificationList");
                sendNotification(notifications);

                //Refresh broadcast
                IntentFilter filter =new IntentFilter();
                filter.addAction(context.getString(R.string.broadcast_intent_refresh));
                context.sendBroadcast(notifyIntent);
            }
            // A failed download fails the future without touching the local database or the
            // register.
            @Override
            public void onErrorResponse(String errorString){
                if(future!=null) {
                    future.set(ListenableWorker.Result.failure());
                }
            }
        };

        // The register is downloaded only after the silent sign-in succeeds. A sign-in error fails
        // the future.
        GoogleSignInService.googleSilentLogin(new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                Log.d("DownloadSync", "Starting Dwld ");
                userDAO.downloadChangeRegister(context, url, requestAdapter);
            }

            @Override
            public void onErrorResponse(String errorString) {
                Log.d("DownloadSync", "Error Silent Login");
                if(future!=null) {
                    future.set(ListenableWorker.Result.failure());
                }
            }
        }, context);

    }



    /**
     * Build and send notifications to user
     * @param notifications - notifications to be shown
     */
    private void sendNotification(ArrayList<Notification> notifications){
        // The list from handleResponse is never null; an empty one posts nothing and shows no
        // toast.
        for(Notification notification: notifications) {

            // The builder uses the "BelsaRix" channel id, so that channel has to exist for the
            // notification to show on platforms with channels.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "BelsaRix")
                    .setContentTitle(notification.getTitle())
                    .setSmallIcon(notification.getSmallIcon())
                    .setContentText(notification.getContentText())
                    .setPriority(notification.getPriority())
                    .setContentIntent(notification.getContentIntent())
                    .setAutoCancel(true);
            // Big text is set only by notifyUpdateGroup when an update lists more than one change;
            // the expanded view then shows every line while the collapsed text stays the summary.
            if(notification.getBigText()!=null) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getBigText()));
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.context);

            // Permission is checked once per notification, so without POST_NOTIFICATIONS each
            // queued notification shows its own toast instead of being posted.
            if (ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(1, builder.build());
            }else{
                Toast.makeText(this.context, R.string.notification_rationale_2, Toast.LENGTH_LONG).show();
            }

        }


    }

    /**
     * Clear downloaded entries in change register
     * @param registerIdList - ids of the processed entries
     * @param callback - called with the result of the request
     */
    private void clearChangeRegister(ArrayList<Long> registerIdList, RequestAdapter callback){
        // The clear endpoint comes from a string resource; the DAO sends the id list and reports
        // the request's result to the given callback.
        String url = context.getResources().getString(R.string.change_register_clear_url);
        UserDAO userDAO = new UserDAOImpl();
        userDAO.clearChangeRegister(context, url, registerIdList, callback);
    }

    /**
     * Process changeregister entries and returns list of notifications to be sent out
     * @param downloadedChangeRegisterArrayList - downloaded entries
     * @return map holding "notificationList" and the processed "registerIdList"
     */
    private HashMap<String, Object> handleResponse(ArrayList<ChangeRegister> downloadedChangeRegisterArrayList){
        // Both lists travel back in one map under the fixed keys "notificationList" and
        // "registerIdList"; the callers cast them back, so the keys and element types must stay in
        // step with those casts.
        HashMap<String, Object> responseMap= new HashMap<>();
        ArrayList<Notification> notificationList= new ArrayList<>();
        ArrayList<Long> registerIdList= new ArrayList<>();

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // If no id is stored, the user-id comparison below fails for every entry that carries a
        // user id, so nothing is applied or cleared.
        String logged_in_id = sharedPreferences.getString(context.getResources().getString(R.string.logged_in_id), null);

        for(ChangeRegister downloadChangeRegister : downloadedChangeRegisterArrayList){

            // Entries for another user are skipped without collecting their ids, so they remain in
            // the register.
            if(!downloadChangeRegister.getUserId().equals(logged_in_id)){
                continue;
            }

            // Only "groups" and "expense" rows are applied; any other table name is skipped and
            // its id is not collected.
            switch(downloadChangeRegister.getTableName()){
                case "groups":
                    Gson gson = new Gson();
                    handleGroups(downloadChangeRegister.getRowData(), downloadChangeRegister.getCUDType(), downloadChangeRegister.getCloudId(), notificationList);
                    // The id is added only once the handler has returned without throwing.
                    registerIdList.add(downloadChangeRegister.getId());
                    break;
                case "expense":
                    Log.d("DownloadSync", "Expense download");
                    handleExpense(downloadChangeRegister.getCUDType(), downloadChangeRegister.getRowData(), downloadChangeRegister.getCloudId(), notificationList);
                    registerIdList.add(downloadChangeRegister.getId());
                    break;

            }

        }

        responseMap.put("notificationList", notificationList);
        responseMap.put("registerIdList", registerIdList);
        return responseMap;

    }

    /**
     * Builds a notification that opens MainActivity with the new group's local id as the
     * selected-group extra; the two flags start the activity in a new task, clearing any task it
     * already had.
     */
    private void notifyCreateGroup(long groupId, String groupName, ArrayList<Notification> notificationList){
        Notification notification = new Notification();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(context.getResources().getString(R.string.selected_group), groupId);
        // FLAG_IMMUTABLE stops the intent from being altered by whoever fires it, and
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with these.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );
        notification.setTitle(context.getResources().getString(R.string.notify_title_1));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_1, groupName));
        notification.setSmallIcon(R.drawable.ic_launcher_new_icon);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);

    }

    /**
     * Merges all changes of one update entry into a single notification with one line per change.
     * The group passed in is the state read before updateGroup ran, so a rename shows both the
     * previous and the new name.
     */
    private void notifyUpdateGroup(Group group, ArrayList<GroupChangeRegister> groupChangeRegisterArrayList, ArrayList<Notification> notificationList){

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );

        Notification notification = new Notification();
        StringBuffer sb = new StringBuffer();
        Iterator<GroupChangeRegister> it = groupChangeRegisterArrayList.iterator();

        // Each change appends its message and then a line separator. For example, a rename from A
        // to B plus adding member C gives msg_2(A,B), separator, msg_3(C), separator.
        while(it.hasNext()){
            GroupChangeRegister groupChangeRegister = it.next();

            switch(groupChangeRegister.getAction()){
                case CHANGE_NAME:
                    sb.append(context.getResources().getString(R.string.notify_msg_2, group.getGroupName(), groupChangeRegister.getGroupName()));
                    break;
                case ADD_MEMBER:
                    sb.append(context.getResources().getString(R.string.notify_msg_3, groupChangeRegister.getNewMember().getName()));
                    break;
                case DEL_MEMBER:
                    sb.append(context.getResources().getString(R.string.notify_msg_4, groupChangeRegister.getFromMember().getName()));
                    break;

                case CUR_UPDATE:
                    sb.append(context.getResources().getString(R.string.notify_msg_5, groupChangeRegister.getDefaultCurrency()));
                    break;
                case UPDATE_MEMBER:
                    sb.append(context.getResources().getString(R.string.notify_msg_6, groupChangeRegister.getFromMember().getName()));
                    break;
            }
            sb.append(System.getProperty("line.separator"));
        }


        notification.setTitle(context.getResources().getString(R.string.notify_title_2, group.getGroupName()));
        notification.setSmallIcon(R.drawable.ic_launcher_new_icon);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        // With one change, that line becomes the content text. With more, a fixed summary is shown
        // when collapsed and the full list goes into the big text. An empty change list leaves the
        // content text empty.
        if(groupChangeRegisterArrayList.size()>1){
            notification.setContentText(context.getResources().getString(R.string.notify_msg_7));
            notification.setBigText(sb.toString());
        }else{
            notification.setContentText(sb.toString());
        }


        notificationList.add(notification);
    }


    /**
     * The title's group name is read from the local database by group id, while the member name
     * comes from the downloaded row.
     */
    private void notifyDeleteGroupMember(long groupId, String memberName, ArrayList<Notification> notificationList){
        AppDAOImpl appDAO = new AppDAOImpl(context);
        String groupName = appDAO.getGroupName(groupId);

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(context.getResources().getString(R.string.selected_group), groupId);
       PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );

        Notification notification = new Notification();
        notification.setTitle(context.getResources().getString(R.string.notify_title_2, groupName));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_4, memberName));
        notification.setSmallIcon(R.drawable.ic_launcher_new_icon);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }


    /**
     * Adds up all payer amounts to give the expense total shown in create and update
     * notifications, formatted with String.valueOf for float: payers of 12.5 and 7.5 give "20.0",
     * and an empty map gives "0.0".
     */
    private String getAmountSum(HashMap<String,Float> payerMap){
        float sum=0;
        for(String key: payerMap.keySet()){
           sum+= payerMap.get(key);
        }
        return String.valueOf(sum);
    }

    private void notifyCreateExpense(Group group, ExpenseRegister expenseRegister, ArrayList<Notification> notificationList){
        Notification notification = new Notification();
        AppDAOImpl appDAO = new AppDAOImpl(context);
        // The currency code from the register is turned into a display symbol through the local
        // database before the message is formatted.
        String symbol = appDAO.getSymbol(expenseRegister.getCurrency());

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );


        HashMap<String, Float> payerMap = expenseRegister.getPayerMap();

        notification.setTitle(context.getResources().getString(R.string.notify_title_3, group.getGroupName()));
        // The format arguments are the expense comment, the currency symbol and the summed payer
        // amount, in that order.
        notification.setContentText(context.getResources().getString(R.string.notify_msg_8,expenseRegister.getComment(), symbol, getAmountSum(payerMap) ));
        notification.setSmallIcon(R.drawable.ic_launcher_new_icon);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    private void notifyUpdateExpense(Group group, ExpenseRegister expenseRegister, ArrayList<Notification> notificationList){
        Notification notification = new Notification();
        AppDAOImpl appDAO = new AppDAOImpl(context);
        String symbol = appDAO.getSymbol(expenseRegister.getCurrency());
        HashMap<String, Float> payerMap = expenseRegister.getPayerMap();

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );


        notification.setTitle(context.getResources().getString(R.string.notify_title_4, group.getGroupName()));
        // Same arguments as the create message, but the total is summed from the updated payer
        // map, so it shows the new amount.
        notification.setContentText(context.getResources().getString(R.string.notify_msg_9,expenseRegister.getComment(), symbol, getAmountSum(payerMap) ));
        notification.setSmallIcon(R.drawable.ic_launcher_new_icon);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);

    }

    /**
     * The comment is passed in separately because handleExpense reads it from the local header
     * before deleting the expense.
     */
    private void notifyDeleteExpense(Group group, String comment, ArrayList<Notification> notificationList){
        Notification notification = new Notification();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(context.getResources().getString(R.string.selected_group), group.get_id());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT );


        notification.setTitle(context.getResources().getString(R.string.notify_title_5, group.getGroupName()));
        notification.setContentText(context.getResources().getString(R.string.notify_msg_10,comment ));
        notification.setSmallIcon(R.drawable.ic_launcher_new_icon);
        notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notification.setContentIntent(pendingIntent);
        notificationList.add(notification);
    }

    /**
     * Returns true only when no local group matches this group's group_id.
     */
    private boolean validateNewGroup(Group group){
        AppDAOImpl appDAO = new AppDAOImpl(context);
        Group existingGroup = appDAO.getGroup(group.getGroup_id());
        if(existingGroup!=null){
            return false;
        }
        return true;
    }

    /**
     * Apply a downloaded group change and queue the matching notification
     * @param groupJson - row data of the change
     * @param cudType - create, delete or update
     * @param cloud_id - cloud id of the group
     * @param notificationList - list the notification is added to
     */
    private void handleGroups(String groupJson, String cudType, long cloud_id, ArrayList<Notification> notificationList){

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String logged_in_id = sharedPreferences.getString(context.getResources().getString(R.string.logged_in_id), null);
        AppDAOImpl appDAO = new AppDAOImpl(context);
        Gson gson = new Gson();
        Log.d("DownloadSync", "Handle Group:");
        // Returns before any row data is parsed when no user is logged in.
        if(logged_in_id==null){
            return;
        }


        switch(cudType){

            case CREATE_TYPE:
                // For a create, the row data is a complete Group.
                Group newGroup = gson.fromJson(groupJson, Group.class);

                //Group created by user
                if(newGroup.getOwner()!=null && newGroup.getOwner().equals(logged_in_id)){

                    Log.d("DownloadSync", "Owner equals");
                    // A group this user created already exists locally, so only its cloud id is
                    // stored, on the group and in the local register through the two DAO calls.
                    appDAO.updateGroupCloudId(newGroup.get_id(), newGroup.getGroupCloudId());
                    appDAO.updateGroupCloudIdInRegister(newGroup.get_id(), newGroup.getGroupCloudId());

                }else{
                    Log.d("DownloadSync", "new group creating");
                    //Cater for duplicate entries in changeregister

                    Group existingGroup = appDAO.getGroupByCloudId(cloud_id);
                    // A group already known by this cloud id is skipped, so a repeated create
                    // entry neither duplicates the group nor notifies twice; handleResponse still
                    // clears its entry id.
                    if (existingGroup == null) {
                        //Create user data
                        appDAO.syncAccountData(newGroup);
                        // The local id is read back by cloud id after syncAccountData stores the
                        // group, and that id goes into the notification's intent.
                        long groupId = appDAO.getGroupIdByCloudId(cloud_id);
                        notifyCreateGroup(groupId, newGroup.getGroupName(), notificationList);


                    }else{
                        Log.d("DownloadSync", "Create Group does not exist");
                    }
                }
                break;
            // A delete row carries a Member rather than a group. It removes that member by name
            // from the local group found by cloud id.
            case DELETE_TYPE:
                //Remove the member from the group
                Member fromMember = gson.fromJson(groupJson,Member.class);
                appDAO.deleteMember(appDAO.getGroupIdByCloudId(cloud_id), fromMember.getName());
                // The group id is looked up again by cloud id, and the member name comes from the
                // row, so the name is still available after the deletion.
                notifyDeleteGroupMember(appDAO.getGroupIdByCloudId(cloud_id), fromMember.getName(), notificationList);
                break;

            case UPDATE_TYPE:
                Log.d("DownloadSync", "UPDATE_TYPE");
                // An update row is a JSON array of GroupChangeRegister, one element per change.
                java.lang.reflect.Type changeListType = new TypeToken<ArrayList<GroupChangeRegister>>(){}.getType();
                ArrayList<GroupChangeRegister> groupChangeRegisterArrayList = gson.fromJson(groupJson,changeListType);

                // The group is read before updateGroup applies the changes, so the notification's
                // title and rename message use the previous name.
                Group originalGroup = appDAO.getGroupByCloudId(cloud_id);
                appDAO.updateGroup(groupChangeRegisterArrayList, cloud_id, logged_in_id);
                Log.d("DownloadSync", "Group Update");
                notifyUpdateGroup(originalGroup, groupChangeRegisterArrayList, notificationList);

                break;
        }

    }

    /**
     * Apply a downloaded expense change and queue the matching notification
     * @param cudType - create, delete or update
     * @param expenseJson - row data of the change
     * @param expense_cloud_id - cloud id of the expense
     * @param notificationList - list the notification is added to
     */
    private void handleExpense(String cudType, String expenseJson, long expense_cloud_id, ArrayList<Notification> notificationList){

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String logged_in_id = sharedPreferences.getString(context.getResources().getString(R.string.logged_in_id), null);

        Gson gson = new Gson();
        AppDAOImpl appDAO = new AppDAOImpl(context);
        // With a null logged-in id, every owner check below is false, so each expense entry is
        // handled as another user's.
        switch(cudType){
            case CREATE_TYPE:
                ExpenseRegister newCreateExpenseRegister = gson.fromJson(expenseJson,ExpenseRegister.class);
                //Request is created by user
                if(newCreateExpenseRegister.getOwner().equals(logged_in_id)){
                    // For the user's own expense the local row already exists, so only the cloud
                    // id is attached to it and to its register row, keyed by the group id and exp
                    // id from the row data.
                    Log.d("DownloadSync", "Owner create expense");
                    appDAO.updateExpenseCloudId(expense_cloud_id, newCreateExpenseRegister.getGroup_id(), newCreateExpenseRegister.getExp_id());
                    appDAO.updateExpenseCloudIdInRegister(expense_cloud_id, newCreateExpenseRegister.getGroup_id(),newCreateExpenseRegister.getExp_id());


                }else{
                    //Expense created by another user
                    Log.d("DownloadSync", "Create Expense");

                    // The local group is found through the group's cloud id in the row, and its
                    // local group id is used for the new header.
                    Group currentGroup = appDAO.getGroupByCloudId(newCreateExpenseRegister.getGroup_cloudId());
                    //Create new expense in database if not already there
                    ExpenseHeader existingHeader = appDAO.getExpenseHeaderByCloudId(expense_cloud_id);
                    // The expense's cloud id guards against duplicate create entries; an expense
                    // already known is left as it is and no notification is made.
                    if(existingHeader==null)
                    {
                        Log.d("DownloadSync", "Create Expense does not exist");
                        long groupId = currentGroup.getGroup_id();
                        // The header is created first because its returned id keys the cloud id,
                        // payer list and per-member detail written next.
                        long newExpId = appDAO.createExpenseHeader(groupId, newCreateExpenseRegister.getCurrency(), newCreateExpenseRegister.getComment(),
                                newCreateExpenseRegister.getType(), newCreateExpenseRegister.getCreate_date());
                        //Update cloud id of expense for complete sync
                        appDAO.updateExpenseCloudId(expense_cloud_id, groupId, newExpId);
                        //Create payer list
                        appDAO.updatePayerList(newExpId, newCreateExpenseRegister.getPayerMap());
                        //Create Expense Detail
                        appDAO.updateExpenseDetail(newExpId, newCreateExpenseRegister.getMembersMap());
                        notifyCreateExpense(currentGroup, newCreateExpenseRegister, notificationList);
                    }else{
                        Log.d("DownloadSync", "Create Expense does exist");
                    }

                }
                break;
            case DELETE_TYPE:
                // Only expenses removed by another user are deleted; the owner's own delete entry
                // changes nothing locally, but its id is still cleared.
                ExpenseRegister delExpenseRegister = gson.fromJson(expenseJson,ExpenseRegister.class);
                //Request is not created by user
                if(!delExpenseRegister.getOwner().equals(logged_in_id)) {
                    //Delete the expense
                    long expId = appDAO.getExpenseId(expense_cloud_id);
                    Group group = appDAO.getGroupByCloudId(delExpenseRegister.getGroup_cloudId());
                    // The header is read before deleteExpense so its comment can still go into the
                    // notification.
                    ExpenseHeader expenseHeader = appDAO.getExpenseHeaderByExpId(expId);
                    appDAO.deleteExpense(expId);
                    notifyDeleteExpense(group, expenseHeader.getComment(), notificationList);

                }
                break;

            case UPDATE_TYPE:
                ExpenseRegister updateExpenseRegister = gson.fromJson(expenseJson,ExpenseRegister.class);
                //Request is not created by user
                if(!updateExpenseRegister.getOwner().equals(logged_in_id)) {
                    // The local expense id comes from the cloud id inside the row data, not from
                    // the expense_cloud_id argument used by the delete branch.
                    long expId = appDAO.getExpenseId(updateExpenseRegister.getExp_cloud_id());
                    appDAO.updateExpenseHeader(expId,
                            updateExpenseRegister.getCurrency(),
                            updateExpenseRegister.getComment(),
                            updateExpenseRegister.getUpdate_date(), false);
                    //Update payer entries
                    appDAO.updatePayerList(expId, updateExpenseRegister.getPayerMap());
                    // The payer list and member detail are rewritten from the row's maps using the
                    // same calls as the create branch.
                    appDAO.updateExpenseDetail(expId, updateExpenseRegister.getMembersMap());

                    // The group is looked up by the cloud id in the row only to supply its name
                    // and local id to the notification.
                    Group group = appDAO.getGroupByCloudId(updateExpenseRegister.getGroup_cloudId());
                    notifyUpdateExpense(group, updateExpenseRegister, notificationList);
                    Log.d("DownloadSync", "Notified");
                }
                break;
        }
    }

}
