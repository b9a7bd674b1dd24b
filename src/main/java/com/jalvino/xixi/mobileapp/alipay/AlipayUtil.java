package com.jalvino.xixi.mobileapp.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

/**
 * Pays through Alipay: builds the order info, runs PayTask.pay on a background thread (it blocks
 * until the payment ends), then posts Message what == SDK_PAY_FLAG (1) with obj = the raw result
 * string to the handler. Result parses that string.
 */
public class AlipayUtil {

    public static final int SDK_PAY_FLAG = 1;

    private Activity mActivity;
    private Handler mHandler;

    public AlipayUtil(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * @param subject    商品名称
     * @param body       商品详情
     * @param price      金额（元）
     * @param outTradeNo 商户订单号（订单号或充值单号），支付结果里原样带回
     */
    public void pay(String subject, String body, double price, String outTradeNo) {
        final String orderInfo = getOrderInfo(subject, body, price, outTradeNo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                String result = payTask.pay(orderInfo);

                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private String getOrderInfo(String subject, String body, double price, String outTradeNo) {
        String orderInfo = "out_trade_no=\"" + outTradeNo + "\"";
        orderInfo += "&subject=\"" + subject + "\"";
        orderInfo += "&body=\"" + body + "\"";
        orderInfo += "&total_fee=\"" + String.format(Locale.US, "%.2f", price) + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        return orderInfo;
    }
}
