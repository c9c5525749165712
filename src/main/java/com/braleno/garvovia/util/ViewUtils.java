/*
 * Shows or hides a row view by id; hiding uses GONE, so the view frees its layout space.
 */
package com.braleno.garvovia.util;

import android.support.annotation.IdRes;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class ViewUtils {
    public static void setViewVisible(BaseViewHolder helper, @IdRes int id, boolean visiable){
        helper.getView(id).setVisibility(visiable ? View.VISIBLE : View.GONE);
    }
}
