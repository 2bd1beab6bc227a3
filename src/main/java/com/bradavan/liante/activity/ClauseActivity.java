package com.bradavan.liante.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bradavan.liante.R;

/**
 * Terms of use, opened from registration: the text is in the layout.
 */
public class ClauseActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    ImageView ivRight;

    @Override
    protected int initLayout() {
        return R.layout.activity_clause;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.clause);
        ivRight.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        ivLeft.setOnClickListener(view -> finish());
    }
}
