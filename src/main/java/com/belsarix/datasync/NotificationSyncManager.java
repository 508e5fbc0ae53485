package com.belsarix.datasync;

import android.content.Context;

public class NotificationSyncManager {
    Context context;

    public NotificationSyncManager(Context context) {
        this.context = context;
    }

    /**
     * Forwards only the entry type, passing null as the second argument.
     */
    public void syncData(String entryType){
        new DataSyncHandler(context).handleNotificationEntry(entryType, null);
    }
}
