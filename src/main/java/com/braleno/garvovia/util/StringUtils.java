/*
 * Unrelated string helpers: reading the channel meta-data from the manifest, counting CJK
 * ideographs, and trimming trailing zeros off decimal strings.
 */
package com.braleno.garvovia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class StringUtils {

    /**
     * The distribution channel written in the manifest's UMENG_CHANNEL meta-data, or null.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all; an absent key
            // also yields null.
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The number of Chinese characters (CJK unified ideographs) in text.
     */
    public static int countChineseChars(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each char is one UTF-16 unit, so ideographs outside the basic plane are not counted.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count++;
            }
        }
        return count;
    }

    /**
     * A decimal number without the zeros after its last significant decimal ("12.50" -> "12.5",
     * "12.0" -> "12").
     */
    public static String trimTrailingZeros(String number) {
        // Without a decimal point the zeros are significant, e.g. "100" must stay "100".
        if (number.indexOf('.') < 0) {
            return number;
        }
        // Strips trailing zeros first, then a dangling point: "12.0" -> "12." -> "12", and "0.0"
        // becomes "0".
        return number.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
