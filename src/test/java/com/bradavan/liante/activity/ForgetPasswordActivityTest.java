/*
 * Runs the password reset flow of ForgetPasswordActivity against the cloud of CloudTest: request a
 * code, read it back from the cloud, enter a new password and confirm. newPassword() is shared by
 * both tests and needs a phone the cloud already knows. One test opens the screen directly and
 * checks that only the new password now logs in. The other reaches the screen from
 * PersonalInfoActivity, where a successful change clears the stored user and starts LoginActivity.
 */
package com.bradavan.liante.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.LoginBean;
import com.bradavan.liante.db.User;
import com.bradavan.liante.retrofit.Request;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password; change it from Personal info, which logs out. */
public class ForgetPasswordActivityTest extends CloudTest {

    /**
     * Each step waits for its toast before the next one, because the code must exist on the cloud
     * before cloud.code(phone) can read it.
     */
    private void newPassword(ForgetPasswordActivity a, String phone) {
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        click(a.findViewById(R.id.tv_get_v_code));
        await(() -> "验证码已发送".equals(toast()));
        ((EditText) a.findViewById(R.id.et_vcode)).setText(cloud.code(phone));
        ((EditText) a.findViewById(R.id.et_password)).setText("newpass1");
        click(a.findViewById(R.id.btn_confirm));
        await(() -> "密码已修改".equals(toast()));
    }

    @Test
    public void forgetPassword() {
        register("13800000004");
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800000005");
        click(a.findViewById(R.id.tv_get_v_code));
        // An unregistered phone is refused when the code is requested, before any code exists for
        // it.
        await(() -> "用户不存在".equals(toast()));
        newPassword(a, "13800000004");
        assertEquals(true, a.isFinishing());
        // After the reset, the old password PW is refused with code 400004, while the new password
        // returns a value.
        assertEquals(400004, this.<LoginBean>call(g -> Request.login("13800000004", PW, g)).code);
        assertNotNull(this.<LoginBean>call(g -> Request.login("13800000004", "newpass1", g)).value);
    }

    @Test
    public void changePasswordLogsOut() {
        register("13800000006");
        login("13800000006");
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        click(info.findViewById(R.id.ll_change_password));
        // The click only records the intent, and the screen is built from that intent so it opens
        // with the extras PersonalInfoActivity set.
        Intent intent = shadowOf(info).getNextStartedActivity();
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        assertEquals("修改密码", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        newPassword(a, "13800000006");
        // A successful change in this mode logs out both in memory and in the stored User rows.
        assertNull(App.getInstance().getCurrentUser());
        assertNull(User.findLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
