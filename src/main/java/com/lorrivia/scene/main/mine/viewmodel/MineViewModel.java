/*
 * Holds the two results the "mine" page shows, the entry list and the user profile, as LiveData.
 * Observers can react when either request's response is set.
 */
package com.lorrivia.scene.main.mine.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorrivia.scene.main.mine.api.RequestGetInfo;
import com.lorrivia.scene.main.mine.api.RequestMineList;

public class MineViewModel extends ViewModel {
    public MutableLiveData<RequestMineList.Response> items = new MutableLiveData<>();
    public MutableLiveData<RequestGetInfo.Response> user = new MutableLiveData<>();
}
