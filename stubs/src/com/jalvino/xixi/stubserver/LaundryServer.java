// Stand-in for the laundry backend: a small working replacement for the server behind
// URLConfig.API_SERVER_PUBLIC. It answers POST {"command":"<id>","params":{...}} on
// /shipwash-api/command (127.0.0.1) with the envelope {"errorCode":1,"errorMsg":"","systemTime":..,
// "result":{"optStatus":0|1,"optMsg":..,...}}, doing each command's work on in-memory state seeded
// from stubs/laundry-data.json. Verify codes are printed to stdout (the SMS gateway's part).
package com.jalvino.xixi.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.utils.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LaundryServer {

    static final String PATH = "/shipwash-api/command";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Shop shop;
    private final Store store;
    private final AccountCommands account;
    private final CatalogueCommands catalogue;
    private final OrderCommands orders;
    private HttpServer server;
    private ExecutorService executor;

    public LaundryServer(Path dataFile) {
        shop = Shop.load(dataFile);
        store = new Store();
        account = new AccountCommands(shop, store);
        catalogue = new CatalogueCommands(shop, store);
        orders = new OrderCommands(shop, store);
        account.seedUsers();
    }

    /** Binds 127.0.0.1 on the port (0 = any free one) and returns the port bound. */
    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext(PATH, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The last verify code made for the phone (null if none). */
    public String verifyCode(String phone) {
        synchronized (store) {
            Store.Code c = store.codes.get(phone);
            return c == null ? null : c.code;
        }
    }

    /**
     * The shop's back office finds that a paid order costs more (e.g. a piece needs special care):
     * the order gets a price difference to pay. Returns its differencesPriceId, or -1 if the order
     * is unknown or not paid.
     */
    public int addPriceDifference(String orderSn, double money) {
        synchronized (store) {
            return orders.addDifference(orderSn, money, System.currentTimeMillis());
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LaundryServer s = new LaundryServer(Paths.get("stubs/laundry-data.json"));
        s.start(port);
        System.out.println("[laundry-server] listening on " + s.url());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            reply = answer(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope(0, "服务器内部错误", fail("服务器内部错误"));
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String body) {
        JsonObject request;
        ApiCommand command = null;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
            int id = request.get("command").getAsInt();
            for (ApiCommand c : ApiCommand.values()) if (c.commandId == id) command = c;
        } catch (RuntimeException e) {
            return envelope(0, "请求格式错误", fail("请求格式错误"));
        }
        if (command == null) return envelope(0, "未知命令", fail("未知命令"));
        JsonElement p = request.get("params");
        Params params = new Params(p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject());
        synchronized (store) {
            long now = System.currentTimeMillis();
            orders.closeUnpaid(now);
            return envelope(1, "", dispatch(command, params, now));
        }
    }

    private JsonObject dispatch(ApiCommand c, Params p, long now) {
        switch (c) {
            case GET_VERIFY_CODE: return account.getVerifyCode(p, now);
            case SIGN_IN_CODE: return account.signInCode(p, now);
            case SIGN_IN: return account.signIn(p);
            case SIGN_UP: return account.signUp(p, now);
            case FORGET_PASSWORD: return account.forgetPassword(p, now);
            case GET_INFO:
            case GET_USER_INFO: return account.userInfo(p);
            case GET_USER_WALLET: return account.wallet(p);
            case GET_ALL_ADDRESSES: return account.addresses(p);
            case ADD_ADDRESS: return account.addAddress(p);
            case EDIT_ADDRESS: return account.editAddress(p);
            case DEL_ADDRESS: return account.delAddress(p);
            case SET_DEFAULT_ADDRESS: return account.setDefaultAddress(p);
            case GET_CHARGE_INFO: return account.chargeInfo();
            case CHARGE: return account.charge(p, now);
            case CONFIRM_CHARGE_SUCCESS: return account.confirmCharge(p);
            case ACTIVATE_CHARGING_CARD: return account.activateCard(p);
            case GET_MY_COUPONS: return account.myCoupons(p, now);
            case ADD_COUPON: return account.addCoupon(p, now);
            case OPINIONS_AND_ADVICES: return account.opinion(p);
            case GET_HOT_HOME_CLOTHES_NEW: return catalogue.home();
            case GET_HOT_HOME_CLOTHES: return catalogue.hot(now);
            case GET_SHANG_CHENG_CLOTHES: return catalogue.shop(p, now);
            case GET_SHANG_CHENG_OTHER_CLOTHES: return catalogue.moduleClothes(p, now);
            case SPEC_PRICE: return catalogue.specials(now);
            case PACKAGE_MATCH: return catalogue.packages(now);
            case BASKET_GET_CLOTHES_FROM_SEVER: return catalogue.basket(p, now);
            case ADD_CLOTH_TO_BASKET: return catalogue.addToBasket(p, now);
            case EDIT_BASKET_CLOTH: return catalogue.editBasket(p);
            case DELETE_BASKET_CLOTH: return catalogue.deleteBasket(p);
            case GET_RECOMMAND_WASH_MODE: return catalogue.washModes(p);
            case VISIT_TIME: return catalogue.visitTime(now);
            case GET_POI: return catalogue.poi(p);
            case GET_CABINET_ADDRESS: return catalogue.cabinets(p);
            case GET_CABINET_ADDRESS_BY_LATITUDE: return catalogue.cabinetsNear(p);
            case FAQ_CONTENT: return catalogue.faq();
            case CALCULATION_PRICE: return orders.calculatePrice(p, now);
            case CHECK_COUPON: return orders.checkCoupon(p, now);
            case CONFIRM_ORDER: return orders.confirmOrder(p, now);
            case CONFIRM_PAY: return orders.confirmPay(p, now);
            case CONFIRM_PAY_OK: return orders.confirmPayOk(p, now);
            case CANCEL_ORDER: return orders.cancel(p, now);
            case DEL_ORDER: return orders.delete(p);
            case CONFIRM_RECEIVE_CLOTH: return orders.confirmReceive(p, now);
            case GET_ALL_ORDERS: return orders.all(p);
            case GET_ORDER_DETAIL: return orders.detail(p);
            case GET_ORDER_STATUSES: return orders.statuses(p);
            case DIFFERENCE_PRICE: return orders.differencePrice(p, now);
            case REQUEST_NETWORK_MONITORING: return orders.requestMonitoring(p, now);
            case EXIT_NETWORK_MONITORING: return orders.exitMonitoring(p);
            default: return fail("未知命令");
        }
    }

    private static JsonObject envelope(int errorCode, String errorMsg, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMsg", errorMsg);
        o.addProperty("systemTime", System.currentTimeMillis());
        o.add("result", result);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- helpers shared by the command classes ----

    static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("optStatus", 0);
        r.addProperty("optMsg", msg);
        return r;
    }

    static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("optStatus", 1);
        r.addProperty("optMsg", msg);
        return r;
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Money as plain text without trailing zeros ("100", "7.9"). */
    static String text(double v) {
        return java.math.BigDecimal.valueOf(money(v)).stripTrailingZeros().toPlainString();
    }

    /** AES/ECB/PKCS5Padding over Base64 text with AESUtils.KEY, as the app encodes; null if it does not decode. */
    static String aesDecode(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESUtils.KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The request's params, read leniently (numbers may come as numbers or numeric strings). */
    static final class Params {
        final JsonObject o;

        Params(JsonObject o) {
            this.o = o;
        }

        boolean has(String k) {
            JsonElement e = o.get(k);
            return e != null && !e.isJsonNull();
        }

        int i(String k, int def) {
            try {
                return has(k) ? o.get(k).getAsInt() : def;
            } catch (RuntimeException e) {
                return def;
            }
        }

        double d(String k, double def) {
            try {
                return has(k) ? o.get(k).getAsDouble() : def;
            } catch (RuntimeException e) {
                return def;
            }
        }

        String s(String k) {
            try {
                return has(k) ? o.get(k).getAsString() : "";
            } catch (RuntimeException e) {
                return "";
            }
        }

        /** An array of ints ([1,2] or ["1","2"]); empty if absent. */
        List<Integer> ints(String k) {
            List<Integer> list = new ArrayList<>();
            if (has(k) && o.get(k).isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray(k)) {
                    try {
                        list.add(e.getAsInt());
                    } catch (RuntimeException ignored) {
                        // not a number: skipped
                    }
                }
            }
            return list;
        }

        /** An array of {clothesId, count} as {id, count} pairs; count defaults to 1. */
        List<int[]> items(String k) {
            List<int[]> list = new ArrayList<>();
            if (has(k) && o.get(k).isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray(k)) {
                    if (!e.isJsonObject()) continue;
                    Params item = new Params(e.getAsJsonObject());
                    list.add(new int[]{item.i("clothesId", 0), item.i("count", 1)});
                }
            }
            return list;
        }
    }

    static JsonArray array() {
        return new JsonArray();
    }
}
