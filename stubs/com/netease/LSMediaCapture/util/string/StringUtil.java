// Stand-in for NetEase live-streaming SDK com.netease.LSMediaCapture.util.string.StringUtil.
package com.netease.LSMediaCapture.util.string;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
