/*
 * Gson model for the add-address reply. A top-level errorCode and errorMsg sit beside a result
 * that carries the operation status, its message and the new address id.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

/**
 * 返回：
 * <optStatus></optStatus> 操作结果标志
 * <optMsg></optMsg>
 * <result>
 * <addressId></addressId> 地址id
 * </result>
 */
public class AddAddressResponse {
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public AddAddressResult result;


    public static class AddAddressResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public int addressId;
    }
}
