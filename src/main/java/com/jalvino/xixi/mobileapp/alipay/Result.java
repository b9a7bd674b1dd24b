/*
 * Splits the raw Alipay result on "};" into key={value} parts and keeps only resultStatus and
 * result. getTradeNo then scans result's &-separated pairs for out_trade_no and strips its
 * surrounding quotes. A null raw string leaves both fields null, so both getters return null.
 */
package com.jalvino.xixi.mobileapp.alipay;

/**
 * Parses Alipay's raw pay result: resultStatus={...};memo={...};result={...}. resultStatus "9000"
 * means paid, "8000" pending, anything else failed; the trade number is the out_trade_no inside
 * result.
 */
public class Result {

    private String resultStatus;
    private String result;

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        // For resultStatus={9000};result={a="1"}, the split gives resultStatus={9000 and
        // result={a="1"}, so only the last part still ends in a brace, which is trimmed below.
        for (String part : raw.split("\\};")) {
            int brace = part.indexOf("={");
            if (brace < 0) {
                continue;
            }
            String key = part.substring(0, brace).trim();
            String value = part.substring(brace + 2);
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return out_trade_no in result, or null when result carries none
     */
    public String getTradeNo() {
        if (result == null) {
            return null;
        }
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals("out_trade_no")) {
                String value = pair.substring(eq + 1).trim();
                // The length check keeps a lone quote character, which both starts and ends with a
                // quote, from reaching substring(1, 0).
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                return value;
            }
        }
        return null;
    }
}
