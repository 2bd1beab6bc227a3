/*
 * Drives the forgotten-password screen. getCode checks the phone and asks for an SMS code of type
 * "2". confirm checks phone, code and password before asking the cloud to reset the password. Both
 * show the loading view first; on success they hide it and toast the server's errmsg. Failures go
 * through LoginPresenter.Reply, which hides the view, toasts and calls the matching error
 * callback.
 */
package com.bradavan.liante.presenter;

import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.iactivity.IForgetPasswordActivity;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;

public class ForgetPasswordPresenter {

    private final IForgetPasswordActivity view;

    public ForgetPasswordPresenter(IForgetPasswordActivity view) {
        this.view = view;
    }

    public void getCode() {
        if (!LoginPresenter.valid(view.getPhone(), null, null)) {
            view.getCodeError();
            return;
        }
        view.showLoading();
        Request.getCode(view.getPhone(), "2", new LoginPresenter.Reply<BaseBean>(view::hideLoading, view::getCodeError) {
            @Override
            public void successful(BaseBean baseBean) {
                view.hideLoading();
                Init.showToast(baseBean.errmsg);
                view.getCodeSuccess();
                view.codeCountdown();
            }
        });
    }

    public void confirm() {
        // Unlike getCode, an invalid form calls no error callback; the toast from valid is the
        // only feedback.
        if (!LoginPresenter.valid(view.getPhone(), view.getCode(), view.getPassword())) {
            return;
        }
        view.showLoading();
        Request.resetPassword(view.getPhone(), view.getCode(), view.getPassword(),
                new LoginPresenter.Reply<BaseBean>(view::hideLoading, view::confirmError) {
                    @Override
                    public void successful(BaseBean baseBean) {
                        view.hideLoading();
                        Init.showToast(baseBean.errmsg);
                        view.confirmSuccess();
                    }
                });
    }
}
