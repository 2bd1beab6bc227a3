package com.bradavan.liante.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.liante.R;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.view.LoadingDialog;

/**
 * Adds a heater: Wi-Fi matching, then binding it to the user.
 */
public class AddDeviceActivity extends BaseActivity {
    /** The heater's Wi-Fi module and device type. */
    public static final int MODULE_TYPE = DeviceManager.WIFI_HF;
    public static final int DEVICE_TYPE = 1;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.et_ssid)
    EditText etSsid;
    @BindView(R.id.et_wifi_password)
    EditText etPassword;
    @BindView(R.id.btn_start)
    Button btnStart;
    LoadingDialog loadingDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_add_device;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.add_device);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setOnCancelListener(d -> DeviceManager.stopDeviceMatchingNetwork());
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The name comes quoted, or as "<unknown ssid>" when it is not known.
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            etSsid.setText(ssid.substring(1, ssid.length() - 1));
        }
    }

    @Override
    protected void setListener() {
    }

    @OnClick({R.id.iv_left, R.id.btn_start})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left) {
            finish();
            return;
        }
        String ssid = etSsid.getText().toString().trim();
        if (ssid.isEmpty()) {
            Init.showToast("请输入Wi-Fi名称");
            return;
        }
        loadingDialog.show();
        loadingDialog.setProgressText("正在配网，请稍候...");
        DeviceManager.startDeviceMatchingNetwork(this, MODULE_TYPE, DEVICE_TYPE, getString(R.string.app_name), ssid,
                etPassword.getText().toString(), new DTIDeviceConnectCallback() {
                    @Override
                    public void onSuccess(DTConnectedDevice device) {
                        Init.post(() -> {
                            loadingDialog.dismiss();
                            Init.showToast("添加成功");
                            finish();
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Init.post(() -> {
                            loadingDialog.dismiss();
                            Init.showToast(msg);
                        });
                    }
                });
    }

    @Override
    protected void onDestroy() {
        DeviceManager.stopDeviceMatchingNetwork();
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
