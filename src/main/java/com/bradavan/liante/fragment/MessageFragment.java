/*
 * Lists the user's messages page by page in a swipe-to-refresh RecyclerView, with one swipe menu
 * item that deletes a message once it is confirmed in a dialog and accepted by the server. The
 * pull-to-refresh handler, the scroll listener and the three answer callbacks of getMsg all share
 * the page number and the loading flag. A refresh goes back to page 1, a settle at the last row
 * asks for the next page, and each answer appends, replaces or steps the page back. Answers for a
 * page no longer wanted are ignored, and most answers also show or hide a label for the empty
 * list.
 */
package com.bradavan.liante.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bradavan.liante.R;
import com.bradavan.liante.adapter.MessageAdapter;
import com.bradavan.liante.bean.BaseBean;
import com.bradavan.liante.bean.MsgBean;
import com.bradavan.liante.listener.OnRequestListener;
import com.bradavan.liante.retrofit.Request;
import com.bradavan.liante.utils.Init;
import com.bradavan.liante.view.DTRecyclerView;

import java.util.ArrayList;

/**
 * 消息界面
 */

public class MessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by ButterKnife in childImplement and null until then, so init has to run after the
     * bind.
     */
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;
    @BindView(R.id.dtRecyclerView)
    DTRecyclerView dtRecyclerView;

    /**
     * Created in init from msgs; every change to msgs is followed by notifyDataSetChanged so the
     * adapter redraws.
     */
    private MessageAdapter messageAdapter;

    /**
     * 1-based page last requested. onRefresh sets it to 1 and a bottom settle increments it. An
     * empty page or a failed request decrements it, but only while it is above 1, so it stays at
     * least 1.
     */
    private int page = 1;
    @BindView(R.id.tv_no_message)
    TextView tvNoMessage;

    boolean isRemove;
    /** True while a page is requested; a settle at the end asks for no further page meanwhile. */
    private boolean loading;

    /**
     * Inflation, then the bind, then init: init reads the bound views, so this order must hold.
     */
    @Override
    protected View childImplement() {
        View v = View.inflate(getActivity(), R.layout.fragment_message, null);
        ButterKnife.bind(this, v);
        init();
        return v;
    }

    /**
     * Sets up the refresh listener, layout, adapter, the single menu item and the scroll and menu
     * listeners. No request is made here; msgs stays empty until getMsg runs.
     */
    private void init() {
        refresh.setOnRefreshListener(this);
        messageAdapter = new MessageAdapter(msgs);
        // isVisBottom casts the manager to LinearLayoutManager, so another manager type here would
        // make it throw.
        dtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dtRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dtRecyclerView.setAdapter(messageAdapter);
        // The only menu item, hence menuPosition 0 in the click listener means delete.
        dtRecyclerView.addMenu(new DTRecyclerView.BuidMenuItem("删除").setBackgroundColor(Color.RED).setTextColor(Color.WHITE));
        dtRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires on every scroll-state change that ends idle at the last row; a settle at
                // the bottom requests the next page unless a page is still loading.
                if (isVisBottom(recyclerView) && !loading) {
                    // Example: page 2 is loaded and the list comes to rest on its last row; page
                    // becomes 3 and is requested, and loading blocks further settles until it is
                    // answered.
                    page++;
                    getMsg();
                }

            }
        });
        dtRecyclerView.setOnMenuClickListener(new DTRecyclerView.OnMenuClickListener() {
            @Override
            public void onMenuClick(final int itemPosition, int menuPosition) {
                // Position 0 is the delete item; other positions are ignored.
                if (menuPosition == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("删除设备?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The message is read when the delete is confirmed, so a list
                                    // refreshed before the server answers loses no other row.
                                    final MsgBean.DataBean msg = msgs.get(itemPosition);
                                    // The server gets the message id; msgs changes only once
                                    // successful runs.
                                    Request.removerMsg(msg.id, new OnRequestListener<BaseBean, Throwable>() {
                                        @Override
                                        public void successful(BaseBean baseBean) {
                                            // The row is removed locally only after the server
                                            // confirms, so a failed delete leaves the list
                                            // unchanged; by id, as the list may have been read anew.
                                            for (int i = 0; i < msgs.size(); i++) {
                                                if (msgs.get(i).id.equals(msg.id)) {
                                                    msgs.remove(i);
                                                }
                                            }
                                            // Redraws every row, as the removed index is not kept
                                            // for a narrower notify.
                                            messageAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void failure(String errorMsg, int errorCode) {
                                            // The server's error text is shown and the list is
                                            // left unchanged.
                                            Init.showToast(errorMsg);
                                        }

                                        @Override
                                        public void exception(Throwable throwable) {
                                            Init.showToast("网络错误");
                                        }
                                    });
                                }
                            })
                            .show();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when some child is laid out, the last visible row is the adapter's last
     * item and the scroll state is idle. Example: 15 items, row 14 visible, idle gives true. With
     * no items, findLastVisibleItemPosition gives -1, equal to totalItemCount - 1, yet
     * getChildCount is 0, so the result is false. Static and driven only by its argument; the cast
     * throws for a manager that is not a LinearLayoutManager.
     */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == recyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Initialized with the object, before childImplement, so init can build the adapter from it.
     * Each applied page is appended in the order answers arrive.
     */
    ArrayList<MsgBean.DataBean> msgs = new ArrayList<>();

    @Override
    public void onRefresh() {
        // Resetting page first makes any pending answer for a higher page fail the match and be
        // dropped. Example: page 4 is in flight and the user pulls; page becomes 1, the page 4
        // answer finds 4 != 1 and returns. The refresh is not blocked by loading.
        page = 1;
        getMsg();
    }

    public void getMsg() {
        // A page is loading until its answer; an answer for another page than the one now wanted
        // (a refresh came meanwhile) is dropped.
        loading = true;
        // Kept so each callback can check whether its page is still the one wanted when the answer
        // comes.
        final int requested = page;
        // The page is passed as a decimal string, e.g. "2".
        Request.getMsgList("2740", page + "", new OnRequestListener<MsgBean, Throwable>() {

            @Override
            public void successful(MsgBean msgBean) {
                // A throwable raised while applying the answer is printed and swallowed, never
                // leaving this callback.
                try {
                    // A dropped answer leaves loading set; the answer for the current page clears
                    // it.
                    if (requested != page) {
                        return;
                    }
                    loading = false;
                    // With a nonzero errcode, only loading is cleared; list, page and label stay
                    // as they were.
                    if (msgBean.errcode == 0) {
                        // Page 1 replaces the list and higher pages append, so a refresh does not
                        // duplicate rows.
                        if (page == 1) {
                            msgs.clear();
                        }
                        if (refresh != null) {
                            refresh.setRefreshing(false);
                        }
                        msgs.addAll(msgBean.data);
                        // Past the last page: the same page is asked for again next time.
                        if (msgBean.data.isEmpty() && page > 1) {
                            // Example: page 4 returns no rows, page goes back to 3, and the next
                            // bottom settle asks for page 4 again.
                            page--;
                        }
                        dtRecyclerView.isNeedAddMenu = true;
                        messageAdapter.notifyDataSetChanged();
                        // The label reflects the whole list, so an empty later page keeps it
                        // hidden while earlier rows remain.
                        if (msgs.size() > 0) {
                            tvNoMessage.setVisibility(View.GONE);
                        } else {
                            tvNoMessage.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(String errorMsg, int errorCode) {
                // The same page check and swallowing of throwables as in successful.
                try {
                    if (requested != page) {
                        return;
                    }
                    loading = false;
                    if (refresh != null) {
                        refresh.setRefreshing(false);
                    }
                    // Steps back from the page that failed, so the next bottom settle retries it;
                    // page 1 is left as is.
                    if (page > 1) {
                        page--;
                    }
                    if (msgs.size() > 0) {
                        tvNoMessage.setVisibility(View.GONE);
                    } else {
                        tvNoMessage.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void exception(Throwable throwable) {
                try {
                    if (requested != page) {
                        return;
                    }
                    loading = false;
                    // Stops the spinner and shows a network error toast, then undoes the page step
                    // as failure does.
                    refresh.setRefreshing(false);
                    Init.showToast("网络错误");
                    if (page > 1) {
                        page--;
                    }
                    if (msgs.size() > 0) {
                        tvNoMessage.setVisibility(View.GONE);
                    } else {
                        tvNoMessage.setVisibility(View.VISIBLE);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
