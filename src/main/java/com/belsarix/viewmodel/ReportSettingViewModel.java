/*
 * Holds, as LiveData, whether reports use a single currency. It is null until set, and setValue
 * requires the main thread.
 */
package com.belsarix.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ReportSettingViewModel extends ViewModel {
    private MutableLiveData<Boolean> reportInSingleCurrency = new MutableLiveData<>();

    public LiveData<Boolean> getReportInSingleCurrency() {
        return reportInSingleCurrency;
    }

    public void setReportInSingleCurrency(Boolean inSingleCurrency) {
        this.reportInSingleCurrency.setValue(inSingleCurrency);
    }
}
