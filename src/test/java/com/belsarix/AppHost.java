package com.belsarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.belsarix.dao.AppDAOImpl;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android system does for the app and Robolectric leaves out, and the data a test starts
 * from: the content providers the manifest declares are created, as a device creates them when the
 * app starts (WorkManager's work runs on one background thread), on a validated network, and each test starts from a fresh process: static state the app keeps is reset.
 */
public final class AppHost {

    private static final Executor WORK = Executors.newSingleThreadExecutor();

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void start() throws Exception {
        Context context = context();
        Field client = GoogleSignInService.class.getDeclaredField("googleSignInClient");
        client.setAccessible(true);
        client.set(null, null);
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WorkManager.initialize(context, new Configuration.Builder()
                .setDefaultProcessName(android.app.Application.getProcessName())
                .setExecutor(WORK).setTaskExecutor(WORK).build());
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            if (provider.name.equals(InitializationProvider.class.getName())) {
                continue;
            }
            Robolectric.setupContentProvider(Class.forName(provider.name)
                    .asSubclass(android.content.ContentProvider.class), provider.authority.split(";")[0]);
        }
    }

    public static SharedPreferences prefs() {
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
        GoogleSignInService.googleSilentLogin(new RequestAdapter() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onErrorResponse(String response) {
                throw new AssertionError(response);
            }
        }, context());
        prefs().edit().putBoolean(context().getString(R.string.logged_in_first_time), false).commit();
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** A group made as CreateGroupActivity makes it, selected; members are "name" or "name:email". */
    public static long group(String name, String currency, String... members) {
        AppDAOImpl dao = new AppDAOImpl(context());
        long id = dao.createGroup(name, currency);
        ArrayList<Member> list = new ArrayList<>();
        String[] colors = context().getResources().getStringArray(R.array.cards_color);
        for (String m : members) {
            Member member = new Member();
            member.setName(m.split(":")[0]);
            member.setEmail(m.contains(":") ? m.split(":")[1] : "");
            member.setIsActive(1);
            member.setColor(colors[list.size() % colors.length]);
            list.add(member);
        }
        dao.addMembers(id, list);
        prefs().edit().putInt(context().getString(R.string.selected_group), (int) id).commit();
        return id;
    }
}
