/*
 * Shows the user's bound devices in a list with swipe menus for delete and rename, above a banner
 * ViewPager whose pages rotate on their own. The list starts from App's cached devices, and
 * getDeviceList then fills it from DeviceManager. That refresh runs from init, onResume, the swipe
 * gesture and a successful rename. Each refresh rebuilds the shared data list in place, saves it
 * under "currentDevice" and notifies the adapter. Banner URLs come from Request.getImg, and
 * PageChangeThread moves the pager every 5000 ms through the main-thread handler. onPause,
 * onResume and touches on the pager stop and restart that thread through its isStop flag. A
 * response code of 400006 shows a login-timeout dialog that logs the user out when dismissed.
 */
package com.bradavan.liante.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.BaseResult;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.activity.DeviceMainActivity;
import com.bradavan.liante.activity.LoginActivity;
import com.bradavan.liante.adapter.DeviceAdapter;
import com.bradavan.liante.adapter.RotationAdapter;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.bean.ImgBean;
import com.bradavan.liante.db.User;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Activitystack;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.ObjectSaveUtils;
import com.bradavan.liante.view.DTRecyclerView;
import com.bradavan.liante.view.RenameDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends BaseFragment implements RenameDialog.OnConfirmListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Views are injected by ButterKnife.bind in childImplement and stay null until then, so init
     * must run after binding.
     */
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.dtRecyclerView)
    DTRecyclerView dtRecyclerView;
    @BindView(R.id.iv_line)
    ImageView ivLine;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.tv_no_device)
    TextView tvNoDevice;
    /**
     * Banner image URLs, shared with RotationAdapter; the getImg callback appends to this same
     * list and then notifies the adapter.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Backing list handed to DeviceAdapter; it is created once in init and later only cleared,
     * added to or removed from, so the adapter always holds the same instance.
     */
    private ArrayList<DeviceBean.DataBean> data;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the fragment;
     * PageChangeThread sends its page changes through it.
     */
    private Handler handler = new Handler();
    /**
     * A Java Thread can be started only once, so the code replaces this with a new instance
     * whenever the old one has ended.
     */
    private PageChangeThread pageChangeThread;
    private DeviceAdapter recAdapter;
    private RotationAdapter rotationAdapter;

    @Override
    protected View childImplement() {
        // The layout is inflated and bound before init, because init uses the bound views at once.
        View v = View.inflate(getActivity(), R.layout.fragment_device_fragment, null);
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        // Seeding from App's cached list lets rows show before the network answer arrives.
        data = new ArrayList<>();
        if (App.getDeviceList() != null) {
            data.addAll(App.getDeviceList());
        }

        refresh.setOnRefreshListener(this);
        // One dialog is reused for every rename; the row index is stored with setPosition and
        // comes back through confirm.
        final RenameDialog renameDialog = new RenameDialog(getActivity());
        renameDialog.setOnConfirmListener(this);
        pageChangeThread = new PageChangeThread();

        recAdapter = new DeviceAdapter(data);
        dtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dtRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dtRecyclerView.setAdapter(recAdapter);
        // Delete is added first and rename second; the menu click listener treats menuPosition 0
        // as delete and 1 as rename.
        addMenu();
        dtRecyclerView.setBottomViewBgColor(Color.parseColor("#D5D5D5"));
        rotationAdapter = new RotationAdapter(images, getActivity());
        viewPager.setAdapter(rotationAdapter);
        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        viewPager.setCurrentItem(0);
        viewPager.setPageMargin(30);
        // Started only after the adapter is set, because the thread calls
        // viewPager.getAdapter().getCount() on every cycle.
        pageChangeThread.start();
        dtRecyclerView.setOnMenuClickListener(new DTRecyclerView.OnMenuClickListener() {
            @Override
            public void onMenuClick(final int itemPosition, int menuPosition) {
                // Rename path: the dialog is shown and then titled, and any Throwable, such as an
                // out-of-range index, is printed and the handler returns.
                if (menuPosition == 1) {
                    try {
                        renameDialog.show();
                        renameDialog.setTvTitle("修改设备名称");
                        renameDialog.setHint("设备名称");
                        if (data == null || data.get(itemPosition).name != null) {
                            renameDialog.setEtDeviceNameHint(data.get(itemPosition).name);
                        }
                        // Stores the row index so confirm can look up that row's id.
                        renameDialog.setPosition(itemPosition);
                    } catch (Throwable t) {
                        t.printStackTrace();
                        return;
                    }

                }
                if (menuPosition == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("删除设备?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DeviceBean.DataBean dataBean;
                                    try {
                                        // The row is read only when the user confirms; if the list
                                        // has shrunk since the menu was opened, the exception is
                                        // printed and no request is sent.
                                        dataBean = data.get(itemPosition);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                        return;
                                    }
                                    Request.deleteDevice(dataBean.id, new OnRequestListener<BaseBean, Throwable>() {
                                        @Override
                                        public void successful(BaseBean baseBean) {
                                            Init.showToast("删除成功");
                                            try {
                                                // The row read before the request is removed by id, so a
                                                // list refreshed meanwhile loses no other row.
                                                for (int i = 0; data != null && i < data.size(); i++) {
                                                    if (data.get(i).id.equals(dataBean.id)) {
                                                        data.remove(i);
                                                    }
                                                }
                                                // Overwrites the same "currentDevice" entry that
                                                // getDeviceList writes, so the saved copy matches
                                                // the list after the deletion.
                                                ObjectSaveUtils.saveObject(getActivity(), "currentDevice", data);
                                                recAdapter.notifyDataSetChanged();
                                            } catch (Throwable throwable) {
                                                // Here this is the anonymous listener, not the
                                                // fragment.
                                                Init.showLog(this, "delete");
                                            }
                                        }

                                        @Override
                                        public void failure(String errorMsg, int errorCode) {
                                            Init.showLog(this, "delete");
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                Init.showToast(errorMsg);
                                            }
                                        }

                                        @Override
                                        public void exception(Throwable throwable) {
                                            Init.showToast("网络错误");
                                        }
                                    });
                                }
                            }).show();
                }
            }
        });
        // Online state is looked up by the mac at this position in App.getDeviceList(); only an
        // online device is opened, after App.setCurrentDevice records the position.
        dtRecyclerView.setOnItemClickListener((itemPosition, itemView) -> {
            try {
                //获得设备状态
                ArrayList<DeviceBean.DataBean> deviceList = App.getDeviceList();
                // A null list or out-of-range position throws here and is caught below, so the
                // click does nothing.
                DTDeviceState devicesState = DeviceManager.getDevicesState(deviceList.get(itemPosition).mac);
                if (devicesState != null && devicesState.isOnline()) {
                    App.setCurrentDevice(itemPosition);
                    Intent intent = new Intent(getActivity(), DeviceMainActivity.class);
                    intent.putExtra("deviceName", data.get(itemPosition).name);
                    startActivity(intent);
                } else {
                    Init.showToast("设备离线");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        });

        // Returning false leaves the event unconsumed, so the pager still handles the drag itself.
        viewPager.setOnTouchListener((v, event) -> {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                // Pressing the pager sets the stop flag, and lifting clears it; a press longer
                // than the 5000 ms sleep lets the thread see the flag and end, so lifting then
                // starts a new one.
                pageChangeThread.stopChange();
            }
            if (MotionEvent.ACTION_UP == event.getAction()) {
                pageChangeThread.startChange();
                if (!pageChangeThread.isAlive()) {
                    pageChangeThread = new PageChangeThread();
                    pageChangeThread.start();
                }
            }
            return false;
        });

        // On a first load the device list and the banner images are requested in parallel.
        getDeviceList();
        //获得轮播图片
        Request.getImg(new OnRequestListener<ImgBean, Throwable>() {
            @Override
            public void successful(ImgBean imgBean) {
                // Each URL is the domain joined directly to the path: a domain "d/" and a path
                // "p.png" give "d/p.png".
                for (String s : imgBean.data) {
                    images.add(imgBean.domain + s);
                    rotationAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                Init.showLog(this, errorMsg);
            }

            @Override
            public void exception(Throwable throwable) {
                Init.showLog(this, throwable.toString());
            }
        });

    }

    /**
     * @param error 状态码
     * @param msg 错误信息
     */
    public void checkResponse(int error, String msg) {
        Log.d("DeviceFragment:", msg);
        // Only code 400006 produces a dialog; any other code is only logged.
        if (error == 400006) {
            //token过期，跳转到登录界面
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            builder.setMessage("登录超时").setPositiveButton("确定", null);
            android.support.v7.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Any dismissal, including the positive button, leads to logOut.
            alertDialog.setOnDismissListener(dialog -> {
                logOut();
            });
        }
    }

    /**
     * Acts only while a user is signed in: it marks the user type 2, saves it, clears the current
     * user, finishes the stacked activities and opens LoginActivity.
     */
    private void logOut() {
        User currentUser = App.getInstance().getCurrentUser();
        if (currentUser != null) {
            currentUser.type = 2;
            currentUser.save();
            App.getInstance().setCurrentUser(null);
            //退出activity
            Activitystack.finishAll();
            Intent intent = new Intent(Init.context, LoginActivity.class);
            // The new-task flag is needed because the activity is started from Init.context
            // instead of from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Init.context.startActivity(intent);

        }
    }

    //获得用户设备列表
    private void getDeviceList() {
        DeviceManager.getBindDevices(new DTIOperateCallback<UserDevicesResult>() {
            @Override
            public void onSuccess(UserDevicesResult userDevicesResult, int action) {
                // The error code is checked first, but the list is rebuilt below whatever it
                // returns.
                checkResponse(userDevicesResult.getErrcode(), userDevicesResult.getErrmsg());
                refresh.setRefreshing(false);
                // Clearing and refilling in place keeps the adapter's list reference valid; if
                // getData() returns null the list ends empty and the empty-state views show.
                data.clear();
                List<UserDevicesResult.DataBean> datas = userDevicesResult.getData();
                if (datas != null) {
                    for (UserDevicesResult.DataBean device : datas) {
                        // Copies each field from the SDK bean into the app's own bean that
                        // DeviceAdapter displays.
                        DeviceBean.DataBean dataBean = new DeviceBean.DataBean();
                        dataBean.device_id = device.getDevice_id();
                        dataBean.id = device.getId();
                        dataBean.image = device.getImage();
                        dataBean.mac = device.getMac();
                        dataBean.name = device.getName();
                        dataBean.status = device.getStatus();
                        dataBean.switchX = device.getSwitchX();
                        dataBean.type = device.getType();

                        data.add(dataBean);
                    }
                }
                ObjectSaveUtils.saveObject(getActivity(), "currentDevice", data);
                recAdapter.notifyDataSetChanged();
                // The flag is set on every successful load.
                dtRecyclerView.isNeedAddMenu = true;
                // With at least one device the empty-state text and line are hidden; with none
                // they are shown.
                if (data.size() > 0) {
                    tvNoDevice.setVisibility(View.GONE);
                    ivLine.setVisibility(View.GONE);
                } else {
                    tvNoDevice.setVisibility(View.VISIBLE);
                    ivLine.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(Object result, int action, String failMsg) {
                checkResponse(action, result.toString());
                // On failure the empty-state views are shown even though rows from the cache may
                // still be listed.
                tvNoDevice.setVisibility(View.VISIBLE);
                ivLine.setVisibility(View.VISIBLE);
                refresh.setRefreshing(false);
            }
        });
    }

    private void addMenu() {
        dtRecyclerView.addMenu(new DTRecyclerView.BuidMenuItem(getResources().getDrawable(R.mipmap.but_delete))
                .setTopMargin(1)
                .setBottomMargin(1)
                .setBackgroundColor(getActivity().getResources().getColor(R.color.deleteBg))
                .setTextColor(Color.WHITE));

        dtRecyclerView.addMenu(new DTRecyclerView.BuidMenuItem(getResources().getDrawable(R.mipmap.but_compile))
                .setTopMargin(1)
                .setBottomMargin(1)
                .setBackgroundColor(getActivity().getResources().getColor(R.color.renameBg))
                .setTextColor(Color.WHITE));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen reloads the device list.
        getDeviceList();
        // Clears the stop flag set in onPause; a thread that has already woken and returned is
        // replaced by a new one.
        pageChangeThread.startChange();
        if (!pageChangeThread.isAlive()) {
            pageChangeThread = new PageChangeThread();
            pageChangeThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting the stop flag while paused makes the rotation thread exit at its next wake-up;
        // onResume starts it again.
        pageChangeThread.stopChange();
    }

    @Override
    public void confirm(String devName, int position) {
        // An empty name is rejected with a toast and no request is sent.
        if (TextUtils.isEmpty(devName)) {
            Init.showToast("请输入设备名称");
            return;
        }
        // position is the index that the menu handler stored in the dialog.
        DeviceManager.renameDevice(data.get(position).id, devName, new DTIOperateCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult baseResult, int i) {
                Init.showToast("修改成功");
                // The list is reloaded to pick up the new name instead of editing the row locally.
                getDeviceList();
            }

            @Override
            public void onFail(Object o, int i, String s) {
                Init.showToast("修改失败");
            }
        });
    }


/**
 * Called when a swipe gesture triggers a refresh.
 */
@Override
public void onRefresh() {
    // getDeviceList stops the refresh spinner in both its success and its failure callback.
    getDeviceList();
}

/**
 * Inner, not static, so it reaches the fragment's viewPager and handler.
 */
class PageChangeThread extends Thread {
    /**
     * Written by the main thread and read by this thread; volatile, so the thread sees each change.
     */
    volatile boolean isStop;
    /**
     * Milliseconds to wait between page moves, and the longest delay before a stop request takes
     * effect.
     */
    int sleepTime = 5000;
    /**
     * Direction of travel: true moves forward and false moves back.
     */
    boolean isAdd = true;

    @Override
    public void run() {
        super.run();
        while (true) {
            // The loop only checks isStop after each 5000 ms sleep, and once it sees isStop set it
            // returns and the thread ends; the fragment's onResume or a lifted press starts a new
            // one.
            SystemClock.sleep(sleepTime);
            if (isStop) {
                return;
            }
            //判断是第一个还是最后一个
            if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 || viewPager.getCurrentItem() == 0) {
                isAdd = !isAdd;
            }
            // The page change is posted so setCurrentItem runs on the handler's thread rather than
            // this background thread.
            handler.post(() -> {
                try {
                    if (isAdd) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Clears the stop flag so a thread still sleeping keeps rotating when it wakes.
     */
    void startChange() {
        this.isStop = false;
    }

    /**
     * Sets the stop flag; the thread returns at its next wake-up, up to sleepTime later.
     */
    void stopChange() {
        this.isStop = true;
    }
}
}
