/*
 * Read-only answer built by deserialisation: without setters, each field keeps what the parser put
 * there, or false, 0 and null when absent.
 */
package com.belsarix.dto;

/**
 * The server's answer to a group invite. statusCode tells why an invite failed: 0 the group is
 * full, 1 the group is invalid, 2 the member already exists. group is set only on success.
 */
public class GroupInvite {
    boolean status;
    int statusCode;
    Group group;

    public boolean isStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Group getGroup() {
        return group;
    }
}
