/*
 * Shares a SettingsModel as LiveData so observers see each replacement. It starts null, and
 * because it uses setValue the setter must run on the main thread.
 */
package com.belsarix.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.belsarix.dto.SettingsModel;

public class SettingsChangeViewModel extends ViewModel {
    MutableLiveData<SettingsModel> settingsModel = new MutableLiveData<>();

    public LiveData<SettingsModel> getSettingsModel() {
        return settingsModel;
    }

    public void setSettingsModel(SettingsModel settingsModel) {
        this.settingsModel.setValue(settingsModel);
    }
}
