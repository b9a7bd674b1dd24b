// Stand-in for the laundry backend: pricing, orders and payment. Prices from the catalogue, the
// delivery mode's discount and minimum, coupons; orders with items, pickup data, open codes and
// tracking log; wallet payment and online confirmation; cancel, delete, price differences, and the
// queue for watching the laundry's camera.
package com.jalvino.xixi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvino.xixi.stubserver.LaundryServer.Params;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.jalvino.xixi.stubserver.LaundryServer.fail;
import static com.jalvino.xixi.stubserver.LaundryServer.money;
import static com.jalvino.xixi.stubserver.LaundryServer.ok;
import static com.jalvino.xixi.stubserver.LaundryServer.text;

final class OrderCommands {

    /** A viewer who has not asked again for this long leaves the camera queue. */
    private static final long VIEWER_TIMEOUT = 30000;
    /** The same order request again within this time (a retry) returns the order already made. */
    private static final long RETRY_WINDOW = 10 * 60000;

    private final Shop shop;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    OrderCommands(Shop shop, Store store) {
        this.shop = shop;
        this.store = store;
    }

    // ---- pricing ----

    private static final class Quote {
        String error;
        double total, couponMoney, pay;
        Shop.Mode mode;
        Store.Address address;
        Store.Coupon coupon;
        final List<Store.Item> items = new ArrayList<>();
    }

    private Quote quote(int uid, Params p, long now) {
        Quote q = new Quote();
        for (int[] line : p.items("list")) {
            Shop.Goods g = shop.goods(line[0], now);
            if (g == null) return error(q, "商品不存在或已下架");
            if (g.expired) return error(q, g.name + "活动已过期");
            if (line[1] < 1) return error(q, "商品数量不正确");
            Store.Item item = new Store.Item();
            item.goods = g;
            item.quantity = line[1];
            q.items.add(item);
            q.total += g.salePrice * line[1];
        }
        q.total = money(q.total);
        if (q.items.isEmpty()) return error(q, "请选择要洗的衣物");
        q.mode = shop.mode(p.i("deliveryId", 0));
        if (q.mode == null) return error(q, "请选择配送方式");
        q.address = store.address(p.i("addressId", -1));
        if (q.address == null || q.address.uid != uid) return error(q, "请选择地址");
        if (!shop.serves(q.mode, q.address.lat, q.address.lng, 0)) return error(q, "当前地址不支持" + q.mode.deliveryName);
        int couponId = p.i("couponId", 0);
        if (couponId > 0) {
            q.coupon = store.coupon(couponId);
            if (q.coupon == null || q.coupon.uid != uid) return error(q, "优惠券不存在");
            String why = couponProblem(q.coupon, q.total, q.mode, now);
            if (why != null) return error(q, why);
            q.couponMoney = couponValue(q.coupon, q.total);
        }
        q.pay = money(Math.max(0, q.total - q.mode.discountMoney - q.couponMoney));
        return q;
    }

    private static Quote error(Quote q, String msg) {
        q.error = msg;
        return q;
    }

    private String couponProblem(Store.Coupon c, double total, Shop.Mode mode, long now) {
        if (c.orderId != 0) return "该优惠券已使用";
        if (now >= c.expiresAt) return "该优惠券已过期";
        if (!c.deliveryIds.isEmpty() && !c.deliveryIds.contains(mode.id)) return "该优惠券不适用于" + mode.deliveryName;
        if (total < c.minAmount) return "订单满" + text(c.minAmount) + "元才可使用该优惠券";
        return null;
    }

    /** Money vouchers (1, 3) take their value, discounts (2) are in 折 (7.9 = pay 79%), free (4) takes all. */
    private static double couponValue(Store.Coupon c, double total) {
        double v;
        switch (c.couponType) {
            case 2: v = total * (10 - c.discount) / 10; break;
            case 4: v = total; break;
            default: v = c.money;
        }
        return money(Math.min(Math.max(v, 0), total));
    }

    JsonObject calculatePrice(Params p, long now) {
        Quote q = quote(p.i("uid", -1), p, now);
        if (q.error != null) return fail(q.error);
        JsonObject order = new JsonObject();
        order.addProperty("totalPrice", q.total);
        order.addProperty("payPrice", q.pay);
        JsonObject r = ok("");
        r.add("order", order);
        return r;
    }

