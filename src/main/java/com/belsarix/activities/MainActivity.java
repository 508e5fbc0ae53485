/*
 * Shows the group stored under selected_group in three tabs, with a toolbar spinner to switch
 * group and a menu for groups, the report currency, sharing a report and signing out.
 * keepValidGroup runs before the tabs exist and after every outside change, so selected_group
 * names an existing group unless the activity has already left for the intro screen. Every change
 * takes one path: write the prefs, let refreshTabs fetch rates, then send the refresh broadcast
 * that both the tabs and this activity's own receiver answer. showGroups rebuilds the groups array
 * and the spinner's adapter together, so a spinner position always indexes groups.
 */
package com.belsarix.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belsarix.R;
import com.belsarix.adapters.ExchangeRateRequestAdapter;
import com.belsarix.adapters.RequestAdapter;
import com.belsarix.dao.AppDAO;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.dao.UserDAOImpl;
import com.belsarix.dialogs.CurrencySelectDialog;
import com.belsarix.dialogs.ShareReportDialog;
import com.belsarix.dto.Group;
import com.belsarix.fragments.ActivitiesFragment;
import com.belsarix.fragments.BalancesFragment;
import com.belsarix.fragments.SummaryFragment;
import com.belsarix.service.AdmobService;
import com.belsarix.service.GenerateReportService;
import com.belsarix.service.GoogleSignInService;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.HashMap;

