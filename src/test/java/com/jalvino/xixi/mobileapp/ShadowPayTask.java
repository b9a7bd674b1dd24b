package com.jalvino.xixi.mobileapp;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Lets a test answer the Alipay stand-in's pay with another status, such as "9000" (paid). */
@Implements(PayTask.class)
public class ShadowPayTask {

    /** null: the stand-in's own unpaid answer; otherwise the status to answer with. */
    public static String resultStatus = null;

    @RealObject
    private PayTask realPayTask;

    @Implementation
    protected String pay(String orderInfo) {
        if (resultStatus == null) {
            return reflector(PayTaskReflector.class, realPayTask).pay(orderInfo);
        }
        return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        String pay(String orderInfo);
    }
}
