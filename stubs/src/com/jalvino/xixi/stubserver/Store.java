// Stand-in for the laundry backend: its in-memory records (users, verify codes, addresses, basket
// rows, orders with items and tracking log, coupons, recharges, price differences, used cards,
// referrals, feedback and the video-viewing queues). Nothing is persisted.
package com.jalvino.xixi.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Store {

    static final class User {
        int uid, mark;
        String phone, password = "", wxImg = "";
        double overageMoney;
    }

    static final class Code { String code; long madeAt; }

    static final class Address {
        int id, uid, provinceId, cityId, countyId, isDefault;
        String consignee, telephone, address, province, city, county;
        double lng, lat;
    }

    static final class BasketRow { int id, uid, clothesId, quantity; }

    static final class Item { Shop.Goods goods; int quantity; }

    static final class Log { int orderStatus, washStatus; String updateTime, logDesc; }

    static final class Order {
        int orderId, uid, orderSource, deliveryId, orderStatus, deliveryStatus, washStatus;
        int addressId, backAddressId, couponId, equipmentId;
        int differencesPriceId, differencesPriceStatus;
        double totalPrice, payPrice, walletPaid, differencesPriceMoney;
        String orderSn, consignee = "", mobilePhone = "", address = "", province = "", city = "", county = "";
        String stationNo = "", cabinetAddress = "", cabinetAlias = "", boxNo = "", validateCode = "", qrCodeUrl = "";
        String takeDate = "", takeSection = "", sureCode = "", expressName = "", expressPhone = "", expressAddress = "";
        String tips = "", createTime, requestKey;
        long createdAt;
        boolean deleted;
        final List<Item> items = new ArrayList<>();
        final List<Log> log = new ArrayList<>();
    }

    static final class Coupon {
        int id, uid, couponType, orderId;
        String couponCode, title, source, createTime, expireTime, usedTime = "";
        double money, discount, minAmount;
        List<Integer> deliveryIds;
        long expiresAt;
    }

    static final class Recharge {
        int rechargeId, uid, differenceId;
        String rechargeSn;
        double price, money;
        boolean paid;
    }

    static final class Difference { int id, orderId, status; double money; }

    static final class Viewer { int orderId; long seenAt; }

    final Map<Integer, User> users = new HashMap<>();
    final Map<String, User> usersByPhone = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final List<BasketRow> basket = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    final List<Difference> differences = new ArrayList<>();
    final Map<String, Integer> usedCards = new HashMap<>();
    final Map<String, Integer> referrals = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final Map<Integer, List<Viewer>> queues = new HashMap<>();

    private int nextUid = 10001, nextId = 1, nextSn = 1;

    int newUid() { return nextUid++; }

    int newId() { return nextId++; }

    String newSn(String prefix, long now) {
        return prefix + Shop.dateTime(now).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", nextSn++);
    }

    User user(int uid) { return users.get(uid); }

    Address address(int id) {
        for (Address a : addresses) if (a.id == id) return a;
        return null;
    }

    List<Address> addresses(int uid) {
        List<Address> list = new ArrayList<>();
        for (Address a : addresses) if (a.uid == uid) list.add(a);
        return list;
    }

    BasketRow row(int id) {
        for (BasketRow r : basket) if (r.id == id) return r;
        return null;
    }

    Order order(int id) {
        for (Order o : orders) if (o.orderId == id) return o;
        return null;
    }

    Order order(String sn) {
        for (Order o : orders) if (o.orderSn.equals(sn)) return o;
        return null;
    }

    Coupon coupon(int id) {
        for (Coupon c : coupons) if (c.id == id) return c;
        return null;
    }

    Coupon coupon(String code) {
        for (Coupon c : coupons) if (c.couponCode.equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    Recharge recharge(String sn) {
        for (Recharge r : recharges) if (r.rechargeSn.equals(sn)) return r;
        return null;
    }

    Difference difference(int id) {
        for (Difference d : differences) if (d.id == id) return d;
        return null;
    }

    void removeRows(List<Integer> ids) {
        for (Iterator<BasketRow> it = basket.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().id)) it.remove();
        }
    }

    void log(Order o, String desc, long now) {
        Log l = new Log();
        l.orderStatus = o.orderStatus;
        l.washStatus = o.washStatus;
        l.updateTime = Shop.time(now);
        l.logDesc = desc;
        o.log.add(l);
    }
}
