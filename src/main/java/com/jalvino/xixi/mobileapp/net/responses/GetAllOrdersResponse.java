/*
 * Gson model for the order-list reply. Each OrderInfo carries ids, codes, contact and address
 * text, cabinet and box details, status codes, date strings, price-difference fields, prices and
 * its list of ClothesInfo lines. These orders sit in a result with a status, a message and paging
 * counters, beside a top-level error code and message. GetOrderDetailResponse reuses OrderInfo for
 * a single order, so any change to OrderInfo alters both replies.
 */
package com.jalvino.xixi.mobileapp.net.responses;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * <result>
 * <optStatus></optStatus> 操作结果标志
 * <optMsg></optMsg>
 * <list type='array'>
 * <orderId></orderId> 订单id
 * <orderSn></orderSn> 订单编号
 * <boxNo></boxNo> 箱号
 * <totalPrice></totalPrice> 商品总价格
 * <payPrice></payPrice> 订单应付款总金额
 * <cabinetAddress></cabinetAddress> 取送衣柜位置
 * <orderStatus></orderStatus> 订单状态
 * <putDate></putDate> 送衣日期
 * <putSection></putSection> 送衣时间段
 * <takeDate></takeDate> 取衣日期
 * <takeSection></takeSection> 取衣时间段
 * <differencesPriceId></differencesPriceId> 补差价ID
 * <differencesPriceStatus></differencesPriceStatus> 补差价状态
 * <differencesPriceMoney></differencesPriceMoney> 差价金额
 * <clothes type="array">
 * <clothesId></clothesId> 衣服ID
 * <quantity></quantity> 数量
 * <salePrice></salePrice> 单价
 * <fixedPrice></fixedPrice> 固定价格
 * <clothesName></clothesName> 衣服名称
 * <clothesTitle></clothesTitle> 衣服副标题
 * <clothesSpec></clothesSpec> 规格
 * <clothesBrand></clothesBrand> 衣服品牌
 * <summaryPic></summaryPic> 衣服缩略图
 * <mainPic></mainPic> 主图
 * </clothes>
 * </list>
 * <page></page> 当前页
 * <totalPages></totalPages> 总页数
 * <pageSize></pageSize> 分页大小
 * <total></total> 共多少项
 * </result>
 */
public final class GetAllOrdersResponse {
    public static final class ClothesInfo {
        @Expose
        public int clothesId;
        @Expose
        public int quantity;
        /**
         * Unit price as a float. No line total is held, so it must be derived, e.g. salePrice 12.5
         * with quantity 3 gives 37.5.
         */
        @Expose
        public float salePrice;
        @Expose
        public float fixedPrice;
        @Expose
        public String clothesName;
        @Expose
        public String summaryPic;
        @Expose
        public String clothesBrand;
        @Expose
        public String clothesSpec;
        @Expose
        public String clothesTitle;
        @Expose
        public String mainPic;

    }

    public static final class OrderInfo {
        @Expose
        public int orderId;
        @Expose
        public String orderSn;
        @Expose
        public String expressName;
        @Expose
        public String expressPhone;
        @Expose
        public String mobilePhone;
        @Expose
        public String province;
        @Expose
        public String city;
        @Expose
        public String county;
        @Expose
        public String address;
        @Expose
        public String consignee;
        @Expose
        public String expressAddress;
        /**
         * washStatus, deliveryStatus and orderStatus are raw int codes from the reply; the shown
         * code gives no meaning to their values.
         */
        @Expose
        public int washStatus;
        @Expose
        public int deliveryId;
        @Expose
        public int deliveryStatus;

        @Expose
        public String boxNo;

        /**
         * Prices here are floats, so a payPrice of 0.1 is stored as about 0.100000001; round to
         * two decimals before showing or comparing.
         */
        @Expose
        public float payPrice;
        @Expose
        public int washWay;
        @Expose
        public String cabinetAddress;
        @Expose
        public String cabinetAlias;
        @Expose
        public int orderStatus;
        /**
         * The put and take dates and time sections are kept as raw strings and never parsed here.
         */
        @Expose
        public String putDate;
        @Expose
        public String putSection;
        @Expose
        public String takeDate;
        @Expose
        public String takeSection;
        @Expose
        public int differencesPriceId;
        @Expose
        public int differencesPriceStatus;
        @Expose
        public float differencesPriceMoney;
        @Expose
        public float totalPrice;
        /**
         * Stays null if the reply has no clothes array, so check before iterating.
         */
        @Expose
        public List<ClothesInfo> clothes;
        @Expose
        public String qrCodeUrl; // 二维码地址
        @Expose
        public String validateCode; // 验证码
        @Expose
        public String sureCode;     // 确认码
        @Expose
        public String createTime;   //下单时间

    }

    /**
     * The paging counters are copied from the reply as sent; nothing here checks that list size
     * matches pageSize or that page does not exceed totalPages.
     */
    public static final class GetOrdersResult {
        @Expose
        public int optStatus;
        @Expose
        public String optMsg;
        @Expose
        public List<OrderInfo> list;
        @Expose
        public int page;
        @Expose
        public int totalPages;
        @Expose
        public int pageSize;
        @Expose
        public int total;
    }
    @Expose
    public int errorCode;
    @Expose
    public String errorMsg;
    @Expose
    public GetOrdersResult result;
}
