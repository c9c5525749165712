/*
 * Parses the raw result string once, in the constructor, into resultStatus and result. The getters
 * only read those two fields afterwards, and any memo part is ignored.
 */
package com.braleno.garvovia.entity;

import android.text.TextUtils;

/**
 * The result of an Alipay payment, parsed from the SDK's "resultStatus={..};result={..};memo={..}"
 * string.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // On null or empty input both fields stay null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // resultStatus must be tested first because it also starts with result. If the checks were
        // swapped, its value would land in result. Example: resultStatus={42};result={ok} gives 42
        // and ok.
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        // Takes the text between key={ and the last closing brace. For result={ok} the prefix has
        // 8 characters, so substring(8, 10) returns ok.
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
