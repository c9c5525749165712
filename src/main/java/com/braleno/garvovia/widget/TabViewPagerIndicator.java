/*
 * Provides a horizontal tab strip for a ViewPager. setTitles builds one equal-width TextView per
 * title, and tapping one switches the pager page and recolors the titles. onDraw paints a divider
 * along the bottom edge, and dispatchDraw paints the indicator bar over the children, shifted by
 * indicatorOffset, which callers update from ViewPager scroll callbacks through
 * updateIndicatorOffset. The nested-scrolling child methods all delegate to a lazily created
 * NestedScrollingChildHelper. setTitles must run before the first size change, because the tab
 * count is a divisor there.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;

import java.util.ArrayList;

public class TabViewPagerIndicator extends LinearLayout implements NestedScrollingChild {

    /**
     * Parallel to titles: the view at index i shows titles[i]. Each setTitles call rebuilds the
     * list.
     */
    private ArrayList<TextView> titleViews;
    private String[] titles;
    private int count;
    /**
     * Tab width in pixels, w / count from the last size change; the indicator line is drawn 20px
     * inside each end of it.
     */
    private int indicatorWidth;
    private int indicatorColor = DEFAULT_COLOR;
    /**
     * One paint is shared by the divider and the indicator, so each draw method sets its own color
     * and stroke width before drawing.
     */
    private Paint paint = new Paint();
    //文字选择颜色
    private int selectedColor;
    //文字普通颜色
    private int normalColor;
    //View的宽高
    private int viewWidth;
    private int viewHeight;
    //水平偏移量
       private float indicatorOffset;
    //静态默认值
    private static final int DEFAULT_COLOR = 0xFF00FF00;

    private ViewPager viewPager;
    private  int lineColor;
    private Context context;

    public TabViewPagerIndicator(Context context) {
        this(context, null);
    }

    public TabViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        // The paint starts with DEFAULT_COLOR; the attribute-based indicatorColor read below is
        // applied later in dispatchDraw.
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(9);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabViewPagerIndicator);
        // Styleable indices 0 to 3 give the selected text, normal text, divider and indicator
        // colors; the text and indicator colors fall back to status_bar_color.
        selectedColor = typedArray.getColor(0, getResources().getColor(R.color.status_bar_color));
        normalColor = typedArray.getColor(1, getResources().getColor(R.color.status_bar_color));
        lineColor = typedArray.getColor(2,getResources().getColor(R.color.indicator_line));
        indicatorColor = typedArray.getColor(3, getResources().getColor(R.color.status_bar_color));
        typedArray.recycle();

    }

    /**
     * Must be set before any tab is tapped, since the click handler calls setCurrentItem on it.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    //测量宽高
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 1080px strip with 3 tabs gives 360.
        indicatorWidth = w / count;
    }



    /**
     * 设置tab的值
     *
     * @param data 要传入的数组
     */
    public void setTitles(String[] data) {
        titles = data;
        count = data.length;
        initTitleViews();
    }

    /**
     * Only updates the field; no redraw is requested, so the new color appears at the next
     * dispatchDraw.
     */
    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);
        // The divider is a 5px stroke centered on the bottom edge, y = viewHeight.
        paint.setStrokeWidth(5);
        /*绘制分割线*/
        canvas.drawLine(0f, viewHeight, viewWidth, viewHeight, paint);

        //保存画布状态
        canvas.save();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after super.dispatchDraw so the bar lies on top of the tab views.
        paint.setColor(indicatorColor);
        paint.setStrokeWidth(10);

        //保存画布状态
        canvas.save();

        // indicatorOffset is (width / count) * (position + positionOffset). With 1080px and 3
        // tabs, position 1 and offset 0.5 give 540, halfway between tabs 1 and 2. The 10px stroke
        // is centered 2px above the bottom.
        canvas.translate(indicatorOffset, getHeight() - 2);
        canvas.drawLine(20, 0, indicatorWidth-20, 0, paint);

        //恢复画布
        canvas.restore();

    }

    //通过viewpager去更新指示器的位置
    public void updateIndicatorOffset(int position, float positionOffset) {
        //计算水平偏移量
        indicatorOffset = (getWidth() / count) * (position + positionOffset);
        //重新绘制
        invalidate();
    }

    /**
     * Recolors the titles so only the tab at position uses selectedColor; a position outside
     * 0..titles.length - 1 leaves every title in normalColor. The indicator is not moved here.
     */
    public void setCurrentViewPager(int position) {
        for (int i = 0; i < titles.length; i++) {
            if (i == position) {
                titleViews.get(i).setTextColor(selectedColor);
            } else {
                titleViews.get(i).setTextColor(normalColor);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void initTitleViews() {
        // Existing tabs are removed first, so calling setTitles again replaces the tabs instead of
        // appending to them.
        if (this.getChildCount() > 0) {
            this.removeAllViews();
        }
        int count = titles.length;

        // Each tab has weight 1 and width 0, with weightSum equal to the count, so the width is
        // split evenly.
        setWeightSum(count);

        titleViews = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            TextView textView = new TextView(getContext());
            LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);//0,matchParent
            layoutParams.weight = 1;
            textView.setGravity(Gravity.CENTER);
            // The first tab starts in selectedColor and the rest in normalColor.
            if (i==0) {
                textView.setTextColor(selectedColor);
            } else {
                textView.setTextColor(normalColor);
            }
            textView.setText(titles[i]);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setLayoutParams(layoutParams);

            // A final copy of the index lets each click listener know which tab it belongs to.
            final int tabIndex=i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //viewPager去加载其他的页面
                    viewPager.setCurrentItem(tabIndex);
                    // Applies the same recoloring as setCurrentViewPager, for the tapped index.
                    for (int i = 0; i < titles.length; i++) {
                        //如果循环到这个TextView跟当前点击的一样
                        if (i == tabIndex) {
                            titleViews.get(i).setTextColor(selectedColor);
                        } else {
                            titleViews.get(i).setTextColor(normalColor);
                        }
                    }
                }
            });
            addView(textView);
            titleViews.add(textView);
        }
    }


    /*************************************嵌套滚动***************************/
    private NestedScrollingChildHelper scrollingChildHelper;
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }

    //懒加载
    private NestedScrollingChildHelper getScrollingChildHelper() {
        // Created on first use by any nested scrolling call and bound to this view.
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
        }
        return scrollingChildHelper;
    }
}
