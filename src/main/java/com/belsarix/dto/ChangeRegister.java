/*
 * Carries one register entry as plain fields, with no checks on CUDType or rowData.
 */
package com.belsarix.dto;

/**
 * One entry of the change register as sent to and received from the server. rowData is the JSON
 * of the changed row, kept as a string; CUDType is "C", "U" or "D".
 */
public class ChangeRegister {
    /**
     * id and userId have no setters; only code in this package, or reflection, can fill them.
     */
    long id;
    String userId;
    String tableName;
    String CUDType;
    String rowData;
    long cloudId;
    /**
     * groupId can be set but not read through this class.
     */
    long groupId;

    public long getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCUDType() {
        return CUDType;
    }

    public void setCUDType(String CUDType) {
        this.CUDType = CUDType;
    }

    public String getRowData() {
        return rowData;
    }

    public void setRowData(String rowData) {
        this.rowData = rowData;
    }

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
