/*
 * What RegisterPresenter reads from the registration screen and reports back to it, including
 * code-request results.
 */
package com.bradavan.liante.iactivity;

public interface IRegisterActivity {

    String getPhone();

    String getCode();

    String getPassword();

    void showLoading();

    void hideLoading();

    void registerSuccess();

    void registerError();

    void getCodeSuccess();

    void getCodeError();

    void codeCountdown();
}
