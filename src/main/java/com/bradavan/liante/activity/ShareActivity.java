/*
 * Lists the members of the current device and lets the user share that device with another phone
 * number. The device comes from App.getCurrentDevice in init: its device_id keys the member query
 * and its id keys the share request, and both stay null when no device is current. getMember fills
 * the list, and a successful share calls it again so the new member appears.
 */
package com.bradavan.liante.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.adapter.MemBerAdapter;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.bean.DeviceMemberBean;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.StringUtils;
import com.bradavan.liante.view.LimitInputEditText;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.et_phone)
    LimitInputEditText etPhone;
    @BindView(R.id.btn_share)
    Button btnShare;
    @BindView(R.id.lv)
    ListView lv;

    /**
     * Backing list for the member adapter, refreshed in place by getMember.
     */
    private ArrayList<DeviceMemberBean.DataBean> data;
    private MemBerAdapter memBerAdapter;
    private String device_id;
    private String dataId;

    @Override
    protected int initLayout() {
        return R.layout.activitty_share;
    }

    @Override
    protected void init() {
        data = new ArrayList<>();
        DeviceBean.DataBean currentDevice = App.getCurrentDevice();
        if (currentDevice != null) {
            device_id = currentDevice.device_id;
            dataId = currentDevice.id;
        }
        tvTitle.setText(R.string.user_share);
        memBerAdapter = new MemBerAdapter(data, this);
        lv.setAdapter(memBerAdapter);

    }

    @Override
    protected void setListener() {
        ivLeft.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // Loads the member list when the screen opens; share reloads it again after each
        // successful request.
        getMember();

    }


    private void getMember() {
        Request.getDeviceMember(device_id, new OnRequestListener<DeviceMemberBean, Throwable>() {
            @Override
            public void successful(DeviceMemberBean deviceMemberBean) {
                // The list is changed only when errcode is 0. A failed or thrown request leaves
                // the old list showing, with a message.
                if (deviceMemberBean.errcode == 0) {
                    // Cleared and refilled rather than reassigned, so the list object given to the
                    // adapter in init is the one whose contents change.
                    data.clear();
                    data.addAll(deviceMemberBean.data);
                    // The admin uid is set before notifying so it is already in place when the
                    // rows are redrawn.
                    memBerAdapter.setMainUid(deviceMemberBean.admin_uid);
                    memBerAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                Init.showToast(errorMsg);
            }

            @Override
            public void exception(Throwable throwable) {
                // Thrown errors show a fixed network-error message rather than any detail from the
                // throwable.
                Init.showToast("网络错误");
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_share:
                share();
                break;
        }
    }

    private void share() {
        // Checks run in order: empty input gets a prompt to enter a number, text failing
        // StringUtils.isMobilePhone gets an invalid-number prompt, and only input passing both is
        // sent along with dataId.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            Init.showToast("请输入手机号");
        } else if (!StringUtils.isMobilePhone(etPhone.getText().toString())) {
            Init.showToast("手机号有误,请重新输入");
        } else {
            Request.deviceShare(dataId, etPhone.getText().toString(), new OnRequestListener<BaseBean, Throwable>() {
                @Override
                public void successful(BaseBean baseBean) {
                    // Shows the server's message and reloads the members so the list reflects the
                    // share.
                    Init.showToast(baseBean.errmsg);
                    getMember();
                }

                @Override
                public void failure(String errorMsg, int errorCode) {
                    Init.showToast(errorMsg);
                }

                @Override
                public void exception(Throwable throwable) {
                    Init.showToast("网络错误");
                }
            });
        }


    }
}
