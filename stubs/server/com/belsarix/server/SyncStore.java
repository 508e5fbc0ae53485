/*
 * Keeps registrations, groups, group holders, expenses and per-user download queues, and upload
 * dispatches each row by table and CUD type to a handler that changes the stored group or expense
 * and then calls queue for each affected user. Groups and expenses draw their cloud ids from one
 * shared counter, and queue entries take ids from another, so entries sort in the order they were
 * made. A create row repeated by the same uploader with the same text is skipped through
 * appliedCreates. Entries stay queued until clear names their ids or downloadAccount empties the
 * queue, and download hands out copies. Both updateGroup and invite end in share, which also sends
 * the whole group to newly active members.
 */
package com.belsarix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in replacement for the app's server: the data it holds in memory and the sync rules.
 *
 * Groups and expenses are kept as the JSON trees the app sends (field names of its Group, Member
 * and ExpenseRegister classes), so fields the server does not use travel on unchanged. An upload
 * (JSON array of ChangeRegister rows, table GROUPS or EXPENSE, CUD type C, U or D) is applied here
 * and turned into entries in the download queue of every user who holds the group, written the
 * way the app's readers (DataSyncHandler, DownloadSyncAdapter) take them: lower-case table names,
 * rowData as a JSON string, entries in id order, userId stamped with the recipient on download.
 *
 * Users are told apart by e-mail, compared in lower case (the app lower-cases members' e-mails).
 */
class SyncStore {

    /** The app's own cap on members (CreateGroupActivity); an invite beyond it is refused. */
    private static final int MAX_MEMBERS = 50;
    private static final String[] EXPENSE_UPDATE_FIELDS = {"currency", "comment", "update_date", "payerMap", "membersMap"};

    /** e-mail -> parameters of the user's last registration or token update */
    private final Map<String, JsonObject> registrations = new HashMap<>();
    /** group cloud id -> Group JSON with all members (expenses are kept apart) */
    private final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    /** group cloud id -> e-mails of the users whose device holds the group */
    private final Map<Long, Set<String>> holders = new HashMap<>();
    /** expense cloud id -> ExpenseRegister JSON with exp_cloud_id and group_cloudId; deleted ones are removed */
    private final Map<Long, JsonObject> expenses = new LinkedHashMap<>();
    /** e-mail -> download queue of ChangeRegister entries, oldest first */
    private final Map<String, List<JsonObject>> queues = new HashMap<>();
    /** C rows already applied (uploader, table, row data): the app resends its outbox when a reply is lost */
    private final Set<String> appliedCreates = new HashSet<>();
    private long nextCloudId = 1;
    private long nextEntryId = 1;

    void registerUser(String email, Map<String, String> params) {
        JsonObject user = registrations.computeIfAbsent(key(email), k -> new JsonObject());
        params.forEach(user::addProperty);
    }

    JsonObject registration(String email) {
        return registrations.get(key(email));
    }

    void upload(String uploader, JsonArray rows) {
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            String kind = string(row, "tableName") + "/" + string(row, "CUDType");
            String rowData = string(row, "rowData");
            long cloudId = number(row, "cloudId");
            if (kind.endsWith("/C") && !appliedCreates.add(key(uploader) + "\n" + kind + "\n" + rowData)) {
                continue;
            }
            switch (kind) {
                case "GROUPS/C": createGroup(uploader, parse(rowData)); break;
                case "GROUPS/U": updateGroup(uploader, cloudId, JsonParser.parseString(rowData).getAsJsonArray()); break;
                case "GROUPS/D": leaveGroup(uploader, cloudId, rowData); break;
                case "EXPENSE/C": createExpense(uploader, parse(rowData)); break;
                case "EXPENSE/U": updateExpense(uploader, cloudId, parse(rowData)); break;
                case "EXPENSE/D": deleteExpense(uploader, cloudId); break;
            }
        }
    }

    /**
     * A new group gets its cloud id and goes, as uploaded plus groupCloudId, to the uploader (who
     * is its owner and stores the cloud id) and to every active member with an e-mail (who create
     * it).
     */
    private void createGroup(String uploader, JsonObject group) {
        long cloudId = nextCloudId++;
        group.addProperty("groupCloudId", cloudId);
        setIfAbsent(group, "owner", new JsonPrimitive(uploader));
        if (!group.has("members")) {
            group.add("members", new JsonArray());
        }
        for (JsonElement member : group.getAsJsonArray("members")) {
            withEmail(member.getAsJsonObject());
        }
        groups.put(cloudId, group);
        Set<String> users = activeEmails(group);
        users.add(key(uploader));
        holders.put(cloudId, users);
        for (String user : users) {
            queue(user, "groups", "C", group.toString(), cloudId, cloudId);
        }
    }

    /**
     * Applies a list of GroupChangeRegister changes in order, as the devices do, then shares it.
     */
    private void updateGroup(String uploader, long cloudId, JsonArray changes) {
        JsonObject group = groups.get(cloudId);
        if (group == null) {
            return;
        }
        JsonArray members = group.getAsJsonArray("members");
        for (JsonElement element : changes) {
            JsonObject change = element.getAsJsonObject();
            JsonObject newMember = withEmail(change.getAsJsonObject("newMember"));
            JsonObject fromMember = withEmail(change.getAsJsonObject("fromMember"));
            switch (String.valueOf(string(change, "action"))) {
                case "name_update": group.add("groupName", change.get("groupName")); break;
                case "cur_change": group.add("defaultCurrency", change.get("defaultCurrency")); break;
                case "add_member":
                    if (find(members, string(newMember, "name"), null) == null) {
                        members.add(newMember.deepCopy());
                    }
                    break;
                case "del_member":
                    // Members are deactivated, never removed: old expenses still name them.
                    JsonObject removed = find(members, string(fromMember, "name"), null);
                    if (removed != null) {
                        removed.addProperty("isActive", 0);
                    }
                    break;
                case "update_member":
                    JsonObject updated = find(members, string(fromMember, "name"), string(fromMember, "email"));
                    if (updated != null) {
                        for (String field : new String[]{"name", "email", "isActive"}) {
                            updated.add(field, newMember.get(field));
                        }
                    }
                    break;
            }
        }
        share(uploader, cloudId, changes.toString());
    }

    /**
     * Sends group changes on: groups/U to the holders other than the uploader, which includes a
     * holder just deactivated (their device drops the group on a del_member naming its own
     * e-mail) who then stops holding it; and the whole group as groups/C to each active member
     * with an e-mail who does not hold it yet, since a device cannot update a group it lacks.
     */
    private void share(String uploader, long cloudId, String changes) {
        JsonObject group = groups.get(cloudId);
        Set<String> users = holders.get(cloudId);
        Set<String> active = activeEmails(group);
        for (String user : users) {
            if (!user.equals(key(uploader))) {
                queue(user, "groups", "U", changes, cloudId, cloudId);
            }
        }
        for (JsonElement member : group.getAsJsonArray("members")) {
            String email = key(string(member.getAsJsonObject(), "email"));
            if (!active.contains(email)) {
                users.remove(email);
            }
        }
        for (String user : active) {
            if (users.add(user)) {
                JsonObject snapshot = snapshot(cloudId);
                // A device takes a group it owns as the echo of its own upload, so the new member
                // is shown the one who added them as owner.
                snapshot.addProperty("owner", uploader);
                queue(user, "groups", "C", snapshot.toString(), cloudId, cloudId);
            }
        }
    }

    /**
     * The uploader left the group (rowData is their Member): they are deactivated and the
     * remaining holders get the same Member as groups/D.
     */
    private void leaveGroup(String uploader, long cloudId, String memberJson) {
        JsonObject group = groups.get(cloudId);
        if (group == null) {
            return;
        }
        holders.get(cloudId).remove(key(uploader));
        // The leaver's device has already deleted the group; entries about it would fail there.
        queue(uploader).removeIf(entry -> number(entry, "groupId") == cloudId);
        // A device whose user is no member of the group sends a Member with no name.
        JsonObject leaving = find(group.getAsJsonArray("members"), string(parse(memberJson), "name"), null);
        if (leaving == null) {
            return;
        }
        leaving.addProperty("isActive", 0);
        for (String user : holders.get(cloudId)) {
            queue(user, "groups", "D", memberJson, cloudId, cloudId);
        }
    }

    /**
     * A new expense gets its cloud id (exp_cloud_id) and goes as expense/C to the group's holders
     * and the uploader, whose device matches its own exp_id and group_id to store the cloud id.
     */
    private void createExpense(String uploader, JsonObject expense) {
        long groupCloudId = number(expense, "group_cloudId");
        if (!groups.containsKey(groupCloudId)) {
            return;
        }
        long cloudId = nextCloudId++;
        expense.addProperty("exp_cloud_id", cloudId);
        setIfAbsent(expense, "owner", new JsonPrimitive(uploader));
        setIfAbsent(expense, "payerMap", new JsonObject());
        setIfAbsent(expense, "membersMap", new JsonObject());
        expenses.put(cloudId, expense);
        Set<String> users = new LinkedHashSet<>(holders.get(groupCloudId));
        users.add(key(uploader));
        for (String user : users) {
            queue(user, "expense", "C", expense.toString(), cloudId, groupCloudId);
        }
    }

    /**
     * The stored expense takes the new currency, comment, update date and shares but keeps its
     * type: the app uploads type 0 for an edited settlement too.
     */
    private void updateExpense(String uploader, long cloudId, JsonObject update) {
        JsonObject expense = expenses.get(cloudId);
        if (expense == null) {
            return;
        }
        for (String field : EXPENSE_UPDATE_FIELDS) {
            if (update.has(field)) {
                expense.add(field, update.get(field).deepCopy());
            }
        }
        long groupCloudId = number(expense, "group_cloudId");
        // Receivers find the expense by the exp_cloud_id inside rowData, which the app never sets.
        update.addProperty("exp_cloud_id", cloudId);
        update.addProperty("group_cloudId", groupCloudId);
        update.add("type", expense.get("type"));
        setIfAbsent(update, "owner", new JsonPrimitive(uploader));
        for (String user : others(groupCloudId, uploader)) {
            queue(user, "expense", "U", update.toString(), cloudId, groupCloudId);
        }
    }

    /**
     * The app uploads a delete as a Group holding groupCloudId; receivers read it as an
     * ExpenseRegister, needing owner and group_cloudId, so that is what they are sent.
     */
    private void deleteExpense(String uploader, long cloudId) {
        JsonObject expense = expenses.remove(cloudId);
        if (expense == null) {
            return;
        }
        long groupCloudId = number(expense, "group_cloudId");
        JsonObject row = new JsonObject();
        row.addProperty("owner", uploader);
        row.addProperty("group_cloudId", groupCloudId);
        for (String user : others(groupCloudId, uploader)) {
            queue(user, "expense", "D", row.toString(), cloudId, groupCloudId);
        }
    }

    /**
     * Every group the user holds, whole. The device creates all of them, so whatever was queued
     * for it before is dropped.
     */
    JsonArray downloadAccount(String email) {
        queue(email).clear();
        JsonArray account = new JsonArray();
        for (long cloudId : groups.keySet()) {
            if (holders.get(cloudId).contains(key(email))) {
                account.add(snapshot(cloudId));
            }
        }
        return account;
    }

    JsonObject downloadGroup(long cloudId) {
        return groups.containsKey(cloudId) ? snapshot(cloudId) : null;
    }

    JsonArray download(String email) {
        JsonArray entries = new JsonArray();
        for (JsonObject entry : queue(email)) {
            JsonObject copy = entry.deepCopy();
            // The device applies only entries whose userId is exactly its logged-in e-mail.
            copy.addProperty("userId", email);
            entries.add(copy);
        }
        return entries;
    }

    void clear(String email, JsonArray ids) {
        Set<Long> cleared = new HashSet<>();
        for (JsonElement id : ids) {
            cleared.add(id.getAsLong());
        }
        queue(email).removeIf(entry -> cleared.contains(number(entry, "id")));
    }

    /**
     * Adds the invitee to the group (or reactivates them if they left it), shares an add_member
     * (or update_member) with the holders and answers a GroupInvite: {status, statusCode, group}.
     */
    JsonObject invite(String email, String groupCloudId, String name, String color) {
        JsonObject reply = new JsonObject();
        long cloudId = groupCloudId != null && groupCloudId.matches("\\d{1,18}") ? Long.parseLong(groupCloudId) : -1;
        JsonObject group = groups.get(cloudId);
        int statusCode = -1; // accepted
        if (group == null) {
            statusCode = 1;
        } else if (activeEmails(group).contains(key(email))) {
            statusCode = 2;
        } else if (activeMembers(group) >= MAX_MEMBERS) {
            statusCode = 0;
        }
        reply.addProperty("status", statusCode == -1);
        reply.addProperty("statusCode", statusCode);
        if (statusCode != -1) {
            return reply;
        }
        JsonArray members = group.getAsJsonArray("members");
        JsonObject invitee = null;
        for (JsonElement member : members) {
            if (!key(email).isEmpty() && key(string(member.getAsJsonObject(), "email")).equals(key(email))) {
                invitee = member.getAsJsonObject();
            }
        }
        JsonObject change = new JsonObject();
        if (invitee != null) {
            // A member who left comes back under their old name, which their old shares use.
            change.addProperty("action", "update_member");
            change.add("fromMember", invitee.deepCopy());
            invitee.addProperty("isActive", 1);
        } else {
            // Member names key the shares in expenses, so a name already taken gets a number.
            String unique = name;
            for (int n = 2; find(members, unique, null) != null; n++) {
                unique = name + " " + n;
            }
            invitee = new JsonObject();
            invitee.addProperty("name", unique);
            invitee.addProperty("email", email);
            invitee.addProperty("isActive", 1);
            invitee.addProperty("color", color);
            members.add(invitee);
            change.addProperty("action", "add_member");
        }
        change.add("newMember", invitee.deepCopy());
        JsonArray changes = new JsonArray();
        changes.add(change);
        // The invitee gets the group in the reply, so it holds it already when the change is shared.
        holders.get(cloudId).add(key(email));
        share(email, cloudId, changes.toString());
        reply.add("group", snapshot(cloudId));
        return reply;
    }

    private JsonObject snapshot(long cloudId) {
        JsonObject group = groups.get(cloudId).deepCopy();
        JsonArray list = new JsonArray();
        for (JsonObject expense : expenses.values()) {
            if (number(expense, "group_cloudId") == cloudId) {
                list.add(expense.deepCopy());
            }
        }
        group.add("expenses", list);
        return group;
    }

    private Set<String> others(long groupCloudId, String uploader) {
        Set<String> users = new LinkedHashSet<>(holders.get(groupCloudId));
        users.remove(key(uploader));
        return users;
    }

    private void queue(String user, String table, String cudType, String rowData, long cloudId, long groupCloudId) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextEntryId++);
        entry.addProperty("tableName", table);
        entry.addProperty("CUDType", cudType);
        entry.addProperty("rowData", rowData);
        entry.addProperty("cloudId", cloudId);
        // The app does not read groupId on download; here it is the group's cloud id.
        entry.addProperty("groupId", groupCloudId);
        queue(user).add(entry);
    }

    private List<JsonObject> queue(String user) {
        return queues.computeIfAbsent(key(user), k -> new ArrayList<>());
    }

    /** Lower-case e-mails of the active members that have one. */
    private static Set<String> activeEmails(JsonObject group) {
        Set<String> emails = new LinkedHashSet<>();
        for (JsonElement element : group.getAsJsonArray("members")) {
            JsonObject member = element.getAsJsonObject();
            if (number(member, "isActive") == 1 && !key(string(member, "email")).isEmpty()) {
                emails.add(key(string(member, "email")));
            }
        }
        return emails;
    }

    private static int activeMembers(JsonObject group) {
        int count = 0;
        for (JsonElement member : group.getAsJsonArray("members")) {
            if (number(member.getAsJsonObject(), "isActive") == 1) {
                count++;
            }
        }
        return count;
    }

    /** The member with this name (and e-mail, unless null), or null. */
    private static JsonObject find(JsonArray members, String name, String email) {
        for (JsonElement element : members) {
            JsonObject member = element.getAsJsonObject();
            if (name != null && name.equals(string(member, "name"))
                    && (email == null || email.equals(string(member, "email")))) {
                return member;
            }
        }
        return null;
    }

    /** The app calls equals on members' e-mails and binds them in SQL: a missing one becomes "". */
    private static JsonObject withEmail(JsonObject member) {
        if (member != null) {
            setIfAbsent(member, "email", new JsonPrimitive(""));
        }
        return member;
    }

    private static void setIfAbsent(JsonObject object, String field, JsonElement value) {
        if (object.get(field) == null || object.get(field).isJsonNull()) {
            object.add(field, value);
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.toLowerCase(Locale.ROOT);
    }

    private static JsonObject parse(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static String string(JsonObject object, String field) {
        JsonElement value = object == null ? null : object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static long number(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }
}
