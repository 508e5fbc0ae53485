/*
 * Supplies the fragment's view by inflating the group-save layout against its container without
 * attaching it, so the fragment framework attaches it.
 */
package com.belsarix.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsarix.R;

public class EditGroupSaveFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(R.layout.activity_editgroup_save,container,false);
    }
}
