/*
 * Logs a registered user in, then commits feedback through FeedBackActivity. An empty body gets a
 * prompt toast and the screen stays open. A filled body closes the screen, and the cloud stores it
 * as the phone and the text joined by a colon.
 */
package com.bradavan.liante.activity;

import android.widget.EditText;

import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Feedback: empty feedback is refused by the cloud; sent feedback reaches it and closes the screen. */
public class FeedBackActivityTest extends CloudTest {

    @Test
    public void feedback() {
        register("13800000070");
        login("13800000070");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        click(a.findViewById(R.id.btn_commit));
        await(() -> "请输入100字以内的反馈".equals(toast()));
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.et_body)).setText("升温很快");
        click(a.findViewById(R.id.btn_commit));
        await(a::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("13800000070: 升温很快", cloud.feedback.get(0));
    }
}
