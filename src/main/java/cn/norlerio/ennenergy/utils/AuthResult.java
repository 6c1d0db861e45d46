/*
 * Parses an auth result map: the constructor copies resultStatus, then splits result on "&" into
 * key=value pairs and keeps only result_code and auth_code. A missing map or a missing result
 * leaves the remaining fields null.
 */
package cn.norlerio.ennenergy.utils;

import java.util.Map;

/**
 * The result map of an Alipay auth: resultStatus, and result as "key=value&key=value" holding
 * result_code and auth_code. removeBrackets strips the quotes around each value.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Pairs without "=" are skipped. The value starts after the first "=", so it may itself
        // hold "=", and a key given twice keeps its last value.
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String value = pair.substring(index + 1);
            // With removeBrackets, result_code="200" gives 200; a lone quote is too short and
            // stays as it is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            String key = pair.substring(0, index);
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("auth_code".equals(key)) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
