/*
 * Runs the control screen for one device. It shows the last cached status and queries the device,
 * first at start and then every 5 seconds from a pool thread. Each incoming device message becomes
 * a DeviceStatus that setUi renders on the UI thread. User actions (buttons, checkboxes, seek bar
 * releases and a long press on the lock) go out through SendMsg, and the controls move only when
 * the device reports back. The status is cached per MAC in onPause and read back in init, while
 * the shared flag Constants.isRe starts and stops the polling loop.
 */
package com.bradavan.liante.activity;

import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTIDeviceMessageCallback;
import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.bean.DeviceStatus;
import com.bradavan.liante.constant.Constants;
import com.bradavan.liante.device.AnalysisMsg;
import com.bradavan.liante.device.SendMsg;
import com.bradavan.liante.utils.BinaryUtils;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.ObjectSaveUtils;
import com.bradavan.liante.utils.Sp;
import com.bradavan.liante.utils.ThreadManager;

import java.util.ArrayList;
import java.util.Locale;

public class DeviceMainActivity extends BaseActivity implements View.OnClickListener, DTIDeviceMessageCallback, SendMsg.OnSendMsgRequest {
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
    @BindView(R.id.tv_degrees)
    TextView tvDegrees;
    @BindView(R.id.ck_sleep)
    CheckBox ckSleep;
    @BindView(R.id.tv_lock)
    TextView tvLock;
    @BindView(R.id.ck_light)
    CheckBox ckBackLightMode;
    @BindView(R.id.tv_degrees_less)
    TextView tvDegreesLess;
    @BindView(R.id.tv_degrees_add)
    TextView tvDegreesAdd;
    @BindView(R.id.tv_time_less)
    TextView tvTimeLess;
    @BindView(R.id.tv_time_add)
    TextView tvTimeAdd;
    @BindView(R.id.sb_degree)
    SeekBar sbDegree;
    @BindView(R.id.sb_time)
    SeekBar sbTime;
    @BindView(R.id.tv_set_degrees)
    TextView tvSetDegrees;
    @BindView(R.id.tv_set_time)
    TextView tvSetTime;
    @BindView(R.id.tv_time_left)
    TextView tvTimeLeft;
    @BindView(R.id.tv_natural_gas)
    TextView tvNaturalGas;
    @BindView(R.id.tv_air)
    TextView tvAir;
    @BindView(R.id.ck_switch)
    CheckBox ckSwitch;
    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.tv_on_off)
    TextView tvOnOff;

    @BindView(R.id.ll_top)
    LinearLayout llTop;
    @BindView(R.id.iv_no_click)
    ImageView ivNoClick;
    private SendMsg sendMsg;

    /**
     * The device picked before this screen opened; its mac filters incoming messages and keys the
     * local status cache, and when it is null both are skipped.
     */
    private DeviceBean.DataBean currentDevice;
    private boolean isLock;

    private ThreadManager.ThreadPoolProxy pool;
    /**
     * Latest known status, replaced whole by a full status message or patched field by field by
     * single-value messages, and saved in onPause.
     */
    private DeviceStatus deviceStatus;

    /**
     * Polls the device every 5 seconds while Constants.isRe is true and this screen is not
     * finishing. Each query is posted back through Init.post rather than sent from the pool thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (Constants.isRe && !isFinishing()) {
                SystemClock.sleep(5000);
                Init.post(new Runnable() {
                    @Override
                    public void run() {
                        Init.showLog(this, "发送查询指令.......");
                        sendMsg.query();
                    }
                });
            }
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_device_main;
    }

    @Override
    protected void init() {
        // Must be true before the runnable is queued below, or its while loop exits at once and no
        // polling happens.
        Constants.isRe = true;

        currentDevice = App.getCurrentDevice();

        String deviceName = getIntent().getStringExtra("deviceName");
        tvTitle.setText(deviceName == null ? "取暖器" : deviceName);

        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.sel_iv_share)); //设置
        // The request listener is set before the first query so a failure of that query already
        // reaches onFail.
        sendMsg = new SendMsg();

        sendMsg.setOnSendMsgRequest(this);
        sendMsg.query();

        pool = ThreadManager.getSinglePool();
        pool.execute(runnable);

        //获取本地缓存
        if (currentDevice != null)
            deviceStatus = (DeviceStatus) ObjectSaveUtils.getObject(this, currentDevice.mac);
        // Without a cached copy an empty DeviceStatus is created, so the single-field message
        // cases in onMessageReceive have an object to write into before any full status arrives.
        if (deviceStatus != null) {
            setUi(deviceStatus);
        } else {
            deviceStatus = new DeviceStatus();
        }

        // The screen starts in the layout of the (cached) status: when off, the overlay lies over
        // the controls until the switch becomes checked.
        llTop.setVisibility(deviceStatus.swicth ? View.VISIBLE : View.INVISIBLE);
        tvOnOff.setVisibility(deviceStatus.swicth ? View.GONE : View.VISIBLE);
        ivNoClick.setVisibility(deviceStatus.swicth ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setListener() {
        tvDegreesAdd.setOnClickListener(this);
        tvDegreesLess.setOnClickListener(this);

        ckBackLightMode.setOnClickListener(this);
        ckSwitch.setOnClickListener(this);
        ckSleep.setOnClickListener(this);

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvDegreesLess.setOnClickListener(this);
        tvTimeLess.setOnClickListener(this);
        tvDegreesAdd.setOnClickListener(this);
        ivNoClick.setOnClickListener(this);
        tvTimeAdd.setOnClickListener(this);

        // setUi also calls ckSwitch.setChecked, which fires this listener, so a switch state
        // reported by the device shows or hides the overlay just as a tap does.
        ckSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                llTop.setVisibility(View.VISIBLE);
                tvOnOff.setVisibility(View.GONE);
                ivNoClick.setVisibility(View.GONE);
            } else {
                llTop.setVisibility(View.INVISIBLE);
                tvOnOff.setVisibility(View.VISIBLE);
                ivNoClick.setVisibility(View.VISIBLE);
            }
        });

        //注册信息接受回调函数
        DeviceManager.registerDeviceMessageCallback(this);

        // A long press toggles the lock state the view shows and sends the new value.
        // A normal click is not bound here.
        tvLock.setOnLongClickListener(view -> {
            // The new value is taken from the view's current activation, not from deviceStatus;
            // the next setUi call resets the activation to what the device reports.
            isLock = !tvLock.isActivated();

            tvLock.setActivated(isLock);
            sendMsg.setLock(tvLock.isActivated());
            return true;
        });

        sbDegree.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the release sends a value, so dragging does not flood the device; the flag
            // keeps the next setUi call from snapping the thumb back before the device echoes the
            // new value.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendMsg.setDegree(seekBar.getProgress());
                shock();
                isSetDegreeDown = true;
            }
        });

        sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendMsg.setTime(seekBar.getProgress());
                shock();
                isSetTimeDown = true;
            }
        });
    }

    /**
     * Vibrates only when the stored preference "shock" is true; it runs after every accepted click
     * and every seek bar release.
     */
    private void shock() {
        boolean shock = Sp.getSpInstance().getBoolean("shock");
        if (shock) {
            Init.vibrate();
        }
    }

    /**
     * Time in milliseconds of the last accepted click, starting at 0 so the first click always
     * passes.
     */
    long time;

    @Override
    public void onClick(View v) {

        // Rejected clicks do not update time, so the 200 ms window counts from the last accepted
        // click: clicks at 0, 150 and 250 ms pass, fail and pass.
        if (System.currentTimeMillis() - time < 200) {
            Init.showToast("您的操作过于频繁");
            return;
        } else {
            time = System.currentTimeMillis();
        }

        shock();

        switch (v.getId()) {
            case R.id.tv_degrees_less: {
                // The step is sent from the bar's current progress without moving the bar; for
                // example progress 25 sends 24, and the bar shows 24 only after the device's reply
                // reaches setUi.
                sendMsg.setDegree(sbDegree.getProgress() - 1);
                break;
            }
            case R.id.tv_degrees_add: {
                sendMsg.setDegree(sbDegree.getProgress() + 1);
                break;
            }

            case R.id.tv_time_less: {
                sendMsg.setTime(sbTime.getProgress() - 1);
                break;
            }
            case R.id.tv_time_add: {
                sendMsg.setTime(sbTime.getProgress() + 1);
                break;
            }

            // A CheckBox has already toggled itself when its click listener runs, so isChecked
            // here is the new state the user asked for.
            case R.id.ck_sleep:
                sendMsg.setMode(ckSleep.isChecked());
                break;

            case R.id.ck_light: {
                sendMsg.setBackLight(ckBackLightMode.isChecked());
                break;
            }
            case R.id.ck_switch: {
                sendMsg.setSwitch(ckSwitch.isChecked());
                break;
            }

            case R.id.iv_left: {
                finish();
                break;
            }
            case R.id.iv_right: {
                start(MainSettingActivity.class);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further device messages from reaching setUi after the views
        // are torn down.
        DeviceManager.unregisterDeviceMessageCallback(this);

        // Clearing the flag ends the polling loop at its next check, and cancel then removes the
        // task from the pool.
        Constants.isRe = false;

        pool.cancel(runnable);
    }

    /**
     * 这是已连接设备的信息回调函数
     *
     * @param mac   设备MAC地址
     * @param msgId msgId
     * @param data  设备单片机信息
     */
    @Override
    public void onMessageReceive(String mac, String msgId, byte[] data) {

        String body = BinaryUtils.bytesToHexString(data);

        // Messages from any other device arriving on the shared callback are dropped by this MAC
        // check.
        if (currentDevice == null) return;
        if (!mac.equals(currentDevice.mac)) {
            return;
        }
        Init.showLog(this, "MAC: " + mac + "   MsgType: " + msgId + "   Body :" + body);

        if (body != null) {
            // A full status is split into two-character hex pairs, one per byte; for example body
            // "0A1E" gives ["0A", "1E"], and a 30-character body with id 2000 gives 15 pairs for
            // AnalysisMsg.
            if (msgId.equals("3801") || (msgId.equals("2000") && body.length() == 30)) { //完整状态，按两位十六进制拆分解析
                status.clear();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < body.length(); i++) {
                    sb.append(body.charAt(i));
                    if (sb.length() == 2) {
                        status.add(sb.toString());
                        sb = new StringBuilder();
                    }
                }

                deviceStatus = new AnalysisMsg(status).getDeviceStatus();
            } else {
                switch (msgId) {

                    case "3802":
                        // The body is read as hexadecimal, so "1E" sets the value to 30.
                        deviceStatus.setDegree = Integer.parseInt(body, 16);
                        break;

                    case "3803":
                        // Setting the time also resets timeLeft to the same value until a full
                        // status reports the real remaining time.
                        deviceStatus.setTime = Integer.parseInt(body, 16);
                        deviceStatus.timeLeft = deviceStatus.setTime;
                        break;

                    case "3804":
                        // Only the exact body "02" turns sleep mode on; every other body turns it
                        // off, and the cases below work the same way with "01".
                        deviceStatus.isSleepMode = body.equals("02");
                        break;
                    case "3805":
                        deviceStatus.isLock = body.equals("01");
                        break;

                    case "3806":
                        deviceStatus.swicth = body.equals("01");
                        break;
                    case "3809":
                        deviceStatus.isBackLightMode = body.equals("01");
                        break;

                }
            }

        }
        //解析完成之后设置UI界面
        if (deviceStatus != null) setUi(deviceStatus);
    }

    /**
     * Disabled controls drop their background to half opacity (alpha 128 of 255); tvLock is not in
     * this list, so a long press can still unlock the device.
     */
    private void updateControlEnableState(Boolean enabled) {
        ckSleep.setEnabled(enabled);
        ckBackLightMode.setEnabled(enabled);
        ckSwitch.setEnabled(enabled);
        tvDegreesAdd.setEnabled(enabled);
        tvDegreesAdd.getBackground().setAlpha(enabled ? 255 : 128);
        tvDegreesLess.setEnabled(enabled);
        tvDegreesLess.getBackground().setAlpha(enabled ? 255 : 128);
        sbDegree.setEnabled(enabled);

        tvTimeAdd.setEnabled(enabled);
        tvTimeAdd.getBackground().setAlpha(enabled ? 255 : 128);
        tvTimeLess.setEnabled(enabled);
        tvTimeLess.getBackground().setAlpha(enabled ? 255 : 128);
        sbTime.setEnabled(enabled);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFail(String msg) {
        // Closes the screen only when the failure text contains the given marker; other failures
        // leave it open.
        if (msg.contains("离线"))
            finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves under the device MAC so that init can restore the same status on the next visit.
        if (currentDevice != null)
            ObjectSaveUtils.saveObject(this, currentDevice.mac, deviceStatus);
    }

    /**
     * Each flag is set when the user releases a seek bar and consumed by the next setUi call,
     * which then leaves that bar where the user dropped it.
     */
    Boolean isSetDegreeDown = false;
    Boolean isSetTimeDown = false;

    /**
     * Reused buffer of the two-character hex pairs for the full status message; it is cleared
     * before each split.
     */
    ArrayList<String> status = new ArrayList<>();

    /**
     * Called from the message callback thread as well as from init, so all view updates are posted
     * with runOnUiThread.
     */
    private void setUi(DeviceStatus deviceStatus) {
        runOnUiThread(() -> {
            tvDegrees.setText(String.format(Locale.getDefault(), "%d", deviceStatus.currentDegree));

            if (!isSetDegreeDown)
                sbDegree.setProgress(deviceStatus.setDegree);
            else isSetDegreeDown = false;
            tvSetDegrees.setText(String.format(Locale.getDefault(), "%d℃", deviceStatus.setDegree));

            if (!isSetTimeDown)
                sbTime.setProgress(deviceStatus.setTime);
            else isSetTimeDown = false;
            tvSetTime.setText(String.format(Locale.getDefault(), "%dh", deviceStatus.setTime));

            tvTimeLeft.setText(String.format(Locale.getDefault(), "剩余时间: %dh", deviceStatus.timeLeft));

            tvNaturalGas.setText(String.format(Locale.getDefault(), "天然气: %s", deviceStatus.naturalGas));
            // Only the alarm value turns the toolbar and background to the accent color; the safe
            // value and any other value use the normal toolbar color.
            if ("安全".equals(deviceStatus.naturalGas)) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
                rootView.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
            } else if ("报警".equals(deviceStatus.naturalGas)) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                rootView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
                rootView.setBackgroundColor(getResources().getColor(R.color.toolbarColor));
            }
            ckSleep.setChecked(deviceStatus.isSleepMode);
            ckBackLightMode.setChecked(deviceStatus.isBackLightMode);
            tvAir.setText(String.format(Locale.getDefault(), "空气%s", deviceStatus.air));
            ckSwitch.setChecked(deviceStatus.swicth);

            tvLock.setActivated(deviceStatus.isLock);
            // A locked device disables the value controls, and unlocking re-enables them.
            updateControlEnableState(!deviceStatus.isLock);

        });
    }
}
