/*
 * Logs a user in and holds the input check and failure handling shared with the register and
 * password presenters. login checks phone and password and sends the request. On success it stores
 * the returned uid and token as a type-1 user row, makes that user the app's current user and
 * tells the screen. valid and Reply are package-level helpers the other presenters reuse.
 */
package com.bradavan.liante.presenter;

import android.text.TextUtils;

import com.bradavan.liante.App;
import com.bradavan.liante.bean.LoginBean;
import com.bradavan.liante.db.User;
import com.bradavan.liante.iactivity.ILoginActivity;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.StringUtils;

public class LoginPresenter {

    private final ILoginActivity view;

    public LoginPresenter(ILoginActivity view) {
        this.view = view;
    }

    public void login() {
        // A null code means login checks no SMS code.
        if (!valid(view.getPhone(), null, view.getPassword())) {
            return;
        }
        view.showLoading();
        Request.login(view.getPhone(), view.getPassword(), new Reply<LoginBean>(view::hideLoading, view::loginError) {
            @Override
            public void successful(LoginBean loginBean) {
                view.hideLoading();
                User user = new User();
                user.uid = loginBean.data.uid;
                user.token = loginBean.data.token;
                // Any type other than 2 counts as logged in, so User.findLoggedIn can return this
                // row.
                user.type = 1;
                user.save();
                App.getInstance().setCurrentUser(user);
                view.loginSuccess();
            }
        });
    }

    /**
     * Checks the fields given (a null code or password is not checked) and shows a toast for the
     * first one that is empty or malformed.
     */
    static boolean valid(String phone, String code, String password) {
        // Checks run in order and stop at the first problem. For example, a valid phone with code
        // "12345" gives "验证码有误" because it is not exactly six digits, and the password is then
        // never checked.
        String msg = TextUtils.isEmpty(phone) ? "请输入手机号"
                : !StringUtils.isMobilePhone(phone) ? "手机号有误,请重新输入"
                : code != null && code.isEmpty() ? "请输入验证码"
                : code != null && !code.matches("\\d{6}") ? "验证码有误"
                : password != null && password.isEmpty() ? "请输入密码"
                : password != null && (password.length() < 6 || password.length() > 16) ? "密码为6-16位"
                : null;
        if (msg != null) {
            Init.showToast(msg);
        }
        return msg == null;
    }

    /** Hides the loading view, shows why the request failed and calls onError. */
    abstract static class Reply<T> implements OnRequestListener<T, Throwable> {
        private final Runnable hide;
        private final Runnable onError;

        Reply(Runnable hide, Runnable onError) {
            this.hide = hide;
            this.onError = onError;
        }

        @Override
        public void failure(String errorMsg, int errorCode) {
            // In both failure paths hide runs before the toast and onError.
            hide.run();
            Init.showToast(errorMsg);
            onError.run();
        }

        @Override
        public void exception(Throwable throwable) {
            hide.run();
            // Every transport or conversion error shows the same generic message, not the
            // throwable's text.
            Init.showToast("网络错误");
            onError.run();
        }
    }
}
