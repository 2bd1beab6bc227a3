/*
 * Drives registration. getCode checks the phone, asks for an SMS code of type "1" and starts the
 * screen's countdown on success. register checks phone, six-digit code and 6-16 character password
 * before sending them. Successes hide the loading view and toast the server's errmsg; failures
 * hide it, toast and call the screen's error callback through LoginPresenter.Reply.
 */
package com.bradavan.liante.presenter;

import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.RegisterBean;
import com.bradavan.liante.iactivity.IRegisterActivity;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;

public class RegisterPresenter {

    private final IRegisterActivity view;

    public RegisterPresenter(IRegisterActivity view) {
        this.view = view;
    }

    public void getCode() {
        if (!LoginPresenter.valid(view.getPhone(), null, null)) {
            // An invalid phone also reaches getCodeError, while an invalid register form only gets
            // the toast from valid.
            view.getCodeError();
            return;
        }
        view.showLoading();
        Request.getCode(view.getPhone(), "1", new LoginPresenter.Reply<BaseBean>(view::hideLoading, view::getCodeError) {
            @Override
            public void successful(BaseBean baseBean) {
                view.hideLoading();
                Init.showToast(baseBean.errmsg);
                view.getCodeSuccess();
                view.codeCountdown();
            }
        });
    }

    public void register() {
        if (!LoginPresenter.valid(view.getPhone(), view.getCode(), view.getPassword())) {
            return;
        }
        view.showLoading();
        Request.register(view.getPhone(), view.getCode(), view.getPassword(),
                new LoginPresenter.Reply<RegisterBean>(view::hideLoading, view::registerError) {
                    @Override
                    public void successful(RegisterBean registerBean) {
                        view.hideLoading();
                        Init.showToast(registerBean.errmsg);
                        view.registerSuccess();
                    }
                });
    }
}
