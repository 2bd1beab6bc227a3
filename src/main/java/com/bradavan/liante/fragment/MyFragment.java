/*
 * Builds the profile tab: a header with a blurred background and a circular avatar, a nickname,
 * and five rows or icons that open other screens. onResume fills the header from values stored per
 * user id and requests the profile from the server only when the avatar URL or the nickname is
 * missing. The fragment itself is the listener for that request, for clicks and for layout passes.
 * Each layout pass sets the header height to the screen width, and init pushes the toolbar below
 * the status bar.
 */
package com.bradavan.liante.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.activity.AboutUsActivity;
import com.bradavan.liante.activity.FeedBackActivity;
import com.bradavan.liante.activity.HelpActivity;
import com.bradavan.liante.activity.PersonalInfoActivity;
import com.bradavan.liante.activity.SettingActivity;
import com.bradavan.liante.bean.UserInfoBean;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.Sp;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我的界面
 */
public class MyFragment extends BaseFragment implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, OnRequestListener<UserInfoBean, Throwable> {
    /**
     * Its height is set to the display width on every layout pass by onGlobalLayout.
     */
    @BindView(R.id.rl_head_root_view)
    RelativeLayout rlHeadRootView;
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
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.iv_bg_head)
    ImageView ivBgHead;
    @BindView(R.id.iv_set)
    ImageView ivSet;
    @BindView(R.id.ll_problem)
    LinearLayout llProblem;
    @BindView(R.id.ll_feed_back)
    LinearLayout llFeedBack;
    @BindView(R.id.ll_about_us)
    LinearLayout llAboutUs;

    /**
     * The bind has to come before init and setListener, since both use the bound views.
     */
    @Override
    protected View childImplement() {
        View view = View.inflate(getActivity(), R.layout.fragment_my, null);
        ButterKnife.bind(this, view);
        init();
        setListener();
        return view;
    }

    /**
     * All five views report to onClick, which chooses the screen by view id.
     */
    private void setListener() {
        ivEdit.setOnClickListener(this);
        ivSet.setOnClickListener(this);
        llAboutUs.setOnClickListener(this);
        llFeedBack.setOnClickListener(this);
        llProblem.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keys join a fixed prefix with the current user's uid, so each account reads its own
        // stored values.
        String head = Sp.getSpInstance().getString("head" + App.getInstance().getCurrentUser().uid);
        String nickName = Sp.getSpInstance().getString("nickname" + App.getInstance().getCurrentUser().uid);
        // TextUtils.isEmpty rejects both a null and an empty avatar URL, while the nickname only
        // has to be non-null. Otherwise the profile is requested, with this fragment receiving the
        // answer.
        if (!TextUtils.isEmpty(head) && nickName != null) {
            // The same URL feeds both views: blurred with radius 100 for the background and
            // circle-cropped for the avatar.
            Glide.with(getActivity()).load(head).bitmapTransform(new BlurTransformation(getActivity(), 100)).into(ivBgHead);
            Glide.with(getActivity()).load(head).bitmapTransform(new CropCircleTransformation(getActivity())).into(ivHead);
            tvNickName.setText(nickName);
        } else {
            Request.getUserInfo(this);
        }
    }

    private void init() {
        // The listener is never removed, so onGlobalLayout runs after every layout pass, not only
        // the first.
        rlHeadRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        ivLeft.setVisibility(View.GONE);
        tvTitle.setText(R.string.my);
        toolbar.setBackgroundColor(getResources().getColor(R.color.my_toolbar_color));
        tvTitle.setTextColor(Color.WHITE);
        // Puts the toolbar's top edge at the status bar height.
        setToolbarMargin(getStatusHeight());
    }

    @Override
    public void onGlobalLayout() {
        // Each run sets both the header container and the blurred background to a height equal to
        // the display width in pixels, e.g. 1080 on a screen 1080 pixels wide.
        ViewGroup.LayoutParams layoutParams = rlHeadRootView.getLayoutParams();
        layoutParams.height = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        rlHeadRootView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams bgLayoutParams = ivBgHead.getLayoutParams();
        bgLayoutParams.height = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        ivBgHead.setLayoutParams(bgLayoutParams);
    }

    public void setToolbarMargin(int margin) {
        // The cast requires the toolbar's parent to be a RelativeLayout. Only the top margin
        // changes; the left, right and bottom margins are kept.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin, layoutParams.bottomMargin);
        toolbar.setLayoutParams(layoutParams);
    }

    public int getStatusHeight() {
        // Stays -1 when the platform has no status_bar_height dimen, since getIdentifier then
        // returns 0; init passes that value on as the top margin.
        int statusHeight = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }


    @Override
    public void onClick(View v) {
        // Ids other than the five registered in setListener fall through and do nothing.
        switch (v.getId()) {
            case R.id.iv_edit:
                getActivity().startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
                break;
            case R.id.iv_set:
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_problem:
                startActivity(new Intent(getActivity(), HelpActivity.class));
                break;
            case R.id.ll_feed_back:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));
                break;
            case R.id.ll_about_us:
                getActivity().startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
        }
    }

    @Override
    public void successful(UserInfoBean userInfoBean) {
        // The answer can arrive after the screen is gone; Glide needs the activity.
        if (getActivity() == null) {
            return;
        }
        // Same pair of loads as in onResume: a blurred background and a round avatar from one
        // image URL.
        Glide.with(getActivity()).load(userInfoBean.data.image).bitmapTransform(new BlurTransformation(getActivity(), 100)).into(ivBgHead);
        Glide.with(getActivity()).load(userInfoBean.data.image).bitmapTransform(new CropCircleTransformation(getActivity())).into(ivHead);
        tvNickName.setText(userInfoBean.data.nickname);
        // Stores the nickname under the uid-based key that onResume reads.
        Sp.getSpInstance().putString("nickname" + App.getInstance().getCurrentUser().uid, userInfoBean.data.nickname);
    }

    @Override
    public void failure(String errorMsg, int errorCode) {
        // Shows the server's error text; the header keeps whatever it already showed.
        Init.showToast(errorMsg);
    }

    @Override
    public void exception(Throwable throwable) {
        Init.showToast("网络错误");
    }
}
