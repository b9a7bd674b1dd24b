// Stand-in for the laundry backend: the shop window and the basket. Home page, categories and
// clothes, special offers, timed package deals, basket rows, wash modes by location, pickup days,
// place search (POI), cabinets and FAQ, all from the data file and the in-memory basket.
package com.jalvino.xixi.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvino.xixi.stubserver.LaundryServer.Params;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static com.jalvino.xixi.stubserver.LaundryServer.fail;
import static com.jalvino.xixi.stubserver.LaundryServer.money;
import static com.jalvino.xixi.stubserver.LaundryServer.ok;

final class CatalogueCommands {

    private final Shop shop;
    private final Store store;

    CatalogueCommands(Shop shop, Store store) {
        this.shop = shop;
        this.store = store;
    }

    // ---- home ----

    private JsonArray banners() {
        JsonArray list = new JsonArray();
        for (Shop.Banner b : shop.banners) {
            JsonObject o = new JsonObject();
            o.addProperty("title", b.title);
            o.addProperty("pic", b.pic);
            o.addProperty("url", b.url);
            list.add(o);
        }
        return list;
    }

    JsonObject home() {
        JsonArray modules = new JsonArray();
        for (Shop.Module m : shop.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("moduleId", m.moduleId);
            o.addProperty("moduleName", m.moduleName);
            o.addProperty("moduleDesc", m.moduleDesc);
            o.addProperty("modulePic", m.modulePic);
            modules.add(o);
        }
        JsonArray titles = new JsonArray();
        for (Shop.Title t : shop.titles) {
            JsonObject o = new JsonObject();
            o.addProperty("pic", t.pic);
            titles.add(o);
        }
        JsonObject r = ok("");
        r.add("exhibition", banners());
        r.add("exModule", modules);
        r.add("exTitle", titles);
        return r;
    }

    JsonObject hot(long now) {
        JsonArray hot = new JsonArray();
        for (Shop.Cloth c : shop.clothes) {
            if (!c.hot) continue;
            JsonObject o = cloth(c, now);
            o.addProperty("quantity", 0);
            hot.add(o);
        }
        JsonObject r = ok("");
        r.add("hot", hot);
        r.add("exhibition", banners());
        return r;
    }

    // ---- clothes ----

