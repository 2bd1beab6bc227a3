/*
 * Serves both the forgot-password and change-password flows, with a ForgetPasswordPresenter
 * reading phone, code and password through the getters here and reporting back through the
 * callbacks. The code button is disabled on tap and re-enabled only by getCodeError.
 * getCodeSuccess stores the request time in the static Constants.getCodeTime, which lets a later
 * instance of this screen resume the 60-second countdown. Confirming in the change flow marks the
 * stored user with type 2, clears the session and finishes every activity before opening login.
 */
package com.bradavan.liante.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.constant.Constants;
import com.bradavan.liante.db.User;
import com.bradavan.liante.iactivity.IForgetPasswordActivity;
import com.bradavan.liante.presenter.ForgetPasswordPresenter;
import com.bradavan.liante.utils.Activitystack;
import com.bradavan.liante.view.LimitInputEditText;
import com.bradavan.liante.view.VCodeTextView;

public class ForgetPasswordActivity extends BaseActivity implements IForgetPasswordActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.et_vcode)
    LimitInputEditText etVcode;
    @BindView(R.id.tv_get_v_code)
    VCodeTextView tvGetVCode;
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private ForgetPasswordPresenter forgetPasswordPresenter;

    @Override
    protected int initLayout() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void init() {
        // A missing extra defaults to 0, which selects the forgot-password title; any nonzero
        // value, such as 1, selects the change-password title.
        int change = getIntent().getIntExtra("change", 0);
        if (change == 0) {
            tvTitle.setText(R.string.forget_password);
        } else {
            tvTitle.setText(R.string.change_password);
        }

        forgetPasswordPresenter = new ForgetPasswordPresenter(this);

        // Resume the 60-second code countdown if a code was requested recently
        if (System.currentTimeMillis() / 1000 - Constants.getCodeTime <= 60L) {
            tvGetVCode.setEnabled(false);
            // The remaining seconds are 60 minus the elapsed time: a code requested 25 s ago gives
            // countDown(35), and at exactly 60 s elapsed the check still passes and countDown(0)
            // is called.
            tvGetVCode.countDown((int) (60L - (System.currentTimeMillis() / 1000 - Constants.getCodeTime)));
        }
    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.iv_left, R.id.tv_get_v_code, R.id.ck_hide_display, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                forgetPasswordPresenter.confirm();
                break;
            case R.id.tv_get_v_code:
                // Disabled before the request so repeated taps cannot send a second one while it
                // is pending.
                tvGetVCode.setEnabled(false);
                forgetPasswordPresenter.getCode();
                break;
            case R.id.ck_hide_display:
                etPassword.disPlayOrHide();
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public String getPhone() {
        return etPhone.getText().toString();
    }

    @Override
    public String getCode() {
        return etVcode.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void confirmSuccess() {
        // The title text is all that tells the two flows apart here, so this branch runs only when
        // it equals this fixed literal; otherwise the screen just closes.
        if ("\u4fee\u6539\u5bc6\u7801".equals(tvTitle.getText().toString())) {
            User currentUser = App.getInstance().getCurrentUser();
            // The type change is saved to the stored user before the in-memory current user is
            // cleared.
            currentUser.type = 2;
            currentUser.save();
            App.getInstance().setCurrentUser(null);

            Activitystack.finishAll();
            start(LoginActivity.class);
        } else {
            finish();
        }
    }

    @Override
    public void confirmError() {

    }

    @Override
    public void getCodeSuccess() {
        // Stored in seconds since the epoch, the same unit as the comparison in init.
        Constants.getCodeTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void getCodeError() {
        tvGetVCode.setEnabled(true);
    }

    @Override
    public void codeCountdown() {
        tvGetVCode.countDown(60);
    }
}
