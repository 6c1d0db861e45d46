/*
 * Copies resultStatus and result out of the raw result map; a null map leaves both fields null,
 * and so do missing keys.
 */
package cn.norlerio.ennenergy.utils;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus ("9000" = paid) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
