/*
 * Reads and edits the query part of URL strings by plain string splitting, and extracts a domain
 * name with a regular expression. parseQueryParams is the shared step: it takes the text after the
 * first '?' from getQueryString and splits it into a map of raw, still-encoded values, which
 * getQueryParam and removeQueryParam both read.
 */
package com.braleno.garvovia.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    public static final String mainDomain = "forum.example";
    public static final String cnDomain = "forum-cn.example";

    /**
     * 解析url中的query参数
     */
    public static String getQueryParam(String url, String name) {
        try {
            for (Map.Entry<String, String> entry : parseQueryParams(url).entrySet()) {
                if (name.equals(entry.getKey())) {
                    // Only the matched value is decoded, and "+" becomes a space. UTF-8 is a
                    // charset every Java platform must support, so the catch below only wraps the
                    // checked exception. A null name throws NullPointerException at the equals
                    // call.
                    return URLDecoder.decode(entry.getValue(), "UTF-8");
                }
            }
            // No key matched, which includes a URL with no query at all, and the caller gets ""
            // rather than null.
            return "";
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * 移除url中指定的query参数
     */
    public static String removeQueryParam(String url, String name) {

        Map<String, String> queryparamMap = parseQueryParams(url);
        StringBuilder sb = new StringBuilder();
        String baseUrl = getUrlWithoutQuery(url);
        // 没有query时直接使用原url
        sb.append(baseUrl != null ? baseUrl : url.trim());
        sb.append("?");
        for (Map.Entry<String, String> entry : queryparamMap.entrySet()) {
            if (!name.equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * 获得域名
     */
    public static String extractDomain(String url) {
        String temp = null;
        if (url != null) {
            //获得url的域名
            Pattern p = Pattern.compile("(?<=http://|\\.)[^.]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = p.matcher(url);
            while (matcher.find()) {
                temp = matcher.group();
            }
        }
        return temp;
    }

    public static String getUrlWithoutQuery(String url) {
        String[] urlParams = url.trim().split("[?]");
        if (url.trim().length() > 0 && urlParams.length > 1 && urlParams[0] != null) {
            return urlParams[0];
        }
        return null;
    }

    private static String getQueryString(String url) {
        String[] urlParams = url.trim().split("[?]");
        if (url.trim().length() > 1 && urlParams.length > 1 && urlParams[1] != null) {
            // Only the text between the first and second '?' is returned, so "a?x=1?y=2" gives
            // "x=1".
            return urlParams[1];
        }
        return null;
    }

    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> queryParamMap = new HashMap<>();
        String queryString = getQueryString(url);
        if (queryString != null) {
            String[] pairKVs = queryString.split("[&]");
            for (String pairKV : pairKVs) {
                // Each pair is split on every '=' and only the second piece is kept as the value.
                // So "a=b=c" maps a to "b", both "a=" and "a" map a to "", and a repeated key
                // overwrites the earlier value.
                String[] KV = pairKV.split("[=]");
                if (KV.length > 1) {
                    queryParamMap.put(KV[0], KV[1]);
                } else if (!TextUtils.isEmpty(KV[0])) {
                    // Empty pieces left by "&&" or a trailing "&" are skipped.
                    queryParamMap.put(KV[0], "");
                }
            }
        }
        return queryParamMap;
    }
}
