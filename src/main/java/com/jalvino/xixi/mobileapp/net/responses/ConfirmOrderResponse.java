/*
 * Maps the reply to placing an order: errorCode and errorMsg wrap a COResponseBody holding
 * optStatus, optMsg and the new order, which is null when none was made.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class ConfirmOrderResponse {

    public static class COResponseBody {

        public static class OrderDetail {
            @Expose
            private int orderId;
            @Expose
            private String orderSn;
            @Expose
            private float totalPrice;
            /**
             * payPrice is kept apart from totalPrice; both are floats, so an amount such as 79.9
             * is held only approximately.
             */
            @Expose
            private float payPrice;

            public int getOrderId() {
                return orderId;
            }

            public String getOrderSn() {
                return orderSn;
            }

            public float getTotalPrice() {
                return totalPrice;
            }

            public float getPayPrice() {
                return payPrice;
            }
        }

        @Expose
        private int optStatus;
        @Expose
        private String optMsg;
        /**
         * order stays null when the JSON has no order key, so check getOrder before reading its
         * fields.
         */
        @Expose
        private OrderDetail order;

        public int getOptStatus() {
            return optStatus;
        }

        public String getOptMsg() {
            return optMsg;
        }

        public OrderDetail getOrder() {
            return order;
        }
    }

    @Expose
    private int errorCode;
    @Expose
    private String errorMsg;
    @Expose
    private COResponseBody result;

    /**
     * Returns 0 when the JSON leaves out errorCode, because Gson leaves missing primitive fields
     * at their default.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public COResponseBody getResult() {
        return result;
    }
}
