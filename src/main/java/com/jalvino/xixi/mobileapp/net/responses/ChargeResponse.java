/*
 * Gson model for the reply to a charge request. A top-level int error code and message sit beside
 * a result holding a status, a message and one recharge record. That record has an id, a serial
 * string, two money amounts and a user id.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

/**
 * 响应：
 * <optStatus></optStatus>
 * <optMsg></optMsg>
 * <result>
 * <recharge>
 * <rechargeId></rechargeId> 充值记录id
 * <rechargeSn></rechargeSn>  充值编号
 * <price></price> 充值金额
 * <money></money> 实际到账金额
 * <uid></uid>
 * </recharge>
 * </result>
 */
public class ChargeResponse {
    public static final class Recharge {
        @Expose
        public int rechargeId;
        @Expose
        public String rechargeSn;
        /**
         * Doubles hold money in binary floating point, so a sum such as 0.1 + 0.2 gives
         * 0.30000000000000004; round before display or comparison.
         */
        @Expose
        public double price;
        @Expose
        public double money;
        @Expose
        public int uid;
    }
    public static class ChargeResponseResult{
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public Recharge recharge;
    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public ChargeResponseResult result;

}
