// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service: it takes no
// payment and always answers as if the user cancelled, resultStatus={6001}, echoing the order info
// (and so its out_trade_no) in result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={" + orderInfo + "}";
    }
}
