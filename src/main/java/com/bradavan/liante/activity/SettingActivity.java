/*
 * Shows three on/off preferences stored under the keys voice, shock and push, loading each saved
 * value into its checkbox and writing every later toggle straight back under the same key.
 */
package com.bradavan.liante.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.liante.R;
import com.bradavan.liante.utils.Sp;

public class SettingActivity extends BaseActivity {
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
    @BindView(R.id.ck_sound)
    CheckBox ckSound;
    @BindView(R.id.ck_vibration)
    CheckBox ckVibration;
    @BindView(R.id.ck_jpush)
    CheckBox ckJpush;

    @Override
    protected int initLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        tvTitle.setText("设置");
        // Saved states are applied before the change listeners are attached, so these setChecked
        // calls do not trigger writes back to storage.
        ckSound.setChecked(Sp.getSpInstance().getBoolean("voice"));
        ckVibration.setChecked(Sp.getSpInstance().getBoolean("shock"));
        ckJpush.setChecked(Sp.getSpInstance().getBoolean("push"));
        ckSound.setOnCheckedChangeListener((buttonView, isChecked) -> Sp.getSpInstance().putBoolean("voice",isChecked));
        ckVibration.setOnCheckedChangeListener((buttonView, isChecked) -> Sp.getSpInstance().putBoolean("shock",isChecked));
        ckJpush.setOnCheckedChangeListener((buttonView, isChecked) -> Sp.getSpInstance().putBoolean("push",isChecked));
    }

    @Override
    protected void setListener() {
        // The back arrow only closes the screen; there is no save step because each toggle is
        // already stored.
        ivLeft.setOnClickListener(view -> {
            finish();
        });

    }
}
