package com.bradavan.liante.activity;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.liante.R;
import com.bradavan.liante.ScreenTest;
import com.bradavan.liante.constant.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2 on the register screen: the code countdown resumes, show/hide password, the terms screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreenTest extends ScreenTest {

    @After
    public void clearCodeTime() {
        Constants.getCodeTime = 0;
    }

    @Test
    public void countdownResumesThenRestoresButton() {
        // a code asked for 30 s ago (the screen reads the real clock): the countdown goes on
        Constants.getCodeTime = System.currentTimeMillis() / 1000 - 30;
        RegisterActivity register = open(RegisterActivity.class, null);
        TextView code = find(register, R.id.tv_get_v_code);
        assertFalse(code.isEnabled());
        int left = Integer.parseInt(code.getText().toString().replace("秒后重发", ""));
        assertTrue(left > 0 && left <= 30);
        idle(1000);
        assertEquals((left - 1) + "秒后重发", code.getText().toString());
        idle(left * 1000L);
        assertEquals(register.getString(R.string.get_vcode), code.getText().toString());
        assertTrue(code.isEnabled());
    }

    @Test
    public void showHidePasswordAndTerms() throws Exception {
        RegisterActivity register = open(RegisterActivity.class, null);
        EditText password = find(register, R.id.et_password);
        password.setText("secret1");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        register.findViewById(R.id.ck_hide_display).performClick();
        idle(100);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(7, password.getSelectionStart());
        register.findViewById(R.id.ck_hide_display).performClick();
        idle(100);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        register.findViewById(R.id.tv_clause).performClick();
        Activity clause = next(register);
        assertTrue(clause instanceof ClauseActivity);
        assertEquals(register.getString(R.string.clause), ((TextView) find(clause, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) find(clause, R.id.tv_content)).getText().toString().contains("注册即表示您同意本协议"));
        clause.findViewById(R.id.iv_left).performClick();
        assertTrue(clause.isFinishing());
    }
}
