/*
 * Shares the selected tab index and an unread count as LiveData. Both start at 0, so observers get
 * a non-null value from the start.
 */
package com.lorrivia.scene.main.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class MainTabViewModel extends ViewModel {
    public MutableLiveData<Integer> tabPosition = new MutableLiveData<>(0);
    public MutableLiveData<Integer> unread = new MutableLiveData<>(0);
}
