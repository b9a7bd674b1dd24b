// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service: it takes no
// payment and answers as if the user cancelled, resultStatus={6001}, echoing the order info (and so
// its out_trade_no) in result. Only a test may set testResultStatus (e.g. "9000") to make it
// answer with that status instead.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** For tests only: the status to answer with instead of 6001. */
    public static String testResultStatus = null;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = testResultStatus != null ? testResultStatus : "6001";
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}";
    }
}
