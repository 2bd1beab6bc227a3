/*
 * Tests MainActivity against the cloud of CloudTest. The first test turns push on in
 * SettingActivity, opens Main, and waits until the cloud holds the push flag and this device's
 * JPush registration id; it then opens the My tab and checks its header. The second test holds the
 * cloud's monitor while the My tab asks for profile info and Main is destroyed, so the answer
 * arrives after Main is gone.
 */
package com.bradavan.liante.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.UserInfoBean;
import com.bradavan.liante.fragment.MyFragment;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Sp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import cn.jpush.android.api.JPushInterface;
import world.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Main: the settings' push switch and the push id are sent; the My tab's header. */
public class MainActivityTest extends CloudTest {

    @Test
    public void pushSettingIdAndProfileHeader() {
        register("13800000050");
        login("13800000050");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.ck_jpush));
        // The switch's state is saved under the "push" key before Main is opened.
        assertTrue(Sp.getSpInstance().getBoolean("push"));
        MainActivity m = main();
        CloudServer.User user = cloud.user("13800000050");
        String id = JPushInterface.getRegistrationID(m);
        await(() -> user.push && id.equals(user.pushId));
        click(m.findViewById(R.id.rb_my));
        View my = fragment(m, MyFragment.class).getView();
        TextView nickname = (TextView) my.findViewById(R.id.tv_nick_name);
        await(() -> "13800000050".equals(nickname.getText().toString()));
        // no head picture yet: the load clears the views' pictures, not their default head and colour
        assertNotNull(my.findViewById(R.id.iv_head).getBackground());
        assertEquals(m.getResources().getColor(R.color.colorPrimaryDark), ((ColorDrawable) my.findViewById(R.id.iv_bg_head).getBackground()).getColor());
    }

    @Test
    public void profileAnswerAfterMainIsClosed() {
        register("13800000051");
        login("13800000051");
        // While the Choreographer is paused, frames do not run on their own; they run only when
        // frames() is called.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (cloud) {
            click(main.get().findViewById(R.id.rb_my));
            main.pause().stop().destroy();
        }
        // the My tab's answer, held until Main is gone, lands without throwing
        this.<UserInfoBean>call(Request::getUserInfo);
        frames();
    }
}
