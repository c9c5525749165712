/*
 * Hides a registered emotion panel as soon as a touch event passes through this layout's
 * interception check, then intercepts exactly as a plain LinearLayout would.
 */
package com.braleno.garvovia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class HideEmotionLinearLayout extends LinearLayout{

	private LinearLayout emotionLayout;
	
	public HideEmotionLinearLayout(Context context) {
		super(context);
	}
	
	public HideEmotionLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HideEmotionLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEmotionLayout(LinearLayout emotionLayout){
		this.emotionLayout = emotionLayout;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// setEmotionLayout must be called before the first touch reaches this layout, since
		// emotionLayout is used here without a null check.
		if(emotionLayout.getVisibility() == View.VISIBLE){
			emotionLayout.setVisibility(View.GONE);
		}
		return super.onInterceptTouchEvent(ev);
	}

}
