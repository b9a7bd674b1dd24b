/*
 * Gson model for the charge-options reply. Its result holds a status, a message and a list of
 * options, each with an amount and a bonus amount, beside a String error code, a message and the
 * system time.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 返回：
 * <optStatus></optStatus>
 * <optMsg></optMsg>
 * <list type="array">
 * <giveMoney></giveMoney>
 * <money></money>
 * </list>
 */
public class ChargeInfoResponse {
    public static class ChargeInfo {
        /**
         * Both amounts arrive as strings, so parse them before doing any arithmetic, e.g. "100"
         * must become 100 first.
         */
        @Expose
        public String money;
        @Expose
        public String giveMoney;
    }

    public static class ChargeInfoResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public List<ChargeInfo> list;
    }
    @Expose
    public String errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public String systemTime;
    @Expose
    public ChargeInfoResult result;
}
