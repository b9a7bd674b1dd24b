/*
 * Gson model for the default-address reply. Its result reuses GetAddressResponse.AddressInfo for
 * the express field, so any change to that class also changes how this reply is parsed.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

/**
 * 响应：
 * <optStatus></optStatus> 操作结果标志
 * <optMsg></optMsg>
 * <result>
 * <express> 默认地址，字段同 GetAddressResponse.AddressInfo
 * </express>
 * </result>
 */
public final class DefaultAddressResponse {
    public static class DefaultAddressResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public GetAddressResponse.AddressInfo express;
    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public DefaultAddressResult result;
}
