package com.bradavan.liante.presenter;

import com.bradavan.liante.iactivity.IForgetPasswordActivity;

public class ForgetPasswordPresenter {

    private final IForgetPasswordActivity view;

    public ForgetPasswordPresenter(IForgetPasswordActivity view) {
        this.view = view;
    }

    public void getCode() {
        // pending [cloud]
    }

    public void confirm() {
        // pending [cloud]
    }
}
