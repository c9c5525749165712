package com.braleno.garvovia.util;

import android.support.annotation.IdRes;
import android.view.View;

import com.chad.library.a.a.e_2;

public class ViewUtils {
    /**
     * visiable false uses GONE, so the view also gives up layout space.
     */
    public static void setViewVisible(e_2 helper, @IdRes int id, boolean visiable){
        helper.e(id).setVisibility(visiable ? View.VISIBLE : View.GONE);
    }
}
