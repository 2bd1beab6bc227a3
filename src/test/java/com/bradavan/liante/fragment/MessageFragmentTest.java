package com.bradavan.liante.fragment;

import android.support.v7.widget.RecyclerView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.liante.CloudTest;
import com.bradavan.liante.R;
import com.bradavan.liante.activity.MainActivity;
import com.bradavan.liante.bean.MsgBean;
import com.bradavan.liante.retrofit.Request;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The messages the cloud recorded (shares and removals): deleted, paged, read afresh when the tab is shown again. */
public class MessageFragmentTest extends CloudTest {

    @Test
    public void pagedListRefreshDelete() {
        register("13800000031");
        register("13800000030");
        login("13800000030");
        String deviceId = cloud.registerDevice("AC0000000030", "5");
        String dataId = call(g -> DeviceManager.bindDeviceBySearch("AC0000000030", 5, "客厅", g)).device.getDataId();
        String member = cloud.user("13800000031").uid;
        // Six rounds of share and remove give 31 twelve messages.
        for (int i = 0; i < 6; i++) {
            this.<BaseResult>call(g -> DeviceManager.shareDevice(dataId, "13800000031", g));
            this.<BaseResult>call(g -> DeviceManager.deleteDeviceUsers(deviceId, member, g));
        }
        login("13800000031");
        MainActivity m = main();
        click(m.findViewById(R.id.rb_message));
        MessageFragment f = fragment(m, MessageFragment.class);
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.dtRecyclerView);
        // A page holds 10 messages.
        await(() -> list.getAdapter().getItemCount() == 10);
        // The first row's first menu item deletes it, leaving 9.
        menu(list, 0, 0);
        await(() -> list.getAdapter().getItemCount() == 9);
        // Page 2, read at the end of the list, holds what is left past the first 10.
        list.smoothScrollBy(0, 100000);
        await(() -> list.getAdapter().getItemCount() == 10);
        String last = f.msgs.get(9).id;
        click(m.findViewById(R.id.rb_device));
        // Showing the tab again reloads from page 1, so row 9 changes.
        click(m.findViewById(R.id.rb_message));
        // the My tab, laid out anew on the way, has its profile back before the screen closes
        MyFragment my = fragment(m, MyFragment.class);
        await(() -> !f.msgs.get(9).id.equals(last) && my.tvNickName.length() > 0);
        // The reload replaces the list rather than appending to it: 10 distinct ids.
        assertEquals(10, f.msgs.stream().map(msg -> msg.id).distinct().count());
        assertEquals(10, f.msgs.size());

        // the end of the list reached while a refresh loads asks for no page of its own
        synchronized (cloud) {
            f.onRefresh();
            list.smoothScrollBy(0, 100000);
            await(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        }
        this.<MsgBean>call(g -> Request.getMsgList("2740", "1", g));
        frames();
        // Still 10 distinct: no page 2 was added on top of the refreshed page 1.
        assertEquals(10, f.msgs.stream().map(msg -> msg.id).distinct().count());
        assertEquals(10, f.msgs.size());
    }
}
