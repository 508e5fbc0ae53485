package com.belsarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dto.Member;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * What the Android system does for the app and Robolectric leaves out, and the data a test starts
 * from: the content providers the manifest declares are created, as a device creates them when the
 * app starts.
 */
public final class AppHost {

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void start() throws Exception {
        Context context = context();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name)
                    .asSubclass(android.content.ContentProvider.class), provider.authority.split(";")[0]);
        }
    }

    public static SharedPreferences prefs() {
        return context().getSharedPreferences(context().getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
    }

    /** The prefs that a Google sign-in leaves, as GoogleSignInService writes them. */
    public static void signedIn(String email, String givenName) {
        Context c = context();
        prefs().edit().putString(c.getString(R.string.logged_in_id), email)
                .putString(c.getString(R.string.login_src), c.getString(R.string.login_src_google))
                .putString(c.getString(R.string.logged_in_id_token), "token-" + email)
                .putString(c.getString(R.string.logged_in_given_name), givenName)
                .putBoolean(c.getString(R.string.logged_in_first_time), false).commit();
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
