/*
 * Gson model for the address-list reply. Each AddressInfo holds the recipient, phone, province,
 * city and county names with their ids, the street address, coordinates and a default flag. They
 * sit in a result list beside a top-level error code and message. AddressInfo is also the address
 * type of DefaultAddressResponse.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 返回：
 * <optStatus></optStatus> 操作结果标志
 * <optMsg></optMsg>
 * <list type="array">
 * <id></id> 地址id
 * <consignee></consignee> 收件人
 * <telephone></telephone>  收件人联系电话
 * <province></province>
 * <provinceId></provinceId> 省ID
 * <city></city>
 * <cityId></cityId> 市ID
 * <county></county>  区县
 * <countyId></countyId> 区县ID
 * <address></address>
 * <lng></lng> 收件经度
 * <lat></lat> 收件纬度
 * <isDefault></isDefault>
 * </list>
 */
public final class GetAddressResponse {
    public static final class GetAddressResponseResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public List<AddressInfo> list;

    }

    public static class AddressInfo {
        @Expose
        public int id;
        @Expose
        public String consignee;
        @Expose
        public String telephone;
        @Expose
        public String province;
        @Expose
        public int provinceId;
        @Expose
        public String city;
        @Expose
        public int cityId;
        @Expose
        public String address;
        /**
         * lng and lat are doubles read straight from the reply, with no range check here.
         */
        @Expose
        public double lng;
        @Expose
        public double lat;
        @Expose
        public String county;
        /**
         * Maps the JSON key countyId onto the Java field countryId, so renaming this field leaves
         * parsing unchanged as long as the annotation keeps countyId.
         */
        @Expose
        @SerializedName("countyId")
        public int countryId;
        /**
         * Held as an int rather than a boolean, so Gson reads a numeric JSON value here.
         */
        @Expose
        public int isDefault;

    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public GetAddressResponseResult result;
}
