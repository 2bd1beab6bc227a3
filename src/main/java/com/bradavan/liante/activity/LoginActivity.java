/*
 * Shows the login form and hands the login itself to LoginPresenter, which reads input through
 * getPhone and getPassword and answers through loginSuccess or loginError. The back arrow is
 * hidden. From here the user can open registration or password recovery. A successful login opens
 * MainActivity and closes this screen.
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
import com.bradavan.liante.iactivity.ILoginActivity;
import com.bradavan.liante.presenter.LoginPresenter;
import com.bradavan.liante.view.LimitInputEditText;

public class LoginActivity extends BaseActivity implements ILoginActivity {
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
    @BindView(R.id.et_password)
    LimitInputEditText etPassword;
    @BindView(R.id.ck_hide_display)
    CheckBox ckHideDisplay;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.tv_forget_password)
    TextView tvForgetPassword;
    @BindView(R.id.btn_login)
    Button btnLogin;

    private LoginPresenter loginPresenter;

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        ivLeft.setVisibility(View.GONE);
        tvTitle.setText(R.string.login);

        // Must exist before any click reaches onClick, since the login button calls straight into
        // it.
        loginPresenter = new LoginPresenter(this);
    }

    @Override
    protected void setListener() {

    }

    @OnClick({R.id.ck_hide_display, R.id.tv_register, R.id.tv_forget_password, R.id.btn_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_register:
                start(RegisterActivity.class);
                break;
            case R.id.ck_hide_display:
                // Toggles whether the password characters are visible; the checkbox's own checked
                // state is not read.
                etPassword.disPlayOrHide();
                break;
            case R.id.tv_forget_password:
                start(ForgetPasswordActivity.class);
                break;
            case R.id.btn_login:
                loginPresenter.login();
                break;
        }
    }

    @Override
    public String getPhone() {
        // No trimming or validation happens here.
        return etPhone.getText().toString();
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
    public void loginSuccess() {
        start(MainActivity.class);
        // Finishing after starting MainActivity takes the login screen off the back stack, so
        // pressing back from the main screen does not return here.
        finish();
    }

    @Override
    public void loginError() {

    }
}
