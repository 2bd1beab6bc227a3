/*
 * Lets the user type feedback text of up to 100 characters and submit it through Request.feedBack,
 * with the activity itself acting as the request callback. On success the server's errmsg is
 * toasted and the screen closes. On a server failure its message is toasted and the screen stays
 * open for another try. On an exception a fixed network message is toasted.
 */
package com.bradavan.liante.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradavan.liante.R;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;

public class FeedBackActivity extends BaseActivity implements OnRequestListener<BaseBean, Throwable> {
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
    @BindView(R.id.et_body)
    EditText etBody;
    @BindView(R.id.btn_commit)
    Button btnCommit;

    @Override
    protected int initLayout() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void init() {
        tvTitle.setText(R.string.feedback);
    }

    /**
     * Snapshot of the text taken in beforeTextChanged, shared with onTextChanged so an edit that
     * pushes the length past 100 can be rolled back to it.
     */
    String old;

    @Override
    protected void setListener() {
        // Limit the feedback text to 100 characters by restoring the previous text
        etBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                old=s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etBody.length()>100)
                {
                    etBody.setText(old);
                    // Places the cursor after the restored text so typing continues at the end.
                    etBody.setSelection(etBody.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.iv_left, R.id.btn_commit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_commit:
                // No length or emptiness check happens here before sending; the outcome arrives in
                // successful, failure or exception below.
                Request.feedBack(etBody.getText().toString(),this);
                break;
        }
    }

    @Override
    public void successful(BaseBean baseBean) {
        Init.showToast(baseBean.errmsg);
        finish();
    }

    @Override
    public void failure(String errorMsg, int errorCode) {
        Init.showToast(errorMsg);
    }

    @Override
    public void exception(Throwable throwable) {
        Init.showToast("网络错误");
    }
}
