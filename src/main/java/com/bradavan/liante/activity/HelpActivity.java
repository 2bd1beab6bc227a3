package com.bradavan.liante.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.liante.R;

/**
 * Help screen: its text is in the layout.
 */
public class HelpActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    @Override
    protected int initLayout() {
        return R.layout.activity_help;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.help);
        ivRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        ivLeft.setOnClickListener(view -> finish());
    }
}
