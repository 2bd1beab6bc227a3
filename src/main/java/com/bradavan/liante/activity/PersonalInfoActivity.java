/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex and age, plus password
 * change and logout. init shows the cached avatar path, then loads the profile from the server
 * into the three current* fields and the labels. Sex and age edits go through InfoDialog and
 * nickname edits through RenameDialog. Each sets its field first and sends a one-key map through
 * setUserInfo, whose success copies the fields to the labels and whose failure copies the labels
 * back. For the avatar, PicDialog picks gallery or camera through OpenPhotoOrCamera, which
 * receives this activity's results and permission answers; onBitMap then uploads, and the
 * activity's own listener methods handle that upload's outcome.
 */
package com.bradavan.liante.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bradavan.liante.App;
import com.bradavan.liante.R;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.UserInfoBean;
import com.bradavan.liante.db.User;
import com.bradavan.liante.dialog.PicDialog;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Activitystack;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.utils.OpenPhotoOrCamera;
import com.bradavan.liante.utils.Sp;
import com.bradavan.liante.view.InfoDialog;
import com.bradavan.liante.view.RenameDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * The activity's own successful, failure and exception methods serve only the avatar upload;
 * profile field saves use the separate listener built in setUserInfo.
 */
public class PersonalInfoActivity extends BaseActivity implements PicDialog.OnPicListener, OpenPhotoOrCamera.OnPickerBitMapReques, OnRequestListener<BaseBean, Throwable>, RenameDialog.OnConfirmListener {

