package com.belsarix.datasync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

/**
 * Background sync worker. The returned future stays pending until DataSyncHandler sets it, so the
 * work lasts until the clear request answers.
 */
public class DownloadAndNotifySyncWorker extends ListenableWorker {
    Context context;
    public DownloadAndNotifySyncWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
        super(appContext, params);
        this.context=appContext;
    }

    /**
     * Handles the single "entry" passed in the input data if present,
     * otherwise downloads the whole change register.
     *
     * @return A {@link ListenableFuture} with a {@link Result} of the computation.
     */
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        DataSyncHandler syncHandler = new DataSyncHandler(context);
        final SettableFuture<ListenableWorker.Result> future = SettableFuture.create();

        Data inputData = getInputData();
        // A String "entry" in the input data holds one change-register entry as a JSON array.
        // Without it, the full register is downloaded.
        if(inputData.hasKeyWithValueOfType("entry", String.class)){
            syncHandler.handleNotificationEntry(inputData.getString("entry"), future);
        }else{
            syncHandler.downloadRegister(future);
        }


        return future;
    }
}
