package com.belsarix.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/*
    Holds the selected group id so it can be shared as LiveData
 */

public class SelectedGroupViewModel extends ViewModel {
    /**
     * Holds null until a group is selected, so observers must handle that.
     */
    private MutableLiveData<Long> selectedGroup = new MutableLiveData<>();

    public LiveData<Long> getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * LiveData.setValue must run on the main thread.
     */
    public void setSelectedGroup(Long selectedGroupId) {
        this.selectedGroup.setValue(selectedGroupId);
    }
}
