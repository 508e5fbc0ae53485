/*
 * Mutable record of one change to a group: a local id, a cloud id, an action string, the group
 * name, the default currency and two Member references. Accessors only store and return values,
 * and nothing checks which fields a given action needs.
 */
package com.belsarix.dto;

public class GroupChangeRegister {

    /**
     * group_id and groupCloudId are separate longs, and both stay 0 until set.
     */
    long group_id;

    long groupCloudId;

    String action;

    String groupName;

    String defaultCurrency;

    /**
     * Both Member references default to null, so readers must check them before use.
     */
    Member newMember;

    Member fromMember;

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
    }

    public long getGroupCloudId() {
        return groupCloudId;
    }

    public void setGroupCloudId(long groupCloudId) {
        this.groupCloudId = groupCloudId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public Member getNewMember() {
        return newMember;
    }

    public void setNewMember(Member newMember) {
        this.newMember = newMember;
    }

    public Member getFromMember() {
        return fromMember;
    }

    public void setFromMember(Member fromMember) {
        this.fromMember = fromMember;
    }
}
