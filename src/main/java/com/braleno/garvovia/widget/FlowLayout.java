/*
 * Lays children out left to right in rows, starting a new row whenever the next child plus its
 * horizontal margins would pass the available width. onMeasure walks the children to find the
 * widest row and the summed row heights, and onLayout repeats the same wrapping against the actual
 * width, storing the grouping in rows and rowHeights before placing each child. Children must
 * carry MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Rebuilt on every onLayout pass; rows.get(i) holds the children of row i and
     * rowHeights.get(i) its tallest child height including vertical margins.
     */
    private List<List<View>> rows = new ArrayList<>();
    private List<Integer> rowHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //首先测量自己的宽高，要综合考虑孩子以及父控件给的参数
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int lineHeight = 0;//每一行的高度
        int width = 0;//每一行的宽度
        int height = 0;//总高度
        int totalWidth = 0;//总宽度
        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);

            // measureChild does not take margins out of the parent spec; the margins are added
            // afterwards to get the space each child occupies.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);

            //取出孩子的布局参数
            MarginLayoutParams cParams = (MarginLayoutParams) childView.getLayoutParams();

            //当前childView的真正的宽高
            int cWidth = childView.getMeasuredWidth() + cParams.leftMargin + cParams.rightMargin;
            int cHeight = childView.getMeasuredHeight() + cParams.topMargin + cParams.bottomMargin;

            // Example with sizeWidth 300 and three 120-wide children: 120, then 240 fit, the third
            // would make 360, so the row closes at width 240 and that child starts a new row.
            if ((cWidth + width) > sizeWidth) {//要换行了
                totalWidth = Math.max(totalWidth, Math.max(width, cWidth));
                width = cWidth;//如果换行了，这一行的宽度就变成了当前子view的宽度了
                height = height + lineHeight;
                lineHeight = cHeight;//重置行高
            } else {//不换行
                width = width + cWidth;
                lineHeight = Math.max(lineHeight, cHeight);
            }

            // The final row is never closed by a wrap, so its width and height are added here;
            // with no children the loop never runs and height stays 0.
            if (i == cCount - 1) {//最后一个了
                totalWidth = Math.max(totalWidth, width);
                height = height + lineHeight;
            }

        }

        //这里主要要考虑modeWidth、modeHeight的值，然后结合到底是设置totalWidth，还是sizeWidth作为宽度
        setMeasuredDimension((modeWidth == MeasureSpec.EXACTLY) ? sizeWidth : totalWidth,
                (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();

        //当前ViewGroup的宽度
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineList = new ArrayList<>();//记录每一行及其所有view
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            MarginLayoutParams cParams = (MarginLayoutParams) childView.getLayoutParams();
            int cWidth = childView.getMeasuredWidth();
            int cHeight = childView.getMeasuredHeight();

            // Wraps against getWidth() rather than the measure spec. A child wider than the view
            // still closes the current row first, so when it is the first child an empty row of
            // height 0 is recorded ahead of it.
            if ((cWidth + cParams.leftMargin + cParams.rightMargin + lineWidth) > width) {//要换行了
                //换行了，就要记录上一行的数据了
                rowHeights.add(lineHeight);
                rows.add(lineList);

                //换行了，所以要重置新一行的数据
                lineWidth = 0;
                // The new row starts with this child's height; the lines below then add its width
                // to the reset lineWidth.
                lineHeight = cHeight + cParams.topMargin + cParams.bottomMargin;
                lineList = new ArrayList<>();
            }

            //不换行
            lineWidth = lineWidth + cWidth + cParams.leftMargin + cParams.rightMargin;
            lineHeight = Math.max(lineHeight, cHeight + cParams.topMargin + cParams.bottomMargin);

            lineList.add(childView);

        }

        //记录最后一行的数据
        rowHeights.add(lineHeight);
        // Adding the last row here means rows always has at least one entry, even with no
        // children.
        rows.add(lineList);

        //接下来就是遍历每一行了，摆放不同的childView
        int left = 0;
        int top = 0;

        int rCount = rows.size();
        for (int i = 0; i < rCount; i++) {
            List<View> list = rows.get(i);

            int rowHeight = rowHeights.get(i);
            left = 0;//left归零

            for (int j = 0; j < list.size(); j++) {
                View childView = list.get(j);
                // GONE children still counted toward row width above, but are not placed and add
                // nothing to left.
                if (childView.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams cParams = (MarginLayoutParams) childView.getLayoutParams();

                int lc = left + cParams.leftMargin;
                int tc = top + cParams.topMargin;
                int rc = lc + childView.getMeasuredWidth();
                int bc = tc + childView.getMeasuredHeight();

                childView.layout(lc, tc, rc, bc);

                left += childView.getMeasuredWidth() + cParams.rightMargin + cParams.leftMargin;
            }

            // Each row's top is the sum of the heights of the rows above it; children sit at that
            // top plus their own top margin.
            top += rowHeight;
        }


    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Rejecting other types makes the framework convert them through
     * generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in onMeasure and
     * onLayout hold.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
