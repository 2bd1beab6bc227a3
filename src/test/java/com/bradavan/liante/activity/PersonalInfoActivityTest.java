/*
 * Drives the personal-info screen end to end against the test cloud from CloudTest. After register
 * and login, each edit is checked twice: once in the cloud's stored user record and once in the
 * screen's label. The head picture is written as a PNG and handed to the screen's bitmap callback.
 * It is then read back from the user's image URL, and the My tab of a newly opened main screen
 * must load both its head view and its background view. Logging out through the confirm dialog
 * clears the current user and starts Login.
 */
package com.bradavan.liante.activity;

import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Calendar;

import javax.imageio.ImageIO;

import world.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Personal info and the My tab: nickname, sex, age and head picture kept by the cloud and shown; logout. */
public class PersonalInfoActivityTest extends CloudTest {

    /**
     * Opens the option dialog of a row, checks the item at position and confirms. The latest
     * dialog is looked up for each step, so the row must have opened its dialog just before.
     */
    private void pick(PersonalInfoActivity a, int row, int position) {
        click(a.findViewById(row));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_values)).setItemChecked(position, true);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
    }

    @Test
    public void profileHeadAndLogout() throws Exception {
        // The phone number is also what the nickname label shows for a new user, which the first
        // await relies on.
        register("13800000060");
        login("13800000060");
        CloudServer.User user = cloud.user("13800000060");
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        TextView nickname = (TextView) a.findViewById(R.id.tv_nick_name), sex = (TextView) a.findViewById(R.id.tv_sex);
        await(() -> "13800000060".equals(nickname.getText().toString()));
        // Calls the rename callback directly instead of typing into the rename dialog.
        a.confirm("小明", 0);
        await(() -> "小明".equals(user.nickname) && "小明".equals(nickname.getText().toString()));
        // Position 1 of the sex list is saved in the cloud as "2".
        pick(a, R.id.ll_sex, 1);
        await(() -> "2".equals(user.sex) && "女".equals(sex.getText().toString()));
        // Position 29 of the age list means age 30. The cloud keeps a birth date instead, so the
        // stored birth must start with the current year minus 30 and a dash.
        pick(a, R.id.ll_age, 29);
        TextView age = (TextView) a.findViewById(R.id.tv_age);
        await(() -> user.birth.startsWith(Calendar.getInstance().get(Calendar.YEAR) - 30 + "-") && "30".equals(age.getText().toString()));

        // A plain 16x16 PNG in the app's files directory, so the screen can reach it by path.
        File head = new File(a.getFilesDir(), "head.png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", head);
        // Only the file path is passed; the bitmap argument is null.
        a.onBitMap(null, head.getPath());
        await(() -> "头像上传成功".equals(toast()));
        // The picture must be fetchable and decodable from the URL the cloud stored; ImageIO.read
        // returns null for data it cannot decode.
        assertNotNull(ImageIO.read(new URL(user.image)));
        await(() -> ((ImageView) a.findViewById(R.id.iv_head)).getDrawable() != null);
        // A new main screen reads the profile again, and on the My tab both the head view and the
        // background view must end up with a drawable.
        MainActivity m = main();
        click(m.findViewById(R.id.rb_my));
        ImageView myHead = (ImageView) m.findViewById(R.id.iv_head), background = (ImageView) m.findViewById(R.id.iv_bg_head);
        await(() -> myHead.getDrawable() != null && background.getDrawable() != null);

        // Logout goes through a confirmation alert. After its positive button the current user is
        // null and Login is the next activity started.
        click(a.findViewById(R.id.btn_logout));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(App.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
