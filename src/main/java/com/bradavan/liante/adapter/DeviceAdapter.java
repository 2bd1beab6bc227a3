/*
 * Shows a list of devices in a RecyclerView, one row per DeviceBean.DataBean, with the device name
 * and an online checkbox. Each bind looks up the device's live state in DeviceManager by its mac.
 * The checkbox therefore shows the state at bind time and changes only when a row is bound again.
 */
package com.bradavan.liante.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.view.DTRecyclerView;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
    private ArrayList<DeviceBean.DataBean> dataBeen;

    /**
     * Keeps the caller's list itself, so later edits to it show once the adapter is notified.
     */
    public DeviceAdapter(ArrayList<DeviceBean.DataBean> dataBeen) {
        this.dataBeen = dataBeen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(DTRecyclerView.inflate(parent.getContext(), R.layout.item_device));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DeviceBean.DataBean dataBean = dataBeen.get(position);
        holder.tvDeviceName.setText(dataBean.name);
        // A missing state (null) counts as offline, the same as a state that reports not online.
        DTDeviceState devicesState = DeviceManager.getDevicesState(dataBean.mac);
        if (devicesState != null && devicesState.isOnline()) {
            holder.checkIsOnline.setChecked(true);
            holder.checkIsOnline.setText("在线");
        } else {
            holder.checkIsOnline.setChecked(false);
            holder.checkIsOnline.setText("离线");
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return dataBeen == null ? 0 : dataBeen.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View item;
        private TextView tvDeviceName;
        private CheckBox checkIsOnline;

        ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            tvDeviceName = (TextView)item.findViewById(R.id.tv_device_name);
            checkIsOnline = (CheckBox)item.findViewById(R.id.check_is_online);
        }
    }
}
