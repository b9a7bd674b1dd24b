/*
 * Shared app-wide values: tip texts for each pickup method, the last located address and
 * coordinates, Baidu push binding ids, cabinet and pricing flags, and a cached wash-mode reply
 * string. Every field is public, static and non-final, so any code may overwrite it.
 */
package com.jalvino.xixi.mobileapp.config;

public class Constant {

    // 客服电话
    public static String HOT_LINE = "400-000-0000";

    // 各取送方式的提醒文字
    public static String TIP_CABINET = "下单后请在24小时内将衣物放入洗衣柜";
    public static String Tip_VISIT = "取衣员将在您选择的时间上门取衣";
    public static String TIP_SF = "请将衣物交给快递员寄出";

    // 最近一次定位的地址和经纬度
    public static String address = null;
    public static double myLatitude;
    public static double myLongitude;

    // 百度推送绑定信息
    public static String appid;
    public static String channelId;
    public static String requestId;
    public static String userId;

    // 是否使用新洗衣柜
    public static boolean isNewCabinet = false;

    public static boolean isNormal = false;

    // 最低洗衣消费
    public static float limitedPrice = 79;

    // 缓存的洗衣方式数据
    public static String washModeResponse = "";
}
