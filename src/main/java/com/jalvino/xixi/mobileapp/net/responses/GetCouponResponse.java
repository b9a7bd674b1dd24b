/*
 * Gson model for the coupon-list reply. Its result holds a status, a message and a list of
 * CouponInfo entries, beside a top-level int error code and message. Each coupon carries an id, a
 * code, a title, an amount and a discount, status and type codes, four threshold sums, the owner's
 * user id and three time strings.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 响应：
 * <optStatus></optStatus>
 * <optMsg></optMsg>
 * <list type="array">
 * <id></id> 优惠券id
 * <couponCode></couponCode> 优惠码
 * <title></title> 优惠券标题
 * <money></money> 优惠券金额
 * <discount></discount> 优惠券折扣
 * <couponStatus></couponStatus> 优惠券状态
 * <couponType></couponType> 优惠券分类
 * <expressSumPrice></expressSumPrice>
 * <shopSumPrice></shopSumPrice>
 * <cabinetSumPrice></cabinetSumPrice>
 * <visitSumPrice></visitSumPrice>
 * <uid></uid> 所属用户id
 * <createTime></createTime> 创建时间
 * <expireTime></expireTime> 过期时间
 * <usedTime></usedTime> 使用时间
 * </list>
 */
public class GetCouponResponse {
    public static final class CouponInfo {
        @Expose
        public int id;
        @Expose
        public String couponCode;
        @Expose
        public String title;
        /**
         * money and discount are doubles, while the four sums below are floats, so mixing them in
         * one comparison widens the float.
         */
        @Expose
        public double money;
        @Expose
        public double discount;
        @Expose
        public int couponStatus;
        @Expose
        public int couponType;
        /**
         * Four separate float sums read from separate keys; the shown code does not combine or
         * choose between them.
         */
        @Expose
        public float expressSumPrice;
        @Expose
        public float shopSumPrice;
        @Expose
        public float cabinetSumPrice;
        @Expose
        public float visitSumPrice;
        @Expose
        public int uid;
        /**
         * createTime, expireTime and usedTime stay as raw strings, so telling whether a coupon has
         * expired means parsing them first.
         */
        @Expose
        public String createTime;
        @Expose
        public String expireTime;
        @Expose
        public String usedTime;

    }

    public static class GetCouponResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public List<CouponInfo> list;
    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public GetCouponResult result;
}
