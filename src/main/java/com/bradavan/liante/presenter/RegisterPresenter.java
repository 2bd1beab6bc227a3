package com.bradavan.liante.presenter;

import com.bradavan.liante.iactivity.IRegisterActivity;

public class RegisterPresenter {

    private final IRegisterActivity view;

    public RegisterPresenter(IRegisterActivity view) {
        this.view = view;
    }

    public void getCode() {
        // pending [cloud]
    }

    public void register() {
        // pending [cloud]
    }
}
