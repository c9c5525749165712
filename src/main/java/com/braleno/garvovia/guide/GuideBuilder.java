/*
 * Builds a full-screen guide overlay over an activity's window. addTarget records views to
 * spotlight, and the add* methods place images, text and buttons on a single MaskView through
 * createLayoutParams. show() hands the targets and mode to the mask, attaches it over the whole
 * decor view and notifies the listener. dismiss() frees the mask's bitmap, detaches it and
 * notifies again. Targets must be added before show(), because the mask computes its cut-out area
 * from the list only then.
 */
package com.braleno.garvovia.guide;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;
import com.braleno.garvovia.base.ui.Navigator;
import com.braleno.garvovia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    /**
     * Position Center
     */
    public static final int CENTER = 0;

    private FrameLayout decorView;
    /**
     * Page constant from NewbieGuide, forwarded to MaskView, where PAGE_COMMUNITY selects wider
     * highlight padding.
     */
    private int mode;
    private Activity activity;
    private MaskView maskView;


    private List<GuideTarget> targets;
    /**
     * Read only inside show(), so changing it afterwards has no effect on an overlay already
     * shown.
     */
    private boolean dismissOnTouch = true;

    private GuideListener listener;

    public GuideBuilder(Activity activity, int paramMode) {
        init(activity, paramMode);
    }

    private GuideBuilder init(Activity activity, int paramMode) {
        this.activity = activity;
        // The mask is later added to this FrameLayout, so it covers the whole window, status bar
        // area included.
        decorView = (FrameLayout) this.activity.getWindow().getDecorView();
        maskView = new MaskView(this.activity);
        targets = new ArrayList<GuideTarget>();
        this.mode = paramMode;
        return this;
    }

    public GuideBuilder addTarget(View view, int shape) {
        GuideTarget target = new GuideTarget(view, shape);
        targets.add(target);
        return this;
    }

    /**
     * Offsets follow createLayoutParams: 0 centres on that axis, a negative value anchors to the
     * right or bottom edge, and a positive one is a left or top margin.
     */
    public GuideBuilder addImage(int resId, int paramXOffset, int paramYOffset) {
        ImageView iv = new ImageView(activity);
        iv.setImageResource(resId);
        maskView.addView(iv, createLayoutParams(paramXOffset, paramYOffset));
        return this;
    }

    /**
     * Places the image at fixed pixel offsets from the view's on-screen position. A hand image
     * goes 150 px right and 200 px down. Other images go 200 px right and 400 px down, or 500 px
     * down for leading_known.
     */
    public GuideBuilder addImageRightOf(int resId, View paramView, boolean isHand) {
        int[] location = new int[2];
        paramView.getLocationOnScreen(location);
        ImageView iv = new ImageView(activity);
        iv.setImageResource(resId);
        if (isHand) {
            maskView.addView(iv, createLayoutParams(location[0] + 150, location[1] + 200));
        } else {
            if (resId == R.mipmap.leading_known) {
                maskView.addView(iv, createLayoutParams(location[0] + 200, location[1] + 500));
            } else {
                maskView.addView(iv, createLayoutParams(location[0] + 200, location[1] + 400));
            }
        }
        return this;
    }

    /**
     * Mirrors addImageRightOf with leftward x offsets. A view within 100 or 200 px of the left
     * edge yields a zero or negative x, which createLayoutParams turns into centring or right-edge
     * anchoring.
     */
    public GuideBuilder addImageLeftOf(int resId, View paramView, boolean isHand) {
        int[] location = new int[2];
        paramView.getLocationOnScreen(location);

        ImageView iv = new ImageView(activity);
        iv.setImageResource(resId);
        if (isHand) {
            maskView.addView(iv, createLayoutParams(location[0] - 100, location[1] + 200));
        } else {
            if (resId == R.mipmap.leading_known) {
                maskView.addView(iv, createLayoutParams(location[0] - 200, location[1] + 500));
            } else {
                maskView.addView(iv, createLayoutParams(location[0] - 200, location[1] + 400));
            }
        }
        return this;
    }

    public GuideBuilder addText(String text, int paramX, int paramY) {
        TextView tv = createText(text);
        maskView.addView(tv, createLayoutParams(paramX, paramY));
        return this;
    }

    public GuideBuilder addButton(String paramString, int paramX, int paramY) {
        TextView button = createButton(paramString);
        maskView.addView(button, createLayoutParams(paramX, paramY));
        return this;
    }

    /**
     * An x of 0 centres the text-and-button block horizontally; paramY follows the same sign rules
     * as the other add methods.
     */
    public GuideBuilder addTextWithButton(String paramString, int paramY) {
        LinearLayout linearLayout = createTextWithButton(paramString);
        maskView.addView(linearLayout, createLayoutParams(0, paramY));
        return this;
    }

    private TextView createText(String paramString) {
        TextView tv = new TextView(activity);
        tv.setText(paramString);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15f);
        tv.setLineSpacing(ScreenUtil.dp2px(activity, 5), 1);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private TextView createButton(String paramString) {
        TextView button = new TextView(activity);
        button.setTextColor(Color.WHITE);
        button.setTextSize(15f);
        button.setPadding(ScreenUtil.dp2px(activity, 15), ScreenUtil.dp2px(activity, 5), ScreenUtil.dp2px(activity, 15), ScreenUtil.dp2px(activity, 5));
        button.setBackgroundResource(R.drawable.solid_white_bg);
        button.setText(paramString);
        // Every button closes the guide, whatever dismissOnTouch is set to.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return button;
    }

    private LinearLayout createTextWithButton(String paramString) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(createText(paramString), params);
        params.topMargin = ScreenUtil.dp2px(activity, 10);
        linearLayout.addView(createButton("知道了"), params);

        return linearLayout;
    }

    /**
     * The sign of each value chooses the placement. Example: (-20, 130) gives ALIGN_PARENT_RIGHT
     * with rightMargin 20 and topMargin 130. Example: (0, -50) gives CENTER_HORIZONTAL plus
     * ALIGN_PARENT_BOTTOM with bottomMargin 50. Because 0 means centring, a zero left or top
     * margin cannot be requested.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int leftMargin, int topMargin) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (leftMargin == 0) {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            if (leftMargin < 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.rightMargin = -leftMargin;
            } else {
                lp.leftMargin = leftMargin;
            }
        }
        if (topMargin == 0) {
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            if (topMargin < 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.bottomMargin = -topMargin;
            } else {
                lp.topMargin = topMargin;
            }
        }

        return lp;
    }

    public void show() {
        int statusBarHeight = Navigator.getStatusBarHeight(activity);
        // Top padding keeps the mask's children below the status bar, while the mask itself spans
        // the full decor view.
        maskView.setPadding(0, statusBarHeight, 0, 0);
        // Builds the cut-out bitmap before the mask is attached. It throws
        // UnsupportedOperationException when the targets have no size yet.
        maskView.setTargets(targets, mode);
        decorView.addView(maskView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (null != listener) {
            listener.onShow();
        }
        if (dismissOnTouch) {
            // Dismisses on the first touch event that reaches the mask itself. Returning false
            // passes the event on to the mask's own handling.
            maskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismiss();
                    return false;
                }
            });
        }
    }

    /**
     * Acts only while the mask is attached, so calls after removal do nothing and onDismiss fires
     * at most once per show.
     */
    public void dismiss() {
        if (maskView != null && maskView.getParent() != null) {
            maskView.recycle();
            ((ViewGroup) maskView.getParent()).removeView(maskView);
            if (null != listener) {
                listener.onDismiss();
            }
        }
    }

    public GuideBuilder setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    /**
     * Set before show(); a listener set afterwards misses onShow but still receives onDismiss.
     */
    public void setListener(GuideListener paramGuideListener) {
        this.listener = paramGuideListener;
    }

    public interface GuideListener {
        void onShow();

        void onDismiss();
    }

}
