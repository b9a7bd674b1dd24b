// Stand-in for the laundry backend: what the shop holds (catalogue, prices, offers, wash modes,
// cabinets, places, pickup slots, FAQ, charge tiers, coupon and card codes), read once from
// stubs/laundry-data.json. Timed offers count from the moment the data file is loaded.
package com.jalvino.xixi.stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class Shop {

    static final class Point { double lat, lng; }
    static final class Region { String province, city, county; int provinceId, cityId, countyId; double lat, lng; }
    static final class Banner { String title, pic, url; }
    static final class Title { String pic; }
    static final class Module { int moduleId; String moduleName, moduleDesc, modulePic; List<Module> modules = new ArrayList<>(); }
    static final class Cloth {
        int clothesId, moduleId;
        String clothesName, clothesTitle, clothesSpec, clothesBrand, summaryPic, mainPic;
        double salePrice, fixedPrice;
        List<Integer> tags = new ArrayList<>();
        boolean hot;
    }
    static final class Special { int clothesId; double specialPrice; int days; transient long start, end; }
    static final class Pack {
        int groupId, hours;
        String groupName, summaryPic, mainPic;
        double salePrice;
        List<Integer> clothes = new ArrayList<>();
        transient long start, end;
    }
    /** A delivery (wash) mode; area says where it serves: "cabinet" (a cabinet within radiusKm), "centre" or "any". */
    static final class Mode {
        int id, isRecommand;
        String deliveryName, deliveryDesc, tips, area;
        double discountMoney, limitedPrice, radiusKm;
    }
    static final class Express { String expressName, expressPhone, expressAddress; }
    static final class Cabinet { int equipmentId, type, boxes, boxRest; String stationNo, name, address; double lat, lng; }
    static final class Place { String name, address; double lat, lng; }
    static final class Section { String sectionName, start, end; }
    static final class Visit { int days, leadMinutes; List<Section> sections = new ArrayList<>(); }
    static final class Faq { int qaId; String qaTitle, qaPic, qaContent; List<Faq> qaList = new ArrayList<>(); }
    static final class Tier { double money, giveMoney; }
    static final class CouponCode {
        String code, title;
        int couponType, validDays;
        double money, discount, minAmount;
        List<Integer> deliveryIds = new ArrayList<>();
    }
    static final class Card { String password; double value; }
    static final class WebCam { String httpUrl; int concurrencyLimit; }
    static final class Vip { String vipLevel; int vipId, mark; }
    static final class SeedUser { String phone, password; double overageMoney; int mark; }

    /** One thing that can lie in a basket or an order: a piece of clothing or a package group. */
    static final class Goods {
        int id;
        String name, title, spec, brand, summaryPic, mainPic;
        double salePrice, fixedPrice;
        boolean expired;
    }

    static final class Day {
        final String date, dateName;
        final List<Section> sections;
        Day(String date, String dateName, List<Section> sections) { this.date = date; this.dateName = dateName; this.sections = sections; }
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    Point serviceCentre;
    List<Region> regions;
    List<Banner> banners;
    List<Title> titles;
    List<Module> categories;
    List<Cloth> clothes;
    List<Special> specials;
    List<Pack> packages;
    List<Mode> deliveryModes;
    Express express;
    List<Cabinet> cabinets;
    List<Place> places;
    Visit visit;
    List<Faq> faq;
    List<Tier> chargeTiers;
    List<CouponCode> couponCodes;
    List<String> newUserCoupons;
    List<Card> cards;
    List<WebCam> webCams;
    List<Vip> vipLevels;
    List<SeedUser> users;
    int referralMark, payTimeoutMinutes, codeValidMinutes;

    static Shop load(Path file) {
        Shop shop;
        try {
            shop = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Shop.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (Special s : shop.specials) {
            s.start = now;
            s.end = now + s.days * 24L * 3600 * 1000;
        }
        for (Pack p : shop.packages) {
            p.start = now;
            p.end = now + p.hours * 3600L * 1000;
        }
        return shop;
    }

    // ---- lookups ----

    Cloth cloth(int id) {
        for (Cloth c : clothes) if (c.clothesId == id) return c;
        return null;
    }

    Pack pack(int id) {
        for (Pack p : packages) if (p.groupId == id) return p;
        return null;
    }

    Module category(int id) {
        for (Module m : categories) if (m.moduleId == id) return m;
        return null;
    }

    Module subModule(int id) {
        for (Module c : categories) for (Module m : c.modules) if (m.moduleId == id) return m;
        return null;
    }

    Mode mode(int id) {
        for (Mode m : deliveryModes) if (m.id == id) return m;
        return null;
    }

    Cabinet cabinetByEquipment(int id) {
        for (Cabinet c : cabinets) if (c.equipmentId == id) return c;
        return null;
    }

    Cabinet cabinetByStation(String no) {
        for (Cabinet c : cabinets) if (c.stationNo.equals(no)) return c;
        return null;
    }

    CouponCode couponCode(String code) {
        for (CouponCode c : couponCodes) if (c.code.equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    Card card(String password) {
        for (Card c : cards) if (c.password.equals(password.trim())) return c;
        return null;
    }

    Vip vip(int mark) {
        Vip best = vipLevels.get(0);
        for (Vip v : vipLevels) if (mark >= v.mark && v.mark >= best.mark) best = v;
        return best;
    }

    Special special(int clothesId, long now) {
        for (Special s : specials) if (s.clothesId == clothesId && now >= s.start && now < s.end) return s;
        return null;
    }

    /** The price a piece sells at now: its special price while the offer runs, else its sale price. */
    double price(Cloth c, long now) {
        Special s = special(c.clothesId, now);
        return s != null ? s.specialPrice : c.salePrice;
    }

    double packFixedPrice(Pack p) {
        double sum = 0;
        for (int id : p.clothes) {
            Cloth c = cloth(id);
            if (c != null) sum += c.fixedPrice;
        }
        return LaundryServer.money(sum);
    }

    /** A clothes id or a package group id, resolved with its current price; null if unknown. */
    Goods goods(int id, long now) {
        Goods g = new Goods();
        g.id = id;
        Cloth c = cloth(id);
        if (c != null) {
            g.name = c.clothesName;
            g.title = c.clothesTitle;
            g.spec = c.clothesSpec;
            g.brand = c.clothesBrand;
            g.summaryPic = c.summaryPic;
            g.mainPic = c.mainPic;
            g.salePrice = price(c, now);
            g.fixedPrice = c.fixedPrice;
            return g;
        }
        Pack p = pack(id);
        if (p != null) {
            g.name = p.groupName;
            g.title = p.groupName;
            g.spec = "套餐";
            g.brand = "";
            g.summaryPic = p.summaryPic;
            g.mainPic = p.mainPic;
            g.salePrice = p.salePrice;
            g.fixedPrice = packFixedPrice(p);
            g.expired = now >= p.end;
            return g;
        }
        return null;
    }

    // ---- places ----

    static boolean usable(double lat, double lng) {
        return (Math.abs(lat) > 1e-6 || Math.abs(lng) > 1e-6) && Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /**
     * The district of an address: the region of the county sent (null for one the shop does not know); without a county
     * (countyId 0), the nearest region centre, else the first.
     */
    Region region(double lat, double lng, int countyId) {
        if (countyId != 0) {
            for (Region r : regions) if (r.countyId == countyId) return r;
            return null;
        }
        if (usable(lat, lng)) {
            Region best = null;
            for (Region r : regions) {
                if (best == null || distance(lat, lng, r.lat, r.lng) < distance(lat, lng, best.lat, best.lng)) best = r;
            }
            return best;
        }
        return regions.get(0);
    }

    /** Whether a delivery mode serves the point (cabinet modes: a cabinet of the asked type near it). */
    boolean serves(Mode m, double lat, double lng, int cabinetType) {
        if ("any".equals(m.area)) return true;
        if (!usable(lat, lng)) return false;
        if ("cabinet".equals(m.area)) {
            for (Cabinet c : cabinets) {
                if ((cabinetType != 2 || c.type == 2) && distance(lat, lng, c.lat, c.lng) <= m.radiusKm * 1000) return true;
            }
            return false;
        }
        return distance(lat, lng, serviceCentre.lat, serviceCentre.lng) <= m.radiusKm * 1000;
    }

    // ---- pickup days ----

    /** The coming pickup days with their open slots; a slot closes leadMinutes before it starts. */
    List<Day> visitDays(long now) {
        LocalDateTime limit = dateTime(now).plusMinutes(visit.leadMinutes);
        LocalDate today = dateTime(now).toLocalDate();
        List<Day> days = new ArrayList<>();
        for (int i = 0; days.size() < visit.days && i <= visit.days; i++) {
            LocalDate d = today.plusDays(i);
            List<Section> open = new ArrayList<>();
            for (Section s : visit.sections) {
                if (d.atTime(LocalTime.parse(s.start)).isAfter(limit)) open.add(s);
            }
            if (open.isEmpty()) continue;
            String name = i == 0 ? "今天" : i == 1 ? "明天" : i == 2 ? "后天" : d.getMonthValue() + "月" + d.getDayOfMonth() + "日";
            name += "(周" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1) + ")";
            days.add(new Day(d.format(DATE), name, open));
        }
        return days;
    }

    static String sectionTime(Section s) {
        return s.start + "-" + s.end;
    }

    // ---- time text ----

    static LocalDateTime dateTime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    static String time(long millis) {
        return dateTime(millis).format(TIME);
    }

    static String date(long millis) {
        return dateTime(millis).format(DATE);
    }
}
