/*
 * Mutable settings holder with boxed fields: a selected group id, a single-currency report option
 * and four boolean flags. Getters return the stored box unchanged, and no logic ties the fields
 * together.
 */
package com.belsarix.dto;

public class SettingsModel {

    /**
     * selectedGroup and reportInSingleCurrency start null, so unboxing either before its setter
     * runs throws NullPointerException.
     */
    Long selectedGroup;
    Boolean reportInSingleCurrency;

    /**
     * The four flags start false, so their getters return null only after a setter stores null.
     */
    Boolean initiate=false;
    Boolean refreshActivities=false;
    Boolean refreshBalances=false;
    Boolean refreshSummary=false;

    public Long getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(Long selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public Boolean isReportInSingleCurrency() {
        return reportInSingleCurrency;
    }

    public void setReportInSingleCurrency(Boolean reportInSingleCurrency) {
        this.reportInSingleCurrency = reportInSingleCurrency;
    }

    public Boolean isInitiate() {
        return initiate;
    }

    public void setInitiate(Boolean initiate) {
        this.initiate = initiate;
    }

    public Boolean getRefreshActivities() {
        return refreshActivities;
    }

    public void setRefreshActivities(Boolean refreshActivities) {
        this.refreshActivities = refreshActivities;
    }

    public Boolean getRefreshBalances() {
        return refreshBalances;
    }

    public void setRefreshBalances(Boolean refreshBalances) {
        this.refreshBalances = refreshBalances;
    }

    public Boolean getRefreshSummary() {
        return refreshSummary;
    }

    public void setRefreshSummary(Boolean refreshSummary) {
        this.refreshSummary = refreshSummary;
    }
}
