package com.lorrivia.scene.login.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorrivia.scene.login.api.RequestUserLogin;

/**
 * Shared by LoginActivity and its two fragments.
 */
public class LoginViewModel extends ViewModel {
    /**
     * The ppu of a login that is not saved yet; user/send and user/bindUser go out with it.
     * LoginActivity clears it when it is destroyed.
     */
    public static String ppuInMemory;

    /**
     * 1 shows the phone-binding page, 2 saves the login and closes the screen.
     */
    public MutableLiveData<Integer> fragment = new MutableLiveData<>();

    /**
     * The answer of user/login, saved when fragment becomes 2.
     */
    public MutableLiveData<RequestUserLogin.Response> login = new MutableLiveData<>();

    /**
     * Agreement toggle; WeChat login needs it on.
     */
    public MutableLiveData<Boolean> selected = new MutableLiveData<>(false);
}
