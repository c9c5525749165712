/*
 * Builds a bottom popup in code: a vertical stack of three full-width buttons on a light gray
 * background, each wired to the caller's listener, which tells them apart by view id. Thin gaps
 * between the buttons let the gray show through as separator lines, and a wider gap sets cancel
 * apart. The popup takes focus and dismisses on outside touches.
 */
package com.braleno.garvovia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.melsalio.jiazhan100.R;

/**
 * Bottom menu shown when leaving the editor: save draft, give up, cancel. The buttons carry the
 * ids btn_save_draft, btn_give_up and btn_cancel_draft, and clicks go to the given listener.
 */
public class BottomPopup extends PopupWindow {

    public BottomPopup(Context context, View.OnClickListener clickListener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFF2F2F2);
        content.addView(createButton(context, R.id.btn_save_draft, "保存草稿", clickListener));
        content.addView(createButton(context, R.id.btn_give_up, "不保存", clickListener));
        // createButton already attached LinearLayout.LayoutParams, so the cast below holds; the
        // extra 8dp top margin shows a gray band above cancel.
        Button cancel = createButton(context, R.id.btn_cancel_draft, "取消", clickListener);
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(context, 8);
        content.addView(cancel);

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus lets the popup receive the back key.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for outside touches and the back key to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Every button is 50dp high and full width, with a 1px bottom margin that becomes the gray
     * line under it.
     */
    private static Button createButton(Context context, int id, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF333333);
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        params.bottomMargin = 1;
        button.setLayoutParams(params);
        return button;
    }

    private static int dp(Context context, int dp) {
        // applyDimension returns a float that the cast truncates: at density 2.0, 50dp gives
        // 100px, and at 1.5, 8dp gives 12px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
