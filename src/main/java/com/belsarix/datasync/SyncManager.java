/*
 * Schedules data sync through WorkManager. sync chains the upload worker and then the download
 * worker as unique work named "syncData", and both need a connected network. downloadSync queues
 * only the download worker. handleNotificationData passes a notification payload to
 * NotificationSyncManager.
 */
package com.belsarix.datasync;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

public class SyncManager {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private SyncManager(){

    }
    /**
     * Sync changes to the cloud
     * Sync data from cloud
     */
    public static void sync(Context context){
        // Create a new network type constraint that requires any connected network
        Constraints networkConstraint = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(UploadSyncWorker.class).setConstraints(networkConstraint).build();
        OneTimeWorkRequest downloadWorkRequest = new OneTimeWorkRequest.Builder(DownloadAndNotifySyncWorker.class).setConstraints(networkConstraint).build();
        // With KEEP, a call made while a "syncData" chain is still pending or running is dropped.
        // Through then(), the download runs only after the upload succeeds.
        WorkContinuation uploadDownloadContinuation = WorkManager.getInstance(context).beginUniqueWork(
                "syncData", ExistingWorkPolicy.KEEP, uploadWorkRequest).then(downloadWorkRequest);
        uploadDownloadContinuation.enqueue();

    }

    /**
     * Sync data from cloud
     */
    public static void downloadSync(Context context){
        Constraints networkConstraint = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest downloadWorkRequest = new OneTimeWorkRequest.Builder(DownloadAndNotifySyncWorker.class).setConstraints(networkConstraint).build();
        // This is not unique work, so each call queues one more download.
        WorkManager.getInstance(context).enqueue(downloadWorkRequest);
    }


    /**
     * Called when notification is received
     */
    public static void handleNotificationData(Context context, String syncData){
        new NotificationSyncManager(context).syncData(syncData);
    }
}
