/*
 * Lists the members of the current device in a ListView and lets the device's main user delete the
 * others. Each getView call first moves the member whose uid equals mainUid to the top, then draws
 * the row for position. The delete control appears only when the logged-in user is that main user,
 * and never on the main user's own row. A delete asks for confirmation and calls
 * Request.deleteUser with the current device id. The member is dropped from the local list only on
 * success.
 */
package com.bradavan.liante.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.DeviceMemberBean;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;

import java.util.ArrayList;

public class MemBerAdapter extends BaseAdapter {
    private ArrayList<DeviceMemberBean.DataBean> data;
    private Context context;
    /**
     * Uid of the device's main user. Set it with setMainUid before the list is drawn, since every
     * row is compared against it.
     */
    private String mainUid = "";

    public void setMainUid(String mainUid) {
        this.mainUid = mainUid;
    }

    public MemBerAdapter(ArrayList<DeviceMemberBean.DataBean> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Rows are not looked up by item or id; getView reads data directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Move the device admin to the top of the list
        for (int i = 0; i < data.size(); i++) {
            // This runs inside getView, so the list order changes while rows are being drawn. With
            // a single matching entry, that entry ends at index 0, so row 0 draws the main user.
            if (data.get(i).uid.equals(mainUid)) {
                DeviceMemberBean.DataBean remove = data.remove(i);
                data.add(0, remove);
            }
        }
        View inflate = View.inflate(parent.getContext(), R.layout.item_member, null);
        TextView tvName = (TextView) inflate.findViewById(R.id.tv_device_name);
        TextView tvManager = (TextView) inflate.findViewById(R.id.tv_manager);
        TextView tvDelete = (TextView) inflate.findViewById(R.id.tv_delete);

        // A logged-in user other than the main user sees no delete control on any row.
        if (App.getInstance().getCurrentUser().uid.equals(mainUid)) {
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
        }

        // The main user's own row shows the manager tag and hides the delete control, even for the
        // main user.
        if (data.get(position).uid.equals(mainUid)) {
            tvDelete.setVisibility(View.GONE);
            tvManager.setVisibility(View.VISIBLE);
        }
        tvName.setText(data.get(position).username);
        final DeviceMemberBean.DataBean member = data.get(position);

        tvDelete.setOnClickListener(view -> {
            new AlertDialog.Builder(context)
                    .setMessage("删除用户?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", (dialog, which) -> {
                        // The member is captured when the row is drawn, so a list reloaded or
                        // reordered before the answer still deletes and removes this member.
                        Request.deleteUser(App.getCurrentDevice().device_id, member.uid, new OnRequestListener<BaseBean, Throwable>() {
                            @Override
                            public void successful(BaseBean baseBean) {
                                // Shows the server's errmsg from the BaseBean reply.
                                Init.showToast(baseBean.errmsg);
                                // Removes locally only after the server confirms, by uid since the
                                // list may have been reloaded, then redraws all rows.
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i).uid.equals(member.uid)) {
                                        data.remove(i);
                                    }
                                }
                                notifyDataSetChanged();
                            }

                            @Override
                            public void failure(String errorMsg, int errorCode) {
                                // The server refused: only a toast is shown and the list is left
                                // as it is.
                                Init.showToast(errorMsg);
                            }

                            @Override
                            public void exception(Throwable throwable) {
                                // Thrown errors give a fixed network-error toast and leave the
                                // list unchanged.
                                Init.showToast("网络错误");
                            }
                        });
                    }).show();

        });
        return inflate;
    }
}
