// Part of the backend stand-in: the endpoints for home, courier pickup, freight estimate.
//
// State kept here:
// - "web_logins" {token, status ("waiting" | "authorised"), account_id}: a web page asks for a QR token
//   (POST oms/customer/web/auth/qrcode), the signed-in app authorises it by scanning.
// - "map_places" {id, name, address, lat, lng, postal_code, country_code, country_name}: what the map
//   lookups search (a few places and one in each zone of the address library are there from the start;
//   POST oms/customer/admin/map/place adds one).
// - "service_points" {id, name, lat, lng, radius_km}: the stores that send couriers (a few from the start;
//   POST oms/customer/admin/service_point adds one).
// - "pickup_tickets": every courier call, with the store that serves it and the caller's account.
// - "banners" {id, position ("center" | "popup"), img_url, img_href, sort, online}: what the home screen
//   shows (POST oms/customer/admin/banner adds one, POST oms/customer/admin/banner/{id}/offline takes it
//   down). The server starts with one of each, linked into the app (velmebex:// links), whose image it
//   draws itself: a relative img_url (GET oms/customer/app/banner/{id}/image, a PNG) is answered as an
//   address on this server.
// - "article_categories" {id, name, max_weight (grams or null), max_sum_of_lwh (cm or null)}: the item types
//   (a few from the start); the app downloads them as its configuration resource (version
//   CONFIG_VERSION, GET oms/customer/app/resource/config) and each picked type and weight is checked
//   against its limits (POST oms/customer/app/article_category/limit).
// - "call_centres" {phone, online}: the call centre numbers (one from the start); the app asks for its
//   number (GET oms/customer/app/callcenter/phone) and opens a live chat with it on the flash desk
//   (POST flashdesk/app/chat/redirect), which records a row in "chat_sessions" {id, account_id, phone}.
// - "cod_bills" {id, account_id, amount (cents), due_date (yyyy-MM-dd), paid}: the COD bills a user owes
//   (POST oms/customer/admin/cod_bill adds one); the home screen asks for the unpaid ones
//   (GET oms/customer/app/cod/unpaid_bill): their total, the part not due yet, and whether one is overdue.
// - "cod_applications" {id, account_id, mobile, status ("approved")}: a consumer's application for a COD
//   account (POST oms/customer/app/cod/apply), which turns the account's cod_enabled on; refused once taken
//   or while a COD bill is overdue.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class HomeEndpoints implements Endpoints {
    /** Refusal code of a request the server turns down for its content. */
    static final int REFUSED = 0;
    /** Stores farther than this are offered for a pickup only when none is nearer. */
    static final double MAX_STORE_KM = 30.0;
    /** Heaviest parcel the standard service takes, in grams; heavier goes bulky only. */
    static final long STANDARD_MAX_GRAMS = 50_000;
    /** From this chargeable weight (grams) or this longest side (cm) a parcel also has a bulky rate. */
    static final long BULKY_FROM_GRAMS = 20_000;
    static final int BULKY_FROM_SIDE_CM = 100;
    static final long MAX_GRAMS = 100_000;
    /** Version of the configuration resource (the item types) the server hands out. */
    static final long CONFIG_VERSION = 1;

    @Override
    public void register(Router router, State state) {
        seed(state);

        // ---- web login by QR code
        router.post("oms/customer/web/auth/qrcode", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("token", UUID.randomUUID().toString());
            row.addProperty("status", "waiting");
            synchronized (state) {
                state.table("web_logins").add(row);
            }
            return row;
        });
        router.get("oms/customer/web/auth/qrcode/{token}", call -> {
            JsonObject row = state.find("web_logins", "token", call.path("token"));
            if (row == null) {
                throw new Call.Failure(REFUSED, "The QR code is invalid or has expired");
            }
            return row;
        });
        router.post("oms/customer/app/auth/qrcode/login", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String token = string(call.json(), "token");
            if (token == null || token.isEmpty()) {
                throw new Call.Failure(REFUSED, "The QR code is empty");
            }
            synchronized (state) {
                JsonObject row = state.find("web_logins", "token", token);
                if (row == null) {
                    throw new Call.Failure(REFUSED, "The QR code is invalid or has expired");
                }
                if (!"waiting".equals(row.get("status").getAsString())) {
                    throw new Call.Failure(REFUSED, "The QR code has already been used");
                }
                row.addProperty("status", "authorised");
                row.add("account_id", account.get("id"));
            }
            return null;
        });

        // ---- map lookups
        router.post("oms/customer/app/location/coordinate", call -> {
            JsonObject body = call.json();
            double lat = number(body, "lat"), lng = number(body, "lng");
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonObject place : rows(state, "map_places")) {
                double km = km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
                if (km < best) {
                    best = km;
                    nearest = place;
                }
            }
            if (nearest == null || best > 5.0) {
                throw new Call.Failure(REFUSED, "No address was found at this point");
            }
            // The point itself, with the address of the nearest known place.
            JsonObject data = coordinate(nearest);
            data.addProperty("lat", lat);
            data.addProperty("lng", lng);
            JsonArray list = new JsonArray();
            list.add(data);
            return list;
        });
        router.post("oms/customer/app/location/suggestion", call -> {
            String input = string(call.json(), "input");
            if (input == null || input.isBlank()) {
                throw new Call.Failure(REFUSED, "Please enter an address to search");
            }
            String needle = input.trim().toLowerCase(Locale.ROOT);
            JsonArray list = new JsonArray();
            for (JsonObject place : rows(state, "map_places")) {
                String name = place.get("name").getAsString(), address = place.get("address").getAsString();
                if (name.toLowerCase(Locale.ROOT).contains(needle) || address.toLowerCase(Locale.ROOT).contains(needle)) {
                    JsonObject item = new JsonObject();
                    item.add("placeId", place.get("id"));
                    item.addProperty("mainText", name);
                    item.addProperty("secondaryText", address);
                    list.add(item);
                }
            }
            return list;
        });
        router.post("oms/customer/app/location/detail", call -> {
            String placeId = string(call.json(), "placeId");
            JsonObject place = placeId == null ? null : state.find("map_places", "id", placeId);
            if (place == null) {
                throw new Call.Failure(REFUSED, "This place no longer exists");
            }
            return coordinate(place);
        });
        router.post("oms/customer/app/location/address/gps", call -> {
            String postal = string(call.json(), "src_postal_code");
            JsonObject place = postal == null ? null : state.find("map_places", "postal_code", postal);
            if (place == null) {
                throw new Call.Failure(REFUSED, "No map point is known for this address");
            }
            JsonObject gps = new JsonObject();
            gps.add("lat", place.get("lat"));
            gps.add("lng", place.get("lng"));
            return gps;
        });
        router.post("oms/customer/admin/map/place", call -> addPlace(state, call.json()));

        // ---- courier pickup
        router.get("oms/customer/app/pickup/store/list", call -> {
            double lat = parse(call.query("lat")), lng = parse(call.query("lng"));
            List<Object[]> near = nearStores(state, lat, lng, MAX_STORE_KM);
            if (near.isEmpty()) { // none within reach: all, nearest first, for the user to choose from
                near = nearStores(state, lat, lng, Double.MAX_VALUE);
            }
            JsonArray list = new JsonArray();
            boolean covered = false;
            for (Object[] pair : near) {
                JsonObject store = (JsonObject) pair[0];
                double km = (Double) pair[1];
                covered |= km <= store.get("radius_km").getAsDouble();
                JsonObject item = new JsonObject();
                item.add("id", store.get("id"));
                item.add("name", store.get("name"));
                item.addProperty("distance_text", String.format(Locale.ROOT, "%.1f km", km));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("create_enabled", covered);
            data.add("store_list", list);
            return data;
        });
        router.post("oms/customer/app/pickup/call", call -> {
            JsonObject body = call.json();
            String name = string(body, "src_name"), phone = string(body, "src_phone");
            if (name == null || name.isBlank()) {
                throw new Call.Failure(REFUSED, "Please enter the sender's name");
            }
            if (phone == null || phone.trim().length() < 9) {
                throw new Call.Failure(REFUSED, "Please enter a valid phone number");
            }
            double lat = parse(string(body, "lat")), lng = parse(string(body, "lng"));
            String storeId = string(body, "pickup_store_id");
            JsonObject store = null;
            if (storeId == null || storeId.isEmpty()) {
                // No store chosen: the nearest store whose area covers the address.
                for (Object[] pair : nearStores(state, lat, lng, MAX_STORE_KM)) {
                    JsonObject candidate = (JsonObject) pair[0];
                    if ((Double) pair[1] <= candidate.get("radius_km").getAsDouble()) {
                        store = candidate;
                        break;
                    }
                }
                if (store == null) {
                    throw new Call.Failure(REFUSED, "Please choose a service point");
                }
            } else {
                store = state.find("service_points", "id", storeId);
                if (store == null) {
                    throw new Call.Failure(REFUSED, "This service point does not exist");
                }
            }
            JsonObject ticket = body.deepCopy();
            synchronized (state) {
                ticket.addProperty("id", String.valueOf(state.nextId("pickup_tickets")));
                ticket.add("pickup_store_id", store.get("id"));
                ticket.add("pickup_store_name", store.get("name"));
                ticket.addProperty("status", "waiting_pickup");
                String session = call.header(LoginEndpoints.SESSION_HEADER);
                String account = session == null ? null : state.sessions.get(session);
                if (account != null) {
                    ticket.addProperty("account_id", account);
                }
                state.table("pickup_tickets").add(ticket);
            }
            JsonObject data = new JsonObject();
            data.add("ticket_id", ticket.get("id"));
            data.add("pickup_store_name", store.get("name"));
            return data;
        });
        router.post("oms/customer/admin/service_point", call -> addStore(state, call.json()));

        // ---- home banners
        router.get("oms/customer/app/banner/list", call -> {
            List<JsonObject> online = new ArrayList<>();
            for (JsonObject banner : rows(state, "banners")) {
                if (banner.get("online").getAsBoolean()) {
                    online.add(banner);
                }
            }
            online.sort(Comparator.comparingInt(banner -> banner.get("sort").getAsInt()));
            JsonArray center = new JsonArray(), popup = new JsonArray();
            for (JsonObject banner : online) {
                JsonObject item = new JsonObject();
                String image = banner.get("img_url").getAsString();
                item.addProperty("img_url", image.startsWith("http") ? image : "http://" + call.header("Host") + "/" + image);
                item.add("img_href", banner.get("img_href"));
                ("popup".equals(banner.get("position").getAsString()) ? popup : center).add(item);
            }
            JsonObject data = new JsonObject();
            data.add("center_banner", center);
            data.add("popup_banner", popup);
            return data;
        });
        router.post("oms/customer/admin/banner", call -> {
            JsonObject body = call.json();
            String image = string(body, "img_url"), position = string(body, "position");
            if (image == null || image.isBlank()) {
                throw new Call.Failure(REFUSED, "The banner needs an image");
            }
            if (!"center".equals(position) && !"popup".equals(position)) {
                throw new Call.Failure(REFUSED, "The position is center or popup");
            }
            JsonObject banner = new JsonObject();
            synchronized (state) {
                banner.addProperty("id", String.valueOf(state.nextId("banners")));
                banner.addProperty("position", position);
                banner.addProperty("img_url", image);
                banner.addProperty("img_href", string(body, "img_href"));
                banner.addProperty("sort", integer(body, "sort"));
                banner.addProperty("online", true);
                state.table("banners").add(banner);
            }
            return banner;
        });
        // A banner's own image: a solid rectangle in the colour of its position.
        router.get("oms/customer/app/banner/{id}/image", call -> {
            JsonObject banner = state.find("banners", "id", call.path("id"));
            if (banner == null) {
                throw new Call.Failure(REFUSED, "No such banner", 404);
            }
            boolean popup = "popup".equals(banner.get("position").getAsString());
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(popup ? 240 : 360, popup ? 320 : 160,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(popup ? new java.awt.Color(0xF5A623) : new java.awt.Color(0x1989FA));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return new Router.Raw(out.toByteArray(), "image/png");
        });
        router.post("oms/customer/admin/banner/{id}/offline", call -> {
            synchronized (state) {
                JsonObject banner = state.find("banners", "id", call.path("id"));
                if (banner == null) {
                    throw new Call.Failure(REFUSED, "No such banner");
                }
                banner.addProperty("online", false);
                return banner;
            }
        });

        // ---- freight estimate
        router.post("oms/customer/app/price/inquire/batch", call -> inquire(call.json()));

        // ---- unpaid COD bills
        router.post("oms/customer/admin/cod_bill", call -> {
            JsonObject body = call.json();
            long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
            String accountId = string(body, "account_id"), due = string(body, "due_date");
            if (accountId == null || due == null || amount <= 0) {
                throw new Call.Failure(REFUSED, "A bill needs an account, a due date and a positive amount");
            }
            JsonObject bill = new JsonObject();
            synchronized (state) {
                bill.addProperty("id", String.valueOf(state.nextId("cod_bills")));
                bill.addProperty("account_id", accountId);
                bill.addProperty("amount", amount);
                bill.addProperty("due_date", java.time.LocalDate.parse(due).toString());
                bill.addProperty("paid", body.has("paid") && body.get("paid").getAsBoolean());
                state.table("cod_bills").add(bill);
            }
            return bill;
        });
        router.get("oms/customer/app/cod/unpaid_bill", call -> {
            String accountId = LoginEndpoints.account(call, state).get("id").getAsString();
            java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
            long total = 0, notOverdue = 0;
            boolean overdue = false;
            for (JsonObject bill : rows(state, "cod_bills")) {
                if (!bill.get("account_id").getAsString().equals(accountId) || bill.get("paid").getAsBoolean()) {
                    continue;
                }
                long amount = bill.get("amount").getAsLong();
                total += amount;
                if (java.time.LocalDate.parse(bill.get("due_date").getAsString()).isBefore(today)) {
                    overdue = true;
                } else {
                    notOverdue += amount;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_amount", total);
            data.addProperty("not_overdue_amount", notOverdue);
            data.addProperty("show_extra_unpayment", overdue);
            return data;
        });

        // ---- COD account applications of consumers
        router.post("oms/customer/app/cod/apply", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String accountId = account.get("id").getAsString();
            String mobile = string(call.json(), "mobile");
            if (mobile == null || mobile.trim().isEmpty()) {
                throw new Call.Failure(REFUSED, "Please enter the mobile number for the COD account");
            }
            java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
            for (JsonObject bill : rows(state, "cod_bills")) {
                if (bill.get("account_id").getAsString().equals(accountId) && !bill.get("paid").getAsBoolean()
                        && java.time.LocalDate.parse(bill.get("due_date").getAsString()).isBefore(today)) {
                    throw new Call.Failure(REFUSED, "Please pay your overdue COD bills before applying for COD again");
                }
            }
            JsonObject application = new JsonObject();
            synchronized (state) {
                for (JsonObject row : state.table("cod_applications")) {
                    if (row.get("account_id").getAsString().equals(accountId)) {
                        throw new Call.Failure(REFUSED, "Your COD application has already been taken");
                    }
                }
                application.addProperty("id", String.valueOf(state.nextId("cod_applications")));
                application.addProperty("account_id", accountId);
                application.addProperty("mobile", mobile.trim());
                application.addProperty("status", "approved");
                state.table("cod_applications").add(application);
                account.addProperty("cod_enabled", true);
            }
            return application;
        });

        // ---- call centre: its number and a live chat with it
        router.get("oms/customer/app/callcenter/phone", call -> {
            LoginEndpoints.account(call, state);
            for (JsonObject centre : rows(state, "call_centres")) {
                if (centre.get("online").getAsBoolean()) {
                    return centre.get("phone").getAsString();
                }
            }
            throw new Call.Failure(REFUSED, "The call centre is closed");
        });
        router.post("flashdesk/app/chat/redirect", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String phone = string(call.json(), "phone");
            JsonObject centre = null;
            for (JsonObject row : rows(state, "call_centres")) {
                if (row.get("phone").getAsString().equals(phone) && row.get("online").getAsBoolean()) {
                    centre = row;
                }
            }
            if (centre == null) {
                throw new Call.Failure(REFUSED, "No call centre answers this number");
            }
            JsonObject session = new JsonObject();
            synchronized (state) {
                session.addProperty("id", state.nextId("chat_sessions"));
                session.add("account_id", account.get("id"));
                session.addProperty("phone", phone);
                state.table("chat_sessions").add(session);
            }
            return session.get("id").getAsInt();
        });

        // ---- item types: the configuration resource and the limits of each type
        router.get("oms/customer/app/resource/config", call -> {
            String version = call.query("resversion");
            if (version == null || !version.matches("\\d+")) {
                throw new Call.Failure(REFUSED, "Wrong version");
            }
            JsonObject data = new JsonObject();
            data.addProperty("resversion", CONFIG_VERSION);
            data.addProperty("download_url", Long.parseLong(version) < CONFIG_VERSION
                    ? "http://" + call.header("Host") + "/oms/customer/app/resource/config/" + CONFIG_VERSION + "/file" : "");
            return data;
        });
        router.get("oms/customer/app/resource/config/{version}/file", call -> {
            if (!String.valueOf(CONFIG_VERSION).equals(call.path("version"))) {
                throw new Call.Failure(REFUSED, "No such version", 404);
            }
            JsonArray types = new JsonArray();
            for (JsonObject type : rows(state, "article_categories")) {
                JsonObject item = new JsonObject();
                item.add("code", type.get("id"));
                item.add("name", type.get("name"));
                types.add(item);
            }
            JsonObject config = new JsonObject();
            config.add("article_category", types);
            // the identity cards the identity check takes (a passport is category 8, chosen on its own)
            JsonArray cards = new JsonArray();
            String[] cardNames = {"MyKad (identity card)", "MyPR (permanent resident card)", "MyKAS (temporary resident card)"};
            for (int code = 1; code <= cardNames.length; code++) {
                JsonObject card = new JsonObject();
                card.addProperty("code", code);
                card.addProperty("name", cardNames[code - 1]);
                cards.add(card);
            }
            config.add("credentials_category", cards);
            // why a pickup is cancelled (8 and 9 open the complaint about the courier, the last takes free
            // text) and the complaint's categories (4 takes a written complaint)
            config.add("cancel_pickup_category", items("I no longer need to send it", "I ordered by mistake",
                    null, null, null, null, null, "The courier did not come", "The courier asked me to cancel", "Other reason"));
            config.add("cancel_pickup_complaint_category", items("The courier was late", "The courier was rude",
                    "The courier asked for extra money", "Other complaint"));
            return new Router.Raw(config.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        router.post("oms/customer/app/article_category/limit", call -> {
            LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            JsonObject type = null;
            for (JsonObject row : rows(state, "article_categories")) {
                if (body.has("article_category") && row.get("id").getAsLong() == body.get("article_category").getAsLong()) {
                    type = row;
                }
            }
            if (type == null) {
                throw new Call.Failure(REFUSED, "Please choose the item type");
            }
            String name = type.get("name").getAsString();
            double grams = body.has("weight") && !body.get("weight").isJsonNull() ? body.get("weight").getAsDouble() : 0;
            if (grams <= 0) {
                throw new Call.Failure(REFUSED, "The weight must be above 0");
            }
            if (!type.get("max_weight").isJsonNull() && grams > type.get("max_weight").getAsLong()) {
                throw new Call.Failure(REFUSED, name + " can weigh at most " + type.get("max_weight").getAsLong() / 1000 + "kg");
            }
            int sum = integer(body, "length") + integer(body, "width") + integer(body, "height");
            if (!type.get("max_sum_of_lwh").isJsonNull() && sum > type.get("max_sum_of_lwh").getAsInt()) {
                throw new Call.Failure(REFUSED, "The length, width and height of " + name + " can add up to at most "
                        + type.get("max_sum_of_lwh").getAsInt() + "cm");
            }
            JsonObject data = new JsonObject();
            data.add("article_category", type.get("id"));
            data.add("max_weight", type.get("max_weight"));
            data.add("max_sum_of_lwh", type.get("max_sum_of_lwh"));
            return data;
        });
    }

    /** The standard and bulky price of one parcel, in cents, from its regions, weight and sizes. */
    private static JsonObject inquire(JsonObject body) throws Call.Failure {
        String srcProvince = string(body, "src_province_code"), dstProvince = string(body, "dst_province_code");
        if (srcProvince == null || srcProvince.isEmpty()) {
            throw new Call.Failure(REFUSED, "Please choose the sender's address");
        }
        if (dstProvince == null || dstProvince.isEmpty()) {
            throw new Call.Failure(REFUSED, "Please choose the receiver's address");
        }
        long grams = body.has("weight") && !body.get("weight").isJsonNull() ? body.get("weight").getAsLong() : 0;
        if (grams <= 0) {
            throw new Call.Failure(REFUSED, "The weight must be above 0");
        }
        if (grams > MAX_GRAMS) {
            throw new Call.Failure(REFUSED, "The weight is over the limit of " + MAX_GRAMS / 1000 + "kg");
        }
        int length = integer(body, "length"), width = integer(body, "width"), height = integer(body, "height");
        // The chargeable weight, zone and freight (standard and bulky) as an order of this route is priced (PlaceOrderEndpoints).
        long chargeable = PlaceOrderEndpoints.chargeableWeight(grams, length, width, height);
        long kilos = (chargeable + 999) / 1000;
        List<Integer> products = products(chargeable, length, width, height, string(body, "dst_postal_code"));
        JsonObject route = new JsonObject();
        route.addProperty("sender_province_code", srcProvince);
        route.addProperty("sender_city_code", string(body, "src_city_code"));
        route.addProperty("receiver_province_code", dstProvince);
        route.addProperty("receiver_city_code", string(body, "dst_city_code"));
        int zone = PlaceOrderEndpoints.zone(route);
        long[] surcharge = OrderEndpoints.surcharge(string(body, "dst_postal_code"));

        JsonObject data = new JsonObject();
        if (products.contains(1)) {
            data.add("standard", rate(PlaceOrderEndpoints.freight(zone, chargeable, 1),
                    PlaceOrderEndpoints.FIRST_KG[zone], PlaceOrderEndpoints.EXTRA_KG[zone], surcharge));
            data.addProperty("standard_tips", chargeable > grams
                    ? "Charged by the volumetric weight of " + kilos + "kg" : null);
        } else {
            data.addProperty("standard_tips", "Over " + STANDARD_MAX_GRAMS / 1000 + "kg: standard delivery is not available");
        }
        if (products.contains(4)) {
            data.add("bulky", rate(PlaceOrderEndpoints.freight(zone, chargeable, 4),
                    PlaceOrderEndpoints.FIRST_KG[zone], PlaceOrderEndpoints.EXTRA_KG[zone], surcharge));
        }
        return data;
    }

    /**
     * The products (express categories) a parcel is offered, here and in an order's rates (PlaceOrderEndpoints): standard (1)
     * and speed (2) up to STANDARD_MAX_GRAMS charged, speed not to an island (OrderEndpoints.island), bulky (4) from
     * BULKY_FROM_GRAMS charged or a side of BULKY_FROM_SIDE_CM.
     */
    static List<Integer> products(long chargeable, long length, long width, long height, String postal) {
        List<Integer> products = new ArrayList<>();
        if (chargeable <= STANDARD_MAX_GRAMS) {
            products.add(1);
            if (!OrderEndpoints.island(postal)) {
                products.add(2);
            }
        }
        if (chargeable >= BULKY_FROM_GRAMS || Math.max(length, Math.max(width, height)) >= BULKY_FROM_SIDE_CM) {
            products.add(4);
        }
        return products;
    }

    /** A rate whose amount includes the receiver zone's surcharge {category, fee} (OrderEndpoints.surcharge), as an order's freight does. */
    private static JsonObject rate(long amount, long first, long further, long[] surcharge) {
        JsonObject rate = new JsonObject();
        rate.addProperty("parcel_amount", amount + surcharge[1]);
        rate.addProperty("price_policy_text", String.format(Locale.ROOT,
                "First kg %.2f, each further kg %.2f", first / 100.0, further / 100.0));
        rate.addProperty("upcountry_amount", surcharge[1]);
        rate.addProperty("region_surcharge_category", surcharge[0]);
        return rate;
    }

    private static JsonObject coordinate(JsonObject place) {
        JsonObject data = new JsonObject();
        data.add("lat", place.get("lat"));
        data.add("lng", place.get("lng"));
        data.addProperty("detailAddress", place.get("name").getAsString() + ", " + place.get("address").getAsString());
        data.add("postalCode", place.get("postal_code"));
        data.add("countryCode", place.get("country_code"));
        data.add("countryName", place.get("country_name"));
        return data;
    }

    /** The stores within maxKm of the point, nearest first, each with its distance. */
    private static List<Object[]> nearStores(State state, double lat, double lng, double maxKm) {
        List<Object[]> near = new ArrayList<>();
        for (JsonObject store : rows(state, "service_points")) {
            double km = km(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble());
            if (km <= maxKm) {
                near.add(new Object[]{store, km});
            }
        }
        near.sort(Comparator.comparingDouble(pair -> (Double) pair[1]));
        return near;
    }

    /** {code, name} items with codes from 1; a null name leaves its code out. */
    private static JsonArray items(String... names) {
        JsonArray list = new JsonArray();
        for (int code = 1; code <= names.length; code++) {
            if (names[code - 1] != null) {
                JsonObject item = new JsonObject();
                item.addProperty("code", code);
                item.addProperty("name", names[code - 1]);
                list.add(item);
            }
        }
        return list;
    }

    /** The item types by id (0 to 11); every other id is "Others" (99). */
    private static final String[] CATEGORY_NAMES = {"Documents", "Food", "Daily necessities", "Electronics", "Clothing",
            "Books", "Cosmetics", "Household", "Toys", "Sports", "Auto parts", "Fruit"};

    static String categoryName(long id) {
        return id >= 0 && id < CATEGORY_NAMES.length ? CATEGORY_NAMES[(int) id] : "Others";
    }

    private static void seed(State state) {
        synchronized (state) {
            if (!state.table("map_places").isEmpty()) {
                return;
            }
        }
        addPlace(state, place("Central Market", "12 Jalan Hang Kasturi, Kuala Lumpur", 3.1456, 101.6953, "50050"));
        addPlace(state, place("Central Station", "Jalan Stesen Sentral, Kuala Lumpur", 3.1340, 101.6862, "50470"));
        addPlace(state, place("Harbour Mall", "1 Jalan Pelabuhan, Port Klang", 2.9990, 101.3928, "42000"));
        addPlace(state, place("Pavilion", "168 Jalan Bukit Bintang, Kuala Lumpur", 3.1490, 101.7133, "55100"));
        // a point in each zone of the address library (AddressEndpoints.ZONES, in its order; its last three have the places
        // above) that has none yet
        double[][] points = {{3.1480, 101.7100}, {3.0870, 101.7440}, {3.2120, 101.6360}, {3.1360, 101.6230}, {3.1130, 101.6350},
                {3.0730, 101.4970}, {3.0450, 101.5800}, {5.4160, 100.3330}, {5.4560, 100.3070}, {1.4960, 103.7420},
                {1.5330, 103.6600}, {1.5400, 103.6300}, {5.9800, 116.0730}, {5.7940, 102.5660}, {3.7930, 101.8570},
                {4.4700, 101.3770}, {3.1500, 101.7600}, {2.9930, 101.7870}, {6.3170, 99.8500}, {5.2800, 115.2420},
                {4.2140, 100.5640}, {2.8160, 104.1590}};
        for (int i = 0; i < AddressEndpoints.ZONES.length; i++) {
            String[] zone = AddressEndpoints.ZONES[i];
            if (state.find("map_places", "postal_code", zone[3]) == null) {
                addPlace(state, place(zone[0], zone[1] + ", " + zone[2], points[i][0], points[i][1], zone[3]));
            }
        }
        addStore(state, store("KL Central Point", 3.1390, 101.6869, 5));
        addStore(state, store("Brickfields Point", 3.1290, 101.6840, 3));
        addStore(state, store("Klang Point", 3.0440, 101.4450, 4));
        for (int id = 0; id < CATEGORY_NAMES.length; id++) {
            Long maxWeight = id == 0 ? Long.valueOf(2_000L) : id == 11 ? Long.valueOf(15_000L) : null;
            addCategory(state, id, CATEGORY_NAMES[id], maxWeight, id == 11 ? Integer.valueOf(150) : null);
        }
        addCategory(state, 99, categoryName(99), null, null);
        addBanner(state, "center", "velmebex://app/page?pagepath=idcode");
        addBanner(state, "popup", "velmebex://app/page?pagepath=register_cod");
        JsonObject centre = new JsonObject();
        centre.addProperty("phone", "1800-88-7788");
        centre.addProperty("online", true);
        synchronized (state) {
            state.table("call_centres").add(centre);
        }
    }

    /** A banner online at the given position, with the image this server draws for it. */
    private static void addBanner(State state, String position, String href) {
        JsonObject banner = new JsonObject();
        synchronized (state) {
            String id = String.valueOf(state.nextId("banners"));
            banner.addProperty("id", id);
            banner.addProperty("position", position);
            banner.addProperty("img_url", "oms/customer/app/banner/" + id + "/image");
            banner.addProperty("img_href", href);
            banner.addProperty("sort", 0);
            banner.addProperty("online", true);
            state.table("banners").add(banner);
        }
    }

    private static void addCategory(State state, long id, String name, Long maxWeight, Integer maxSumOfLwh) {
        JsonObject type = new JsonObject();
        type.addProperty("id", id);
        type.addProperty("name", name);
        type.addProperty("max_weight", maxWeight);
        type.addProperty("max_sum_of_lwh", maxSumOfLwh);
        synchronized (state) {
            state.table("article_categories").add(type);
        }
    }

    private static JsonObject place(String name, String address, double lat, double lng, String postal) {
        JsonObject place = new JsonObject();
        place.addProperty("name", name);
        place.addProperty("address", address);
        place.addProperty("lat", lat);
        place.addProperty("lng", lng);
        place.addProperty("postal_code", postal);
        place.addProperty("country_code", "MY");
        place.addProperty("country_name", "Malaysia");
        return place;
    }

    private static JsonObject store(String name, double lat, double lng, double radiusKm) {
        JsonObject store = new JsonObject();
        store.addProperty("name", name);
        store.addProperty("lat", lat);
        store.addProperty("lng", lng);
        store.addProperty("radius_km", radiusKm);
        return store;
    }

    private static JsonObject addPlace(State state, JsonObject place) {
        synchronized (state) {
            place.addProperty("id", "place-" + state.nextId("map_places"));
            state.table("map_places").add(place);
        }
        return place;
    }

    private static JsonObject addStore(State state, JsonObject store) {
        synchronized (state) {
            store.addProperty("id", String.valueOf(state.nextId("service_points")));
            state.table("service_points").add(store);
        }
        return store;
    }

    private static List<JsonObject> rows(State state, String table) {
        synchronized (state) {
            return new ArrayList<>(state.table(table));
        }
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String string(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double number(JsonObject body, String field) throws Call.Failure {
        return parse(string(body, field));
    }

    private static int integer(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }

    private static double parse(String value) throws Call.Failure {
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException | NumberFormatException e) {
            throw new Call.Failure(REFUSED, "The location is missing");
        }
    }
}
