/*
 * Shows messages in a RecyclerView, each row with the message content and the hour and minute of
 * its ctime.
 */
package com.bradavan.liante.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavan.liante.R;
import com.bradavan.liante.bean.MsgBean;
import com.bradavan.liante.view.DTRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    /**
     * Held by reference; a null list gives zero rows.
     */
    ArrayList<MsgBean.DataBean> msgs;

    public MessageAdapter(ArrayList<MsgBean.DataBean> msgs) {
        this.msgs = msgs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(DTRecyclerView.inflate(parent.getContext(), R.layout.item_message));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvMsg.setText(msgs.get(position).content);
        // A new formatter is made on each bind and uses the device's default time zone. Only hours
        // and minutes are shown, so messages from different days at the same time look alike.
        SimpleDateFormat hmSdf = new SimpleDateFormat("HH:mm");
        // ctime is in seconds and is a long, so multiplying by 1000 for milliseconds stays in long
        // arithmetic. For example, 90 becomes 90000 ms.
        String hm = hmSdf.format(new Date(msgs.get(position).ctime * 1000));
        holder.tvHM.setText(hm);
    }

    @Override
    public int getItemCount() {
        return msgs == null ? 0 : msgs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvMsg;
        public TextView tvHM;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMsg = (TextView) itemView.findViewById(R.id.tv_msg);
            tvHM = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