    private JsonObject cloth(Shop.Cloth c, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.clothesId);
        o.addProperty("clothesId", c.clothesId);
        o.addProperty("clothesName", c.clothesName);
        o.addProperty("clothesTitle", c.clothesTitle);
        o.addProperty("clothesSpec", c.clothesSpec);
        o.addProperty("clothesBrand", c.clothesBrand);
        o.addProperty("summaryPic", c.summaryPic);
        o.addProperty("mainPic", c.mainPic);
        o.addProperty("salePrice", money(shop.price(c, now)));
        o.addProperty("fixedPrice", money(c.fixedPrice));
        JsonArray tags = new JsonArray();
        for (int id : c.tags) {
            JsonObject t = new JsonObject();
            t.addProperty("tagId", id);
            tags.add(t);
        }
        o.add("tags", tags);
        return o;
    }

    private static JsonObject module(Shop.Module m) {
        JsonObject o = new JsonObject();
        o.addProperty("moduleId", m.moduleId);
        o.addProperty("moduleName", m.moduleName);
        o.addProperty("modulePic", m.modulePic);
        return o;
    }

    /** The clothes of a sub-module, or of a whole category (its own and its sub-modules'). */
    private JsonArray clothesOf(int moduleId, long now) {
        List<Integer> ids = new ArrayList<>();
        ids.add(moduleId);
        Shop.Module category = shop.category(moduleId);
        if (category != null) for (Shop.Module m : category.modules) ids.add(m.moduleId);
        JsonArray list = new JsonArray();
        for (Shop.Cloth c : shop.clothes) if (ids.contains(c.moduleId)) list.add(cloth(c, now));
        return list;
    }

    /** parentId: a home category (its sub-modules plus the first one's clothes), a sub-module, or none/-1 (all categories). */
    JsonObject shop(Params p, long now) {
        int parentId = p.i("parentId", -1);
        JsonArray modules = new JsonArray();
        JsonArray clothes;
        Shop.Module category = shop.category(parentId);
        if (parentId <= 0) {
            for (Shop.Module m : shop.categories) modules.add(module(m));
            clothes = shop.categories.isEmpty() ? new JsonArray() : clothesOf(shop.categories.get(0).moduleId, now);
        } else if (category != null) {
            for (Shop.Module m : category.modules) modules.add(module(m));
            clothes = clothesOf(category.modules.isEmpty() ? category.moduleId : category.modules.get(0).moduleId, now);
        } else if (shop.subModule(parentId) != null) {
            clothes = clothesOf(parentId, now);
        } else {
            JsonObject r = fail("该分类不存在");
            r.add("module", modules);
            r.add("clothes", new JsonArray());
            return r;
        }
        JsonObject r = ok("");
        r.add("module", modules);
        r.add("clothes", clothes);
        return r;
    }

    JsonObject moduleClothes(Params p, long now) {
        JsonObject r = ok("");
        r.add("list", clothesOf(p.i("moduleId", -1), now));
        return r;
    }

    JsonObject specials(long now) {
        JsonArray list = new JsonArray();
        for (Shop.Special s : shop.specials) {
            Shop.Cloth c = shop.cloth(s.clothesId);
            if (c == null || now < s.start || now >= s.end) continue;
            JsonObject o = new JsonObject();
            o.addProperty("clothesId", c.clothesId);
            o.addProperty("clothesName", c.clothesName);
            o.addProperty("clothesTitle", c.clothesTitle);
            o.addProperty("summaryPic", c.summaryPic);
            o.addProperty("mainPic", c.mainPic);
            o.addProperty("specialPrice", money(s.specialPrice));
            o.addProperty("salePrice", money(c.salePrice));
            o.addProperty("fixedPrice", money(c.fixedPrice));
            o.addProperty("startTime", Shop.date(s.start));
            o.addProperty("endTime", Shop.date(s.end));
            list.add(o);
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    JsonObject packages(long now) {
        JsonArray list = new JsonArray();
        for (Shop.Pack pk : shop.packages) {
            JsonObject o = new JsonObject();
            o.addProperty("groupId", pk.groupId);
            o.addProperty("groupName", pk.groupName);
            o.addProperty("summaryPic", pk.summaryPic);
            o.addProperty("mainPic", pk.mainPic);
            o.addProperty("fixedPrice", shop.packFixedPrice(pk));
            o.addProperty("salePrice", money(pk.salePrice));
            o.addProperty("restTime", Math.max(0, (pk.end - now) / 1000));
            o.addProperty("startTime", Shop.time(pk.start));
            o.addProperty("endTime", Shop.time(pk.end));
            JsonArray clothes = new JsonArray();
            for (int id : pk.clothes) {
                Shop.Cloth c = shop.cloth(id);
                if (c != null) clothes.add(cloth(c, now));
            }
            o.add("clothes", clothes);
            list.add(o);
        }
        JsonObject r = ok("");
        r.add("list", list);
        r.addProperty("totalPages", 1);
        r.addProperty("total", list.size());
        return r;
    }

    // ---- basket ----

    /** The user's rows with current names, pictures and prices; an unknown uid (or -1) is refused. */
    JsonObject basket(Params p, long now) {
        int uid = p.i("uid", -1);
        if (store.user(uid) == null) return fail("请先登录");
        JsonArray list = new JsonArray();
        for (Store.BasketRow row : store.basket) {
            if (row.uid != uid) continue;
            Shop.Goods g = shop.goods(row.clothesId, now);
            if (g == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", row.id);
            o.addProperty("clothesId", row.clothesId);
            o.addProperty("clothesName", g.name);
            o.addProperty("summaryPic", g.summaryPic);
            o.addProperty("mainPic", g.mainPic);
            o.addProperty("clothesBrand", g.brand);
            o.addProperty("clothesTitle", g.title);
            o.addProperty("clothesSpec", g.spec);
            o.addProperty("salePrice", money(g.salePrice));
            o.addProperty("clothesQuantity", row.quantity);
            list.add(o);
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    JsonObject addToBasket(Params p, long now) {
        Store.User u = store.user(p.i("uid", -1));
        if (u == null) return fail("请先登录");
        int id = p.i("clothesId", 0);
        Shop.Goods g = shop.goods(id, now);
        if (g == null) return fail("该商品不存在");
        if (g.expired) return fail("活动已过期");
        int quantity = Math.max(1, p.i("clothesQuantity", 1));
        for (Store.BasketRow row : store.basket) {
            if (row.uid == u.uid && row.clothesId == id) {
                row.quantity += quantity;
                return ok("已加入洗衣篮");
            }
        }
        Store.BasketRow row = new Store.BasketRow();
        row.id = store.newId();
        row.uid = u.uid;
        row.clothesId = id;
        row.quantity = quantity;
        store.basket.add(row);
        return ok("已加入洗衣篮");
    }

    JsonObject editBasket(Params p) {
        Store.BasketRow row = store.row(p.i("id", -1));
        if (row == null) return fail("该记录不存在");
        int quantity = p.i("clothesQuantity", row.quantity);
        if (quantity < 1) store.basket.remove(row);
        else row.quantity = quantity;
        return ok("");
    }

    JsonObject deleteBasket(Params p) {
        store.removeRows(p.ints("list"));
        return ok("删除成功");
    }

    // ---- checkout helpers ----

    /** The modes that serve the point; type 2 asks for new-style cabinets. The items do not narrow it. */
    JsonObject washModes(Params p) {
        double lng = p.d("lng", 0), lat = p.d("lat", 0);
        int type = p.i("type", 0);
        JsonArray list = new JsonArray();
        for (Shop.Mode m : shop.deliveryModes) {
            if (!shop.serves(m, lat, lng, type)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("deliveryName", m.deliveryName);
            o.addProperty("deliveryDesc", m.deliveryDesc);
            o.addProperty("discountMoney", money(m.discountMoney));
            o.addProperty("limitedPrice", money(m.limitedPrice));
            o.addProperty("isRecommand", m.isRecommand);
            o.addProperty("tips", m.tips);
            list.add(o);
        }
        JsonObject r = list.size() == 0 ? fail("该地址暂不在服务范围内") : ok("");
        r.add("list", new JsonArray());
        r.add("deliveryList", list);
        return r;
    }

    JsonObject visitTime(long now) {
        JsonArray days = new JsonArray();
        for (Shop.Day d : shop.visitDays(now)) {
            JsonObject o = new JsonObject();
            o.addProperty("date", d.date);
            o.addProperty("dateName", d.dateName);
            JsonArray sections = new JsonArray();
            for (Shop.Section s : d.sections) {
                JsonObject so = new JsonObject();
                so.addProperty("sectionName", s.sectionName);
                so.addProperty("sectionTime", Shop.sectionTime(s));
                sections.add(so);
            }
            o.add("sections", sections);
            days.add(o);
        }
        JsonObject r = ok("");
        r.add("date", days);
        return r;
    }

    /** Places matching the keyword, within radius metres of the point when the point is known, nearest first. */
    JsonObject poi(Params p) {
        final double lat = p.d("latitude", 0), lng = p.d("longitude", 0);
        double radius = p.d("radius", 2000);
        String keyword = p.s("address").trim();
        final boolean located = Shop.usable(lat, lng);
        List<Shop.Place> found = new ArrayList<>();
        for (Shop.Place pl : shop.places) {
            if (!keyword.isEmpty() && !pl.name.contains(keyword) && !pl.address.contains(keyword)) continue;
            if (located && Shop.distance(lat, lng, pl.lat, pl.lng) > radius) continue;
            found.add(pl);
        }
        if (located) found.sort(Comparator.comparingDouble(pl -> Shop.distance(lat, lng, pl.lat, pl.lng)));
        JsonArray results = new JsonArray();
        for (Shop.Place pl : found) {
            JsonObject o = new JsonObject();
            o.addProperty("name", pl.name);
            o.addProperty("address", pl.address);
            o.addProperty("uid", "poi" + (shop.places.indexOf(pl) + 1));
            o.addProperty("detail", 1);
            JsonObject loc = new JsonObject();
            loc.addProperty("lat", pl.lat);
            loc.addProperty("lng", pl.lng);
            o.add("location", loc);
            results.add(o);
        }
        JsonObject r = ok("");
        r.add("results", results);
        return r;
    }

    private static JsonObject cabinet(Shop.Cabinet c, String distance) {
        JsonObject o = new JsonObject();
        o.addProperty("address", c.address);
        o.addProperty("stationNo", c.stationNo);
        o.addProperty("equipmentId", c.equipmentId);
        o.addProperty("boxRest", c.boxRest);
        o.addProperty("latitudeBaidu", String.valueOf(c.lat));
        o.addProperty("longitudeBaidu", String.valueOf(c.lng));
        o.addProperty("appearDistance", distance);
        return o;
    }

    JsonObject cabinets(Params p) {
        String keyword = p.s("address").trim();
        int type = p.i("type", 0);
        JsonArray list = new JsonArray();
        for (Shop.Cabinet c : shop.cabinets) {
            if (type == 2 && c.type != 2) continue;
            if (!keyword.isEmpty() && !c.address.contains(keyword) && !c.name.contains(keyword)) continue;
            list.add(cabinet(c, ""));
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    /** location "lat,lng": the cabinets within 10 km, nearest first, at most 10. */
    JsonObject cabinetsNear(Params p) {
        String[] parts = p.s("location").split(",");
        final double lat, lng;
        try {
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            JsonObject r = fail("位置信息不正确");
            r.add("list", new JsonArray());
            return r;
        }
        int type = p.i("type", 0);
        List<Shop.Cabinet> near = new ArrayList<>();
        for (Shop.Cabinet c : shop.cabinets) {
            if ((type != 2 || c.type == 2) && Shop.distance(lat, lng, c.lat, c.lng) <= 10000) near.add(c);
        }
        near.sort(Comparator.comparingDouble(c -> Shop.distance(lat, lng, c.lat, c.lng)));
        JsonArray list = new JsonArray();
        for (Iterator<Shop.Cabinet> it = near.iterator(); it.hasNext() && list.size() < 10; ) {
            Shop.Cabinet c = it.next();
            double d = Shop.distance(lat, lng, c.lat, c.lng);
            list.add(cabinet(c, d < 1000 ? Math.round(d) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", d / 1000)));
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }

    JsonObject faq() {
        JsonArray list = new JsonArray();
        for (Shop.Faq g : shop.faq) {
            JsonObject o = new JsonObject();
            o.addProperty("qaId", g.qaId);
            o.addProperty("qaTitle", g.qaTitle);
            o.addProperty("qaPic", g.qaPic);
            JsonArray items = new JsonArray();
            for (Shop.Faq q : g.qaList) {
                JsonObject qo = new JsonObject();
                qo.addProperty("qaId", q.qaId);
                qo.addProperty("qaTitle", q.qaTitle);
                qo.addProperty("qaContent", q.qaContent);
                items.add(qo);
            }
            o.add("qaList", items);
            list.add(o);
        }
        JsonObject r = ok("");
        r.add("list", list);
        return r;
    }
}
