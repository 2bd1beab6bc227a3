/*
 * Hosts the message, device and personal tabs in a swipe-disabled pager and keeps the radio group,
 * the current page and the toolbar in step. MESSAGE, DEVICE and MY serve both as pager positions
 * and as setToolbar arguments, so the order in which fragments are added must match them. A radio
 * check sets the toolbar and moves the pager. A page selection sets the toolbar and checks the
 * matching button, and showing the message page refreshes it. At start it registers push, opens on
 * the device tab and uploads the push registration ID when one exists.
 */
package com.bradavan.liante.activity;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.bradavan.liante.R;
import com.bradavan.liante.adapter.MainViewPagerAdapter;
import com.bradavan.liante.fragment.DeviceFragment;
import com.bradavan.liante.fragment.MessageFragment;
import com.bradavan.liante.fragment.MyFragment;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.view.NoScrollViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.rb_message)
    RadioButton rbMessage;
    @BindView(R.id.rb_device)
    RadioButton rbDevice;
    @BindView(R.id.rb_my)
    RadioButton rbMy;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.viewPager)
    NoScrollViewPager viewPager;
    @BindView(R.id.activity_main)
    LinearLayout activityMain;

    /**
     * Kept as a field because onPageSelected refreshes it each time the message page is shown; the
     * other two fragments are held only through the adapter's list.
     */
    private MessageFragment messageFragment;

    private final int MESSAGE = 0;
    private final int DEVICE = 1;
    private final int MY = 2;

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        Request.setPush();
        viewPager.setNoScroll(true);
        tvTitle.setText(R.string.device);
        ivLeft.setVisibility(View.GONE);

        ArrayList<Fragment> fragments = new ArrayList<>();

        messageFragment = new MessageFragment();
        DeviceFragment deviceFragment = new DeviceFragment();
        MyFragment myFragment = new MyFragment();

        fragments.add(messageFragment);
        fragments.add(deviceFragment);
        fragments.add(myFragment);

        // Configures the device toolbar directly, matching the page chosen by setCurrentItem
        // below.
        setToolbar(DEVICE);
        MainViewPagerAdapter mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mainViewPagerAdapter);
        viewPager.setCurrentItem(DEVICE);

        // An empty ID means no push registration is available yet, so nothing is uploaded and no
        // retry is made here.
        String registrationID = JPushInterface.getRegistrationID(this);
        if (!TextUtils.isEmpty(registrationID))
            Request.uploadToken(registrationID);
    }

    /**
     * Only MESSAGE, DEVICE and MY are handled; any other value leaves the toolbar unchanged. MY
     * hides the toolbar and zeroes its top margin, while the other two show it offset by the
     * status bar height.
     */
    private void setToolbar(int who) {
        switch (who) {
            case MESSAGE:
                tvTitle.setText(R.string.message);
                toolbar.setVisibility(View.VISIBLE);
                setToolbarMargin(getStatusHeight());
                ivRight.setVisibility(View.GONE);
                break;
            case DEVICE:
                tvTitle.setText(R.string.device);
                toolbar.setVisibility(View.VISIBLE);
                setToolbarMargin(getStatusHeight());
                ivRight.setVisibility(View.VISIBLE);
                // Only the device tab shows this add icon, whose click opens AddDeviceActivity.
                ivRight.setImageDrawable(getResources().getDrawable(R.mipmap.nav_add));
                break;
            case MY:
                ivRight.setVisibility(View.GONE);
                tvTitle.setText(R.string.my);
                toolbar.setVisibility(View.GONE);
                setToolbarMargin(0);
                break;
        }
    }

    public void setToolbarMargin(int margin) {
        // The cast requires the toolbar's parent to be a LinearLayout; only the top margin is
        // replaced, and the other three are copied from the current params.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
        // Setting the params back is what makes the toolbar lay out again with the new margin.
        toolbar.setLayoutParams(layoutParams);
    }

    @Override
    protected void setListener() {
        rg.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        ivRight.setOnClickListener(v -> {
            start(AddDeviceActivity.class);
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_message:
                setToolbar(MESSAGE);
                viewPager.setCurrentItem(MESSAGE);
                break;
            case R.id.rb_device:
                setToolbar(DEVICE);
                viewPager.setCurrentItem(DEVICE);
                break;
            case R.id.rb_my:
                setToolbar(MY);
                viewPager.setCurrentItem(MY);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Passing the position straight through works only because the pager positions equal the
        // MESSAGE, DEVICE and MY constants.
        setToolbar(position);
        switch (position) {
            case MESSAGE:
                rbMessage.setChecked(true);
                // Messages are fetched again from page 1 every time the message tab is shown.
                messageFragment.onRefresh();
                break;
            case DEVICE:
                rbDevice.setChecked(true);
                break;
            case MY:
                rbMy.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Looks up the platform's status_bar_height dimension by name; when it is not found the method
     * returns -1, and setToolbar then uses -1 as the toolbar's top margin.
     */
    public int getStatusHeight() {
        int statusBarHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }
}
