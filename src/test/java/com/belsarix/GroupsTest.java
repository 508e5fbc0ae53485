/*
 * Drives the group screens under Robolectric the way a user would, then checks the results in the
 * database through AppDAOImpl, in preferences, in toasts and dialogs, or on the replacement
 * server. Before each test, setUp calls AppHost.start and signs Ann in. Each test then reaches the
 * create or edit screen with real clicks and touches. The private helpers do the UI work. open
 * builds whatever activity an intent names. addMember and confirm drive the add-member and
 * confirmation dialogs. layout flushes the main looper and lays a view out so that RecyclerView
 * rows exist. touch sends the down/up pair that the delete and restore icons react to.
 */
package com.belsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.belsarix.activities.CreateGroupActivity;
import com.belsarix.activities.CreateIntroGroupActivity;
import com.belsarix.activities.EditGroupActivity;
import com.belsarix.activities.MainActivity;
import com.belsarix.dao.AppDAOImpl;
import com.belsarix.datasync.SyncManager;
import com.belsarix.dto.Group;
import com.belsarix.dto.Member;
import com.belsarix.server.ReplacementServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** Issue 6: creating, editing and leaving a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh AppHost.start with Ann signed in, so her e-mail is the
        // one a new group's first member carries.
        AppHost.start();
        AppHost.signedIn("ann@example.com", "ann");
    }

    @Test
    public void createsGroupWithCurrencyAndMembers() throws Exception {
        // A locale with no country has no currency of its own: the group starts in US dollars.
        Locale device = Locale.getDefault();
        // Locale.setDefault changes the default for the whole JVM, so the finally block restores
        // it and later tests do not run in plain English.
        Locale.setDefault(Locale.ENGLISH);
        Activity create;
        try {
            // Only the screen's setup runs under the swapped locale. The default currency is read
            // after the locale is restored, so the dollar default must be fixed while the activity
            // is built.
            create = createGroupScreen();
        } finally {
            Locale.setDefault(device);
        }
        assertEquals("US Dollar(USD)", text(create, R.id.default_currency));
        create.findViewById(R.id.edit_currency).performClick();
        Dialog currencies = ShadowDialog.getLatestDialog();
        RecyclerView list = currencies.findViewById(R.id.currency_list);
        // The full count is taken before searching, so the search can be shown to narrow the list.
        int all = list.getAdapter().getItemCount();
        ((EditText) currencies.findViewById(R.id.search_bar)).setText("eur");
        // The filtered rows only reach the adapter after the looper runs and the list is laid out
        // again.
        layout(list);
        assertTrue(list.getAdapter().getItemCount() < all);
        // After filtering by "eur", the first row is expected to be the euro entry.
        list.getChildAt(0).performClick();
        assertEquals("Euro(EUR)", text(create, R.id.default_currency));

        // An empty e-mail is allowed: a member may be added by name only.
        addMember(create, "bob", "");
        addMember(create, "cid", "Cid@Example.com");
        // Repeats of a name or e-mail as the card stores them are dropped.
        addMember(create, "bob", "");
        // A different name but the same e-mail, ignoring case, as Cid, so dan is dropped as a
        // repeat.
        addMember(create, "dan", "CID@example.com");
        ((EditText) create.findViewById(R.id.group_name)).setText("Trip");
        // Saving goes through the options menu item, not a button on the screen.
        shadowOf(create).clickMenuItem(R.id.save_group);

        // A successful save starts MainActivity.
        Intent main = shadowOf(create).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        Group[] groups = dao.getGroups();
        assertEquals(1, groups.length);
        assertEquals("Trip", groups[0].getGroupName());
        assertEquals("EUR", groups[0].getDefaultCurrency());
        // The new group becomes the selected group in preferences. The -1 only stands in if the
        // key is missing.
        assertEquals(groups[0].get_id(), AppHost.prefs().getInt(AppHost.context().getString(R.string.selected_group), -1));
        ArrayList<Member> members = dao.getMembers(groups[0].get_id());
        // Three members remain: Ann, bob and cid. The two repeats added nothing.
        assertEquals(3, members.size());
        assertEquals("ann@example.com", members.get(0).getEmail());
        assertEquals("Cid", members.get(2).getName());
        assertEquals("cid@example.com", members.get(2).getEmail());
        // The change register records the new group for sync: column 0 holds the table name,
        // column 1 the change type "C", and column 2 the row as JSON. try-with-resources closes
        // the cursor.
        try (Cursor register = dao.getChangeRegister()) {
            assertTrue(register.moveToFirst());
            assertEquals("GROUPS", register.getString(0));
            assertEquals("C", register.getString(1));
            assertTrue(register.getString(2).contains("\"groupName\":\"Trip\""));
        }
    }

    @Test
    public void refusesMissingNameEmptyMemberAndRemovingSelfOrLast() throws Exception {
        Activity create = createGroupScreen();
        RecyclerView members = create.findViewById(R.id.members_list);
        layout(members);
        // With only Ann on the card, deleting her shows the "none" error rather than the self
        // error.
        touch(members.findViewWithTag("Ann").findViewById(R.id.delete_member));
        assertEquals(AppHost.context().getString(R.string.error_member_delete_none), ShadowToast.getTextOfLatestToast());

        // An empty name is refused with a toast, and no row is added.
        addMember(create, "", "");
        assertEquals(AppHost.context().getString(R.string.member_name_error_text), ShadowToast.getTextOfLatestToast());
        addMember(create, "bob", "");
        // Once Bob exists, deleting Ann gives the self error instead.
        touch(members.findViewWithTag("Ann").findViewById(R.id.delete_member));
        assertEquals(AppHost.context().getString(R.string.error_member_delete_self), ShadowToast.getTextOfLatestToast());
        // On a group not yet saved, Bob is removed outright, with no dialog, leaving one member.
        touch(members.findViewWithTag("Bob").findViewById(R.id.delete_member));
        layout(members);
        assertEquals(1, members.getAdapter().getItemCount());

        // No group name was typed, so the save is refused and nothing is stored.
        shadowOf(create).clickMenuItem(R.id.save_group);
        assertEquals(AppHost.context().getString(R.string.error_grp_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new AppDAOImpl(AppHost.context()).getGroups().length);
    }

    @Test
    public void editsGroupThenRestoresMember() throws Exception {
        // Ann is given with her e-mail after the colon; Bob and Cid are given by name only.
        long id = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid");
        // A second group, stored as a download from the server stores it.
        new AppDAOImpl(AppHost.context()).createGroup("Work", "USD", 77);
        Activity groups = Robolectric.buildActivity(EditGroupActivity.class).setup().get();
        layout(groups.findViewById(R.id.groups_list));
        ArrayList<View> created = new ArrayList<>();
        // This collects every text view in the list whose text contains "Created: ", one per group
        // card.
        groups.findViewById(R.id.groups_list).findViewsWithText(created, "Created: ", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, created.size());
        for (View card : created) {
            // Both cards show the creation time on the device's clock.
            String text = ((TextView) card).getText().toString();
            // SimpleDateFormat parses in the default locale and time zone, so the shown time must
            // be written on the device's clock for this check to pass.
            long shown = new SimpleDateFormat("'Created: 'dd MMM yyyy, hh:mm aa").parse(text).getTime();
            // 120000 ms is two minutes of slack between seeding the groups and reading the cards.
            // The card text is the failure message.
            assertTrue(text, Math.abs(shown - System.currentTimeMillis()) < 120000);
        }
        // The first card opened here is the group stored as id, since that id is the one found
        // renamed afterwards.
        Activity edit = editGroupScreen();
        ((EditText) edit.findViewById(R.id.group_name)).setText("Holiday");
        edit.findViewById(R.id.edit_currency).performClick();
        Dialog currencies = ShadowDialog.getLatestDialog();
        ((EditText) currencies.findViewById(R.id.search_bar)).setText("GBP");
        RecyclerView list = currencies.findViewById(R.id.currency_list);
        layout(list);
        // After searching "GBP", the single row left is the pound.
        list.getChildAt(0).performClick();
        addMember(edit, "dan", "");
        RecyclerView members = edit.findViewById(R.id.members_list);
        // Cid has no expenses, so deleting him deactivates him and brings up the inactive section.
        touch(members.findViewWithTag("Cid").findViewById(R.id.delete_member));
        layout(edit.findViewById(R.id.inactive_members));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.inactive_members).getVisibility());
        shadowOf(edit).clickMenuItem(R.id.save_group);
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        assertEquals("Holiday", dao.getGroupName(id));
        assertEquals("GBP", dao.getDefaultCurrency(id));
        // getMembers with 1 lists the active members and with 0 the inactive ones. Cid is kept,
        // not removed, and Dan is added.
        assertEquals("[Ann, Bob, Dan]", dao.getMembers(id, 1).toString());
        assertEquals("[Cid]", dao.getMembers(id, 0).toString());
        // The first register row is an update "U" whose column 5 holds the group's local id.
        try (Cursor register = dao.getChangeRegister()) {
            assertTrue(register.moveToFirst());
            assertEquals("U", register.getString(1));
            assertEquals(id, register.getLong(5));
        }

        // A fresh edit screen reads the saved state, so Cid now appears among the inactive
        // members.
        edit = editGroupScreen();
        RecyclerView inactive = edit.findViewById(R.id.inactive_members);
        layout(inactive);
        // Restoring asks for confirmation; confirm presses OK and runs the looper.
        touch(inactive.findViewWithTag("Cid").findViewById(R.id.restore_member));
        confirm();
        shadowOf(edit).clickMenuItem(R.id.save_group);
        // After saving, the restored Cid is active again, next to Dan, who was added earlier.
        assertEquals("[Ann, Bob, Cid, Dan]", dao.getMembers(id, 1).toString());
    }

    @Test
    public void refusesDeactivatingMemberWithBalances() throws Exception {
        long id = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob", "Cid");
        // Ann paid 30 EUR for Bob, so Bob has an open balance in the group.
        expense(id, "Ann", "Bob");
        Activity edit = editGroupScreen();
        RecyclerView members = edit.findViewById(R.id.members_list);
        // Bob's balance makes the delete refuse him with a dialog rather than a toast.
        touch(members.findViewWithTag("Bob").findViewById(R.id.delete_member));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(AppHost.context().getString(R.string.error_member_delete),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // Closing the refusal returns to the edit screen, as a user tapping away would.
        refused.dismiss();
        addMember(edit, "dan", "");
        layout(members);
        // The refused delete left Bob on the active list, with his delete icon still shown after
        // another member is added.
        assertEquals(View.VISIBLE, members.findViewWithTag("Bob").findViewById(R.id.delete_member).getVisibility());
        shadowOf(edit).clickMenuItem(R.id.save_group);
        // Saving keeps Bob active alongside the newly added Dan.
        assertEquals("[Ann, Bob, Cid, Dan]", new AppDAOImpl(AppHost.context()).getMembers(id, 1).toString());
    }

    @Test
    public void leavesGroupAndTellsServer() throws Exception {
        // The replacement server listens on port 8765, the port annActive reaches. The finally
        // block stops it even when an assertion fails.
        ReplacementServer server = ReplacementServer.start(8765);
        try {
            AppDAOImpl dao = new AppDAOImpl(AppHost.context());
            long id = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob");
            // registerNewGroup takes a Group carrying the local id, owner and members, so the
            // seeded group is read back and filled in first.
            Group group = dao.getGroups()[0];
            group.setGroup_id(id);
            group.setOwner("ann@example.com");
            group.setMembers(dao.getMembers(id));
            dao.registerNewGroup(group);
            // The sync runs in the background, so waitUntil polls until a cloud id is stored and
            // every "syncData" work item has finished.
            SyncManager.sync(AppHost.context());
            AppHost.waitUntil(() -> dao.getCloudId((int) id) != 0 && syncDone());
            // The cloud id is what the server knows the group by, and annActive asks with it.
            long cloudId = dao.getCloudId((int) id);

            Activity edit = editGroupScreen();
            // Leaving goes through the delete_group menu item and asks for confirmation first.
            shadowOf(edit).clickMenuItem(R.id.delete_group);
            confirm();
            assertEquals(AppHost.context().getString(R.string.group_deleted), ShadowToast.getTextOfLatestToast());
            // With no groups left, the app goes back to the intro screen.
            assertEquals(CreateIntroGroupActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
            assertEquals(0, dao.getGroups().length);
            // The selected-group key is gone from preferences, so the -1 fallback is returned.
            assertEquals(-1, AppHost.prefs().getInt(AppHost.context().getString(R.string.selected_group), -1));
            // Leaving reaches the server later, so this polls until the server holds Ann as
            // inactive (0). annActive returns -1 if she is missing, which never ends the wait.
            AppHost.waitUntil(() -> annActive(cloudId) == 0);
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusesLeavingWithBalances() throws Exception {
        long id = AppHost.group("Trip", "EUR", "Ann:ann@example.com", "Bob");
        // Bob paid for Ann, so Ann owes money and the group may not be left.
        expense(id, "Bob", "Ann");
        Activity edit = editGroupScreen();
        shadowOf(edit).clickMenuItem(R.id.delete_group);
        confirm();
        assertEquals(AppHost.context().getString(R.string.group_delete_error), ShadowToast.getTextOfLatestToast());
        // The refused leave stored nothing: the group is still there.
        assertEquals(1, new AppDAOImpl(AppHost.context()).getGroups().length);
    }

    private static Activity createGroupScreen() throws Exception {
        // The intro screen's create button starts the create screen; open builds it from that
        // intent, so its extras are kept.
        Activity intro = Robolectric.buildActivity(CreateIntroGroupActivity.class).setup().get();
        intro.findViewById(R.id.create_group).performClick();
        return open(shadowOf(intro).getNextStartedActivity());
    }

    /** EditGroupActivity as the main menu starts it, and its first group tapped. */
    private static Activity editGroupScreen() throws Exception {
        Activity groups = Robolectric.buildActivity(EditGroupActivity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.groups_list);
        layout(list);
        View row = list.getChildAt(0);
        // The row is tapped with a raw down/up pair 5 px inside its top-left corner, sharing one
        // timestamp, rather than with performClick.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        Intent next = shadowOf(groups).getNextStartedActivity();
        // Tapping a group reuses CreateGroupActivity for editing.
        assertEquals(CreateGroupActivity.class.getName(), next.getComponent().getClassName());
        Activity edit = open(next);
        // The members list is laid out so that rows tagged by member name can be found.
        layout(edit.findViewById(R.id.members_list));
        return edit;
    }

    /** An expense of 30 EUR that payer paid for member. */
    private static void expense(long groupId, String payer, String member) {
        AppDAOImpl dao = new AppDAOImpl(AppHost.context());
        // The header comes first, and its id links the payer and share maps. The map keys are
        // member names, as shown on the cards.
        long expId = dao.createExpenseHeader(groupId, "EUR", "Taxi", 0, "2024-05-01 10:00:00");
        HashMap<String, Float> paid = new HashMap<>();
        paid.put(payer, 30f);
        HashMap<String, Float> share = new HashMap<>();
        share.put(member, 30f);
        dao.updatePayerList(expId, paid);
        dao.updateExpenseDetail(expId, share);
    }

    /**
     * Returns true once every WorkInfo under the unique work "syncData" is in a finished state
     * (succeeded, failed or cancelled), or when none exist. get() blocks on the future; any
     * exception becomes an AssertionError, so a polling test fails instead of looping.
     */
    private static boolean syncDone() {
        try {
            for (WorkInfo work : WorkManager.getInstance(AppHost.context()).getWorkInfosForUniqueWork("syncData").get()) {
                if (!work.getState().isFinished()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ann's isActive in the group as the server holds it. */
    private static int annActive(long cloudId) {
        try {
            // setDoOutput makes HttpURLConnection send a POST, whose form body asks the download
            // endpoint for one group. The JSON reply holds a "members" array, which is searched by
            // name.
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8765/group/download").openConnection();
            http.setDoOutput(true);
            http.getOutputStream().write(("group_cloud_id=" + cloudId).getBytes(StandardCharsets.UTF_8));
            String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            for (JsonElement member : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("members")) {
                if ("Ann".equals(member.getAsJsonObject().get("name").getAsString())) {
                    return member.getAsJsonObject().get("isActive").getAsInt();
                }
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Resolves the class named in the intent and runs it through create, start and resume with
     * that same intent, so one helper opens any activity the app starts.
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void addMember(Activity activity, String name, String email) {
        // The dialog is found as the latest one shown. OK is pressed, and the members list is laid
        // out so the new row's tag can be found.
        activity.findViewById(R.id.add_member).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.member_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.mem_email)).setText(email);
        confirm();
        layout(activity.findViewById(R.id.members_list));
    }

    /** OK in the dialog on top; the dialog's buttons answer through the main looper. */
    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper, so the dialog's result is applied
        // before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(View view) {
        // Pending looper work runs first so that adapter changes are applied before measuring. The
        // fixed size of 1080 wide and at most 4000 tall lets rows be laid out without a real
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** A finger put down on the view and lifted, as the app's touch listeners expect. */
    private static void touch(View view) {
        // Both events land at (1,1) inside the view and share one timestamp, so the pair reads as
        // a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
