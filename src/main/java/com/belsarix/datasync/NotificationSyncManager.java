package com.belsarix.datasync;

import android.content.Context;

public class NotificationSyncManager {
    Context context;

    public NotificationSyncManager(Context context) {
        this.context = context;
    }

    /**
     * Forwards the entry, passing null as the future.
     */
    public void syncData(String entry){
        new DataSyncHandler(context).handleNotificationEntry(entry, null);
    }
}
