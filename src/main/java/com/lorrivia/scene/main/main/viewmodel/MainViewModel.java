/*
 * Keeps the latest course-index response as observable state that survives configuration changes
 * for its owner.
 */
package com.lorrivia.scene.main.main.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorrivia.scene.main.main.api.RequestCourseIndex;

public class MainViewModel extends ViewModel {
    public MutableLiveData<RequestCourseIndex.Response> data = new MutableLiveData<>();
}
