/*
 * Parses an Alipay result string of key={value} entries into resultStatus and result, dropping
 * other keys such as memo. The constructor does all the work. The getters return null for a key
 * that was absent, or when the input was null.
 */
package com.ralnelor.cheche.android.alipay;

/**
 * 支付宝支付结果，原始字符串形如：
 * resultStatus={9000};memo={...};result={...}
 * 9000 为支付成功，8000 为支付结果确认中，其余为失败。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // 逐个取出 key={value}，各项之间以 "};" 分隔，值里可以含有 ';' 和 '='
        int pos = 0;
        while (pos < rawResult.length()) {
            int start = rawResult.indexOf("={", pos);
            if (start < 0) {
                break;
            }
            String key = rawResult.substring(pos, start).trim();
            // Searching for "};" rather than ";" lets a value hold ';' or '=', as long as it never
            // holds "};" itself.
            int end = rawResult.indexOf("};", start + 2);
            int next;
            if (end < 0) {
                // 最后一项，值到最后一个 '}' 为止
                end = rawResult.lastIndexOf('}');
                // If no '}' follows the "={", the value runs to the end of the string.
                if (end < start + 2) {
                    end = rawResult.length();
                }
                next = rawResult.length();
            } else {
                next = end + 2;
            }
            // Trace for resultStatus={9000};memo={x};result={ok}: the key is "resultStatus", end
            // is the "};" after 9000, the value is "9000", and next skips past "};" to "memo".
            String value = rawResult.substring(start + 2, end);
            // Unknown keys are parsed and discarded; a repeated key keeps its last value.
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
            pos = next;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
