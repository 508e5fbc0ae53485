package com.belsarix.datasync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Define a Service that returns an {@link IBinder} for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync() function.
 */
public class DownloadSyncService extends Service {
    // Storage for an instance of the sync adapter
    private static DownloadSyncAdapter sSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         * Disallow parallel syncs
         */
        Log.w("downloadsync", "Inside create sync");
        // The adapter is kept in a static field, so one instance serves every bind for the life of
        // the process. The lock keeps a second instance from being created.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // false disallows parallel syncs for this adapter.
                sSyncAdapter = new DownloadSyncAdapter(getApplicationContext(), true, false);
            }
        }
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
