/*
 * Gson model for a reply listing candidate places. Each place has a name, address, uid, detail and
 * a lat/lng location, held under a result with a status and message, beside a top-level error code
 * and message.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

public class AddressListResponse {
    public static class Location {
        @Expose
        public double lat;
        @Expose
        public double lng;
    }

    public static class AddressListResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public List<AddressInfo> results;
    }

    public static class AddressInfo {
        /**
         * The string fields start empty and location starts as a new Location, so an entry whose
         * JSON omits them is not left holding null, as long as the initializers run.
         */
        @Expose
        public String name = "";
        @Expose
        public String address = "";
        @Expose
        public String uid = "";
        @Expose
        public int detail;
        @Expose
        public Location location = new Location();
    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public AddressListResult result;
}
