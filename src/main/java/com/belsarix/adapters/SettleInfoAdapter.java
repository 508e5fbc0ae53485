/*
 * Callback that receives the list of settlement models, or an error message instead.
 */
package com.belsarix.adapters;

import com.belsarix.viewmodel.SettleInfoModel;

import java.util.ArrayList;

public interface SettleInfoAdapter {
    public void onResponse(ArrayList<SettleInfoModel> settlement);
    public void onError(String errorMsg);
}
