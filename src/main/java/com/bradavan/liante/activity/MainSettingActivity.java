/*
 * Runs the settings screen for the current device: leaving it, opening sharing, and checking for
 * and installing new device firmware. init reads the device's mac and type from App, creates the
 * loading dialog and registers this activity for firmware push results, and onDestroy removes that
 * registration. The update row starts a check with upData(2) alongside a one-minute watchdog
 * thread, and both share timeOut. The check's answer code chooses the next step: a new version
 * asks for confirmation and calls upData(1). After that the download shows a progress dialog that
 * can't be cancelled, and the final success or failure arrives later through onFirmwareData.
 */
package com.bradavan.liante.activity;

import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTFirmwareUpgradeResult;
import com.bradavan.dtcloud.push.DTIFirmwareUpgradeCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.view.LoadingDialog;

public class MainSettingActivity extends BaseActivity implements DTIFirmwareUpgradeCallback {


    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.ll_update)
    LinearLayout llUpdate;
    /**
     * Address of the current device, read once in init; every firmware request in upData is sent
     * for this address.
     */
    private String mac;
    private int type;
    LoadingDialog loadingDialog;
    /**
     * Stays -1 until the upgrade callback answers. The one-minute watchdog in onClick reads
     * it and only reports a timeout while it is still -1. Each check sets it back to -1.
     */
    volatile int timeOut = -1;

    @Override
    protected int initLayout() {
        return R.layout.activity_main_setting;
    }

    @Override
    protected void init() {
        tvTitle.setText("设置");
        mac = App.getCurrentDevice().mac;
        type = Integer.parseInt(App.getCurrentDevice().type);
        loadingDialog = new LoadingDialog(this);
        // Registered only after loadingDialog exists, because onFirmwareData dismisses it;
        // onDestroy undoes this registration.
        DeviceManager.registerFirmwareUpgradeCallback(this);
    }

    @Override
    protected void setListener() {

    }


    @OnClick({R.id.iv_left, R.id.ll_share, R.id.ll_update})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_share:
                start(ShareActivity.class);
                break;
            case R.id.ll_update:
                // Give up waiting for the version check after one minute
                timeOut = -1;
                // The watchdog sleeps on its own thread so the UI thread is not blocked for the
                // 60000 ms wait, and it only acts if no callback has set timeOut to 1 by then.
                new Thread(() -> {
                    SystemClock.sleep(60000);
                    if (timeOut == -1) {
                        loadingDialog.dismiss();
                        Init.post(() -> {
                            Init.showToast("检测超时,请重试");
                        });
                    }
                }).start();
                // The dialog is shown before the request is sent, so a fast answer from upData can
                // dismiss it.
                loadingDialog.show();
                loadingDialog.setProgressText("正在检测新版本...");
                // As DeviceManager.firmwareUpgrade reads it: 2 (not 1) only asks whether a newer
                // firmware exists. 1, sent from the confirm dialog, starts the upgrade.
                upData(2);
                break;
        }
    }

    final void upData(int type) {
        DeviceManager.firmwareUpgrade(mac, type, new DTIOperateCallback<DTFirmwareUpgradeResult>() {
            @Override
            public void onSuccess(DTFirmwareUpgradeResult dtFirmwareUpgradeResult, int i) {
                // Set on the callback's thread before posting, so the watchdog sees the answer
                // even if the posted UI work has not run yet.
                timeOut = 1;
                Init.post(() -> {
                    // The posted work may run after the activity has closed, and showing a dialog
                    // on a destroyed activity would fail, so it stops here.
                    if (isDestroyed()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    // Codes 1 and 2 answer a check. 3 and 4 report a started or running download,
                    // -2 means the account lacks permission, and any other code is shown as
                    // already up to date.
                    switch (dtFirmwareUpgradeResult.getResult()) {
                        case 1://有新版本
                            new AlertDialog.Builder(MainSettingActivity.this)
                                    .setMessage("发现新版本,是否更新?")
                                    .setNegativeButton("不更新", null)
                                    .setPositiveButton("更新", (dialogInterface, i1) -> upData(1))
                                    .show();
                            break;
                        case 2:  //无新版本
                            Init.showToast("当前版本已是最新版本");
                            break;
                        case 3: //开始下载
                            Init.showLog("下载", "开始下载");
                            loadingDialog.show();
                            // Made non-cancellable so the progress stays up until onFirmwareData
                            // reports code 5 or 6.
                            loadingDialog.setNoCancel(true);
                            loadingDialog.setProgressText("正在升级...");
                            break;
                        case 4: //下载中
                            Init.showLog("下载", "下载中");
                            break;
                        case -2: //无此权限
                            Init.showToast("此账号无此权限");
                            break;
                        default:
                            Init.showToast("当前版本已是最新版本");
                            break;
                    }
                });

            }

            @Override
            public void onFail(Object o, int i, String s) {
                timeOut = 1;
                // Unlike onSuccess, this runs through runOnUiThread, and it also stops the
                // watchdog by setting timeOut first.
                runOnUiThread(() -> {
                    loadingDialog.dismiss();
                    Init.showToast(o.toString());
                    Init.showLog(o, s);
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceManager.unregisterFirmwareUpgradeCallback(this);
    }

    @Override
    public void onFirmwareData(DTFirmwareUpgradeResult dtFirmwareUpgradeResult) {
        // Only the final codes 5 (success) and 6 (failure) are handled; any other pushed code
        // leaves the dialog as it is.
        Init.post(() -> {
            switch (dtFirmwareUpgradeResult.getResult()) {
                case 5:
                    Init.showToast("升级成功");
                    loadingDialog.dismiss();
                    break;
                case 6:
                    Init.showToast("升级失败,请重试");
                    loadingDialog.dismiss();
                    break;
            }
        });
    }
}
