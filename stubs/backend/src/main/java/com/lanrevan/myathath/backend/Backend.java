// Stand-in for the shop's REST server: every RestClient path under /api/v1/, plus the outside services the app
// calls (IP lookup at /json, Google Places and geocoding under /maps/api/, images under /uploads/, and the payment
// page /pay). Answers are computed from the catalogue in seed.json and from what the app wrote before; JSON keys are
// the app's model property names. Amounts are kept in the base currency (KD) and answered in the requested store's
// currency (currencyCode); amounts the app sends in it go back to KD, and the payment page's link carries it. The app
// is pointed here by the myathath.server setting (api_manager/WebServices.kt).
package com.lanrevan.myathath.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {
    static final String[] STATUS = {"Pending", "Order placed", "Confirmed", "Processing", "Shipped", "Out for delivery", "Delivered", "Cancelled"};
    static final String[] COLOR = {"#9B9B9B", "#F5A623", "#4A90E2", "#9013FE", "#50E3C2", "#F8A51C", "#7ED321", "#D0021B"};
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** The loaded seed: catalogue, settings and stock (stock goes down as orders are placed). */
    public final JsonObject seed;
    public final List<JsonObject> users, reviews, addresses = new ArrayList<>(), orders = new ArrayList<>(), bigLists = new ArrayList<>(),
            reminders = new ArrayList<>(), notifyRequests = new ArrayList<>(), feedback = new ArrayList<>(), sellerRequests = new ArrayList<>(),
            giftCardPurchases = new ArrayList<>(), giftMoney = new ArrayList<>();
    /** Open cart per user id: {id (the later order id), items: [{entityId, quantity, width, length}], coupon, wallet}. */
    public final Map<Integer, JsonObject> carts = new HashMap<>();
    /** Wished product ids per user id. */
    public final Map<Integer, List<Integer>> wishlists = new HashMap<>();
    /** Gift-registry completions started (complete-big-list) and not yet paid, by list id. */
    public final Map<Integer, JsonObject> completions = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    final Map<Integer, JsonObject> products = new LinkedHashMap<>(), entities = new HashMap<>(), parents = new HashMap<>(),
            categories = new LinkedHashMap<>(), options = new HashMap<>();
    private HttpServer server;
    private int seq = 1000;
    private String base;
    private Map<String, String> q;
    private JsonObject b;

    Backend() {
        seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        users = objs(seed.get("users"));
        reviews = objs(seed.get("reviews"));
        for (JsonObject c : objs(seed.get("categories"))) index(c, 0);
        for (JsonObject a : objs(seed.get("attributes"))) for (JsonObject o : objs(a.get("options"))) { o.addProperty("attr", i(a, "id")); options.put(i(o, "id"), o); }
        for (JsonObject p : objs(seed.get("products"))) {
            products.put(i(p, "id"), p); entities.put(i(p, "id"), p); parents.put(i(p, "id"), p);
            for (JsonObject v : objs(p.get("variants"))) { entities.put(i(v, "id"), v); parents.put(i(v, "id"), p); }
        }
    }

    private void index(JsonObject c, int parent) {
        c.addProperty("parent", parent);
        categories.put(i(c, "id"), c);
        for (JsonObject k : objs(c.get("children"))) index(k, i(c, "id"));
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) throws IOException {
        Backend be = new Backend();
        be.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        be.server.createContext("/", be::handle);
        be.server.start();
        return be;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Port from -Dmyathath.backend.port or MYATHATH_BACKEND_PORT, default 8089. */
    public static void main(String[] args) throws IOException {
        String p = System.getProperty("myathath.backend.port", System.getenv().getOrDefault("MYATHATH_BACKEND_PORT", "8089"));
        Backend be = start(Integer.parseInt(p));
        System.out.println("Backend on http://127.0.0.1:" + be.port() + "/ (run the app with -Dmyathath.server=http://127.0.0.1:" + be.port() + ")");
    }

    // ---- simple getters for tests ----
    public JsonObject user(String email) { return users.stream().filter(u -> s(u, "email").equalsIgnoreCase(email.trim())).findFirst().orElse(null); }
    public JsonObject user(int id) { return users.stream().filter(u -> i(u, "id") == id).findFirst().orElse(null); }
    public JsonObject product(int id) { return entities.get(id); }
    public List<JsonObject> ordersOf(int userId) { return filter(orders, o -> i(o, "userId") == userId); }
    public List<JsonObject> addressesOf(int userId) { return filter(addresses, a -> i(a, "userId") == userId); }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
        q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) q.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
        b = new JsonObject();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try { if (!body.isBlank()) b = JsonParser.parseString(body).getAsJsonObject(); } catch (Exception ignored) { }
        try {
            if (path.startsWith("/api/v1/")) json(ex, api(path.substring(8)));
            else if (path.equals("/json")) json(ex, ipLookup());
            else if (path.startsWith("/maps/api/")) json(ex, google(path));
            else if (path.startsWith("/pay")) pay(ex, path);
            else if (path.startsWith("/uploads/")) send(ex, 200, "image/png", uploads.getOrDefault(path.substring(9), PNG));
            else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, fail("Server error: " + e));
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private void json(HttpExchange ex, JsonElement r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", fix(r.deepCopy()).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Image names in the data ("uploads/x.png") become addresses on this server. */
    private JsonElement fix(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(fix(en.getValue()));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int k = 0; k < a.size(); k++) a.set(k, fix(a.get(k))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("uploads/")) return new JsonPrimitive(base + e.getAsString());
        return e;
    }

    private JsonObject api(String name) {
        int uid = n("userId");
        switch (name) {
            // accounts
            case "login": {
                JsonObject u = user(p("email"));
                if (u == null || i(u, "isGuest") == 1 || p("password").isEmpty() || !s(u, "password").equals(p("password"))) return fail("Invalid email or password");
                u.addProperty("storeCode", p("storeCode"));
                return ok("Welcome back, " + s(u, "name"), userOut(u));
            }
            case "register": case "social-register": case "guest-login": return register(name);
            case "reset": {
                JsonObject u = user(p("email"));
                if (u == null || i(u, "isGuest") == 1) return fail("No account uses this email");
                u.addProperty("passwordResetToken", "T" + (++seq));
                return ok("We have sent a link to reset your password to " + p("email"), o("token", s(u, "passwordResetToken")));
            }
            case "edit-profile": return editProfile(user(uid));
            // countries and stores
            case "get-county-details": {
                JsonObject c = country(p("iso"));
                if (c == null) return fail("Country not found");
                return ok("", o("id", i(c, "id"), "nameEn", s(c, "nameEn"), "nameAr", s(c, "nameAr"), "flag", "uploads/flag-" + s(c, "iso") + ".png",
                        "nicename", s(c, "nameEn"), "iso", s(c, "iso"), "iso3", s(c, "iso3"), "numcode", s(c, "numcode"), "phonecode", i(c, "phonecode"),
                        "currencyEn", s(c, "currencyEn"), "currencyAr", s(c, "currencyAr"), "isCodEnable", i(c, "isCodEnable"), "hasState", true));
            }
            case "get-stores": return ok("", map(objs(seed.get("stores")), st -> {
                JsonObject r = st.deepCopy();
                r.addProperty("flag", "uploads/flag-" + s(st, "iso") + ".png");
                r.addProperty("name", ar() ? s(st, "nameAr") : s(st, "nameEn"));
                r.addProperty("currencyName", s(st.getAsJsonObject("currency"), ar() ? "nameAr" : "nameEn"));
                r.addProperty("isSelected", false);
                return r;
            }));
            case "get-countries": return ok("", map(objs(seed.get("countries")), c -> o("id", i(c, "id"), "name", ar() ? s(c, "nameAr") : s(c, "nameEn"), "iso", s(c, "iso"), "hasState", true)));
            case "get-states": return ok("", map(states(country(n("countryId"))), st -> o("id", i(st, "id"), "name", s(st, "name"), "hasArea", !objs(st.get("areas")).isEmpty())));
            case "get-areas": return ok("", map(areas(n("stateId"), -1), a -> o("id", i(a, "id"), "name", s(a, "name"), "hasBlock", !objs(a.get("blocks")).isEmpty())));
            case "get-block": return ok("", map(blocks(n("areaId")), k -> o("id", i(k, "id"), "name", s(k, "name"))));
            case "get-country-iso": {
                JsonObject c = country(p("iso"));
                if (c == null) return fail("Country not found");
                return ok("", o("id", i(c, "id"), "name", ar() ? s(c, "nameAr") : s(c, "nameEn"), "iso", s(c, "iso"), "iso3", s(c, "iso3"), "states", map(states(c), st -> o("id", i(st, "id"),
                        "name", s(st, "name"), "hasArea", true, "areas", map(objs(st.get("areas")), a -> o("id", i(a, "id"), "name", s(a, "name"), "hasBlock", true,
                                "block", map(objs(a.get("blocks")), k -> o("id", i(k, "id"), "name", s(k, "name")))))))));
            }
            // catalogue
            case "home": return home(uid);
            case "get-categories": {
                int id = n("categoryId");
                List<JsonObject> l = id == 0 ? objs(seed.get("categories")) : categories.containsKey(id) ? objs(categories.get(id).get("children")) : List.of();
                return ok("", map(l, this::categoryOut));
            }
            case "get-shops": return ok("", map(objs(seed.get("shops")), sh -> shopOut(i(sh, "id"))));
            case "get-brands": return ok("", map(objs(seed.get("brands")), br -> brandOut(i(br, "id"))));
            case "get-sale": return ok("", map(objs(seed.get("sales")), sa -> {
                JsonObject c = categories.get(i(sa, "category"));
                return o("id", i(sa, "id"), "title", s(sa, "title"), "image", "uploads/sale" + i(sa, "id") + ".png", "startDate", day(i(sa, "startInDays")),
                        "endDate", day(i(sa, "endInDays")), "isFeatured", i(sa, "isFeatured"), "isTopPick", i(sa, "isTopPick"),
                        "saleCategory", o("id", i(c, "id"), "name", s(c, "name"), "icon", "uploads/cat" + i(c, "id") + "-icon.png", "image", "uploads/cat" + i(c, "id") + ".png"),
                        "productCategory", o("id", i(c, "id"), "name", s(c, "name")));
            }));
            case "all-exhibition": return ok("", map(objs(seed.get("exhibitions")), e -> exhibitionOut(e, false)));
            case "room-ideas": return ok("", map(objs(seed.get("roomIdeas")), this::roomIdeaOut));
            case "room-idea-detail": {
                JsonObject ri = find(objs(seed.get("roomIdeas")), r -> i(r, "id") == n("id"));
                if (ri == null) return fail("Room idea not found");
                JsonObject r = roomIdeaOut(ri);
                r.add("products", arr(map(objs2(ri.get("tags")), t -> summary(products.get(t.get(0).getAsInt()), uid))));
                return ok("", r);
            }
            case "get-products": return productList(uid);
            case "product-details": return productDetail(parents.get(n("id")), uid);
            case "get-delivery-rates": {
                JsonObject pr = parents.get(n("productId"));
                if (pr == null) return fail("Product not found");
                return ok("", o("deliveryRates", money(cur(pr, "delivery")), "deliveryCharges", cur(pr, "delivery")));
            }
            case "configurable-options": return configOptions();
            case "suggestions": return suggestions(p("q").trim().toLowerCase());
            case "get-faq": return ok("", seed.get("faqs"));
            case "cms": {
                JsonObject c = find(objs(seed.get("cms")), x -> i(x, "id") == n("id"));
                return c == null ? fail("Page not found") : ok("", o("title", s(c, "title"), "content", s(c, "content")));
            }
            // wishlist, notify-me, reviews
            case "get-wishlist": return ok("", wishOut(uid));
            case "add-to-wishlist": case "remove-from-wishlist": {
                JsonObject pr = parents.get(n("productId"));
                if (pr == null) return fail("Product not found");
                List<Integer> w = wishlist(uid);
                w.remove(Integer.valueOf(i(pr, "id")));
                if (name.startsWith("add")) w.add(i(pr, "id"));
                return ok(name.startsWith("add") ? "Added to your wishlist" : "Removed from your wishlist", wishOut(uid));
            }
            case "notify-user": {
                if (parents.get(n("productId")) == null) return fail("Product not found");
                if (p("email").isEmpty() && uid == 0) return fail("Please enter your email");
                notifyRequests.add(o("id", ++seq, "productId", n("productId"), "userId", uid, "name", p("name"), "email", p("email"), "phone", p("phone"), "createDate", iso(new Date())));
                return ok("We will let you know when it is back in stock", null);
            }
            case "add-product-review": {
                JsonObject pr = parents.get(n("productId")), u = user(uid);
                int rating = (int) Math.round(d(b, "rating"));
                if (pr == null || u == null) return fail("Product not found");
                if (rating < 1) return fail("Please rate the product");
                if (p("comment").isBlank()) return fail("Please write a comment");
                JsonObject r = o("id", ++seq, "productId", i(pr, "id"), "userId", uid, "userName", s(u, "name"), "rating", Math.min(rating, 5), "title", p("title"),
                        "comment", p("comment"), "createDate", fmt("yyyy-MM-dd hh:mm a", new Date()));
                reviews.add(r);
                return ok("Thank you for your review", o("id", i(r, "id"), "title", s(r, "title"), "comment", s(r, "comment"), "rating", i(r, "rating"), "createDate", s(r, "createDate")));
            }
            // cart and checkout
            case "add-to-cart": return addToCart(uid);
            case "get-cart-items": return ok("", cartOut(uid));
            case "update-cart": case "delete-from-cart": case "move-to-wishlist": return changeCart(name, uid);
            case "check-item-stock": {
                JsonObject c = carts.get(uid);
                if (c == null || c.getAsJsonArray("items").size() == 0) return fail("Your cart is empty");
                String short_ = shortage(objs(c.get("items")));
                return short_ != null ? fail(short_) : ok("", checkoutData(uid, address(uid, p("shippingAddressId"))));
            }
            case "redeem-coupon": {
                JsonObject c = carts.get(uid);
                if (c == null) return fail("Your cart is empty");
                String code = p("couponCode").trim();
                if (!code.isEmpty() && coupon(code) == null) return fail("Invalid coupon code");
                if (!code.isEmpty() && ordersOf(uid).stream().anyMatch(x -> s(x, "couponCode").equalsIgnoreCase(code))) return fail("You have already used this coupon");
                c.addProperty("coupon", code);
                return ok(code.isEmpty() ? "Coupon removed" : "Coupon applied", checkoutData(uid, address(uid, p("shippingAddressId"))));
            }
            case "apply-wallet": case "remove-wallet": {
                JsonObject c = carts.get(uid);
                if (c == null) return fail("Your cart is empty");
                if (name.startsWith("apply") && d(user(uid), "wallet") <= 0) return fail("Your wallet is empty");
                c.addProperty("wallet", name.startsWith("apply"));
                return ok("", checkoutData(uid, address(uid, c.has("addressId") ? s(c, "addressId") : "")));
            }
            case "checkout": return checkout(uid);
            // orders
            case "get-orders": return ok("", map(reversed(ordersOf(uid)), x -> o("orderId", i(x, "id"), "orderNumber", s(x, "orderNumber"), "status", STATUS[i(x, "statusId")],
                    "statusColor", COLOR[i(x, "statusId")], "statusId", i(x, "statusId"), "total", d(x, "total"), "isBigList", i(x, "isBigList"),
                    "createDate", s(x, "createDate"), "baseCurrencyName", "KD", "items", x.get("items"))));
            case "get-order-details": {
                JsonObject x = find(orders, y -> i(y, "id") == n("orderId") && (uid == 0 || i(y, "userId") == uid));
                return x == null ? fail("Order not found") : ok("", orderDetail(x));
            }
            // addresses
            case "list-address": return ok("", addressesOf(uid));
            case "add-address": case "edit-address": return saveAddress(name, uid);
            case "set-default-address": case "delete-address": {
                JsonObject a = find(addressesOf(uid), x -> i(x, "id") == n("shippingAddressId"));
                if (a == null) return fail("Address not found");
                if (name.startsWith("set")) setDefault(a);
                else {
                    addresses.remove(a);
                    List<JsonObject> rest = addressesOf(uid);
                    if (i(a, "isDefault") == 1 && !rest.isEmpty()) setDefault(rest.get(0));
                }
                return ok(name.startsWith("set") ? "Default address changed" : "Address deleted", addressesOf(uid));
            }
            // reminders, feedback, seller requests
            case "get-reminders": return ok("", remindersOut(uid));
            case "add-reminder": case "edit-reminder": case "delete-reminder": return reminder(name, uid);
            case "add-feedback": {
                if (p("message").isBlank()) return fail("Please write your feedback");
                JsonObject u = user(uid), f = o("id", ++seq, "userId", uid, "name", s(u, "name"), "email", s(u, "email"), "message", p("message"), "createDate", iso(new Date()));
                feedback.add(f);
                return ok("Thank you for your feedback", f);
            }
            case "seller-request": {
                if (p("name").isBlank() || p("email").isBlank() || p("phone").isBlank()) return fail("Please fill in your name, email and phone");
                JsonObject r = b.deepCopy();
                r.addProperty("id", ++seq);
                r.addProperty("createDate", iso(new Date()));
                sellerRequests.add(r);
                return ok("Thank you, our team will contact you soon", null);
            }
            // gift cards and wallet
            case "gift-cards": return ok("", o("userWalletAmount", cur(user(uid), "wallet"), "giftCards", giftCards(), "paymentTypes", payTypes(null, false)));
            case "purchase-gift-card": {
                JsonObject card = find(objs(seed.get("giftCards")), g -> i(g, "id") == n("giftCardId"));
                if (card == null) return fail("Please choose a gift card");
                JsonObject addr = find(addressesOf(uid), x -> i(x, "id") == n("shippingAddressId"));
                if (p("recipientName").isBlank()) return fail("Please enter the recipient's name");
                if (addr == null && p("recipientEmail").isBlank()) return fail("Please select the delivery address of the printed card");
                if (p("payMode").isBlank()) return fail("Please select a payment method");
                int id = ++seq;
                JsonObject g = b.deepCopy();
                g.addProperty("id", id);
                g.addProperty("userId", uid);
                g.addProperty("amount", d(card, "amount"));
                g.addProperty("code", "GIFT-" + id);
                g.addProperty("redeemedBy", 0);
                g.addProperty("createDate", iso(new Date()));
                g.add("shippingAddress", addr);
                giftCardPurchases.add(g);
                JsonObject data = payLinks(o("orderDetails", o("orderId", id, "orderNumber", "GC" + id, "orderDate", s(g, "createDate")),
                        "subTotal", cur(card, "amount"), "total", cur(card, "amount"), "paymentMode", p("payMode"), "baseCurrencyName", "KD"), "card=" + id);
                return ok("", data);
            }
            case "wallet-recharge": {
                JsonObject g = find(giftCardPurchases, x -> s(x, "code").equalsIgnoreCase(p("code").trim())), u = user(uid);
                if (g == null || u == null) return fail("Invalid gift card code");
                if (i(g, "redeemedBy") != 0) return fail("This gift card has already been used");
                g.addProperty("redeemedBy", uid);
                u.addProperty("wallet", r3(d(u, "wallet") + d(g, "amount")));
                JsonObject r = ok(s(currency(), "nameEn") + " " + money(cur(g, "amount")) + " has been added to your wallet", null);
                r.addProperty("walletAmount", money(cur(u, "wallet")));
                r.addProperty("giftAmount", i(g, "amount"));
                return r;
            }
            default:
                if (name.contains("big-list") || name.contains("biglist") || name.equals("gift-wallet-amount")) return bigList(name, uid);
                return fail("Unknown endpoint " + name);
        }
    }

    // ---- accounts ----
    private JsonObject register(String kind) {
        String email = p("email").trim();
        if (email.isEmpty() || !email.contains("@")) return fail("Please enter a valid email");
        JsonObject u = user(email);
        if (kind.equals("register")) {
            if (p("password").length() < 6) return fail("The password needs at least 6 characters");
            if (u != null && i(u, "isGuest") == 0) return fail("This email is already registered");
        } else if (kind.equals("guest-login") && u != null && i(u, "isGuest") == 0) return fail("This email is registered, please log in");
        else if (kind.equals("social-register") && u != null) return ok("Welcome back, " + s(u, "name"), userOut(u));
        if (u == null) {
            u = o("id", ++seq, "email", email, "phone", "", "image", "", "wallet", 0, "createDate", iso(new Date()));
            users.add(u);
        }
        u.addProperty("name", p("name"));
        u.addProperty("password", p("password"));
        u.addProperty("dob", p("dob"));
        u.addProperty("gender", p("gender"));
        u.addProperty("newsletterSubscribed", n("newsletterSubscribed"));
        u.addProperty("isGuest", kind.equals("guest-login") ? 1 : 0);
        u.addProperty("isSocialRegister", kind.equals("social-register") ? 1 : 0);
        u.addProperty("socialRegisterType", p("socialRegisterType"));
        u.addProperty("storeCode", p("storeCode"));
        return ok(kind.equals("guest-login") ? "Welcome" : "Your account has been created", userOut(u));
    }

    private JsonObject editProfile(JsonObject u) {
        if (u == null) return fail("Please log in");
        if (!p("new_password").isEmpty()) {
            if (!s(u, "password").equals(p("old_password"))) return fail("Your old password is incorrect");
            if (p("new_password").length() < 6) return fail("The password needs at least 6 characters");
            u.addProperty("password", p("new_password"));
        }
        for (String k : new String[]{"name", "dob", "phone", "gender"}) if (!p(k).isBlank()) u.addProperty(k, p(k));
        if (!p("image").isBlank()) {
            String img = "user" + i(u, "id") + "-" + (++seq) + ".jpg";
            uploads.put(img, Base64.getMimeDecoder().decode(p("image")));
            u.addProperty("image", "uploads/" + img);
        }
        return ok("Your profile has been updated", userOut(u));
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject r = u.deepCopy();
        r.remove("password");
        r.addProperty("walletAmountTotal", money(cur(u, "wallet")));
        return r;
    }

    // ---- countries ----
    private JsonObject country(Object key) {
        return find(objs(seed.get("countries")), c -> key instanceof Integer ? i(c, "id") == (Integer) key : s(c, "iso").equalsIgnoreCase(key.toString()));
    }

    private List<JsonObject> states(JsonObject c) { return c == null ? List.of() : objs(c.get("states")); }

    private List<JsonObject> areas(int stateId, int areaId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject c : objs(seed.get("countries"))) for (JsonObject st : states(c)) for (JsonObject a : objs(st.get("areas")))
            if (i(st, "id") == stateId || i(a, "id") == areaId) r.add(a);
        return r;
    }

    private List<JsonObject> blocks(int areaId) { return areas(-1, areaId).stream().flatMap(a -> objs(a.get("blocks")).stream()).collect(Collectors.toList()); }

    private String nameOf(List<JsonObject> l, int id) { JsonObject x = find(l, y -> i(y, "id") == id); return x == null ? "" : s(x, "name"); }

    // ---- catalogue ----
    private JsonObject categoryOut(JsonObject c) {
        List<JsonObject> kids = objs(c.get("children"));
        return o("id", i(c, "id"), "name", s(c, "name"), "image", "uploads/cat" + i(c, "id") + ".png", "icon", "uploads/cat" + i(c, "id") + "-icon.png",
                "hasChildren", !kids.isEmpty(), "children", map(kids, this::categoryOut), "showInHome", 1, "hideCategoryInApp", 0, "metaTitle", s(c, "name"), "metaDescription", "");
    }

    private boolean under(int cat, int root) {
        for (JsonObject c = categories.get(cat); c != null; c = categories.get(i(c, "parent"))) if (i(c, "id") == root) return true;
        return false;
    }

    private JsonObject shopOut(int id) {
        JsonObject sh = find(objs(seed.get("shops")), x -> i(x, "id") == id);
        return o("id", id, "name", s(sh, "name"), "logo", "uploads/shop" + id + ".png", "image", "uploads/shop" + id + ".png", "background", "uploads/shop" + id + "-bg.png");
    }

    private JsonObject brandOut(int id) {
        JsonObject br = find(objs(seed.get("brands")), x -> i(x, "id") == id);
        return o("id", id, "name", s(br, "name"), "image", "uploads/brand" + id + ".png", "backgroundImage", "uploads/brand" + id + "-bg.png");
    }

    private JsonObject exhibitionOut(JsonObject e, boolean home) {
        Date when = new Date(new Date().getTime() + i(e, "inDays") * 86400000L);
        return o("id", i(e, "id"), "name", s(e, "name"), "title", s(e, "name"), "subTitle", s(e, "venue"), "venue", s(e, "venue"),
                "exhibitionDate", home ? iso(when) : fmt("yyyy-MM-dd", when), "categoryId", i(e, "category"), "categoryName", s(categories.get(i(e, "category")), "name"),
                "image", "uploads/exhibition" + i(e, "id") + ".png", "type", s(e, "type"), "typeId", s(e, "typeId"),
                "navbarPatternImage", "uploads/pattern-nav.png", "backgroundPatternImage", "uploads/pattern-bg.png");
    }

    private JsonObject roomIdeaOut(JsonObject ri) {
        List<JsonObject> tags = new ArrayList<>();
        int k = 0;
        for (JsonArray a : objs2(ri.get("tags"))) {
            JsonObject pr = products.get(a.get(0).getAsInt());
            tags.add(o("id", i(ri, "id") * 100 + (++k), "roomIdeaId", i(ri, "id"), "productId", i(pr, "id"), "productName", s(pr, "name"), "pointX", a.get(1).getAsDouble(),
                    "pointY", a.get(2).getAsDouble(), "regularPrice", money(regular(pr, null)), "finalPrice", money(fin(pr, null))));
        }
        return o("id", i(ri, "id"), "categoryId", i(ri, "category"), "categoryName", s(categories.get(i(ri, "category")), "name"), "name", s(ri, "name"),
                "title", s(ri, "name"), "subTitle", s(categories.get(i(ri, "category")), "name"), "image", "uploads/room" + i(ri, "id") + ".png",
                "width", i(ri, "width"), "height", i(ri, "height"), "tags", tags);
    }

    private JsonObject home(int uid) {
        List<JsonObject> groups = new ArrayList<>();
        Map<String, String> flags = Map.of("N", "isNew", "BS", "bestSeller", "FP", "featured", "T", "trending");
        for (JsonObject g : objs(seed.get("home"))) {
            JsonObject r = o("imageMargin", 8, "marginTop", 8, "marginBottom", 8, "hideTitle", 0, "hideCollectionTitle", 0, "hideCollectionSubTitle", 0,
                    "hideExplore", 0, "showShadow", 0, "viewPager", 0, "textAlignment", "L");
            merge(r, g);
            r.remove("categories");
            String t = s(g, "groupType");
            List<JsonObject> col;
            if (t.equals("B")) col = map(objs(g.get("collection")), x -> { JsonObject y = x.deepCopy(); y.addProperty("image", "uploads/banner" + i(x, "id") + ".png"); return y; });
            else if (t.equals("FC")) col = map(ints(g.get("categories")), id -> { JsonObject c = categoryOut(categories.get(id)); c.addProperty("type", "C"); c.addProperty("typeId", i(c, "id")); return c; });
            else if (flags.containsKey(t)) col = map(filter(products.values(), pr -> i(pr, flags.get(t)) == 1), pr -> summary(pr, uid));
            else if (t.equals("FS")) col = map(objs(seed.get("shops")), sh -> { JsonObject x = shopOut(i(sh, "id")); x.addProperty("type", "S"); x.addProperty("typeId", i(sh, "id")); return x; });
            else if (t.equals("RI")) col = map(objs(seed.get("roomIdeas")), this::roomIdeaOut);
            else if (t.equals("EC")) col = map(objs(seed.get("exhibitions")), e -> exhibitionOut(e, true));
            else col = List.of();
            r.add("collection", arr(col));
            groups.add(r);
        }
        return ok("", o("collectionGroup", groups, "settings", seed.get("settings")));
    }

    // ---- products ----
    private static boolean configurable(JsonObject p) { return p.has("variants"); }

    private double regular(JsonObject p, JsonObject v) { return v != null && v.has("price") ? cur(v, "price") : cur(p, "price"); }

    private double fin(JsonObject p, JsonObject v) {
        return v != null && v.has("special") ? cur(v, "special") : v != null && v.has("price") ? cur(v, "price") : p.has("special") ? cur(p, "special") : cur(p, "price");
    }

    /** A stored amount (prices, charges, balances and gift amounts are in the base currency, KD) in the currency of the requested store, at its currencyRate. */
    private double cur(JsonObject j, String k) { return r3(d(j, k) * d(currency(), "currencyRate")); }

    /** The requested store's currency (currencyCode is the store's iso); none is the default store's, the base currency. */
    private JsonObject currency() {
        List<JsonObject> stores = objs(seed.get("stores"));
        JsonObject st = find(stores, x -> s(x, "iso").equalsIgnoreCase(q.getOrDefault("currencyCode", "")));
        return (st == null ? find(stores, x -> i(x, "isDefault") == 1) : st).getAsJsonObject("currency");
    }

    private int stock(JsonObject p) { return configurable(p) ? objs(p.get("variants")).stream().mapToInt(v -> i(v, "qty")).sum() : i(p, "qty"); }

    private List<JsonObject> reviewsOf(JsonObject p) { return filter(reviews, r -> i(r, "productId") == i(p, "id")); }

    private double rating(JsonObject p) { return r3(reviewsOf(p).stream().mapToInt(r -> i(r, "rating")).average().orElse(0)); }

    private static List<String> images(JsonObject p) { return List.of("uploads/p" + i(p, "id") + "-1.png", "uploads/p" + i(p, "id") + "-2.png"); }

    private JsonObject summary(JsonObject p, int uid) {
        int stock = stock(p), inst = i(p, "installation");
        JsonObject c = categories.get(i(p, "category"));
        return o("id", i(p, "id"), "name", s(p, "name"), "shortDescription", s(p, "name") + " by " + s(brandOut(i(p, "brand")), "name"),
                "description", s(p, "name") + " from " + s(shopOut(i(p, "shop")), "name") + ".", "sku", "SKU-" + i(p, "id"), "views", 10,
                "productImages", images(p), "productDefaultImage", images(p).get(0), "remainingQuantity", stock, "regularPrice", money(regular(p, null)),
                "finalPrice", money(fin(p, null)), "type", configurable(p) ? "G" : "S", "installationRequired", inst > 0 ? 1 : 0, "installationPrice", inst,
                "deliveryCharges", i(p, "delivery"), "itemInWishlist", wishlists.getOrDefault(uid, List.of()).contains(i(p, "id")) ? 1 : 0, "avgRatingPoint", rating(p),
                "totalReviews", reviewsOf(p).size(), "overallRatings", (int) Math.round(rating(p)), "isSaleable", stock > 0 ? 1 : 0, "isNotify", stock > 0 ? 0 : 1,
                "isNew", i(p, "isNew"), "customMade", i(p, "customMade"), "isFeatured", i(p, "featured"), "isBestSeller", i(p, "bestSeller"), "isTrending", i(p, "trending"),
                "isRunningMeter", i(p, "runningMeter"), "fixedWidth", i(p, "fixedWidth"), "saleInMeters", i(p, "runningMeter"),
                "brand", brandOut(i(p, "brand")), "shop", shopOut(i(p, "shop")), "productCategories", List.of(o("id", i(c, "id"), "name", s(c, "name"))));
    }

    /** The attributes the product's variants use, each with the options present. */
    private List<JsonObject> attributesOf(JsonObject p, JsonObject onlyVariant) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject a : objs(seed.get("attributes"))) {
            List<JsonObject> vals = new ArrayList<>();
            for (JsonObject v : objs(p.get("variants"))) {
                if (onlyVariant != null && v != onlyVariant) continue;
                for (JsonElement oid : v.getAsJsonArray("options")) {
                    JsonObject op = options.get(oid.getAsInt());
                    if (i(op, "attr") == i(a, "id") && vals.stream().noneMatch(x -> i(x, "optionId") == i(op, "id")))
                        vals.add(o("optionId", i(op, "id"), "optionProductId", i(v, "id"), "value", s(op, "value"), "colorCode", s(op, "colorCode"), "image", images(p).get(0)));
                }
            }
            if (!vals.isEmpty()) r.add(o("attributeId", i(a, "id"), "type", s(a, "name"), "attributeCode", s(a, "code"), "attributes", vals));
        }
        return r;
    }

    private JsonObject productDetail(JsonObject p, int uid) {
        if (p == null) return fail("Product not found");
        JsonObject r = summary(p, uid);
        Predicate<JsonObject> other = x -> x != p;
        List<JsonObject> rel = filter(products.values(), x -> other.test(x) && i(x, "category") == i(p, "category"));
        r.addProperty("specification", "<ul><li>Brand: " + s(brandOut(i(p, "brand")), "name") + "</li><li>Sold by: " + s(shopOut(i(p, "shop")), "name") + "</li></ul>");
        r.add("specificationQA", arr(filter(objs(p.get("qa")), x -> !s(x, "answer").isEmpty())));
        r.addProperty("shipping", "Delivered in 3 to 7 working days.");
        r.addProperty("callUs", s(seed.getAsJsonObject("settings"), "supportPhone"));
        r.addProperty("estimatedDelivery", "3-7 days");
        r.addProperty("deliveryDate", iso(new Date(new Date().getTime() + 5 * 86400000L)));
        r.addProperty("hasDefaultAddress", address(uid, "") == null ? 0 : 1);
        merge(r, o("deliveryCharges", cur(p, "delivery"), "installationPrice", cur(p, "installation")));
        r.add("configurableOption", arr(attributesOf(p, null)));
        r.add("productReviews", arr(map(reviewsOf(p), v -> o("id", i(v, "id"), "title", s(v, "title"), "comment", s(v, "comment"), "rating", i(v, "rating"),
                "createDate", s(v, "createDate"), "user", o("id", i(v, "userId"), "name", s(v, "userName"), "image", "uploads/avatar.png")))));
        r.add("relatedProducts", arr(map(rel, x -> summary(x, uid))));
        r.add("frequentlyBoughtProducts", arr(map(filter(products.values(), x -> other.test(x) && i(x, "shop") == i(p, "shop")), x -> summary(x, uid))));
        r.add("youMightAlsoNeed", arr(map(filter(products.values(), x -> other.test(x) && i(x, "brand") == i(p, "brand")), x -> summary(x, uid))));
        r.add("compareSimilarItems", arr(map(filter(rel, x -> i(x, "brand") != i(p, "brand")), x -> summary(x, uid))));
        r.add("shopBrands", arr(map(filter(products.values(), x -> i(x, "shop") == i(p, "shop")).stream().map(x -> i(x, "brand")).distinct()
                .collect(Collectors.toList()), this::brandOut)));
        return ok("", r);
    }

    private JsonObject configOptions() {
        JsonObject p = parents.get(n("productId"));
        if (p == null || !configurable(p)) return fail("Product not found");
        List<Integer> chosen = ints(p("optionId"));
        List<JsonObject> match = filter(objs(p.get("variants")), v -> ints(v.get("options")).containsAll(chosen));
        if (match.isEmpty()) return fail("This combination is not available");
        JsonObject v = match.stream().filter(x -> ints(x.get("options")).size() == chosen.size()).findFirst().orElse(match.get(0));
        List<JsonObject> attrs = attributesOf(p, null);
        JsonObject second = attrs.get(attrs.size() - 1);
        List<JsonObject> offered = new ArrayList<>();
        for (JsonObject x : match) for (int oid : ints(x.get("options")))
            if (i(options.get(oid), "attr") == i(second, "attributeId") && offered.stream().noneMatch(y -> i(y, "optionId") == oid)) offered.add(o("optionId", oid));
        return ok("", List.of(o("attributeId", i(second, "attributeId"), "entityId", i(v, "id"), "images", images(p), "attributes", offered,
                "remainingQuantity", i(v, "qty"), "finalPrice", fin(p, v), "regularPrice", regular(p, v), "sku", "SKU-" + i(v, "id"))));
    }

    private JsonObject productList(int uid) {
        String term = q.getOrDefault("searchTerm", "").trim().toLowerCase();
        List<Double> range = new ArrayList<>();
        for (String x : q.getOrDefault("priceRange", "").split("[^0-9.]+")) if (!x.isEmpty()) try { range.add(Double.parseDouble(x)); } catch (NumberFormatException ignored) { }
        List<JsonObject> l = filter(products.values(), x -> (qn("categoryId") == 0 || under(i(x, "category"), qn("categoryId")))
                && (qn("shopId") == 0 || i(x, "shop") == qn("shopId")) && (qn("brandId") == 0 || i(x, "brand") == qn("brandId"))
                && (qn("isFeatured") == 0 || i(x, "featured") == 1) && (qn("isBestSeller") == 0 || i(x, "bestSeller") == 1) && (qn("isNew") == 0 || i(x, "isNew") == 1)
                && (qn("inSale") == 0 || fin(x, null) < regular(x, null)) && (qn("inStock") == 0 || stock(x) > 0)
                && (qn("excludeRunning") == 0 || i(x, "runningMeter") == 0) && (qn("tagId") == 0 || ints(x.get("tags")).contains(qn("tagId")))
                && (term.isEmpty() || (s(x, "name") + " " + s(brandOut(i(x, "brand")), "name") + " " + s(categories.get(i(x, "category")), "name")).toLowerCase().contains(term)));
        // filter groups come from the products before the chosen filter values narrow them
        List<JsonObject> filters = new ArrayList<>();
        filters.add(o("filterName", "Categories", "filterType", "categories", "attribute_id", "", "filterValues",
                map(filter(categories.values(), c -> l.stream().anyMatch(x -> i(x, "category") == i(c, "id"))), c -> o("id", i(c, "id"), "name", s(c, "name"), "value", s(c, "name")))));
        filters.add(o("filterName", "Brands", "filterType", "brands", "attribute_id", "", "filterValues",
                map(filter(objs(seed.get("brands")), br -> l.stream().anyMatch(x -> i(x, "brand") == i(br, "id"))), br -> o("id", i(br, "id"), "name", s(br, "name"), "value", s(br, "name")))));
        for (JsonObject a : objs(seed.get("attributes"))) {
            List<JsonObject> vals = map(filter(objs(a.get("options")), op -> l.stream().anyMatch(x -> objs(x.get("variants")).stream().anyMatch(v -> ints(v.get("options")).contains(i(op, "id"))))),
                    op -> o("id", i(op, "id"), "name", s(op, "value"), "value", s(op, "colorCode")));
            if (!vals.isEmpty()) filters.add(o("filterName", s(a, "name"), "filterType", s(a, "code"), "attribute_id", s(a, "id"), "filterValues", vals));
        }
        double max = l.stream().mapToDouble(x -> fin(x, null)).max().orElse(0);
        List<Integer> cats = ints(s(b, "categoryId")), brands = ints(s(b, "brandId")), attrs = ints(s(b, "attributeId"));
        List<JsonObject> res = filter(l, x -> (cats.isEmpty() || cats.stream().anyMatch(c -> under(i(x, "category"), c))) && (brands.isEmpty() || brands.contains(i(x, "brand")))
                && (attrs.isEmpty() || objs(x.get("variants")).stream().anyMatch(v -> ints(v.get("options")).stream().anyMatch(attrs::contains)))
                && (range.size() < 2 || (fin(x, null) >= range.get(0) && fin(x, null) <= range.get(1))));
        Comparator<JsonObject> by = Comparator.comparingInt(x -> -i(x, "id"));
        switch (n("sort")) {
            case 1: by = Comparator.comparingDouble(x -> fin(x, null)); break;
            case 2: by = Comparator.comparingDouble(x -> -fin(x, null)); break;
            case 3: by = Comparator.comparingInt(x -> -(i(x, "featured") + i(x, "bestSeller"))); break;
            case 4: by = Comparator.comparingDouble(x -> -rating(x)); break;
        }
        res.sort(by);
        int per = n("perPage") > 0 ? n("perPage") : 20, page = Math.max(1, n("page"));
        List<JsonObject> pageItems = res.subList(Math.min(res.size(), (page - 1) * per), Math.min(res.size(), page * per));
        return ok("", o("products", map(pageItems, x -> summary(x, uid)), "totalProducts", res.size(), "totalPages", (res.size() + per - 1) / per,
                "filter", filters, "maxProductPrice", money(max), "background", qn("shopId") == 0 ? "" : "uploads/shop" + qn("shopId") + "-bg.png"));
    }

    private JsonObject suggestions(String t) {
        Predicate<JsonObject> hit = x -> !t.isEmpty() && s(x, "name").toLowerCase().contains(t);
        return ok("", o("categories", map(filter(categories.values(), hit), c -> o("id", "" + i(c, "id"), "name", s(c, "name"), "type", "C", "image", "uploads/cat" + i(c, "id") + ".png",
                        "productTotal", filter(products.values(), x -> under(i(x, "category"), i(c, "id"))).size())),
                "brands", map(filter(objs(seed.get("brands")), hit), br -> o("id", "" + i(br, "id"), "name", s(br, "name"), "type", "B", "image", "uploads/brand" + i(br, "id") + ".png",
                        "productTotal", filter(products.values(), x -> i(x, "brand") == i(br, "id")).size())),
                "shops", map(filter(objs(seed.get("shops")), hit), sh -> o("id", "" + i(sh, "id"), "name", s(sh, "name"), "type", "S", "image", "uploads/shop" + i(sh, "id") + ".png",
                        "productTotal", filter(products.values(), x -> i(x, "shop") == i(sh, "id")).size())),
                "products", map(filter(products.values(), hit), x -> o("id", "" + i(x, "id"), "name", s(x, "name"), "type", "P", "image", images(x).get(0), "productTotal", 1))));
    }

    private List<Integer> wishlist(int uid) { return wishlists.computeIfAbsent(uid, k -> new ArrayList<>()); }

    private List<JsonObject> wishOut(int uid) {
        return map(wishlist(uid), id -> {
            JsonObject x = summary(products.get(id), uid);
            x.addProperty("wishListId", id);
            return x;
        });
    }

    // ---- cart ----
    private JsonObject cart(int uid) {
        return carts.computeIfAbsent(uid, k -> o("id", ++seq, "userId", uid, "createDate", iso(new Date()), "items", new JsonArray(), "coupon", "", "wallet", false));
    }

    /** A cart or order line with the product's current data; running-metre cart lines are priced by width x length (a registry's lines have none: one unit). */
    private JsonObject itemOut(JsonObject line) {
        int eid = i(line, "entityId"), qty = i(line, "quantity");
        JsonObject e = entities.get(eid), p = parents.get(eid), v = e == p ? null : e;
        boolean running = i(p, "runningMeter") == 1;
        double area = running && line.has("width") ? d(line, "width") * d(line, "length") : 1;
        return o("id", eid, "parentId", i(p, "id"), "name", s(p, "name"), "sku", "SKU-" + eid, "shortDescription", s(p, "name"),
                "regularPrice", money(regular(p, v) * area), "finalPrice", money(fin(p, v) * area), "quantity", qty, "remainingQuantity", i(e, "qty"),
                "productDefaultImage", images(p).get(0), "productImages", images(p), "brand", brandOut(i(p, "brand")), "shop", shopOut(i(p, "shop")),
                "configurableOption", v == null ? List.of() : attributesOf(p, v), "installationRequired", i(p, "installation") > 0 ? 1 : 0,
                "installationPrice", cur(p, "installation"), "deliveryCharges", cur(p, "delivery"), "isRunningMeter", running ? 1 : 0, "fixedWidth", i(p, "fixedWidth"),
                "width", s(line, "width"), "length", s(line, "length"), "isSaleable", i(e, "qty") > 0 ? 1 : 0, "productType", configurable(p) ? "G" : "S",
                "currencyCode", "KWD", "paid", i(line, "paid"), "purchasedBy", s(line, "purchasedBy"));
    }

    private String shortage(List<JsonObject> lines) {
        for (JsonObject l : lines) {
            JsonObject e = entities.get(i(l, "entityId"));
            if (i(l, "quantity") > i(e, "qty"))
                return i(e, "qty") == 0 ? s(parents.get(i(l, "entityId")), "name") + " is out of stock" : "Only " + i(e, "qty") + " of " + s(parents.get(i(l, "entityId")), "name") + " left in stock";
        }
        return null;
    }

    private JsonObject addToCart(int uid) {
        if (user(uid) == null) return fail("Please log in");
        List<String> ids = parts(p("products")), qs = parts(p("quantity")), ws = parts(p("widths")), ls = parts(p("lengths"));
        if (ids.isEmpty()) return fail("Please choose a product");
        JsonObject cart = cart(uid);
        JsonArray items = cart.getAsJsonArray("items").deepCopy();
        for (int k = 0; k < ids.size(); k++) {
            int eid = (int) num(ids.get(k));
            JsonObject e = entities.get(eid), p = parents.get(eid);
            if (e == null) return fail("Product not found");
            if (e == p && configurable(p)) return fail("Please choose the options of " + s(p, "name"));
            JsonObject line = find(objs(items), x -> i(x, "entityId") == eid);
            if (line == null) { line = o("entityId", eid, "quantity", 0, "width", "", "length", ""); items.add(line); }
            if (i(p, "runningMeter") == 1) {
                String w = i(p, "fixedWidth") > 0 ? "" + i(p, "fixedWidth") : k < ws.size() ? ws.get(k) : "";
                if (num(w) <= 0 || k >= ls.size() || num(ls.get(k)) <= 0) return fail("Please enter the width and length");
                line.addProperty("quantity", 1);
                line.addProperty("width", w);
                line.addProperty("length", ls.get(k));
            } else line.addProperty("quantity", i(line, "quantity") + Math.max(1, k < qs.size() ? (int) num(qs.get(k)) : 1));
        }
        String short_ = shortage(objs(items));
        if (short_ != null) return fail(short_);
        cart.add("items", items);
        return ok("Added to your cart", cartOut(uid));
    }

    private JsonObject changeCart(String name, int uid) {
        JsonObject cart = cart(uid);
        int eid = n(name.equals("move-to-wishlist") ? "productId" : "products");
        JsonObject line = find(objs(cart.get("items")), x -> i(x, "entityId") == eid);
        if (line == null) return status(3, "This item is no longer in your cart", cartOut(uid));
        if (name.equals("update-cart")) {
            int qty = n("quantity"), left = i(entities.get(eid), "qty");
            if (qty < 1) return status(3, "Please choose a quantity", cartOut(uid));
            if (qty > left) return status(3, "Only " + left + " left in stock", cartOut(uid));
            line.addProperty("quantity", qty);
            return ok("Cart updated", cartOut(uid));
        }
        cart.getAsJsonArray("items").remove(line);
        if (name.equals("move-to-wishlist")) {
            List<Integer> w = wishlist(uid);
            if (!w.contains(i(parents.get(eid), "id"))) w.add(i(parents.get(eid), "id"));
            return ok("Moved to your wishlist", cartOut(uid));
        }
        return ok("Item removed from your cart", cartOut(uid));
    }

    private JsonObject cartOut(int uid) {
        JsonObject c = cart(uid);
        List<JsonObject> items = map(objs(c.get("items")), this::itemOut);
        JsonObject r = price(items, address(uid, ""), s(c, "coupon"), c.get("wallet").getAsBoolean(), d(user(uid), "wallet"));
        merge(r, o("id", i(c, "id"), "createDate", s(c, "createDate"), "orderNumber", "MA" + i(c, "id"), "items", items));
        return r;
    }

    /**
     * Totals of the lines: items, delivery (per line plus the country's shipping; shippingCost, the cart's delivery row, is that
     * same sum), installation, VAT, coupon, wallet (the KD balance in the requested currency), cash-on-delivery cost.
     */
    private JsonObject price(List<JsonObject> items, JsonObject addr, String code, boolean useWallet, double balance) {
        double sub = 0, del = 0, inst = 0;
        for (JsonObject it : items) {
            if (i(it, "paid") == 0) sub += d(it, "finalPrice") * i(it, "quantity");
            del += d(it, "deliveryCharges");
            inst += d(it, "installationPrice") * i(it, "quantity");
        }
        JsonObject c = addr == null ? null : country(i(addr, "countryId")), cp = coupon(code);
        if (c != null && !items.isEmpty()) del += cur(c, "shipping");
        double vatPct = c == null ? 0 : d(c, "vat"), vat = r3(sub * vatPct / 100), disc = cp == null ? 0 : r3(sub * d(cp, "percent") / 100);
        double gross = r3(sub + del + inst + vat - disc), bal = r3(balance * d(currency(), "currencyRate")), applied = useWallet ? Math.min(bal, gross) : 0;
        return o("subTotal", r3(sub), "deliveryCharges", r3(del), "deliveryCharge", r3(del), "installationPrice", r3(inst), "installationCharges", r3(inst),
                "shippingCost", money(r3(del)), "vatPct", vatPct, "vatCharges", vat, "isCouponApplied", cp == null ? 0 : 1,
                "coupon", cp == null ? null : o("title", s(cp, "title"), "discount", s(cp, "percent"), "code", s(cp, "code")), "discountPrice", disc,
                "wallet", o("walletAmountTotal", bal, "walletAmountApplied", r3(applied), "walletRemainingAmount", r3(bal - applied)),
                "total", r3(gross - applied), "orderTotal", r3(gross - applied), "codCost", c == null || i(c, "isCodEnable") == 0 ? 0 : cur(c, "codCost"), "baseCurrencyName", "KD");
    }

    private JsonObject coupon(String code) { return code == null || code.isEmpty() ? null : find(objs(seed.get("coupons")), c -> s(c, "code").equalsIgnoreCase(code)); }

    private List<JsonObject> payTypes(JsonObject addr, boolean cod) {
        JsonObject c = addr == null ? null : country(i(addr, "countryId"));
        return map(filter(objs(seed.get("paymentTypes")), t -> !s(t, "code").equals("C") || (cod && c != null && i(c, "isCodEnable") == 1)),
                t -> o("code", s(t, "code"), "name", s(t, "name"), "icon", "uploads/pay-" + s(t, "code") + ".png", "isEnable", 1));
    }

    private JsonObject checkoutData(int uid, JsonObject addr) {
        JsonObject c = cart(uid);
        if (addr != null) c.addProperty("addressId", i(addr, "id"));
        JsonObject r = cartOut(uid);
        JsonObject t = price(objs(r.get("items")), addr, s(c, "coupon"), c.get("wallet").getAsBoolean(), d(user(uid), "wallet"));
        merge(t, o("cart", o("id", i(c, "id"), "createDate", s(c, "createDate"), "orderNumber", "MA" + i(c, "id"), "items", r.get("items")),
                "defaultAddress", addr, "totalAddresses", addressesOf(uid).size(), "paymentTypes", payTypes(addr, true)));
        return t;
    }

    private JsonObject checkout(int uid) {
        JsonObject c = carts.get(uid), addr = address(uid, p("shippingAddressId"));
        String pay = p("payMode").toUpperCase();
        if (c == null || c.getAsJsonArray("items").size() == 0) return fail("Your cart is empty");
        if (addr == null) return fail("Please select a shipping address");
        String short_ = shortage(objs(c.get("items")));
        if (short_ != null) return fail(short_);
        List<JsonObject> items = map(objs(c.get("items")), this::itemOut);
        JsonObject t = price(items, addr, s(c, "coupon"), c.get("wallet").getAsBoolean(), d(user(uid), "wallet"));
        JsonObject bad = payCheck(pay, t, addr);
        if (bad != null) return bad;
        carts.remove(uid);
        JsonObject order = placeOrder(uid, i(c, "id"), items, addr, t, pay, user(uid), 0);
        order.addProperty("couponCode", s(c, "coupon"));
        return status(200, "Your order has been placed", orderData(order));
    }

    private JsonObject payCheck(String pay, JsonObject t, JsonObject addr) {
        if (pay.isEmpty() && d(t, "total") > 0) return fail("Please select a payment method");
        if (pay.equals("W") && d(t, "total") > 0) return fail("Your wallet does not cover this order");
        if (!pay.equals("W") && !pay.isEmpty() && payTypes(addr, true).stream().noneMatch(x -> s(x, "code").equals(pay))) return fail("This payment method is not available");
        return null;
    }

    /** Keeps the order, takes the stock of unpaid lines and the wallet amount used (back in KD) from the payer (a user, or a gift list's gift money). */
    private JsonObject placeOrder(int uid, int id, List<JsonObject> items, JsonObject addr, JsonObject totals, String pay, JsonObject payer, int bigListId) {
        JsonObject order = totals.deepCopy();
        if (pay.equals("C")) order.addProperty("total", r3(d(totals, "total") + d(totals, "codCost")));
        else order.addProperty("codCost", 0);
        merge(order, o("id", id, "orderNumber", "MA" + id, "userId", uid, "createDate", iso(new Date()), "items", items, "shippingAddress", addr,
                "paymentMode", pay.isEmpty() ? "W" : pay, "statusId", 1, "isBigList", bigListId == 0 ? 0 : 1, "bigListId", bigListId, "isGift", p("isGift").isEmpty() ? "0" : p("isGift"),
                "hideInvoice", p("hideInvoice").isEmpty() ? "0" : p("hideInvoice"), "receiverName", p("receiverName"), "receiverPhone", p("receiverPhone"), "message", p("message")));
        for (JsonObject it : items) if (i(it, "paid") == 0) {
            JsonObject e = entities.get(i(it, "id"));
            e.addProperty("qty", i(e, "qty") - i(it, "quantity"));
        }
        payer.addProperty("wallet", r3(d(payer, "wallet") - d(totals.getAsJsonObject("wallet"), "walletAmountApplied") / d(currency(), "currencyRate")));
        orders.add(order);
        return order;
    }

    /** The order as the confirmation and payment screens read it (CheckItemStockDataModel). */
    private JsonObject orderData(JsonObject x) {
        JsonObject r = x.deepCopy();
        merge(r, o("orderDetails", o("orderId", i(x, "id"), "orderNumber", s(x, "orderNumber"), "orderDate", s(x, "createDate"), "items", x.get("items"),
                        "orderStatus", STATUS[i(x, "statusId")], "statusColor", COLOR[i(x, "statusId")]),
                "cart", o("id", i(x, "id"), "orderNumber", s(x, "orderNumber"), "items", x.get("items")), "products", x.get("items"),
                "defaultAddress", x.get("shippingAddress"), "paymentMode", s(x, "paymentMode").toLowerCase()));
        return "CW".contains(s(x, "paymentMode")) && s(x, "paymentMode").length() == 1 ? r : payLinks(r, "order=" + i(x, "id"));
    }

    private JsonObject payLinks(JsonObject r, String ref) {
        merge(r, o("paymentUrl", base + "pay?" + ref + "&currencyCode=" + q.getOrDefault("currencyCode", ""), "successUrl", base + "pay/success", "errorUrl", base + "pay/error"));
        return r;
    }

    private JsonObject orderDetail(JsonObject x) {
        JsonObject r = x.deepCopy(), l = find(bigLists, y -> i(y, "id") == i(x, "bigListId"));
        merge(r, o("status", STATUS[i(x, "statusId")], "statusColor", COLOR[i(x, "statusId")], "createdDate", s(x, "createDate"),
                "bigListOwnerName", l == null ? "" : s(user(i(l, "userId")), "name"), "bigListTitle", l == null ? "" : s(l, "title"),
                "recipientName", s(x, "receiverName"), "recipientPhone", s(x, "receiverPhone")));
        return r;
    }

    // ---- addresses ----
    /** The user's address with that id, else the default one, else the first. */
    private JsonObject address(int uid, String id) {
        List<JsonObject> l = addressesOf(uid);
        JsonObject a = find(l, x -> ("" + i(x, "id")).equals(id.trim()));
        return a != null ? a : l.stream().filter(x -> i(x, "isDefault") == 1).findFirst().orElse(l.isEmpty() ? null : l.get(0));
    }

    private void setDefault(JsonObject a) {
        for (JsonObject x : addressesOf(i(a, "userId"))) x.addProperty("isDefault", x == a ? 1 : 0);
    }

    private JsonObject saveAddress(String name, int uid) {
        if (user(uid) == null) return fail("Please log in");
        JsonObject a = name.equals("add-address") ? o("id", ++seq, "userId", uid) : find(addressesOf(uid), x -> i(x, "id") == n("shippingAddressId"));
        if (a == null) return fail("Address not found");
        JsonObject c = country(n("countryId"));
        if (p("name").isBlank() || p("mobileNumber").isBlank()) return fail("Please enter the name and mobile number");
        if (c == null) return fail("Please choose a country");
        for (String k : new String[]{"name", "street", "avenue", "building", "floor", "flat", "addressline_1", "mobileNumber", "altPhoneNumber", "locationType", "notes", "location"})
            a.addProperty(k, p(k));
        for (String k : new String[]{"countryId", "stateId", "areaId", "blockId"}) a.addProperty(k, n(k));
        String state = p("stateName").isBlank() ? nameOf(states(c), n("stateId")) : p("stateName");
        a.addProperty("countryName", s(c, "nameEn"));
        a.addProperty("stateName", state);
        a.addProperty("governorateName", state);
        a.addProperty("areaName", p("areaName").isBlank() ? nameOf(areas(-1, n("areaId")), n("areaId")) : p("areaName"));
        a.addProperty("blockName", p("blockName").isBlank() ? nameOf(blocks(n("areaId")), n("blockId")) : p("blockName"));
        if (!addresses.contains(a)) addresses.add(a);
        a.addProperty("isDefault", 0);
        if (n("isDefault") == 1 || addressesOf(uid).stream().noneMatch(x -> i(x, "isDefault") == 1)) setDefault(a);
        return ok(name.equals("add-address") ? "Address added" : "Address updated", List.of(a));
    }

    // ---- reminders ----
    private List<JsonObject> remindersOut(int uid) {
        List<JsonObject> l = filter(reminders, r -> i(r, "userId") == uid);
        l.sort(Comparator.comparing(r -> s(r, "reminderDatetime")));
        return l;
    }

    private JsonObject reminder(String name, int uid) {
        JsonObject r = name.equals("add-reminder") ? o("id", ++seq, "userId", uid, "createdAt", iso(new Date()))
                : find(reminders, x -> i(x, "id") == n("reminderId") && i(x, "userId") == uid);
        if (r == null || user(uid) == null) return status(0, "Reminder not found", remindersOut(uid));
        if (name.equals("delete-reminder")) {
            reminders.remove(r);
            return ok("Reminder deleted", remindersOut(uid));
        }
        if (p("title").isBlank()) return status(0, "Please enter a title", remindersOut(uid));
        String when = p("reminderDatetime");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            when = iso(f.parse(when));
        } catch (Exception ignored) { }
        merge(r, o("title", p("title"), "notes", p("notes"), "reminderDatetime", when, "updatedAt", iso(new Date())));
        if (!reminders.contains(r)) reminders.add(r);
        return ok(name.equals("add-reminder") ? "Reminder added" : "Reminder updated", remindersOut(uid));
    }

    // ---- gift registries ("big lists") ----
    private JsonObject bigList(String name, int uid) {
        JsonObject l = find(bigLists, x -> i(x, "id") == n("bigListId"));
        if (name.equals("create-big-list")) {
            String title = p("titleEn").isBlank() ? p("titleAr") : p("titleEn");
            if (user(uid) == null) return fail("Please log in");
            if (title.isBlank()) return fail("Please enter a name for the list");
            bigLists.add(o("id", ++seq, "userId", uid, "title", title, "titleAr", p("titleAr"), "createdAt", iso(new Date()), "updatedAt", iso(new Date()),
                    "isCompleted", 0, "products", new JsonArray(), "members", new JsonArray(), "sharedWith", new JsonArray(), "wallet", 0, "completedOrderId", 0));
            return ok("List created", myLists(uid));
        }
        if (name.equals("my-big-list")) return ok("", myLists(uid));
        if (name.equals("get-shared-big-list")) {
            String email = s(user(uid), "email");
            return ok("", map(filter(bigLists, x -> i(x, "userId") != uid && (ints(x.get("members")).contains(uid)
                    || (!email.isEmpty() && objs2str(x.get("sharedWith")).contains(email.toLowerCase())))), this::listOut));
        }
        if (l == null) return fail("This list no longer exists");
        boolean owner = i(l, "userId") == uid;
        List<JsonObject> lps = objs(l.get("products"));
        switch (name) {
            case "edit-big-list": case "delete-big-list": case "share-big-list": {
                if (!owner) return fail("Only the owner can change this list");
                if (name.startsWith("delete")) bigLists.remove(l);
                else if (name.startsWith("edit")) {
                    if (p("titleEn").isBlank()) return fail("Please enter a name for the list");
                    l.addProperty("title", p("titleEn"));
                    l.addProperty("titleAr", p("titleAr"));
                    l.addProperty("updatedAt", iso(new Date()));
                } else {
                    if (!p("email").contains("@")) return fail("Please enter a valid email");
                    l.getAsJsonArray("sharedWith").add(p("email").trim().toLowerCase());
                }
                return ok(name.startsWith("delete") ? "List deleted" : name.startsWith("edit") ? "List renamed" : "The list has been shared with " + p("email").trim(), myLists(uid));
            }
            case "join-big-list": {
                if (user(uid) == null) return fail("Please log in");
                if (owner) return fail("This is your own list");
                if (!ints(l.get("members")).contains(uid)) l.getAsJsonArray("members").add(uid);
                return ok("You have joined " + s(l, "title"), null);
            }
            case "get-big-list-participants": return ok("", members(l));
            case "remove-big-list-participant": {
                JsonArray m = l.getAsJsonArray("members");
                m.remove(new JsonPrimitive(n("userId")));
                return ok("Member removed", members(l));
            }
            case "add-to-big-list": {
                int eid = n("productId");
                if (parents.get(eid) == null) return fail("Product not found");
                if (i(l, "isCompleted") == 1) return fail("This list is completed");
                if (lps.stream().anyMatch(x -> i(x, "productId") == eid)) return fail("This product is already in " + s(l, "title"));
                l.getAsJsonArray("products").add(o("bigListProductId", ++seq, "productId", eid, "purchased", 0, "purchasedBy", "", "buyerId", 0));
                return ok("Added to " + s(l, "title"), myLists(i(l, "userId")));
            }
            case "remove-from-big-list": {
                JsonObject lp = find(lps, x -> i(x, "productId") == n("productId") || i(parents.get(i(x, "productId")), "id") == n("productId"));
                if (lp == null) return fail("This product is not in the list");
                if (i(lp, "purchased") == 1) return fail("This product has already been bought");
                l.getAsJsonArray("products").remove(lp);
                return ok("Removed from the list", map(objs(l.get("products")), this::listProductOut));
            }
            case "big-list-products": {
                JsonObject r = o("products", map(lps, this::listProductOut), "giftCards", giftCards(), "bigList", o("id", i(l, "id"), "userId", i(l, "userId"), "title", s(l, "title")),
                        "walletAmount", cur(l, "wallet"), "defaultAddress", address(i(l, "userId"), ""));
                JsonObject x = find(orders, y -> i(y, "id") == i(l, "completedOrderId"));
                if (x != null) for (String k : new String[]{"orderNumber", "subTotal", "deliveryCharge", "installationPrice", "vatCharges", "discountPrice", "isCouponApplied",
                        "wallet", "codCost", "total", "paymentMode", "paymentDetails", "statusId"}) if (x.has(k)) r.add(k, x.get(k));
                if (x != null) r.addProperty("statusColor", COLOR[i(x, "statusId")]);
                return ok("", r);
            }
            case "purchase-big-list": {
                JsonObject u = user(uid), addr = address(i(l, "userId"), "");
                List<Integer> ids = ints(p("bigListProducts"));
                List<JsonObject> chosen = filter(lps, x -> ids.contains(i(x, "bigListProductId")));
                if (u == null) return fail("Please log in");
                if (chosen.isEmpty()) return fail("Please choose the items to buy");
                if (addr == null) return fail("The list owner has no delivery address yet");
                for (JsonObject lp : chosen) if (i(lp, "purchased") == 1) return fail(s(parents.get(i(lp, "productId")), "name") + " has already been bought");
                List<JsonObject> lines = map(chosen, lp -> o("entityId", inStock(i(lp, "productId")), "quantity", 1, "purchasedBy", s(u, "name")));
                String short_ = shortage(lines);
                if (short_ != null) return fail(short_);
                List<JsonObject> items = map(lines, this::itemOut);
                JsonObject order = placeOrder(uid, ++seq, items, addr, price(items, addr, "", false, 0), "CC", u, i(l, "id"));
                for (JsonObject lp : chosen) merge(lp, o("purchased", 1, "purchasedBy", s(u, "name"), "buyerId", uid, "orderId", i(order, "id")));
                return ok("", orderData(order));
            }
            case "complete-big-list": case "apply-wallet-biglist": case "remove-wallet-biglist": case "big-list-payment": {
                if (!owner) return status(2, "Only the owner can complete this list", null);
                if (i(l, "isCompleted") == 1) return status(2, "This list is already completed", null);
                if (lps.isEmpty()) return status(2, "Your list is empty", null);
                if (lps.stream().anyMatch(x -> i(x, "purchased") == 0)) return fail("Some items are not bought yet");
                JsonObject pend = name.startsWith("complete") ? completions.computeIfAbsent(i(l, "id"), k -> o("id", ++seq, "wallet", false)) : completions.get(i(l, "id"));
                if (pend == null) return fail("Please complete the list first");
                if (!p("shippingAddressId").isBlank()) pend.addProperty("addressId", p("shippingAddressId"));
                if (name.contains("wallet")) pend.addProperty("wallet", name.startsWith("apply"));
                JsonObject addr = address(uid, s(pend, "addressId"));
                if (addr == null) return fail("Please select a shipping address");
                List<JsonObject> items = map(lps, lp -> itemOut(o("entityId", i(lp, "productId"), "quantity", 1, "paid", 1, "purchasedBy", s(lp, "purchasedBy"))));
                JsonObject t = price(items, addr, "", pend.get("wallet").getAsBoolean(), d(l, "wallet"));
                if (!name.equals("big-list-payment")) {
                    merge(t, o("products", items, "cart", o("id", i(pend, "id"), "items", items), "orderDetails", o("orderId", i(pend, "id")),
                            "defaultAddress", addr, "paymentTypes", payTypes(addr, true)));
                    return ok("", t);
                }
                String pay = p("payMode").toUpperCase();
                JsonObject bad = payCheck(pay, t, addr);
                if (bad != null) return bad;
                JsonObject order = placeOrder(uid, i(pend, "id"), items, addr, t, pay, l, i(l, "id"));
                completions.remove(i(l, "id"));
                l.addProperty("isCompleted", 1);
                l.addProperty("completedOrderId", i(order, "id"));
                return ok("Your list is completed", orderData(order));
            }
            case "gift-wallet-amount": {
                double amount = r3(d(b, "amount") / d(currency(), "currencyRate"));
                if (user(uid) == null) return fail("Please log in");
                if (amount <= 0) return fail("Please enter an amount");
                int id = ++seq;
                giftMoney.add(o("id", id, "bigListId", i(l, "id"), "userId", uid, "amount", amount, "message", p("message"), "payMode", p("payMode"), "createDate", iso(new Date())));
                l.addProperty("wallet", r3(d(l, "wallet") + amount));
                return payLinks(ok("Thank you for your gift", null), "gift=" + id);
            }
            default: return fail("Unknown endpoint " + name);
        }
    }

    /** A registry holds the product a listing showed; one with variants is bought as its first variant in stock. */
    private int inStock(int id) {
        JsonObject v = find(objs(products.containsKey(id) ? products.get(id).get("variants") : null), x -> i(x, "qty") > 0);
        return v == null ? id : i(v, "id");
    }

    private List<JsonObject> myLists(int uid) { return map(filter(bigLists, x -> i(x, "userId") == uid), this::listOut); }

    private JsonObject listOut(JsonObject l) {
        List<JsonObject> lps = objs(l.get("products"));
        return o("id", i(l, "id"), "title", s(l, "title"), "createdAt", s(l, "createdAt"), "updatedAt", s(l, "updatedAt"), "isCompleted", i(l, "isCompleted"),
                "user", o("id", i(l, "userId"), "name", s(user(i(l, "userId")), "name")), "totalBigListProducts", lps.size(),
                "totalProductPurchaseCount", (int) lps.stream().filter(x -> i(x, "purchased") == 1).count(), "bigListProducts", map(lps, this::listProductOut));
    }

    private JsonObject listProductOut(JsonObject lp) {
        JsonObject item = itemOut(o("entityId", i(lp, "productId"), "quantity", 1)), r = summary(parents.get(i(lp, "productId")), 0);
        merge(r, o("id", i(lp, "productId"), "finalPrice", s(item, "finalPrice"), "regularPrice", s(item, "regularPrice"), "configurableOption", item.get("configurableOption"),
                "deliveryCharges", item.get("deliveryCharges"), "installationPrice", item.get("installationPrice"),
                "bigListProductId", i(lp, "bigListProductId"), "purchased", i(lp, "purchased"), "purchasedBy", s(lp, "purchasedBy"), "isChecked", false, "quantity", 1));
        return r;
    }

    private List<JsonObject> members(JsonObject l) {
        return map(filter(users, u -> ints(l.get("members")).contains(i(u, "id"))), u -> o("id", i(u, "id"), "name", s(u, "name"), "email", s(u, "email"),
                "image", s(u, "image").isEmpty() ? "uploads/avatar.png" : s(u, "image")));
    }

    private List<JsonObject> giftCards() {
        return map(objs(seed.get("giftCards")), g -> o("id", i(g, "id"), "name", s(g, "name"), "amount", cur(g, "amount"), "message", s(g, "message"),
                "image", "uploads/giftcard" + i(g, "id") + ".png", "isSelected", false));
    }

    // ---- outside services ----
    private JsonObject ipLookup() {
        JsonObject c = country(s(seed.getAsJsonObject("settings"), "ipCountry"));
        return o("status", "success", "country", s(c, "nameEn"), "countryCode", s(c, "iso"), "region", "", "regionName", "", "city", "", "zip", "",
                "lat", 0.0, "lon", 0.0, "timezone", "Asia/Kuwait", "isp", "Local", "org", "Local", "query", "127.0.0.1");
    }

    private JsonObject google(String path) {
        List<JsonObject> places = objs(seed.get("places"));
        if (path.contains("/autocomplete/")) {
            String in = p("input").toLowerCase();
            // Places Autocomplete searches Google's place data. Here the predictions are only the
            // seed places whose name plus secondary text contains the input, ignoring case, and
            // matched_substrings and terms are always empty.
            List<JsonObject> l = map(filter(places, x -> !in.isEmpty() && (s(x, "name") + " " + s(x, "secondary")).toLowerCase().contains(in)), x -> o("description",
                    s(x, "name") + ", " + s(x, "secondary"), "id", s(x, "id"), "place_id", s(x, "id"), "reference", s(x, "id"), "matched_substrings", List.of(),
                    "structured_formatting", o("main_text", s(x, "name"), "secondary_text", s(x, "secondary"), "main_text_matched_substrings", List.of()),
                    "terms", List.of(), "types", List.of("establishment")));
            return o("predictions", l, "status", l.isEmpty() ? "ZERO_RESULTS" : "OK");
        }
        JsonObject x;
        if (path.contains("/details/")) x = find(places, y -> s(y, "id").equals(p("placeid")));
        else {
            List<Double> ll = new ArrayList<>();
            for (String v : p("latlng").split(",")) ll.add(num(v));
            // Reverse geocoding gives only one result here: the seed place nearest the latlng,
            // measured as a plain distance in degrees. The Geocoding API usually returns several
            // addresses for a point. When latlng has fewer than two numbers, every place scores 0
            // and the first one is chosen.
            x = places.stream().min(Comparator.comparingDouble(y -> ll.size() < 2 ? 0 : Math.hypot(d(y, "lat") - ll.get(0), d(y, "lng") - ll.get(1)))).orElse(null);
        }
        if (x == null) return o("status", "NOT_FOUND", "results", List.of());
        // Every address component gets "political" added to its types. Google adds it only to some
        // kinds of component, such as countries and localities, and not to street numbers or
        // routes.
        JsonObject r = o("place_id", s(x, "id"), "name", s(x, "name"), "formatted_address", s(x, "name") + ", " + s(x, "secondary"),
                "geometry", o("location", o("lat", d(x, "lat"), "lng", d(x, "lng"))), "address_components", map(objs2(x.get("components")),
                        c -> o("long_name", c.get(0).getAsString(), "short_name", c.get(1).getAsString(), "types", List.of(c.get(2).getAsString(), "political"))));
        return path.contains("/details/") ? o("result", r, "status", "OK") : o("results", List.of(r), "status", "OK");
    }

    /**
     * Payment page, in the currency of its link (an order's total is already in it): "Pay" goes through /pay/capture (which records the
     * payment) to the success URL with Result=CAPTURED; "Cancel" goes to the error URL.
     */
    private void pay(HttpExchange ex, String path) throws IOException {
        String ref = q.containsKey("order") ? "order=" + q.get("order") : q.containsKey("card") ? "card=" + q.get("card") : "gift=" + q.getOrDefault("gift", "");
        int id = (int) num(ref.substring(ref.indexOf('=') + 1));
        JsonObject rec = ref.startsWith("order") ? find(orders, x -> i(x, "id") == id) : find(ref.startsWith("card") ? giftCardPurchases : giftMoney, x -> i(x, "id") == id);
        double amount = rec == null ? 0 : ref.startsWith("order") ? d(rec, "total") : cur(rec, "amount");
        String html;
        if (path.equals("/pay") && rec != null) {
            html = "<h3>Payment</h3><p id=\"amount\">" + s(currency(), "nameEn") + " " + money(amount) + "</p><p><a id=\"pay\" href=\"" + base + "pay/capture?"
                    + ex.getRequestURI().getRawQuery() + "\">Pay</a></p>"
                    + "<p><a id=\"cancel\" href=\"" + base + "pay/error?Result=CANCELED\">Cancel</a></p>";
        } else if (path.equals("/pay/capture") && rec != null) {
            String mode = s(rec, "paymentMode").isEmpty() ? s(rec, "payMode") : s(rec, "paymentMode"), day = fmt("yyyy-MM-dd", new Date());
            JsonObject pd = o("id", ++seq, "paymentID", "PAY" + seq, "result", "CAPTURED", "transactionId", "TR" + seq, "trackId", "TK" + id, "ref", "REF" + seq,
                    "paymentDate", day, "amount", amount, "paymode", mode.equalsIgnoreCase("CC") ? "CC" : "KNET");
            rec.add("paymentDetails", pd);
            ex.getResponseHeaders().set("Location", base + "pay/success?Result=CAPTURED&PaymentID=" + s(pd, "paymentID") + "&TranID=" + s(pd, "transactionId")
                    + "&TrackID=" + s(pd, "trackId") + "&Ref=" + s(pd, "ref") + "&PostDate=" + day + "&paymode=" + s(pd, "paymode"));
            send(ex, 302, "text/html", new byte[0]);
            return;
        } else html = path.equals("/pay/success") ? "<h3>Payment complete</h3>" : path.equals("/pay/error") ? "<h3>Payment not completed</h3>" : "<h3>Payment not found</h3>";
        send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----
    private String p(String k) { return b.has(k) && !b.get(k).isJsonNull() ? (b.get(k).isJsonPrimitive() ? b.get(k).getAsString() : b.get(k).toString()) : q.getOrDefault(k, ""); }

    private int n(String k) { return (int) num(p(k)); }

    /** From the query only (get-products also has categoryId and brandId in its body). */
    private int qn(String k) { return (int) num(q.getOrDefault(k, "")); }

    private boolean ar() { return p("lang").equals("ar"); }

    private static double num(String v) { try { return Double.parseDouble(v.trim()); } catch (Exception e) { return 0; } }

    static JsonObject status(int st, String msg, Object data) { return o("status", st, "message", msg, "data", data); }

    static JsonObject ok(String msg, Object data) { return status(1, msg, data); }

    static JsonObject fail(String msg) { return status(0, msg, null); }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) j.add((String) kv[k], el(kv[k + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Collection<?> c) { JsonArray a = new JsonArray(); for (Object x : c) a.add(el(x)); return a; }

    static void merge(JsonObject into, JsonObject from) { for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue()); }

    static List<JsonObject> objs(JsonElement a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null && a.isJsonArray()) for (JsonElement e : a.getAsJsonArray()) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonArray> objs2(JsonElement a) { List<JsonArray> l = new ArrayList<>(); for (JsonElement e : a.getAsJsonArray()) l.add(e.getAsJsonArray()); return l; }

    static List<String> objs2str(JsonElement a) { List<String> l = new ArrayList<>(); for (JsonElement e : a.getAsJsonArray()) l.add(e.getAsString()); return l; }

    /** Whole numbers in a JSON array or a comma list ("5, 9"). */
    static List<Integer> ints(Object v) {
        List<Integer> l = new ArrayList<>();
        if (v instanceof JsonElement && ((JsonElement) v).isJsonArray()) for (JsonElement e : ((JsonElement) v).getAsJsonArray()) l.add(e.getAsInt());
        else if (v instanceof String) for (String x : parts((String) v)) if (num(x) != 0) l.add((int) num(x));
        return l;
    }

    static List<String> parts(String v) { return v.isBlank() ? List.of() : Arrays.asList(v.trim().split("\\s*,\\s*")); }

    static <T> List<JsonObject> map(Collection<T> l, java.util.function.Function<T, JsonObject> f) { return l.stream().map(f).collect(Collectors.toList()); }

    static List<JsonObject> filter(Collection<JsonObject> l, Predicate<JsonObject> f) { return l.stream().filter(f).collect(Collectors.toList()); }

    static JsonObject find(Collection<JsonObject> l, Predicate<JsonObject> f) { return l.stream().filter(f).findFirst().orElse(null); }

    static List<JsonObject> reversed(List<JsonObject> l) { List<JsonObject> r = new ArrayList<>(l); java.util.Collections.reverse(r); return r; }

    static String s(JsonObject j, String k) { JsonElement e = j == null ? null : j.get(k); return e == null || !e.isJsonPrimitive() ? "" : e.getAsString(); }

    static double d(JsonObject j, String k) { return num(s(j, k)); }

    static int i(JsonObject j, String k) { return (int) d(j, k); }

    static double r3(double x) { return Math.round(x * 1000) / 1000.0; }

    static String money(double x) { return String.format(Locale.US, "%.3f", x); }

    static String fmt(String pattern, Date t) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(t);
    }

    static String iso(Date t) { return fmt("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", t); }

    static String day(int plusDays) { return fmt("yyyy-MM-dd", new Date(new Date().getTime() + plusDays * 86400000L)); }
}
