/*
 * Extends a ListView with a collapsible header that the user pulls down to start onRefresh, and a
 * footer that starts onLoadMore when pulled up at the end or clicked. onTouchEvent drives both.
 * Finger movement resizes the header through its layout height, and on release the code decides
 * whether to start a refresh. The header then animates back with a Scroller, which computeScroll
 * advances frame by frame. The refreshing and pullLoading flags block repeat triggers until the
 * owner calls stopRefresh or stopLoadMore. onScroll only records the item count, header and footer
 * included, and the touch code compares it with the last visible position to tell whether the
 * footer is on screen.
 */
package com.braleno.garvovia.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-down-to-refresh (header) and pull-up / click-to-load-more (footer).
 * The owner gets onRefresh / onLoadMore through XListViewListener and ends them with
 * stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_DURATION = 400;
    /**
     * Finger travel is divided by this factor, so a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no touch position is known; onTouchEvent seeds it from the first event it sees and
     * clears it on release.
     */
    private float lastY = -1;
    private final Scroller scroller;
    private int scrollBack;
    private XListViewListener listener;

    private LinearLayout headerView;
    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;
    /**
     * Height in pixels (60dp) of the header content. Pulling the header past it arms a refresh,
     * and a running refresh rests at this height.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean refreshing = false;

    private LinearLayout footerView;
    private TextView footerHint;
    private boolean enablePullLoad;
    private boolean pullLoading;
    /**
     * True only while the footer is in the READY state; the release branch checks it to decide
     * whether to load more.
     */
    private boolean footerReady;
    private boolean footerAdded = false;

    /**
     * This count includes the header and footer rows, so totalItemCount - 1 is the footer's
     * position.
     */
    private int totalItemCount;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        super.setOnScrollListener(this);
        initHeader(context);
        initFooter(context);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initHeader(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setTextColor(0xFF666666);
        headerTime = new TextView(context);
        headerTime.setTextColor(0xFF999999);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setVisibility(GONE);
        content.addView(headerHint);
        content.addView(headerTime);
        headerContent = content;
        headerHeight = dp(60);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        // The content keeps a fixed height while its container starts at height 0 with bottom
        // gravity, so a growing header reveals the content from its bottom edge up.
        headerView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        addHeaderView(headerView, null, false);
    }

    private void initFooter(Context context) {
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setTextColor(0xFF666666);
        // The hint sits in a wrap_content container and is what gets hidden, so a disabled footer
        // takes no space in the list.
        footerView = new LinearLayout(context);
        footerView.addView(footerHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the first adapter, so it sits after all rows.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
            // The footer hint stays hidden unless pull-load was enabled before the first adapter
            // was set.
            footerHint.setVisibility(enablePullLoad ? VISIBLE : GONE);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the hints are hidden here; the touch code also stops resizing the header because it
        // checks enablePullRefresh.
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            footerHint.setVisibility(GONE);
        } else {
            // Re-enabling clears a pending load, so the footer can start a new one.
            pullLoading = false;
            footerHint.setVisibility(VISIBLE);
            setFooterState(STATE_NORMAL);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            // With refreshing cleared, resetHeaderHeight animates the header all the way down to
            // 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /**
     * Ends a running refresh and a running load-more.
     */
    public void stopLoading() {
        stopRefresh();
        stopLoadMore();
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(time == null ? GONE : VISIBLE);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    private void setHeaderState(int state) {
        // The flag is read on every state change, so a change to it shows at the next hint update.
        boolean olderMessages = XListViewConfig.active;
        switch (state) {
            case STATE_READY:
                headerHint.setText(olderMessages ? "松开查看更早的消息" : "松开刷新数据");
                break;
            case STATE_LOADING:
                headerHint.setText("正在加载...");
                break;
            default:
                headerHint.setText(olderMessages ? "下拉查看更早的消息" : "下拉刷新");
                break;
        }
    }

    private void setFooterState(int state) {
        footerReady = state == STATE_READY;
        switch (state) {
            case STATE_READY:
                footerHint.setText("松开载入更多");
                break;
            case STATE_LOADING:
                footerHint.setText("正在加载...");
                break;
            default:
                footerHint.setText("查看更多");
                break;
        }
    }

    private int getVisibleHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setVisibleHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Height never goes below 0, so a fast upward drag leaves the header fully collapsed.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeaderHeight((int) delta + getVisibleHeaderHeight());
        if (enablePullRefresh && !refreshing) {
            // Example at density 3: headerHeight is 180 px, so a visible height of 200 arms READY
            // and 150 shows NORMAL. While refreshing, the loading text is left alone.
            setHeaderState(getVisibleHeaderHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list pinned to its first row while the header changes height.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getVisibleHeaderHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below its resting height is left where it is.
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = refreshing ? headerHeight : 0;
        scrollBack = SCROLL_BACK_HEADER;
        // Example: height 250 while refreshing with headerHeight 180 scrolls by -70 over 400 ms;
        // without a refresh it scrolls by -250 down to 0.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void startLoadMore() {
        // Repeated clicks or releases call onLoadMore only once until stopLoadMore clears
        // pullLoading.
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        setFooterState(STATE_LOADING);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN reached this view, the first event seeds lastY so the delta is not
        // measured from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header resizes only while the first row is visible and the header is already
                // open or the finger moves down. Once open, upward moves shrink it again.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == totalItemCount - 1 && deltaY < 0) {
                    setFooterState(STATE_READY);
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only if the header is released beyond headerHeight.
                    // resetHeaderHeight then settles it at headerHeight or at 0.
                    if (enablePullRefresh && !refreshing && getVisibleHeaderHeight() > headerHeight) {
                        refreshing = true;
                        setHeaderState(STATE_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                // Releasing while the footer is still the last visible row starts the load;
                // otherwise the armed footer goes back to NORMAL.
                if (footerReady && getLastVisiblePosition() == totalItemCount - 1) {
                    startLoadMore();
                } else if (footerReady) {
                    setFooterState(STATE_NORMAL);
                }
                break;
        }
        // Every event still goes to ListView, so normal scrolling works alongside the pull
        // handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                // The header height follows the scroller's current y until the animation ends.
                setVisibleHeaderHeight(scroller.getCurrY());
                // Once fully collapsed outside a refresh, the hint returns to the pull text.
                if (!refreshing && scroller.getCurrY() == 0) {
                    setHeaderState(STATE_NORMAL);
                }
            }
            // Requests another frame until computeScrollOffset reports that the scroller has
            // finished.
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }
}
