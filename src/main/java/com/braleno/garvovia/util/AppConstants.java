/*
 * Static helpers for stage names, dp and px conversion, screen width and installed-package checks;
 * the dp and width helpers just pass on to ScreenUtil.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class AppConstants {
    /**
     * The school stages in the order of their ids (index + 1).
     */
    public static final List<String> GRADE_STAGES = Arrays.asList("学前", "小学", "初中", "高中", "留学");

    public static int dpToPx(Context context, float dp) {
        return ScreenUtil.dp2px(context, dp);
    }

    public static int pxToDp(Context context, int px) {
        // Adding 0.5 before the int cast rounds to nearest; e.g. 100 px at density 1.5 gives 66.67
        // + 0.5, so 67 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static boolean isQqInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and that is
            // turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
