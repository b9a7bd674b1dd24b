/*
 * Gson model for the reply to a payment confirmation, read through getters and setters. A
 * top-level int error code and message wrap a static nested body with an operation status, a
 * message and the remaining balance. Because the body is static, it can be built on its own
 * without an outer response.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

/**
 * 响应
 * <optStatus></optStatus> 操作结果标志
 * <optMsg></optMsg>
 * <result>
 * <rest></rest> 用户余额
 * </result>
 */
public class ConfirmPayResponse {
    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    /**
     * Null when the reply lacks a result key, so check getResult() before reading the balance.
     */
    @Expose
    private ConfirmPayResponseBody result;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public ConfirmPayResponseBody getResult() {
        return result;
    }

    public void setResult(ConfirmPayResponseBody result) {
        this.result = result;
    }

    public static class ConfirmPayResponseBody {
        @Expose
        private int optStatus;
        @Expose
        private String optMsg;
        /**
         * A float keeps about 7 significant digits, so a balance of 12345.67 is stored as
         * 12345.669921875. Format to two decimals before showing it.
         */
        @Expose
        private float rest;

        public int getOptStatus() {
            return optStatus;
        }

        public void setOptStatus(int optStatus) {
            this.optStatus = optStatus;
        }

        public String getOptMsg() {
            return optMsg;
        }

        public void setOptMsg(String optMsg) {
            this.optMsg = optMsg;
        }

        public float getRest() {
            return rest;
        }

        public void setRest(float rest) {
            this.rest = rest;
        }
    }
}
