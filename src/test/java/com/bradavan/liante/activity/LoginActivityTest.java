/*
 * Takes LoginActivity's login button through its five refusals in order, then a success, using a
 * user registered on the cloud. Empty phone, short phone and empty password are asserted at once,
 * so they are decided before any request. Wrong password and unknown user need await because the
 * cloud answers them. Success finishes the screen, starts MainActivity and stores the user, whose
 * token UserManager then returns.
 */
package com.bradavan.liante.activity;

import android.widget.EditText;

import com.bradavan.dtcloud.UserManager;
import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.db.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Login refuses empty or wrong input, then stores the user and opens Main. */
public class LoginActivityTest extends CloudTest {

    @Test
    public void login() {
        register("13800000001");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) a.findViewById(R.id.et_phone), password = (EditText) a.findViewById(R.id.et_password);
        click(a.findViewById(R.id.btn_login));
        assertEquals("请输入手机号", toast());
        phone.setText("1380000");
        click(a.findViewById(R.id.btn_login));
        assertEquals("手机号有误,请重新输入", toast());
        phone.setText("13800000001");
        click(a.findViewById(R.id.btn_login));
        assertEquals("请输入密码", toast());
        password.setText("wrong12");
        click(a.findViewById(R.id.btn_login));
        await(() -> "密码错误".equals(toast()));
        phone.setText("13900000009");
        click(a.findViewById(R.id.btn_login));
        await(() -> "用户不存在".equals(toast()));
        assertNull(App.getInstance().getCurrentUser());

        phone.setText("13800000001");
        password.setText(PW);
        click(a.findViewById(R.id.btn_login));
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        User stored = User.findLoggedIn();
        // The stored uid must match the one the cloud assigned at registration.
        assertEquals(cloud.user("13800000001").uid, stored.uid);
        assertEquals(stored.token, UserManager.getToken());
    }
}
