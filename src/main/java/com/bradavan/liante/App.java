package com.bradavan.liante;

import android.app.Application;

import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.UserManager;
import com.bradavan.liante.bean.DeviceBean;
import com.bradavan.liante.db.User;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.ObjectSaveUtils;
import com.bradavan.liante.utils.Sp;

import java.util.ArrayList;

/**
 * Holds the logged-in user and the index of the device chosen in the device list.
 */
public class App extends Application {

    private static App instance;
    private static int currentDevice;
    private User currentUser;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Init.init(this);
        Sp.init(this);
        DtCloudManager.init(this);
        // The stored user that has not logged out is the current one.
        setCurrentUser(User.findLoggedIn());
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
        UserManager.setUser(user == null ? null : user.uid, user == null ? null : user.token);
    }

    /**
     * The device list DeviceFragment saved last under "currentDevice", or null before the first save.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<DeviceBean.DataBean> getDeviceList() {
        return (ArrayList<DeviceBean.DataBean>) ObjectSaveUtils.getObject(instance, "currentDevice");
    }

    public static void setCurrentDevice(int position) {
        currentDevice = position;
    }

    /**
     * The device at the index set by setCurrentDevice, or null when the saved list has no such row.
     */
    public static DeviceBean.DataBean getCurrentDevice() {
        ArrayList<DeviceBean.DataBean> list = getDeviceList();
        return list == null || currentDevice >= list.size() ? null : list.get(currentDevice);
    }
}
