/*
 * ScrollView that, on each event passed to interception, hides a registered tip layout and resets
 * its icon. It then intercepts a move once it has travelled more than the touch slop vertically
 * from the down point.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melsalio.jiazhan100.R;

/**
 * 解决scrollview上滚动时把语音消息发送提示view隐藏到提示图标
 */
public class MyScrollview extends ScrollView {

    private int downRawX, downRawY;
    private int touchSlop;
    private LinearLayout tipLayout;
    private ImageView tipIcon;

    public MyScrollview(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollview(Context context, AttributeSet set) {
        super(context, set);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MyScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 拦截scrollview中的触摸事件：隐藏提示view并重置提示图标，纵向滑动超过阈值时拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // tipIcon is used whenever tipLayout is visible, so setTipViews must supply both.
        if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.GONE);
            tipIcon.setImageResource(R.mipmap.btn_audio_normal);
        }
        // Raw screen coordinates keep the distance fixed while the content scrolls. With slop 16,
        // a down at raw y 500 and a move to 520 gives 20 and is intercepted; horizontal travel is
        // not checked.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveRawY = (int) ev.getRawY();
                int deltaY = moveRawY - downRawY;
                if (Math.abs(deltaY) > touchSlop) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setTipViews(LinearLayout layout, ImageView icon) {
        this.tipLayout = layout;
        this.tipIcon = icon;
    }
}