    /** Checks a coupon (plain code, no uid) against the items and the mode; freeMoney 0 means refused. */
    JsonObject checkCoupon(Params p, long now) {
        Store.Coupon c = store.coupon(p.s("couponCode"));
        Shop.Mode mode = shop.mode(p.i("deliveryId", 0));
        double total = 0;
        for (int[] line : p.items("list")) {
            Shop.Goods g = shop.goods(line[0], now);
            if (g != null) total += g.salePrice * Math.max(line[1], 0);
        }
        String why = c == null ? "优惠券不存在" : mode == null ? "请选择配送方式" : couponProblem(c, money(total), mode, now);
        double value = why == null ? couponValue(c, money(total)) : 0;
        if (why == null && value <= 0) why = "该优惠券不可用";
        JsonObject r = why == null ? ok("优惠券可用") : fail(why);
        r.addProperty("freeMoney", why == null ? value : 0);
        return r;
    }

    // ---- orders ----

    JsonObject confirmOrder(Params p, long now) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("请先登录");
        String key = p.o.toString();
        for (Store.Order o : store.orders) {
            if (o.uid == u.uid && o.orderStatus == 1 && key.equals(o.requestKey) && now - o.createdAt < RETRY_WINDOW) {
                return placed(o);
            }
        }
        Quote q = quote(u.uid, p, now);
        if (q.error != null) return fail(q.error);
        if (q.total < q.mode.limitedPrice) {
            return fail(q.mode.deliveryName + "需满" + text(q.mode.limitedPrice) + "元哦,再去挑几件衣服吧！");
        }
        Store.Order o = new Store.Order();
        Shop.Cabinet cabinet = null;
        if (q.mode.id == 1) {
            cabinet = p.has("stationNo") ? shop.cabinetByStation(p.s("stationNo")) : shop.cabinetByEquipment(p.i("equipmentId", 0));
            if (cabinet == null) return fail("请选择附近的柜子");
            if (cabinet.boxRest < 1) return fail("该柜子已满，请选择其他柜子");
        } else if (q.mode.id == 2) {
            boolean open = false;
            for (Shop.Day d : shop.visitDays(now)) {
                for (Shop.Section s : d.sections) {
                    if (d.date.equals(p.s("takeDate")) && Shop.sectionTime(s).equals(p.s("takeSection"))) open = true;
                }
            }
            if (!open) return fail("请选择有效的上门时间");
            o.takeDate = p.s("takeDate");
            o.takeSection = p.s("takeSection");
        } else if (q.mode.id == 3) {
            Store.Address back = store.address(p.i("backAddressId", q.address.id));
            if (back == null || back.uid != u.uid) return fail("请选择回寄地址");
            if (!back.province.equals(q.address.province)) return fail("回寄地址须与取件地址在同一省份");
            o.backAddressId = back.id;
            o.expressName = shop.express.expressName;
            o.expressPhone = shop.express.expressPhone;
            o.expressAddress = shop.express.expressAddress;
        }
        if (cabinet != null) {
            cabinet.boxRest--;
            o.equipmentId = cabinet.equipmentId;
            o.stationNo = cabinet.stationNo;
            o.cabinetAddress = cabinet.address;
            o.cabinetAlias = cabinet.name;
            o.boxNo = String.valueOf(cabinet.boxes - cabinet.boxRest);
        }
        o.orderId = store.newId();
        o.orderSn = store.newSn("XX", now);
        o.uid = u.uid;
        o.orderSource = p.i("orderSource", 2);
        o.deliveryId = q.mode.id;
        o.orderStatus = 1;
        o.washStatus = 10;
        o.addressId = q.address.id;
        o.consignee = q.address.consignee;
        o.mobilePhone = q.address.telephone;
        o.address = q.address.address;
        o.province = q.address.province;
        o.city = q.address.city;
        o.county = q.address.county;
        o.tips = p.s("tips");
        o.totalPrice = q.total;
        o.payPrice = q.pay;
        o.createdAt = now;
        o.createTime = Shop.time(now);
        o.requestKey = key;
        o.items.addAll(q.items);
        if (q.coupon != null) {
            o.couponId = q.coupon.id;
            q.coupon.orderId = o.orderId;
            q.coupon.usedTime = o.createTime;
        }
        store.orders.add(o);
        store.log(o, "订单已提交，等待付款", now);
        return placed(o);
    }

    private static JsonObject placed(Store.Order o) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", o.orderId);
        order.addProperty("orderSn", o.orderSn);
        order.addProperty("totalPrice", o.totalPrice);
        order.addProperty("payPrice", o.payPrice);
        JsonObject r = ok("下单成功");
        r.add("order", order);
        return r;
    }

    static JsonObject order(Store.Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("orderId", o.orderId);
        j.addProperty("orderSn", o.orderSn);
        j.addProperty("orderStatus", o.orderStatus);
        j.addProperty("deliveryId", o.deliveryId);
        j.addProperty("deliveryStatus", o.deliveryStatus);
        j.addProperty("washStatus", o.washStatus);
        j.addProperty("washWay", o.deliveryId);
        j.addProperty("totalPrice", o.totalPrice);
        j.addProperty("payPrice", o.payPrice);
        j.addProperty("consignee", o.consignee);
        j.addProperty("mobilePhone", o.mobilePhone);
        j.addProperty("province", o.province);
        j.addProperty("city", o.city);
        j.addProperty("county", o.county);
        j.addProperty("address", o.address);
        j.addProperty("cabinetAddress", o.cabinetAddress);
        j.addProperty("cabinetAlias", o.cabinetAlias);
        j.addProperty("boxNo", o.boxNo);
        j.addProperty("validateCode", o.validateCode);
        j.addProperty("qrCodeUrl", o.qrCodeUrl);
        j.addProperty("sureCode", o.sureCode);
        j.addProperty("putDate", "");
        j.addProperty("putSection", "");
        j.addProperty("takeDate", o.takeDate);
        j.addProperty("takeSection", o.takeSection);
        j.addProperty("expressName", o.expressName);
        j.addProperty("expressPhone", o.expressPhone);
        j.addProperty("expressAddress", o.expressAddress);
        j.addProperty("differencesPriceId", o.differencesPriceId);
        j.addProperty("differencesPriceStatus", o.differencesPriceStatus);
        j.addProperty("differencesPriceMoney", o.differencesPriceMoney);
        j.addProperty("createTime", o.createTime);
        JsonArray clothes = new JsonArray();
        for (Store.Item i : o.items) {
            JsonObject c = new JsonObject();
            c.addProperty("clothesId", i.goods.id);
            c.addProperty("quantity", i.quantity);
            c.addProperty("salePrice", money(i.goods.salePrice));
            c.addProperty("fixedPrice", money(i.goods.fixedPrice));
            c.addProperty("clothesName", i.goods.name);
            c.addProperty("summaryPic", i.goods.summaryPic);
            c.addProperty("mainPic", i.goods.mainPic);
            c.addProperty("clothesBrand", i.goods.brand);
            c.addProperty("clothesSpec", i.goods.spec);
            c.addProperty("clothesTitle", i.goods.title);
            clothes.add(c);
        }
        j.add("clothes", clothes);
        return j;
    }

    /** Unpaid orders older than payTimeoutMinutes time out (9), giving back coupon, box and wallet part. */
    void closeUnpaid(long now) {
        for (Store.Order o : store.orders) {
            if (o.orderStatus == 1 && now - o.createdAt > shop.payTimeoutMinutes * 60000L) {
                close(o, 9, "订单超时未支付，已关闭", now);
            }
        }
    }

    private void close(Store.Order o, int status, String desc, long now) {
        o.orderStatus = status;
        Store.Coupon c = store.coupon(o.couponId);
        if (c != null && c.orderId == o.orderId) {
            c.orderId = 0;
            c.usedTime = "";
        }
        Shop.Cabinet cabinet = shop.cabinetByEquipment(o.equipmentId);
        if (cabinet != null && o.deliveryId == 1 && cabinet.boxRest < cabinet.boxes) cabinet.boxRest++;
        Store.User u = store.user(o.uid);
        if (u != null && o.walletPaid > 0) {
            u.overageMoney = money(u.overageMoney + o.walletPaid);
            desc += "，余额" + text(o.walletPaid) + "元已退回";
        }
        o.walletPaid = 0;
        store.log(o, desc, now);
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private void markPaid(Store.Order o, long now) {
        o.orderStatus = 2;
        o.deliveryStatus = 1;
        o.washStatus = 20;
        String desc = "订单已支付";
        if (o.deliveryId == 1) {
            o.validateCode = digits(6);
            o.qrCodeUrl = "/qrcode/" + o.orderSn + ".png";
            desc += "，请在2小时内到" + o.cabinetAlias + "凭开柜码放入衣物";
        } else if (o.deliveryId == 2) {
            o.sureCode = digits(4);
            desc += "，工作人员将于" + o.takeDate + " " + o.takeSection + "上门收衣";
        } else if (o.deliveryId == 3) {
            desc += "，请将衣物通过顺丰寄至" + o.expressAddress;
        }
        Store.User u = store.user(o.uid);
        if (u != null) u.mark += (int) o.payPrice;
        store.log(o, desc, now);
    }

    // ---- paying ----

    /** Takes what the wallet can of the amount still due; rest is what remains to pay online (0 = paid). */
    JsonObject confirmPay(Params p, long now) {
        Store.Order o = store.order(p.i("orderId", -1));
        JsonObject r;
        if (o == null) {
            r = fail("订单不存在");
            r.addProperty("rest", money(p.d("payPrice", 0)));
            return r;
        }
        if (o.orderStatus == 2) {
            r = ok("订单已支付");
            r.addProperty("rest", 0);
            return r;
        }
        double due = money(o.payPrice - o.walletPaid);
        if (o.orderStatus != 1) {
            r = fail("订单已失效");
            r.addProperty("rest", due);
            return r;
        }
        Store.User u = store.user(o.uid);
        double take = p.i("isOveragePay", 1) == 1 && u != null ? money(Math.min(Math.max(u.overageMoney, 0), due)) : 0;
        if (take > 0) {
            u.overageMoney = money(u.overageMoney - take);
            o.walletPaid = money(o.walletPaid + take);
            store.log(o, "余额支付" + text(take) + "元", now);
        }
        double rest = money(due - take);
        if (rest <= 0) markPaid(o, now);
        r = ok(rest <= 0 ? "支付成功" : "请支付剩余金额");
        r.addProperty("rest", Math.max(rest, 0));
        return r;
    }

    /** The online payment of an order (by orderSn) or of a price difference (by its rechargeSn) went through. */
    JsonObject confirmPayOk(Params p, long now) {
        String sn = p.s("orderSn");
        Store.Order o = store.order(sn);
        if (o != null) {
            if (o.orderStatus == 2) return ok("支付成功");
            if (o.orderStatus != 1) return fail("订单已失效");
            markPaid(o, now);
            return ok("支付成功");
        }
        Store.Recharge c = store.recharge(sn);
        Store.Difference d = c == null ? null : store.difference(c.differenceId);
        if (d == null) return fail("订单不存在");
        if (!c.paid) {
            c.paid = true;
            d.status = 2;
            Store.Order of = store.order(d.orderId);
            of.differencesPriceStatus = 2;
            store.log(of, "已补差价" + text(d.money) + "元", now);
        }
        return ok("支付成功");
    }

    JsonObject differencePrice(Params p, long now) {
        Store.Difference d = store.difference(p.i("differencesPriceId", -1));
        if (d == null) return fail("补差价记录不存在");
        Store.Recharge c = null;
        for (Store.Recharge x : store.recharges) if (x.differenceId == d.id) c = x;
        if (c == null) {
            c = new Store.Recharge();
            c.rechargeId = store.newId();
            c.rechargeSn = store.newSn("BC", now);
            c.uid = store.order(d.orderId).uid;
            c.price = d.money;
            c.money = d.money;
            c.differenceId = d.id;
            store.recharges.add(c);
        }
        JsonObject recharge = AccountCommands.recharge(c);
        if (d.status == 2) recharge.addProperty("price", 0);
        JsonObject r = ok("");
        r.add("recharge", recharge);
        return r;
    }

    int addDifference(String orderSn, double amount, long now) {
        Store.Order o = store.order(orderSn);
        if (o == null || o.orderStatus != 2 || amount <= 0) return -1;
        Store.Difference d = new Store.Difference();
        d.id = store.newId();
        d.orderId = o.orderId;
        d.money = money(amount);
        d.status = 1;
        store.differences.add(d);
        o.differencesPriceId = d.id;
        o.differencesPriceStatus = 1;
        o.differencesPriceMoney = d.money;
        store.log(o, "衣物需补差价" + text(d.money) + "元", now);
        return d.id;
    }

    // ---- after-sale ----

    JsonObject cancel(Params p, long now) {
        Store.Order o = store.order(p.i("orderId", -1));
        if (o == null) return fail("订单不存在");
        if (o.orderStatus == 10) return ok("订单已取消");
        if (o.orderStatus != 1) return fail("该订单不能取消");
        close(o, 10, "订单已取消", now);
        return ok("订单已取消");
    }

    JsonObject delete(Params p) {
        Store.Order o = store.order(p.i("orderId", -1));
        if (o == null) return fail("订单不存在");
        if (!o.deleted && o.orderStatus != 3 && o.orderStatus != 9 && o.orderStatus != 10) return fail("该订单不能删除");
        o.deleted = true;
        return ok("删除成功");
    }

    JsonObject confirmReceive(Params p, long now) {
        Store.Order o = store.order(p.s("orderSn"));
        if (o == null) return fail("订单不存在");
        if (o.orderStatus != 2) return fail("订单未支付");
        if (o.washStatus != 100) {
            o.washStatus = 100;
            o.deliveryStatus = o.deliveryId == 2 ? 6 : o.deliveryId == 4 ? 3 : 5;
            store.log(o, "已确认收衣，订单完成", now);
        }
        return ok("确认收衣成功");
    }

    /** The user's orders, newest first, page 1-based. */
    JsonObject all(Params p) {
        int uid = p.i("uid", -1), page = Math.max(1, p.i("page", 1)), size = Math.max(1, p.i("pageSize", 10));
        List<Store.Order> mine = new ArrayList<>();
        for (Store.Order o : store.orders) if (o.uid == uid && !o.deleted) mine.add(0, o);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) list.add(order(mine.get(i)));
        JsonObject r = ok("");
        r.add("list", list);
        r.addProperty("page", page);
        r.addProperty("pageSize", size);
        r.addProperty("total", mine.size());
        r.addProperty("totalPages", Math.max(1, (mine.size() + size - 1) / size));
        return r;
    }

    JsonObject detail(Params p) {
        Store.Order o = store.order(p.i("orderId", -1));
        if (o == null || o.deleted) return fail("订单不存在");
        JsonObject r = ok("");
        r.add("order", order(o));
        return r;
    }

    /** The order's tracking log, oldest first. */
    JsonObject statuses(Params p) {
        Store.Order o = store.order(p.s("orderSn"));
        JsonArray list = new JsonArray();
        if (o != null) {
            for (Store.Log l : o.log) {
                JsonObject j = new JsonObject();
                j.addProperty("orderSn", o.orderSn);
                j.addProperty("orderStatus", l.orderStatus);
                j.addProperty("washStatus", l.washStatus);
                j.addProperty("updateTime", l.updateTime);
                j.addProperty("logDesc", l.logDesc);
                list.add(j);
            }
        }
        JsonObject r = o == null ? fail("未查询到订单信息") : ok("");
        r.add("list", list);
        return r;
    }

    // ---- watching the laundry ----

    private List<Store.Viewer> queue(int orderId, long now) {
        int cam = (orderId - 1) % shop.webCams.size();
        List<Store.Viewer> q = store.queues.get(cam);
        if (q == null) {
            q = new ArrayList<>();
            store.queues.put(cam, q);
        }
        for (Iterator<Store.Viewer> it = q.iterator(); it.hasNext(); ) {
            if (now - it.next().seenAt > VIEWER_TIMEOUT) it.remove();
        }
        return q;
    }

    /**
     * One queue per camera: orderNo is the viewer's place in it, cursor the number admitted
     * (concurrencyLimit), so orderNo < cursor may watch and orderNo - cursor + 1 are waiting.
     */
    JsonObject requestMonitoring(Params p, long now) {
        Store.Order o = store.order(p.i("orderId", -1));
        if (o == null) return fail("订单不存在");
        if (o.orderStatus != 2) return fail("订单尚未付款，暂时无法观看视频");
        Shop.WebCam cam = shop.webCams.get((o.orderId - 1) % shop.webCams.size());
        List<Store.Viewer> q = queue(o.orderId, now);
        Store.Viewer me = null;
        for (Store.Viewer v : q) if (v.orderId == o.orderId) me = v;
        if (me == null) {
            me = new Store.Viewer();
            me.orderId = o.orderId;
            q.add(me);
        }
        me.seenAt = now;
        JsonObject w = new JsonObject();
        w.addProperty("httpUrl", cam.httpUrl);
        w.addProperty("status", 1);
        w.addProperty("concurrencyLimit", cam.concurrencyLimit);
        w.addProperty("orderNo", q.indexOf(me));
        w.addProperty("cursor", Math.min(cam.concurrencyLimit, q.size()));
        JsonObject r = ok("");
        r.add("webCam", w);
        return r;
    }

    JsonObject exitMonitoring(Params p) {
        int orderId = p.i("orderId", -1);
        if (orderId < 1) return fail("订单不存在");
        List<Store.Viewer> q = queue(orderId, System.currentTimeMillis());
        for (Iterator<Store.Viewer> it = q.iterator(); it.hasNext(); ) {
            if (it.next().orderId == orderId) it.remove();
        }
        return ok("");
    }
}
