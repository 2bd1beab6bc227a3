/*
 * Tests sharing one bound device with other users by phone. The owner binds a device, and the main
 * screen loads the device list so it can be made current. The share screen then lists the members
 * with the admin in row 0. Phone checks run in order: empty and malformed numbers are refused at
 * once, and an unregistered one by the cloud. The second half changes the member list through the
 * API while a delete confirmation is open. It checks that confirming removes the member that row
 * showed, not whatever sits at that position after the reload.
 */
package com.bradavan.liante.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.liante.App;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.IntFunction;

import static org.junit.Assert.assertEquals;

/** Sharing: the members (admin first), share by phone with its checks, the admin removes a member. */
public class ShareActivityTest extends CloudTest {

    @Test
    public void shareAndRemoveMember() {
        register("13800000021");
        register("13800000020");
        login("13800000020");
        // The device is added to the cloud and bound by the logged-in owner, who is shown as admin
        // later.
        cloud.registerDevice("AC0000000020", "5");
        call(g -> DeviceManager.bindDeviceBySearch("AC0000000020", 5, "客厅", g));
        main();
        // setCurrentDevice needs the list loaded by the main screen; index 0 is the only device.
        await(() -> App.getDeviceList() != null && App.getDeviceList().size() == 1);
        App.setCurrentDevice(0);
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ListView members = (ListView) a.findViewById(R.id.lv);
        EditText phone = (EditText) a.findViewById(R.id.et_phone);
        View share = a.findViewById(R.id.btn_share);
        // Before any share the list holds the admin alone.
        await(() -> members.getAdapter().getCount() == 1);
        click(share);
        assertEquals("请输入手机号", toast());
        // A four-digit number is refused at once, with no await.
        phone.setText("1380");
        click(share);
        assertEquals("手机号有误,请重新输入", toast());
        phone.setText("13800000029");
        click(share);
        await(() -> "该手机号未注册".equals(toast()));
        phone.setText("13800000021");
        click(share);
        await(() -> members.getAdapter().getCount() == 2);
        assertEquals("分享成功", toast());

        // Rows are built straight from the adapter. The admin row shows the manager tag and hides
        // the delete action.
        View admin = members.getAdapter().getView(0, null, members), member = members.getAdapter().getView(1, null, members);
        assertEquals("13800000020", ((TextView) admin.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.tv_manager).getVisibility());
        assertEquals(View.GONE, admin.findViewById(R.id.tv_delete).getVisibility());
        // Deleting goes through a confirmation alert; the list reloads to the admin alone.
        click(member.findViewById(R.id.tv_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> members.getAdapter().getCount() == 1);
        assertEquals("删除成功", toast());

        // a row whose dialog is open while the list reloads deletes the member it showed
        register("13800000022");
        register("13800000023");
        // 13800000022 is shared through the API, so the screen does not show it yet.
        this.<BaseResult>call(g -> DeviceManager.shareDevice(App.getCurrentDevice().id, "13800000022", g));
        // The field still holds 13800000021, removed above, so this share re-adds it after
        // 13800000022, and it lands in row 2.
        click(share);
        await(() -> members.getAdapter().getCount() == 3);
        // Opens the delete confirmation for row 2, which shows 13800000021, and leaves it open.
        click(members.getAdapter().getView(2, null, members).findViewById(R.id.tv_delete));
        // 13800000022 is removed meanwhile, so after the next reload 13800000023 takes row 2.
        this.<BaseResult>call(g -> DeviceManager.deleteDeviceUsers(App.getCurrentDevice().device_id, cloud.user("13800000022").uid, g));
        IntFunction<String> name = i -> ((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_device_name)).getText().toString();
        phone.setText("13800000023");
        click(share);
        await(() -> "13800000023".equals(name.apply(2)));
        // Confirming the old dialog removes 13800000021, the member its row showed, not
        // 13800000023 now at row 2. Admin and 13800000023 remain.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        await(() -> members.getAdapter().getCount() == 2);
        assertEquals("13800000023", name.apply(1));
    }
}
