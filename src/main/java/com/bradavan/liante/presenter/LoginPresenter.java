package com.bradavan.liante.presenter;

import com.bradavan.liante.iactivity.ILoginActivity;

public class LoginPresenter {

    private final ILoginActivity view;

    public LoginPresenter(ILoginActivity view) {
        this.view = view;
    }

    public void login() {
        // pending [cloud]
    }
}
