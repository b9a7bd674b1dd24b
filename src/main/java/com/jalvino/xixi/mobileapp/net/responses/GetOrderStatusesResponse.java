/*
 * Gson model for the order status history reply. Its result holds a status, a message and a list
 * of entries, each with an order number, order and wash status codes, an update time and a
 * description. The result sits beside a top-level int error code and message.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 <result>
 <optStatus></optStatus> 操作结果标志
 <optMsg></optMsg>
 <list type="array">
 <orderSn></orderSn> 订单编号
 <orderStatus></orderStatus>  订单状态
 <washStatus></washStatus> 洗涤状态
 <updateTime></updateTime> 更新时间
 <logDesc></logDesc> 订单状态描述
 </list>
 </result>
 */
public class GetOrderStatusesResponse {
    public static final class OrderStatuses{
        @Expose
        public String orderSn;
        @Expose
        public int orderStatus;
        @Expose
        public int washStatus;
        /**
         * Kept as a raw string, so sorting the entries by time means parsing it first; the list
         * order is whatever the reply sends.
         */
        @Expose
        public String updateTime;
        @Expose
        public String logDesc;

    }
    public static final class GetOrderStatusesResponseResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        /**
         * Null when the reply omits the list, so check before iterating.
         */
        @Expose
        public List<OrderStatuses> list;

    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public GetOrderStatusesResponseResult result;
}
