package com.belsarix.datasync.currency;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that instantiates the currency sync adapter
 * and returns its IBinder.
 */
public class CurrencySyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static CurrencySyncAdapter adapter = null;

    @Override
    public void onCreate() {
        Log.w(CurrencySyncService.class.getSimpleName(),
                "Init Currency Sync");
        // Creates the single shared adapter under a lock, so only one instance exists even if
        // onCreate runs more than once. The framework reaches that adapter through its binder from
        // onBind.
        synchronized (sSyncAdapterLock) {
            if (adapter == null) {
                // The third argument, false, turns off parallel syncs for this adapter.
                adapter = new CurrencySyncAdapter(getApplicationContext(), true,false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
