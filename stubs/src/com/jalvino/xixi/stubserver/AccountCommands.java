// Stand-in for the laundry backend: accounts and wallets. Verify codes and login (an account is
// made on the first code login), profile and wallet, addresses, recharges, prepaid cards and
// referrals (AES cardPassword), coupons (AES couponCode) and feedback.
package com.jalvino.xixi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvino.xixi.stubserver.LaundryServer.Params;

import java.security.SecureRandom;
import java.util.List;

import static com.jalvino.xixi.stubserver.LaundryServer.aesDecode;
import static com.jalvino.xixi.stubserver.LaundryServer.fail;
import static com.jalvino.xixi.stubserver.LaundryServer.money;
import static com.jalvino.xixi.stubserver.LaundryServer.ok;
import static com.jalvino.xixi.stubserver.LaundryServer.text;

final class AccountCommands {

    private static final String PHONE = "1\\d{10}";

    private final Shop shop;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    AccountCommands(Shop shop, Store store) {
        this.shop = shop;
        this.store = store;
    }

    void seedUsers() {
        for (Shop.SeedUser s : shop.users) {
            Store.User u = newUser(s.phone, System.currentTimeMillis());
            u.password = s.password == null ? "" : s.password;
            u.overageMoney = s.overageMoney;
            u.mark = s.mark;
        }
    }

    private Store.User newUser(String phone, long now) {
        Store.User u = new Store.User();
        u.uid = store.newUid();
        u.phone = phone;
        store.users.put(u.uid, u);
        store.usersByPhone.put(phone, u);
        for (String code : shop.newUserCoupons) {
            Shop.CouponCode c = shop.couponCode(code);
            if (c != null) issue(u, c, now);
        }
        Integer referrer = store.referrals.get(phone);
        if (referrer != null && store.user(referrer) != null) store.user(referrer).mark += shop.referralMark;
        return u;
    }

