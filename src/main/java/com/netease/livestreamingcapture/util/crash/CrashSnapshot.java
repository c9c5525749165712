/*
 * Builds the text of one crash report as "key:value" lines: count, time, inReceiver, app version,
 * device and Android release. A blank line and the stack trace follow.
 */
package com.netease.livestreamingcapture.util.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Text of a crash log file. Its first line is the "count:N" header that CrashSaver reads back.
 */
class CrashSnapshot {

    static String snapshot(Context context, boolean inReceiver, String crashTime, String stackTrace, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("count:").append(count).append("\n");
        sb.append("time:").append(crashTime).append("\n");
        sb.append("inReceiver:").append(inReceiver).append("\n");
        // If the package lookup fails, the version line is left out and the other lines keep their
        // order.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("version:").append(info.versionName).append("(").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("device:").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        sb.append("android:").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT).append(")\n");
        // The empty line separates the header lines from the trace.
        sb.append("\n").append(stackTrace);
        return sb.toString();
    }
}
