/*
 * Plain data holder for one expense group: local and server ids, name, default currency, creation
 * date string, owner, an offline flag, and optional member and expense lists. There is no
 * constructor and fields are package-private, so every value starts at its Java default (0, false
 * or null) until a setter or a deserialiser fills it. Nothing is checked, and nothing is copied on
 * the way in or out.
 */
package com.belsarix.dto;

import java.util.ArrayList;

/**
 * A group as stored in the change register and exchanged with the server. _id is the local row
 * id; groupCloudId is 0 until the server has assigned one. members and expenses stay null unless
 * set.
 */
public class Group {
    int _id;
    long group_id;
    String groupName;
    String defaultCurrency;
    String creationDate;
    long groupCloudId;
    String owner;
    boolean offline;
    ArrayList<Member> members;
    ArrayList<ExpenseRegister> expenses;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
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

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public long getGroupCloudId() {
        return groupCloudId;
    }

    public void setGroupCloudId(long groupCloudId) {
        this.groupCloudId = groupCloudId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Returns the held list itself, not a copy, so a caller that changes it changes this group.
     */
    public ArrayList<Member> getMembers() {
        return members;
    }

    /**
     * Stores the caller's list as given; later changes to that list show through this group.
     */
    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    /**
     * Returns the held list itself, or null when the field was never filled.
     */
    public ArrayList<ExpenseRegister> getExpenses() {
        return expenses;
    }
}
