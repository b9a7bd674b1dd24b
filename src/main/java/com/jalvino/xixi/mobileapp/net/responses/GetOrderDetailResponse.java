/*
 * Gson model for a single-order reply. It reuses GetAllOrdersResponse.OrderInfo for the order,
 * beside a status, a message and a top-level error code and message.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class GetOrderDetailResponse {
    public static final class GetOrderDetailResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public GetAllOrdersResponse.OrderInfo order;
    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public GetOrderDetailResult result;
}
