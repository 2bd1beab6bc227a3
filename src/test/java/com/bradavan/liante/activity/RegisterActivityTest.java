/*
 * Walks the register screen through each refusal in order, checking the toast after every tap. The
 * code button refuses an empty phone and an already registered phone, then sends a code to a new
 * phone. The register button then refuses a short code, a short password and a wrong code, the
 * last only after the cloud answers. The user exists in the cloud only once the right code is
 * entered and the screen finishes.
 */
package com.bradavan.liante.activity;

import android.view.View;
import android.widget.EditText;

import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.constant.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register: the SMS code (refused for an empty or taken phone), then register with its checks. */
public class RegisterActivityTest extends CloudTest {

    @Test
    public void register() {
        // Registered beforehand, so asking for a code for this phone is refused as taken.
        register("13800000002");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = (EditText) a.findViewById(R.id.et_phone), code = (EditText) a.findViewById(R.id.et_vcode),
                password = (EditText) a.findViewById(R.id.et_password);
        View getCode = a.findViewById(R.id.tv_get_v_code), register = a.findViewById(R.id.btn_register);
        click(getCode);
        assertEquals("请输入手机号", toast());
        // A refusal leaves the code button enabled.
        assertTrue(getCode.isEnabled());
        phone.setText("13800000002");
        click(getCode);
        await(() -> "手机号已注册".equals(toast()));
        assertTrue(getCode.isEnabled());
        phone.setText("13800000003");
        click(getCode);
        await(() -> "验证码已发送".equals(toast()));
        // A sent code records the time of the request in Constants.getCodeTime, which the
        // countdown reads.
        assertTrue(Constants.getCodeTime > 0);

        // Two digits are refused locally, before the password is checked.
        code.setText("12");
        click(register);
        assertEquals("验证码有误", toast());
        String sent = cloud.code("13800000003");
        // A six-digit code other than the one the cloud sent: "111111" when the sent one is
        // "000000", otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        password.setText("123");
        click(register);
        assertEquals("密码为6-16位", toast());
        password.setText(PW);
        click(register);
        // The wrong code is refused by the cloud, and no user is created.
        await(() -> "验证码错误".equals(toast()));
        assertNull(cloud.user("13800000003"));
        code.setText(sent);
        click(register);
        await(a::isFinishing);
        assertNotNull(cloud.user("13800000003"));
    }
}
