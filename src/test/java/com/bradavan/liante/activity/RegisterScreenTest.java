/*
 * Checks the register screen's widgets. The countdown on the code button is rebuilt from
 * Constants.getCodeTime, in seconds, and is advanced here by frames(); twenty frames move it on by
 * one second. The show/hide checkbox swaps the password field's transformation and keeps the
 * cursor at the end. The terms link opens ClauseActivity, whose back icon closes it.
 */
package com.bradavan.liante.activity;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.constant.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The register screen's widgets: the code countdown resumes, show/hide password, the terms screen. */
public class RegisterScreenTest extends CloudTest {

    @Test
    public void countdownResumesThenRestoresButton() {
        // a code asked for 30 s ago (the screen reads the real clock): the countdown goes on
        Constants.getCodeTime = System.currentTimeMillis() / 1000 - 30;
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView code = (TextView) register.findViewById(R.id.tv_get_v_code);
        // While time is left the button is disabled and shows the seconds left followed by a
        // suffix.
        assertFalse(code.isEnabled());
        int left = Integer.parseInt(code.getText().toString().replace("秒后重发", ""));
        // The count is read back from the label because it depends on the real clock; at most 30
        // seconds of the wait can remain.
        assertTrue(left > 0 && left <= 30);
        // Two frames are not enough for a second to pass, so the label keeps the same count.
        frames();
        frames();
        assertEquals(left + "秒后重发", code.getText().toString());
        for (int i = 0; i < 20; i++) frames();
        // Twenty frames lower the count by one, for example 27 becomes 26.
        assertEquals((left - 1) + "秒后重发", code.getText().toString());
        // left * 20 more frames run the count down to zero. After that the button shows the
        // get-code text again and is enabled.
        for (int i = 0; i < left * 20; i++) frames();
        assertEquals(register.getString(R.string.get_vcode), code.getText().toString());
        assertTrue(code.isEnabled());
    }

    @Test
    public void showHidePasswordAndTerms() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText password = (EditText) register.findViewById(R.id.et_password);
        password.setText("secret1");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(register.findViewById(R.id.ck_hide_display));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // 7 is the length of "secret1", so toggling keeps the cursor at the end of the text.
        assertEquals(7, password.getSelectionStart());
        click(register.findViewById(R.id.ck_hide_display));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(register.findViewById(R.id.tv_clause));
        // The terms screen is built from the intent the register screen started, so that intent's
        // extras reach it.
        Activity clause = Robolectric.buildActivity(ClauseActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) clause.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) clause.findViewById(R.id.tv_content)).getText().toString().contains("注册即表示您同意本协议"));
        click(clause.findViewById(R.id.iv_left));
        assertTrue(clause.isFinishing());
    }
}
