/*
 * Gson model for a price calculation reply. It holds a result with a status, a message and an
 * order carrying the total and payable prices, beside a top-level error code, message and system
 * time.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

public class CalculationPriceResponse {
    public static class PriceInfo {
        @Expose
        public double totalPrice;
        @Expose
        public double payPrice;
    }

    public static class CalculationPriceResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public PriceInfo order;
    }
    /**
     * A String here, unlike the int errorCode of several other replies, so compare it as text.
     */
    @Expose
    public String errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public String systemTime;
    @Expose
    public CalculationPriceResult result;
}