/**
 * The selected group's expenses, balances and summary as tabs. The tabs read the group and the
 * report currency from the prefs and reload on the refresh broadcast, so every change here is
 * written to the prefs, the rates are fetched, and then the broadcast is sent.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Built together with the activity object, with the activity as its context; the group and
     * currency lookups below all go through it.
     */
    final AppDAO dao = new AppDAOImpl(this);
    /**
     * Assigned first thing in onCreate; every method here reads selected_group and the
     * report-currency keys from it, so none may run earlier.
     */
    SharedPreferences pref;
    Spinner groupSpinner;
    /**
     * The groups in the spinner, in its order.
     */
    Group[] groups = new Group[0];
    /**
     * Stays null when onCreate leaves early for the intro screen, which is why onDestroy checks
     * it.
     */
    BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The tabs read selected_group when they are built, so it must name a group before that.
        // A notification's extra counts only when the activity starts, not when it is recreated.
        if (!keepValidGroup(savedInstanceState == null ? getIntent().getExtras() : null)) {
            // keepValidGroup has already started the intro screen and finished this activity; no
            // layout is set, so none of the view lookups below may run.
            return;
        }
        setContentView(R.layout.activity_main);
        setInsets();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists from here on because setSupportActionBar installed the toolbar;
        // showGroups relies on it for its themed context.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Raises the progress bar above its siblings, so refreshTabs can show it over the content.
        findViewById(R.id.progress_bar).bringToFront();

        groupSpinner = findViewById(R.id.group_spinner);
        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports the selection it is given, which is already stored.
                int groupId = groups[position].get_id();
                // Only a real change is written and refetched. Example: showGroups selects
                // position 2 and group 7 there is already stored, so nothing happens and redrawing
                // the spinner never starts a rate fetch.
                if (groupId != pref.getInt(getString(R.string.selected_group), -1)) {
                    pref.edit().putInt(getString(R.string.selected_group), groupId).apply();
                    refreshTabs();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs after the listener is attached, and it fills groups before the listener's first
        // call indexes that array.
        showGroups();

        ViewPager viewPager = findViewById(R.id.view_pager);
        // Only the visible tab is moved to the resumed state; the others stop at started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Each tab gets a number counted from 1, so position 0 passes 1.
                        return ActivitiesFragment.newInstance(position + 1);
                    case 1:
                        return BalancesFragment.newInstance(position + 1);
                    // Covers position 2, the last of the three pages that getCount reports.
                    default:
                        return SummaryFragment.newInstance(position + 1);
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The titles follow getItem's order. A new tab means growing getCount, getItem and
                // this array together, or the index overruns.
                int[] titles = {R.string.expenses, R.string.balances, R.string.summary};
                return getString(titles[position]);
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        findViewById(R.id.fab).setOnClickListener(view -> addExpense());

        // A sync may add, rename or delete groups: the spinner follows, and a deleted selection
        // is replaced.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Read before keepValidGroup can replace a group that a sync deleted, so the two
                // values can be compared afterwards.
                int selected = pref.getInt(getString(R.string.selected_group), -1);
                if (!keepValidGroup(null)) {
                    // No group is left: the intro screen is opening and this activity is
                    // finishing.
                    return;
                }
                showGroups();
                // refreshTabs' own broadcast also lands here, but the selection is unchanged then,
                // so no second fetch starts and the two never loop. Example: a sync deletes group
                // 4 and group 2 is first, so 4 becomes 2 and the tabs refetch for group 2.
                if (selected != pref.getInt(getString(R.string.selected_group), -1)) {
                    refreshTabs();
                }
            }
        };
        // Not exported, so only this app's broadcasts reach it. It is registered here and removed
        // in onDestroy.
        ContextCompat.registerReceiver(this, refreshReceiver,
                new IntentFilter(getString(R.string.broadcast_intent_refresh)), ContextCompat.RECEIVER_NOT_EXPORTED);

        // The sync posts its notifications only with this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2);
        }

        AdmobService.setDisplayNativeAdsFlag(true);
        AdmobService.preloadNativeAds(this);
        // Coming back to the main screen shows an interstitial preloaded earlier, then loads more.
        AdmobService.showNextInterstitialAd(this);
        AdmobService.preloadInterstitialAds(this);

        // The first load. The tabs fill only when the rate request answers and the broadcast
        // arrives; until then the progress bar shows.
        refreshTabs();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this intent, not the one that first started the activity.
        setIntent(intent);
        // A saved or edited expense or settlement comes back here with no extras; the tabs reload
        // for it.
        if (keepValidGroup(intent.getExtras())) {
            // keepValidGroup returned true, so a notified group that still exists is now stored,
            // and the spinner and the tabs follow it.
            showGroups();
            refreshTabs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    private void setInsets() {
        // Pads the app bar below the status bar, as the other screens do.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.appBar), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, 0);
            // The insets stop here and are not passed on to the app bar's children.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Stores in selected_group the group a notification names (its extra is an int or a long),
     * else the stored one, else the first group. With no group left it opens the intro screen,
     * as CreateGroupActivity does, and returns false.
     */
    private boolean keepValidGroup(Bundle extras) {
        // Example: 5 is stored and the extra is 9L, naming an existing group, so 9 is stored. If
        // group 9 is gone, 5 stays when it exists; otherwise the first group's id is stored.
        String key = getString(R.string.selected_group);
        Group[] existing = dao.getGroups();
        if (existing.length == 0) {
            Intent intent = new Intent(this, CreateIntroGroupActivity.class);
            // Clears the back stack, so Back from the intro screen cannot return to this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return false;
        }
        // Read untyped so that both an Integer and a Long extra count; any other type is ignored.
        Object notified = extras == null ? null : extras.get(key);
        // The prefs keep an int, which is widened to long here so it can be compared with the
        // extra.
        long selected = pref.getInt(key, -1);
        if (notified instanceof Number && dao.getGroup(((Number) notified).longValue()) != null) {
            selected = ((Number) notified).longValue();
        }
        if (dao.getGroup(selected) == null) {
            selected = existing[0].get_id();
        }
        // Stored as an int because every reader here uses getInt. It is written even when
        // unchanged.
        pref.edit().putInt(key, (int) selected).apply();
        return true;
    }

    private void showGroups() {
        // groups is replaced before the adapter, because setSelection below can trigger the
        // listener, which indexes this array.
        groups = dao.getGroups();
        int selected = pref.getInt(getString(R.string.selected_group), -1);
        String[] names = new String[groups.length];
        // position stays 0 when the stored id is not among the groups, so the spinner then shows
        // the first group.
        int position = 0;
        for (int i = 0; i < groups.length; i++) {
            names[i] = groups[i].getGroupName();
            if (groups[i].get_id() == selected) {
                position = i;
            }
        }
        // The toolbar's themed context gives the names the toolbar's text colour.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getSupportActionBar().getThemedContext(),
                R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(adapter);
        // This may trigger the listener, which finds the id already stored and does nothing.
        groupSpinner.setSelection(position);
    }

    /**
     * Fetches the rates the tabs convert with (the report currency's when it is on, else the
     * group's own), then reloads the tabs, which hide the progress bar. On error the tabs reload
     * with the rates already stored.
     */
    private void refreshTabs() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        long groupId = pref.getInt(getString(R.string.selected_group), -1);
        // Example: with the flag on and EUR stored, the rates are for EUR; with the flag off, they
        // are for the selected group's default currency.
        String currency = pref.getBoolean(getString(R.string.report_in_single_currency_flag), false)
                ? pref.getString(getString(R.string.report_single_currency_value), null)
                : dao.getDefaultCurrency(groupId);
        // Both callbacks send the same broadcast, so the tabs and this activity's receiver reload
        // whatever the outcome.
        new UserDAOImpl().getExchangeRates(this, currency, dao.getDistinctCurrencies(groupId),
                new ExchangeRateRequestAdapter() {
                    @Override
                    public void onResponse(HashMap<String, Float> exchangeRates) {
                        sendBroadcast(new Intent(getString(R.string.broadcast_intent_refresh)));
                    }

                    @Override
                    public void onError(String message) {
                        sendBroadcast(new Intent(getString(R.string.broadcast_intent_refresh)));
                    }
                });
    }

    /**
     * The new-expense flow: the payers of the selected group, in its currency.
     */
    private void addExpense() {
        // Reads the same selected_group that the tabs show.
        long groupId = pref.getInt(getString(R.string.selected_group), -1);
        Intent intent = new Intent(this, SplitExpenseActivity.class);
        intent.putExtra(getString(R.string.intent_extra_split_expense_type), getString(R.string.intent_extra_new_payers_split));
        intent.putExtra(getString(R.string.intent_extra_payers_list),
                dao.getNewMembersModelList(groupId, dao.getSymbol(dao.getDefaultCurrency(groupId))));
        // False marks a new expense rather than an edit of a stored one.
        intent.putExtra(getString(R.string.intent_extra_edit_exp_flag), false);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so the check mark and the title follow the prefs as they
        // are at that moment.
        MenuItem reportCurrency = menu.findItem(R.id.report_currency);
        boolean singleCurrency = pref.getBoolean(getString(R.string.report_in_single_currency_flag), false);
        reportCurrency.setChecked(singleCurrency);
        // Example: with the flag on and USD stored, the title is formatted with USD; with the flag
        // off, the plain title shows.
        reportCurrency.setTitle(singleCurrency ? getString(R.string.menu_report_currency_code,
                pref.getString(getString(R.string.report_single_currency_value), null))
                : getString(R.string.menu_report_currency));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.new_group) {
            Intent intent = new Intent(this, CreateGroupActivity.class);
            intent.putExtra(getString(R.string.intent_extra_edit_group_flag), false);
            startActivity(intent);
        } else if (id == R.id.edit_groups) {
            startActivity(new Intent(this, EditGroupActivity.class));
        } else if (id == R.id.report_currency) {
            selectReportCurrency();
        } else if (id == R.id.share_report) {
            ShareReportDialog dialog = new ShareReportDialog(this);
            dialog.setShareReportListener(this::shareReport);
            dialog.showDialog();
        } else if (id == R.id.sign_out) {
            signOut();
        } else {
            // Items not handled here go to the superclass, which reports whether it used them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Writes the selected group's report off the main thread, into the cache folder that the
     * file provider serves, then offers the file to the apps that take it.
     */
    private void shareReport(ShareReportDialog.ReportType type, boolean expense, boolean balances, boolean summary) {
        long groupId = pref.getInt(getString(R.string.selected_group), -1);
        boolean pdf = type == ShareReportDialog.ReportType.PDF;
        // The name is fixed per type, so each share of the same type overwrites the last file.
        File file = new File(getCacheDir(), "reports/report." + (pdf ? "pdf" : "csv"));
        new Thread(() -> {
            // Creates the reports folder when it is missing. The result is ignored, since an
            // existing folder also returns false.
            file.getParentFile().mkdirs();
            GenerateReportService service = new GenerateReportService(this);
            if (pdf) {
                service.generatePDFReport(file, groupId, expense, balances, summary);
            } else {
                service.generateCSVReport(file, groupId, expense, balances, summary);
            }
            // Starting an activity goes back to the main thread once the file is written.
            runOnUiThread(() -> {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType(pdf ? "application/pdf" : "text/csv");
                // The authority must match the file provider declared for the app, or
                // getUriForFile throws.
                send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.belsarix.fileprovider", file));
                // Grants the chosen app read access to this one URI.
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share_report_title)));
            });
        }).start();
    }

    /**
     * Off: picks the one currency every tab reports in. On: back to each group's own currency.
     * The flag and the currency are written together, as the readers need both.
     */
    private void selectReportCurrency() {
        String flagKey = getString(R.string.report_in_single_currency_flag);
        String valueKey = getString(R.string.report_single_currency_value);
        if (pref.getBoolean(flagKey, false)) {
            // Turning the flag off removes the stored code in the same edit, so no stale currency
            // remains.
            pref.edit().putBoolean(flagKey, false).remove(valueKey).apply();
            refreshTabs();
            return;
        }
        CurrencySelectDialog dialog = new CurrencySelectDialog(this);
        dialog.setCurrencySelectListener(code -> {
            pref.edit().putBoolean(flagKey, true).putString(valueKey, code).apply();
            // Reloads the tabs in the chosen currency once both keys are stored.
            refreshTabs();
        });
        dialog.showDialog();
    }

    /**
     * Signs out of Google (an offline profile has no Google account), forgets the account's data
     * on this device and returns to the login screen.
     */
    private void signOut() {
        // A missing login_src reads as empty, which is not offline, so that case goes through
        // Google sign-out.
        if (pref.getString(getString(R.string.login_src), "").equals(getString(R.string.login_src_offline))) {
            goToLogin();
            return;
        }
        // signOut needs the client, which only getGoogleSignInClient creates.
        GoogleSignInService.getGoogleSignInClient(this);
        GoogleSignInService.signOut(new RequestAdapter() {
            @Override
            public void onResponse(String response) {
                goToLogin();
            }

            @Override
            public void onErrorResponse(String error) {
            }
        });
    }

    private void goToLogin() {
        // Forgets the account's data before the login screen opens.
        SplashActivity.clearData(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // Clears the task, so Back from the login screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
