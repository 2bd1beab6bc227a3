package com.bradavan.liante;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.b.DeviceStateManager;
import com.bradavan.dtcloud.config.Defaults;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.LoginBean;
import com.bradavan.liante.bean.RegisterBean;
import com.bradavan.liante.activity.MainActivity;
import com.bradavan.liante.constant.Constants;
import com.bradavan.liante.db.User;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Activitystack;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import world.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the cloud stand-in on a free port for each test, and leaves no user, screen or server behind. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepClock.class)
public abstract class CloudTest {

    protected static final String PW = "secret1";
    protected CloudServer cloud;
    private String url;
    private ActivityController<MainActivity> main;

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer();
        url = Defaults.cloudUrl;
        Defaults.cloudUrl = "http://127.0.0.1:" + cloud.start(0) + "/";
    }

    @After
    public void stopCloud() {
        if (main != null) {
            main.pause().stop().destroy();
        }
        frames();
        Activitystack.finishAll();
        for (User u; (u = User.findLoggedIn()) != null; ) {
            u.type = 2;
            u.save();
        }
        App.getInstance().setCurrentUser(null);
        Constants.getCodeTime = 0;
        DeviceStateManager.getInstance().getDeviceStates().clear();
        cloud.stop();
        Defaults.cloudUrl = url;
    }

    /** Runs the main looper for a few frames. */
    protected static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static void click(View view) {
        view.performClick();
        frames();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a swipe menu item of a DTRecyclerView row and confirms the dialog it opens. */
    protected static void menu(RecyclerView list, int row, int item) {
        await(() -> list.findViewHolderForAdapterPosition(row) != null);
        click(((ViewGroup) ((ViewGroup) list.findViewHolderForAdapterPosition(row).itemView).getChildAt(1)).getChildAt(item));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The current user's devices as the cloud lists them. */
    protected List<UserDevicesResult.DataBean> devices() {
        UserDevicesResult result = this.<UserDevicesResult>call(DeviceManager::getBindDevices).value;
        return result.getErrcode() == 400011 ? new ArrayList<>() : result.getData();
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        for (frames(); !done.getAsBoolean(); frames()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T> Got<T> call(Consumer<Got<T>> request) {
        Got<T> got = new Got<>();
        request.accept(got);
        await(() -> got.done);
        return got;
    }

    /** Registers the phone with the SMS code the cloud sent. */
    protected void register(String phone) {
        this.<BaseBean>call(g -> Request.getCode(phone, "1", g));
        this.<RegisterBean>call(g -> Request.register(phone, cloud.code(phone), PW, g));
    }

    /** Logs the phone in as the current user, as LoginPresenter does. */
    protected User login(String phone) {
        LoginBean bean = this.<LoginBean>call(g -> Request.login(phone, PW, g)).value;
        User user = new User();
        user.uid = bean.data.uid;
        user.token = bean.data.token;
        user.type = 1;
        user.save();
        App.getInstance().setCurrentUser(user);
        return user;
    }

    /**
     * Opens MainActivity; it is closed after the test. Frames then run only as the clock moves on:
     * MyFragment lays its header out again on every layout.
     */
    protected MainActivity main() {
        ShadowChoreographer.setPaused(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        frames();
        return main.get();
    }

    protected static <T> T fragment(MainActivity main, Class<T> type) {
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Any answer of the app's or the SDK's requests: value on success, else code and msg. */
    protected static class Got<T> implements OnRequestListener<T, Throwable>, DTIOperateCallback<T>, DTIDeviceConnectCallback {
        public T value;
        public DTConnectedDevice device;
        public int code;
        public String msg;
        volatile boolean done;

        private void fail(int code, Object msg) {
            this.code = code;
            this.msg = String.valueOf(msg);
            done = true;
        }

        public void successful(T t) {
            value = t;
            done = true;
        }

        public void failure(String errorMsg, int errorCode) {
            fail(errorCode, errorMsg);
        }

        public void exception(Throwable throwable) {
            fail(-1, throwable);
        }

        public void onSuccess(T detail, int handleId) {
            successful(detail);
        }

        public void onFail(Object detail, int errorType, String msg) {
            fail(errorType, detail);
        }

        public void onSuccess(DTConnectedDevice device) {
            this.device = device;
            done = true;
        }

        public void onFail(int errorType, String msg) {
            fail(errorType, msg);
        }
    }
}
