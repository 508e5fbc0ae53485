/*
 * Static test fixture that prepares a Robolectric run the way an installed app would start. start
 * comes first in a test's setup: it resets static app state, initialises WorkManager on one
 * background thread, marks the network as working, and creates the content providers declared in
 * the manifest. The other helpers write test data through the app's own DAOs and preference file,
 * and drive the main looper with waitUntil while asynchronous callbacks land. device swaps
 * database and preference files so several users can share one server within a single test.
 */
package com.belsarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dto.Member;

import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.belsarix.adapters.RequestAdapter;
import com.belsarix.service.GoogleSignInService;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android system does for the app and Robolectric leaves out, and the data a test starts
 * from: the content providers the manifest declares are created, as a device creates them when the
 * app starts (WorkManager's work runs on one background thread), on a validated network, with the
 * device's clock in a zone away from UTC; and each test starts as a fresh process would: the
 * static state the app keeps (sign-in client, ads, WorkManager) is reset.
 */
public final class AppHost {

    /**
     * One thread serves as both WorkManager's executor and its task executor. Because it is
     * static, every test's WorkManager reuses it, and work items run one at a time in the order
     * they are enqueued.
     */
    private static final Executor WORK = Executors.newSingleThreadExecutor();

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void start() throws Exception {
        // Changes the JVM-wide default, so later tests in the same JVM keep this zone too.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Context context = context();
        // Clears the static sign-in client through reflection, so it is made anew as in a fresh
        // process.
        Field client = GoogleSignInService.class.getDeclaredField("googleSignInClient");
        client.setAccessible(true);
        client.set(null, null);
        noAdsYet();
        // Nulls both WorkManager singletons; WorkManager.initialize throws IllegalStateException
        // while an instance from an earlier test is still held.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Marks the active network as having internet and as validated, so code that reads its
        // NetworkCapabilities sees a working connection.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Both executors are WORK, and the process name is the app's own, so WorkManager treats
        // this process as its default one.
        WorkManager.initialize(context, new Configuration.Builder()
                .setDefaultProcessName(android.app.Application.getProcessName())
                .setExecutor(WORK).setTaskExecutor(WORK).build());
        // GET_PROVIDERS is needed for the providers array to be filled in.
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // The androidx.startup provider is not created, since WorkManager was initialised by
            // hand just above.
            if (provider.name.equals(InitializationProvider.class.getName())) {
                continue;
            }
            // With the manifest's own info, as a device attaches it (FileProvider needs its grant).
            provider.authority = provider.authority.split(";")[0];
            // create attaches this info (authority already cut to the first of any ';'-separated
            // list) and runs onCreate; Class.forName fails setup if a declared provider class is
            // missing from the classpath.
            Robolectric.buildContentProvider(Class.forName(provider.name)
                    .asSubclass(android.content.ContentProvider.class)).create(provider);
        }
    }

    public static SharedPreferences prefs() {
        // The file named by preference_file_key; device always includes it when swapping.
        return context().getSharedPreferences(context().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
    }

    /**
     * A user signed in with Google earlier: the sign-in screen was filled in, and the silent
     * sign-in saved the account to the prefs, as the app's start does.
     */
    public static void signedIn(String email, String givenName) {
        Activity signIn = Robolectric.buildActivity(SignInStandInActivity.class,
                GoogleSignInService.getGoogleSignInClient(context()).getSignInIntent()).setup().get();
        ((EditText) signIn.findViewById(SignInStandInActivity.ID_EMAIL)).setText(email);
        ((EditText) signIn.findViewById(SignInStandInActivity.ID_GIVEN_NAME)).setText(givenName);
        signIn.findViewById(SignInStandInActivity.ID_CONFIRM).performClick();
        // A failed silent login throws from the callback and fails the test there; success needs
        // nothing here.
        GoogleSignInService.googleSilentLogin(new RequestAdapter() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onErrorResponse(String response) {
                throw new AssertionError(response);
            }
        }, context());
        // commit, not apply, so the flag is on disk before the caller opens an activity.
        prefs().edit().putBoolean(context().getString(R.string.logged_in_first_time), false).commit();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of idling the main looper and sleeping 25 ms, about ten seconds of
        // sleep in all. The sleep lets background threads such as WORK post their results. A
        // condition that already holds returns at once.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last check after the final round; if it still fails, this throws "timed out" instead
        // of returning.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A group made as CreateGroupActivity makes it, selected; members are "name" or "name:email". */
    public static long group(String name, String currency, String... members) {
        AppDAOImpl dao = new AppDAOImpl(context());
        // Goes through AppDAOImpl so the rows match what the app writes.
        long id = dao.createGroup(name, currency);
        ArrayList<Member> list = new ArrayList<>();
        String[] colors = context().getResources().getStringArray(R.array.cards_color);
        for (String m : members) {
            Member member = new Member();
            member.setName(m.split(":")[0]);
            // "X:y" gives name X and email y; a bare "X" gives an empty email, not null.
            member.setEmail(m.contains(":") ? m.split(":")[1] : "");
            member.setIsActive(1);
            // Colours cycle through the cards_color array by member index: with a five-colour
            // array, the sixth member reuses the first colour.
            member.setColor(colors[list.size() % colors.length]);
            list.add(member);
        }
        dao.addMembers(id, list);
        // The long id is stored with putInt after an int cast, and committed at once so an
        // activity opened next finds this group selected.
        prefs().edit().putInt(context().getString(R.string.selected_group), (int) id).commit();
        return id;
    }

    /** The rates a first login downloads (FirstLoginLoadActivity), against USD, from the server. */
    public static void firstLoginRates() throws InterruptedException {
        AppDAOImpl dao = new AppDAOImpl(context());
        // The response may arrive after this call returns, so the stored rates are checked by
        // polling below.
        new UserDAOImpl().getAllExchangeRates(context(), new ExchangeRateRequestAdapter() {
            @Override
            public void onResponse(HashMap<String, Float> rates) {
                dao.insertOrUpdateExchangeRates(rates, "USD");
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        // Returns once EUR has a rate against USD; the test times out if the server sends none.
        waitUntil(() -> !dao.getExchangeRates("USD", java.util.Set.of("EUR")).isEmpty());
    }

    /** An expense (type 1: a settlement) stored as the app's screens store it. */
    public static void expense(long group, String currency, int type, String comment, String utc,
                               HashMap<String, Float> payers, HashMap<String, Float> members) {
        AppDAOImpl dao = new AppDAOImpl(context());
        // The header comes first to obtain its id, then payers and per-member shares are attached,
        // in the same order dozenExpenses in AdsTest uses.
        long id = dao.createExpenseHeader(group, currency, comment, type, utc);
        dao.updatePayerList(id, payers);
        dao.updateExpenseDetail(id, members);
    }

    /** Amounts by member name: amounts("Ann", 10f, "Bob", 5f). */
    public static HashMap<String, Float> amounts(Object... pairs) {
        HashMap<String, Float> map = new HashMap<>();
        // Pairs are read two at a time: amounts("A", 10f) gives {A=10.0}. An int 10 in place of
        // 10f throws ClassCastException, and an odd argument count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], (Float) pairs[i + 1]);
        }
        return map;
    }

    /**
     * The application the saved device state belongs to, and the device in use; both reset when a
     * new test brings a new application.
     */
    private static Context deviceApp;
    private static String deviceName;
    /**
     * Saved preference snapshots keyed "device/file", each a copy of getAll taken when that device
     * was put away.
     */
    private static final java.util.Map<String, java.util.Map<String, ?>> DEVICE_PREFS = new java.util.HashMap<>();

    /**
     * Makes the app another user's device, so that two users can share one server in one test:
     * the app database and every prefs file (WorkManager's own data stays) of the device in use
     * are put away, and those of device `name` are brought back, or start empty on its first use.
     * The sign-in client is made anew and notifications are cleared. The sync work is let
     * finish first. Open activities anew after a switch (one opened before keeps its database, and
     * no longer hears the app's broadcasts, as it is on the device put away).
     */
    public static void device(String name) throws Exception {
        Context context = context();
        // Sync work is waited for first, so no worker is writing the database while its files
        // move.
        syncFinished();
        // Only this app's receivers are unregistered, so activities opened before the switch stop
        // receiving broadcasts; receivers from other packages stay.
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf((android.app.Application) context).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getName().startsWith("com.belsarix.")) {
                context.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // Robolectric gives each test a new application, so a new context means a new test:
        // earlier saved devices are forgotten, and the device in use is called "first".
        if (deviceApp != context) {
            deviceApp = context;
            deviceName = "first";
            DEVICE_PREFS.clear();
        }
        // getDir places saves in the app_devices folder, one subfolder per device name.
        File saves = context.getDir("devices", Context.MODE_PRIVATE);
        File databases = context.getDatabasePath("belsarixDB").getParentFile();
        // The outgoing device's files go out before the incoming ones come in. Every file starting
        // with belsarixDB moves, journal files included. On a device's first use its folder is
        // absent or empty, so the app starts with no database.
        moveFiles(databases, new File(saves, deviceName), "belsarixDB");
        moveFiles(new File(saves, name), databases, "belsarixDB");
        // Flushes pending apply writes, so the preference files listed next from disk are
        // complete.
        android.app.QueuedWork.waitToFinish();
        java.util.Set<String> names = new java.util.HashSet<>();
        names.add(context.getString(R.string.preference_file_key));
        String[] files = new File(context.getDataDir(), "shared_prefs").list();
        for (String file : files == null ? new String[0] : files) {
            names.add(file.replaceAll("\\.xml$", ""));
        }
        // Names saved for any device are added too, so a file that exists only on the incoming
        // device is still restored.
        for (String key : DEVICE_PREFS.keySet()) {
            names.add(key.substring(key.indexOf('/') + 1));
        }
        for (String prefsName : names) {
            // WorkManager's own preferences stay with the running WorkManager and are never
            // swapped.
            if (prefsName.startsWith("androidx.work")) {
                continue;
            }
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Snapshot of the outgoing device, copied into a new map so later edits to the file
            // cannot change it.
            DEVICE_PREFS.put(deviceName + "/" + prefsName, new java.util.HashMap<>(prefs.getAll()));
            SharedPreferences.Editor editor = prefs.edit().clear();
            // A device with nothing saved gives an empty map, so the cleared file stays empty.
            java.util.Map<String, ?> values = DEVICE_PREFS.getOrDefault(name + "/" + prefsName, java.util.Collections.emptyMap());
            for (java.util.Map.Entry<String, ?> value : values.entrySet()) {
                Object v = value.getValue();
                if (v instanceof String) {
                    editor.putString(value.getKey(), (String) v);
                } else if (v instanceof Integer) {
                    editor.putInt(value.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(value.getKey(), (Long) v);
                } else if (v instanceof Float) {
                    editor.putFloat(value.getKey(), (Float) v);
                } else if (v instanceof Boolean) {
                    editor.putBoolean(value.getKey(), (Boolean) v);
                } else {
                    // A string set is the only value type SharedPreferences stores that the
                    // branches above have not covered.
                    @SuppressWarnings("unchecked") java.util.Set<String> set = (java.util.Set<String>) v;
                    editor.putStringSet(value.getKey(), set);
                }
            }
            // commit writes synchronously, finishing each file before the next one and before any
            // activity opens.
            editor.commit();
        }
        deviceName = name;
        // The sign-in client is cleared as start does, so the incoming device's account is read
        // afresh.
        Field client = GoogleSignInService.class.getDeclaredField("googleSignInClient");
        client.setAccessible(true);
        client.set(null, null);
        // Removes notifications left by the previous device's user.
        context.getSystemService(android.app.NotificationManager.class).cancelAll();
    }

    private static void moveFiles(File from, File to, String prefix) {
        // The destination is created first; a missing source folder makes listFiles return null,
        // which counts as no files.
        to.mkdirs();
        File[] files = from.listFiles((dir, file) -> file.startsWith(prefix));
        for (File file : files == null ? new File[0] : files) {
            // renameTo returns false on failure; the switch then stops with an AssertionError
            // rather than leaving files split between devices.
            if (!file.renameTo(new File(to, file.getName()))) {
                throw new AssertionError("cannot move " + file);
            }
        }
    }

    /** Runs SyncManager.sync as the app's screens do and waits until its work has finished. */
    public static void sync() throws Exception {
        com.belsarix.datasync.SyncManager.sync(context());
        syncFinished();
    }

    /** Waits until the sync work ("syncData") the app enqueued has finished. */
    public static void syncFinished() throws Exception {
        waitUntil(() -> {
            try {
                // get blocks on WorkManager's future. An empty list means nothing was enqueued,
                // and the loop then reports finished.
                for (androidx.work.WorkInfo info : WorkManager.getInstance(context()).getWorkInfosForUniqueWork("syncData").get()) {
                    if (!info.getState().isFinished()) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                // Wraps the checked exceptions from get, since the supplier passed to waitUntil
                // cannot throw them.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * No ad loaded or shown yet, as in a fresh process: AdmobService's queues, served index and
     * native-ads flag, and the last ad each list adapter showed, are reset.
     */
    private static void noAdsYet() throws Exception {
        Class<?> service = com.belsarix.service.AdmobService.class;
        // Static fields are read with get(null); a renamed field makes start fail with
        // NoSuchFieldException.
        for (String name : new String[]{"preloadedInterstitialAds", "preloadedNativeAdsQueue"}) {
            Field field = service.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Collection<?>) field.get(null)).clear();
        }
        Field index = service.getDeclaredField("SERVED_INTERSTITIAL_AD_INDEX");
        index.setAccessible(true);
        index.set(null, -1);
        Field flag = service.getDeclaredField("showNativeAds");
        flag.setAccessible(true);
        flag.set(null, false);
        for (Class<?> adapter : new Class<?>[]{com.belsarix.adapters.ActivityListRecyclerAdapter.class,
                com.belsarix.adapters.BalanceListRecyclerAdapter.class,
                com.belsarix.adapters.PayersSummaryRecyclerAdapter.class}) {
            // Each adapter keeps its last native ad in a static field, nulled here so a new list
            // shows no ad carried over from an earlier test.
            Field ad = adapter.getDeclaredField("prevNativeAd");
            ad.setAccessible(true);
            ad.set(null, null);
        }
    }
}