    private PicDialog picDialog;
    private OpenPhotoOrCamera openPhotoOrCamera;
    /**
     * Avatar path. It comes from the per-user cache in init and is replaced in onBitMap before the
     * upload; it is written back to the cache only when the upload succeeds.
     */
    private String headPath;
    private RenameDialog renameDialog;
    /**
     * The current* fields hold the value just chosen or loaded, while the labels hold the last
     * value the server accepted.
     */
    private String currentSex;
    private String currentAge;
    private String currentNickName;

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.iv_right)
    ImageView ivRight;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    @BindView(R.id.ll_head)
    LinearLayout llHead;
    @BindView(R.id.ll_nick_name)
    LinearLayout llNickName;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_sex)
    LinearLayout llSex;
    @BindView(R.id.ll_age)
    LinearLayout llAge;
    @BindView(R.id.ll_change_password)
    LinearLayout llChangePassword;
    @BindView(R.id.btn_logout)
    Button btnLogout;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.tv_age)
    TextView tvAge;

    @Override
    protected int initLayout() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.personal_info);
        // The cache key combines "head" with the user's uid, so each account on the device keeps
        // its own avatar path.
        headPath = Sp.getSpInstance().getString("head" + App.getInstance().getCurrentUser().uid);
        if (!TextUtils.isEmpty(headPath)) {
            Glide.with(this).load(headPath).bitmapTransform(new CropCircleTransformation(this)).into(ivHead);
        }
        picDialog = new PicDialog(this);
        openPhotoOrCamera = OpenPhotoOrCamera.getSpInstance(this);
        renameDialog = new RenameDialog(this);

        // On failure or exception nothing is filled in, so the labels keep their layout defaults
        // and the current* fields stay null.
        Request.getUserInfo(new OnRequestListener<UserInfoBean, Throwable>() {
            @Override
            public void successful(UserInfoBean userInfoBean) {
                // A sex code of "1" maps to the male label and any other code to the female label;
                // showSexDialog encodes the same way back.
                currentSex = userInfoBean.data.sex.equals("1")?"男":"女";
                currentAge = getAge(userInfoBean.data.birth);
                currentNickName = userInfoBean.data.nickname;
                // The server's image is loaded after the cached one, so it replaces whatever init
                // showed.
                Glide.with(PersonalInfoActivity.this).load(userInfoBean.data.image).bitmapTransform(new CropCircleTransformation(PersonalInfoActivity.this)).into(ivHead);
                setUi();
            }

            @Override
            public void failure(String errorMsg, int errorCode) {

            }

            @Override
            public void exception(Throwable throwable) {

            }
        });

    }

    /**
     * Called only after the profile loads or a save succeeds, which keeps the labels equal to
     * server-accepted values.
     */
    private void setUi() {
        tvAge.setText(currentAge);
        tvSex.setText(currentSex);
        tvNickName.setText(currentNickName);
    }



    @Override
    protected void setListener() {
        // The dialogs and the picker helper are created in init, so this must run after init or
        // these calls throw NullPointerException.
        picDialog.setOnPicListener(this);
        openPhotoOrCamera.setOnPickerBitmapReques(this);
        renameDialog.setOnConfirmListener(this);
    }

    @OnClick({R.id.iv_left, R.id.ll_head, R.id.ll_nick_name, R.id.ll_phone, R.id.ll_sex, R.id.ll_age, R.id.ll_change_password, R.id.btn_logout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                // Both the toolbar back button and the system back key call toNull on the picker
                // helper before leaving.
                openPhotoOrCamera.toNull();
                finish();
                break;
            case R.id.ll_head:
                picDialog.show();
                break;
            case R.id.ll_nick_name:
                renameDialog.show();
                // The hint is set after show; it displays the current nickname, which stays null
                // if the profile never loaded.
                renameDialog.setEtDeviceNameHint(currentNickName);
                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.ll_age:
                showAgeDialog();
                break;
            case R.id.ll_change_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("change", 1);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void showAgeDialog() {
        // Offers ages 1 to 100 as strings, with the current age passed in as the preselected
        // entry.
        ArrayList<String> age = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            age.add(i+"");
        }
        InfoDialog infoDialog = new InfoDialog(this,age,currentAge);
        infoDialog.show();
        infoDialog.setOnConfirmListener(new InfoDialog.OnConfirmListener() {
            @Override
            public void onConfimListener(String s, int position) {
                Map<String,String> map = new TreeMap<>();
                map.put("birth",getBirth(s));
                // Local state changes before the request. On failure it goes back to the saved
                // value the screen still shows.
                currentAge = s;
                setUserInfo(map,false);
            }
        });

    }

    /**
     * The result is the current year minus the age, joined with today's month and day; an age of
     * 25 therefore gives a birth date exactly 25 years before today. A non-numeric age throws
     * NumberFormatException.
     */
    private String getBirth(String age) {
        long time = System.currentTimeMillis();
        long currentYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date(time)));
        long year = currentYear - Integer.parseInt(age);
        String birth = year + "-" + new SimpleDateFormat("MM-dd").format(new Date(time));
        return birth;
    }

    /**
     * Only the years are subtracted; the month and day of the birth date are not compared. If the
     * birth text does not parse as yyyy-MM-dd, year stays the current year and the result is "0".
     */
    private String getAge(String birth) {
        long time = System.currentTimeMillis();
        int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date(time)));
        int year = currentYear;
        Date birthYear = null;
        try {
            birthYear = new SimpleDateFormat("yyyy-MM-dd").parse(birth);
            year = Integer.parseInt(new SimpleDateFormat("yyyy").format(birthYear));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (currentYear - year)+"";
    }

    private void showSexDialog() {
        ArrayList<String> sex = new ArrayList<>();
        sex.add("男");
        sex.add("女");
        InfoDialog infoDialog = new InfoDialog(this,sex,currentSex);
        infoDialog.show();
        infoDialog.setOnConfirmListener(new InfoDialog.OnConfirmListener() {
            @Override
            public void onConfimListener(String s, int position) {
                Map<String,String> map = new TreeMap<>();
                // The male label is sent as "1" and the other label as "2", matching the decoding
                // in init.
                map.put("sex",s.equals("男")?"1":"2");
                currentSex = s;
                setUserInfo(map,false);
            }
        });
    }

    private void logout() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.logout))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The user is marked with type 2 and saved before the current user is
                        // cleared, since after setCurrentUser(null) this user record can no longer
                        // be reached through App.
                        User currentUser = App.getInstance().getCurrentUser();
                        currentUser.type = 2;
                        currentUser.save();
                        App.getInstance().setCurrentUser(null);
                        // Every activity is closed before the login screen starts, so back can't
                        // return to the signed-in screens.
                        Activitystack.finishAll();
                        start(LoginActivity.class);
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns buttons only once the dialog has been shown, so the colours are set
        // after show.
        Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        buttonNegative.setTextColor(Color.BLACK);
        Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        buttonPositive.setTextColor(Color.BLACK);

    }

    @Override
    public void selPic() {
        openPhotoOrCamera.openPhoto();
    }

    @Override
    public void tvTake() {
        openPhotoOrCamera.openCamera();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        openPhotoOrCamera.resultCallBack(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openPhotoOrCamera.requestPermissionCallBack(requestCode, permissions, grantResults);
    }

    @Override
    public void onBitMap(Bitmap bitmap, String headPath) {
        // The path is kept before uploading so successful can cache and display it; if the upload
        // fails, the field keeps the new path but the cache keeps the old one.
        this.headPath = headPath;
        Request.upLoadHead(headPath, this);

    }

    @Override
    public void successful(BaseBean baseBean) {
        Init.showToast("头像上传成功");
        // The avatar path is cached per uid only after the server accepts the upload.
        Sp.getSpInstance().putString("head" + App.getInstance().getCurrentUser().uid, this.headPath);
        Glide.with(this).load(this.headPath).bitmapTransform(new CropCircleTransformation(this)).into(ivHead);
    }

    @Override
    public void failure(String errorMsg, int errorCode) {
        Init.showToast("头像上传失败,请重试");
    }

    @Override
    public void exception(Throwable throwable) {

    }

    @Override
    public void confirm(String nickName, int position) {
        Map<String,String> map = new TreeMap<>();
        map.put("nickname",nickName);
        currentNickName = nickName;
        setUserInfo(map,true);
    }

    private void setUserInfo(Map<String, String> map,final boolean isNickName){
        Request.setUserInfo(map, new OnRequestListener<BaseBean, Throwable>() {
            @Override
            public void successful(BaseBean baseBean) {
                if (isNickName){
                    // Only a nickname change is also cached locally, under "nickname" plus the
                    // uid.
                    Sp.getSpInstance().putString("nickname" + App.getInstance().getCurrentUser().uid, currentNickName);
                }
                // The toast shows the message the server returned, not a fixed text.
                Init.showToast(baseBean.errmsg);
                setUi();
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                Init.showToast(errorMsg);
                // All three fields are restored, not just the edited one, because each save
                // changes one field while the labels still hold every confirmed value.
                currentAge = tvAge.getText().toString();
                currentSex = tvSex.getText().toString();
                currentNickName = tvNickName.getText().toString();
            }

            @Override
            public void exception(Throwable throwable) {
                // Network exceptions take the same rollback path as a server failure, with a fixed
                // message and code 0.
                failure("网络错误", 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        openPhotoOrCamera.toNull();
        super.onBackPressed();
    }
}
