/*
 * The login screen's inputs and result callbacks used by LoginPresenter.
 */
package com.bradavan.liante.iactivity;

public interface ILoginActivity {

    String getPhone();

    String getPassword();

    void showLoading();

    void hideLoading();

    void loginSuccess();

    void loginError();
}
