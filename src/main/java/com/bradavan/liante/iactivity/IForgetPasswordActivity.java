/*
 * The screen contract ForgetPasswordPresenter reads input from and reports loading, code-request
 * and reset results to.
 */
package com.bradavan.liante.iactivity;

public interface IForgetPasswordActivity {

    String getPhone();

    String getCode();

    String getPassword();

    void showLoading();

    void hideLoading();

    void confirmSuccess();

    void confirmError();

    void getCodeSuccess();

    void getCodeError();

    void codeCountdown();
}
