/*
 * Drives the registration screen. Taps on the code button and the register button go to
 * RegisterPresenter, which reads the phone, code and password back through the IRegisterActivity
 * getters and reports results through the callbacks below. The 60-second wait before another code
 * can be requested is tied to Constants.getCodeTime, a timestamp in seconds that is set on each
 * successful code request and read again in init, so a reopened screen resumes the wait instead of
 * starting over.
 */
package com.bradavan.liante.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.liante.R;
import com.bradavan.liante.constant.Constants;
import com.bradavan.liante.iactivity.IRegisterActivity;
import com.bradavan.liante.presenter.RegisterPresenter;
import com.bradavan.liante.view.LimitInputEditText;
import com.bradavan.liante.view.VCodeTextView;

public class RegisterActivity extends BaseActivity implements IRegisterActivity {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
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
    @BindView(R.id.ck_hide_display)
    CheckBox ckHideDisplay;
    @BindView(R.id.tv_clause)
    TextView tvClause;
    @BindView(R.id.btn_register)
    Button btnRegister;

    private RegisterPresenter registerPresenter;

    @Override
    protected int initLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.register);
        registerPresenter = new RegisterPresenter(this);
        // Elapsed seconds since the last successful code request; within 60 the button stays off
        // and counts down what remains, e.g. sent at 1000 and now 1045 gives 45 elapsed and a
        // 15-second countdown.
        if (System.currentTimeMillis() / 1000 - Constants.getCodeTime <= 60) {
            tvGetVCode.setEnabled(false);
            tvGetVCode.countDown((int) (60 - (System.currentTimeMillis() / 1000 - Constants.getCodeTime)));
        }
    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.iv_left, R.id.tv_get_v_code, R.id.btn_register, R.id.tv_clause, R.id.ck_hide_display})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_get_v_code:
                // Disabled before the request so the button cannot be tapped again while it is
                // pending; getCodeError turns it back on.
                tvGetVCode.setEnabled(false);
                registerPresenter.getCode();
                break;
            case R.id.btn_register:
                registerPresenter.register();
                break;
            case R.id.tv_clause:
                start(ClauseActivity.class);
                break;
            case R.id.ck_hide_display:
                etPassword.disPlayOrHide();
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

    /**
     * Closes the screen on success; registerError leaves the user on it with the entered values.
     */
    @Override
    public void registerSuccess() {
        finish();
    }

    @Override
    public void registerError() {

    }

    @Override
    public void getCodeSuccess() {
        // Stored in seconds, the same unit init compares against.
        Constants.getCodeTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void getCodeError() {
        tvGetVCode.setEnabled(true);
    }

    @Override
    public void codeCountdown() {
        // Full 60-second window, matching the limit checked in init.
        tvGetVCode.countDown(60);
    }
}