    static JsonObject info(Store.User u, Shop shop) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("account", u.phone);
        o.addProperty("wxImg", u.wxImg);
        o.addProperty("vipLevel", shop.vip(u.mark).vipLevel);
        o.addProperty("mark", u.mark);
        o.addProperty("overageMoney", money(u.overageMoney));
        return o;
    }

    private boolean codeMatches(String phone, String code, long now) {
        Store.Code c = store.codes.get(phone);
        return c != null && c.code.equals(code.trim()) && now - c.madeAt <= shop.codeValidMinutes * 60000L;
    }

    // ---- login ----

    JsonObject getVerifyCode(Params p, long now) {
        String phone = p.s("phone").trim();
        if (!phone.matches(PHONE)) return fail("手机号码格式不正确");
        Store.Code c = new Store.Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.madeAt = now;
        store.codes.put(phone, c);
        // The verification code only goes to the server's standard output, whether type asks for a
        // text message or a voice call; no message reaches the phone, though the reply still says
        // the code was sent.
        System.out.println("[laundry-server] " + (p.i("type", 1) == 2 ? "语音" : "短信") + "验证码 " + phone + ": " + c.code);
        return ok("验证码已发送");
    }

    JsonObject signInCode(Params p, long now) {
        String phone = p.s("account").trim();
        if (!codeMatches(phone, p.s("verification"), now)) return fail("验证码不正确");
        Store.User u = store.usersByPhone.get(phone);
        if (u == null) u = newUser(phone, now);
        JsonObject r = ok("登录成功");
        r.add("info", info(u, shop));
        return r;
    }

    JsonObject signIn(Params p) {
        Store.User u = store.usersByPhone.get(p.s("account").trim());
        if (u == null || u.password.isEmpty() || !u.password.equals(p.s("password"))) return fail("账号或密码错误");
        JsonObject r = ok("登录成功");
        r.add("info", info(u, shop));
        return r;
    }

    JsonObject signUp(Params p, long now) {
        String phone = p.s("account").trim();
        if (!codeMatches(phone, p.s("verification"), now)) return fail("验证码不正确");
        Store.User u = store.usersByPhone.get(phone);
        if (u != null && !u.password.isEmpty()) return fail("该手机号已注册");
        if (u == null) u = newUser(phone, now);
        u.password = p.s("password");
        return ok("注册成功");
    }

    JsonObject forgetPassword(Params p, long now) {
        String phone = p.s("account").trim();
        if (!codeMatches(phone, p.s("verification"), now)) return fail("验证码不正确");
        Store.User u = store.usersByPhone.get(phone);
        if (u == null) return fail("该手机号未注册");
        if (p.s("password").isEmpty()) return fail("密码不能为空");
        u.password = p.s("password");
        return ok("修改密码成功");
    }

    // ---- profile and wallet ----

    JsonObject userInfo(Params p) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("用户不存在");
        JsonObject r = ok("");
        r.add("info", info(u, shop));
        return r;
    }

    JsonObject wallet(Params p) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("用户不存在");
        Shop.Vip vip = shop.vip(u.mark);
        JsonObject w = new JsonObject();
        w.addProperty("overageMoney", money(u.overageMoney));
        w.addProperty("mark", u.mark);
        w.addProperty("vipId", vip.vipId);
        w.addProperty("vipLevel", vip.vipLevel);
        JsonObject r = ok("");
        r.add("wallet", w);
        return r;
    }

    // ---- addresses ----

    static JsonObject address(Store.Address a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("consignee", a.consignee);
        o.addProperty("telephone", a.telephone);
        o.addProperty("province", a.province);
        o.addProperty("provinceId", a.provinceId);
        o.addProperty("city", a.city);
        o.addProperty("cityId", a.cityId);
        o.addProperty("county", a.county);
        o.addProperty("countyId", a.countyId);
        o.addProperty("address", a.address);
        o.addProperty("lng", a.lng);
        o.addProperty("lat", a.lat);
        o.addProperty("isDefault", a.isDefault);
        return o;
    }

    JsonObject addresses(Params p) {
        JsonArray list = new JsonArray();
        for (Store.Address a : store.addresses(p.i("uid", -1))) list.add(address(a));
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    private static final String UNKNOWN_COUNTY = "该地区暂未开通服务";

    private void setRegion(Store.Address a, Shop.Region g) {
        a.province = g.province;
        a.provinceId = g.provinceId;
        a.city = g.city;
        a.cityId = g.cityId;
        a.county = g.county;
        a.countyId = g.countyId;
    }

    private void makeDefault(Store.Address a) {
        for (Store.Address other : store.addresses(a.uid)) other.isDefault = 2;
        a.isDefault = 1;
    }

    JsonObject addAddress(Params p) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("请先登录");
        String text = p.s("address").trim(), consignee = p.s("consignee").trim(), phone = p.s("telephone").trim();
        if (text.isEmpty()) return fail("请填写详细地址");
        if (consignee.isEmpty() || phone.isEmpty()) return fail("请填写联系人和电话");
        double lng = p.d("lng", 0), lat = p.d("lat", 0);
        Shop.Region g = shop.region(lat, lng, p.i("countyId", 0));
        if (g == null) return fail(UNKNOWN_COUNTY);
        for (Store.Address a : store.addresses(u.uid)) {
            // the same address sent again (a retried request) is not stored twice
            if (a.address.equals(text) && a.consignee.equals(consignee) && a.telephone.equals(phone) && a.lng == lng && a.lat == lat) {
                JsonObject r = ok("地址添加成功");
                r.addProperty("addressId", a.id);
                return r;
            }
        }
        Store.Address a = new Store.Address();
        a.id = store.newId();
        a.uid = u.uid;
        a.address = text;
        a.consignee = consignee;
        a.telephone = phone;
        a.lng = lng;
        a.lat = lat;
        setRegion(a, g);
        boolean first = store.addresses(u.uid).isEmpty();
        a.isDefault = 2;
        store.addresses.add(a);
        if (first || p.i("isDefault", 2) == 1) makeDefault(a);
        JsonObject r = ok("地址添加成功");
        r.addProperty("addressId", a.id);
        return r;
    }

    JsonObject editAddress(Params p) {
        Store.Address a = store.address(p.i("id", -1));
        if (a == null) return fail("地址不存在");
        if (p.has("uid") && p.i("uid", -1) != a.uid) return fail("无权修改该地址");
        boolean moved = p.has("lng") && p.has("lat");
        double lng = moved ? p.d("lng", a.lng) : a.lng, lat = moved ? p.d("lat", a.lat) : a.lat;
        Shop.Region g = shop.region(lat, lng, p.i("countyId", 0));
        if (g == null) return fail(UNKNOWN_COUNTY);
        if (p.has("address") && !p.s("address").trim().isEmpty()) a.address = p.s("address").trim();
        if (p.has("consignee") && !p.s("consignee").trim().isEmpty()) a.consignee = p.s("consignee").trim();
        if (p.has("telephone") && !p.s("telephone").trim().isEmpty()) a.telephone = p.s("telephone").trim();
        a.lng = lng;
        a.lat = lat;
        if (p.has("lng") || p.has("countyId")) setRegion(a, g);
        if (p.i("isDefault", 0) == 1) makeDefault(a);
        JsonObject r = ok("地址修改成功");
        r.addProperty("addressId", a.id);
        return r;
    }

    JsonObject delAddress(Params p) {
        Store.Address a = store.address(p.i("id", -1));
        if (a == null) return fail("地址不存在");
        store.addresses.remove(a);
        List<Store.Address> rest = store.addresses(a.uid);
        if (a.isDefault == 1 && !rest.isEmpty()) makeDefault(rest.get(0));
        return ok("删除成功");
    }

    JsonObject setDefaultAddress(Params p) {
        Store.Address a = store.address(p.i("addressId", -1));
        if (a == null || a.uid != p.i("uid", -1)) return fail("地址不存在");
        makeDefault(a);
        return ok("设置成功");
    }

    // ---- recharges, cards, referrals ----

    JsonObject chargeInfo() {
        JsonArray list = new JsonArray();
        for (Shop.Tier t : shop.chargeTiers) {
            JsonObject o = new JsonObject();
            o.addProperty("money", text(t.money));
            o.addProperty("giveMoney", text(t.giveMoney));
            list.add(o);
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    static JsonObject recharge(Store.Recharge c) {
        JsonObject o = new JsonObject();
        o.addProperty("rechargeId", c.rechargeId);
        o.addProperty("rechargeSn", c.rechargeSn);
        o.addProperty("uid", c.uid);
        o.addProperty("price", money(c.price));
        o.addProperty("money", money(c.money));
        return o;
    }

    JsonObject charge(Params p, long now) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("请先登录");
        double price = money(p.d("money", 0));
        if (price < 0.01) return fail("充值金额不正确");
        double give = 0;
        for (Shop.Tier t : shop.chargeTiers) if (money(t.money) == price) give = t.giveMoney;
        Store.Recharge c = new Store.Recharge();
        c.rechargeId = store.newId();
        c.rechargeSn = store.newSn("CZ", now);
        c.uid = u.uid;
        c.price = price;
        c.money = money(price + give);
        store.recharges.add(c);
        JsonObject r = ok("");
        r.add("recharge", recharge(c));
        return r;
    }

    JsonObject confirmCharge(Params p) {
        Store.Recharge c = store.recharge(p.s("rechargeSn"));
        Store.User u = store.user(p.i("uid", -1));
        if (c == null || u == null || c.uid != u.uid || c.differenceId != 0) return fail("充值记录不存在");
        if (!c.paid) {
            // the stored amount is credited, whatever money the client echoes
            c.paid = true;
            u.overageMoney = money(u.overageMoney + c.money);
        }
        return ok("充值成功");
    }

    JsonObject activateCard(Params p) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("请先登录");
        String plain = aesDecode(p.s("cardPassword"));
        if (plain == null) return fail("充值卡密码不正确");
        plain = plain.trim();
        Shop.Card card = shop.card(plain);
        if (card != null) {
            if (store.usedCards.containsKey(card.password)) return fail("该充值卡已使用");
            store.usedCards.put(card.password, u.uid);
            u.overageMoney = money(u.overageMoney + card.value);
            return ok("充值成功，到账" + text(card.value) + "元");
        }
        if (plain.matches(PHONE)) {
            // 推广有礼: the "password" is the phone of a friend being recommended
            if (plain.equals(u.phone)) return fail("不能推荐自己");
            if (store.usersByPhone.containsKey(plain)) return fail("该号码已注册");
            if (store.referrals.containsKey(plain)) return fail("该号码已被推荐");
            store.referrals.put(plain, u.uid);
            return ok("推广成功");
        }
        return fail("充值卡密码不正确");
    }

    // ---- coupons ----

    private Store.Coupon issue(Store.User u, Shop.CouponCode t, long now) {
        Store.Coupon c = new Store.Coupon();
        c.id = store.newId();
        c.uid = u.uid;
        c.source = t.code;
        c.couponCode = String.format("%s-%05d", t.code.toUpperCase(), c.id);
        c.title = t.title;
        c.couponType = t.couponType;
        c.money = t.money;
        c.discount = t.discount;
        c.minAmount = t.minAmount;
        c.deliveryIds = t.deliveryIds;
        c.createTime = Shop.time(now);
        c.expiresAt = now + t.validDays * 24L * 3600 * 1000;
        c.expireTime = Shop.date(c.expiresAt);
        store.coupons.add(c);
        return c;
    }

    static boolean usable(Store.Coupon c, long now) {
        return c.orderId == 0 && now < c.expiresAt;
    }

    static JsonObject coupon(Store.Coupon c, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("couponCode", c.couponCode);
        o.addProperty("title", c.title);
        o.addProperty("money", c.money);
        o.addProperty("discount", c.discount);
        o.addProperty("couponStatus", c.orderId != 0 ? 2 : now >= c.expiresAt ? 3 : 1);
        o.addProperty("couponType", c.couponType);
        o.addProperty("expressSumPrice", 0);
        o.addProperty("shopSumPrice", 0);
        o.addProperty("cabinetSumPrice", 0);
        o.addProperty("visitSumPrice", 0);
        o.addProperty("uid", c.uid);
        o.addProperty("createTime", c.createTime);
        o.addProperty("expireTime", c.expireTime);
        o.addProperty("usedTime", c.usedTime);
        return o;
    }

    /** status 3 = usable (not used, not expired); any other value lists all of the user's coupons. */
    JsonObject myCoupons(Params p, long now) {
        int uid = p.i("uid", -1), status = p.i("status", 3);
        JsonArray list = new JsonArray();
        for (Store.Coupon c : store.coupons) {
            if (c.uid == uid && (status != 3 || usable(c, now))) list.add(coupon(c, now));
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    JsonObject addCoupon(Params p, long now) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("请先登录");
        String plain = aesDecode(p.s("couponCode"));
        Shop.CouponCode t = plain == null ? null : shop.couponCode(plain);
        if (t == null) return fail("优惠码无效");
        for (Store.Coupon c : store.coupons) {
            if (c.uid == u.uid && c.source.equalsIgnoreCase(t.code)) return fail("您已领取过该优惠券");
        }
        issue(u, t, now);
        return ok("添加成功");
    }

    // ---- feedback ----

    JsonObject opinion(Params p) {
        String content = p.s("content").trim();
        if (content.isEmpty()) return fail("反馈内容不能为空");
        store.feedback.add(p.i("uid", 0) + ": " + content);
        return ok("感谢您的反馈");
    }
}
