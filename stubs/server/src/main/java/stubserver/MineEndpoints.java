// Part of the backend stand-in: the endpoints for profile, settings, materials, receipts data.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class MineEndpoints implements Endpoints {
    /** Refusal code of a material order that is wrong or incomplete. */
    static final int BAD_REQUEST = 100400;
    /** Material order states (0 and 1 can still be cancelled). */
    private static final String[] STATE_TEXT = {"Pending", "Accepted", "Delivered", "Cancelled"};
    private static final int CANCELLED = 3;
    /** The consents the privacy page turns off (and a consumer takes by signing up, LoginEndpoints). */
    static final List<String> PRIVACY_AGREEMENTS =
            List.of("CUSTOMER_SERVICE_INFO", "CUSTOMER_BASE_INFO", "CUSTOMER_PRIVACY_INFO");

    @Override
    public void register(Router router, State state) {
        addMaterial(state, "PM-BOX-S", "Small box", 1500, "20x15x10 cm");
        addMaterial(state, "PM-BOX-M", "Medium box", 2500, "30x25x20 cm");
        addMaterial(state, "PM-BAG", "Courier bag", 500, "35x45 cm");

        // Feature switches by kind of user: what the Mine tab and the send hub show.
        addFeatureConfig(state, "C", 0, 1, 1, true, true, false);
        addFeatureConfig(state, "KA", 1, 0, 1, true, false, false);

        // The signed-in user's feature switches: those of the user's kind.
        router.get("config/hide_cfg", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject config = state.find("feature_config", "kind", account.get("kind").getAsString());
            if (config == null) throw new Call.Failure(BAD_REQUEST, "No switches for this kind of user");
            JsonObject data = config.deepCopy();
            data.remove("kind");
            return data;
        });

        // Withdraws the consents the privacy page manages from the signed-in user's agreement list.
        router.post("oms/customer/app/agreement/disagree", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonArray list = account.getAsJsonArray("agreement_list");
            JsonArray kept = new JsonArray();
            for (JsonElement item : list) {
                if (!PRIVACY_AGREEMENTS.contains(item.getAsString())) kept.add(item);
            }
            if (kept.size() == list.size()) throw new Call.Failure(BAD_REQUEST, "No agreement to withdraw");
            account.add("agreement_list", kept);
            return kept;
        });

        // The shop's materials, a page of them.
        router.get("oms/customer/app/material/list", call -> {
            LoginEndpoints.account(call, state);
            JsonArray items = new JsonArray();
            for (JsonObject row : page(new ArrayList<>(state.table("materials")), call, 100)) {
                JsonObject item = row.deepCopy();
                item.addProperty("num", 0);
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });

        // Places an order of materials for the signed-in user; the total is the sum of price times quantity.
        router.post("oms/customer/app/material/order", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            String name = text(body, "dst_name");
            String phone = text(body, "dst_phone");
            String address = text(body, "dst_detail_address");
            if (name.isEmpty()) throw new Call.Failure(BAD_REQUEST, "Please enter the receiver's name");
            if (phone.isEmpty()) throw new Call.Failure(BAD_REQUEST, "Please enter the receiver's phone");
            if (text(body, "dst_province_code").isEmpty()) {
                throw new Call.Failure(BAD_REQUEST, "Please select the receiver's region");
            }
            if (address.isEmpty()) throw new Call.Failure(BAD_REQUEST, "Please enter the receiver's address");
            JsonArray wanted = body.has("materials") && body.get("materials").isJsonArray()
                    ? body.getAsJsonArray("materials") : new JsonArray();
            JsonArray lines = new JsonArray();
            long total = 0;
            for (JsonElement each : wanted) {
                JsonObject info = each.getAsJsonObject();
                JsonObject material = state.find("materials", "barcode", text(info, "barcode"));
                if (material == null) throw new Call.Failure(BAD_REQUEST, "Unknown material " + text(info, "barcode"));
                int num = info.has("num") ? info.get("num").getAsInt() : 0;
                if (num <= 0) continue;
                JsonObject line = new JsonObject();
                line.addProperty("barcode", material.get("barcode").getAsString());
                line.addProperty("num", num);
                line.addProperty("material_name", material.get("name").getAsString());
                line.addProperty("material_price", material.get("price").getAsInt());
                line.addProperty("material_specification", material.get("specification").getAsString());
                line.add("material_urls", material.get("urls"));
                lines.add(line);
                total += (long) num * material.get("price").getAsInt();
            }
            if (lines.isEmpty()) throw new Call.Failure(BAD_REQUEST, "Please choose at least one material");
            JsonObject order = new JsonObject();
            long id = state.nextId("material_orders");
            order.addProperty("order_id", id);
            order.addProperty("account_id", account.get("id").getAsString());
            order.addProperty("created_at", (double) (System.currentTimeMillis() / 1000));
            order.addProperty("cod_amount", total);
            for (String field : new String[]{"dst_province_code", "dst_city_code", "dst_district_code",
                    "dst_postal_code", "dst_detail_address", "dst_name", "dst_phone", "remark"}) {
                order.addProperty(field, text(body, field));
            }
            order.addProperty("dst_province_name", "");
            order.addProperty("dst_city_name", "");
            order.addProperty("dst_district_name", "");
            order.add("materials", lines);
            setState(order, 0);
            synchronized (state) {
                state.table("material_orders").add(order);
            }
            JsonObject data = new JsonObject();
            data.addProperty("order_id", id);
            return data;
        });

        // The signed-in user's material orders, newest first, a page of them.
        router.get("oms/customer/app/material/order/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                for (JsonObject row : state.table("material_orders")) {
                    if (row.get("account_id").getAsString().equals(account.get("id").getAsString())) rows.add(row);
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("order_id").getAsLong(), a.get("order_id").getAsLong()));
            JsonArray items = new JsonArray();
            for (JsonObject row : page(rows, call, 10)) items.add(row);
            JsonObject data = new JsonObject();
            data.add("items", items);
            return data;
        });

        // Cancels one of the user's orders while it is pending or accepted; the answer is the cancelled order.
        router.post("oms/customer/app/material/order/{orderId}/cancel", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject order = state.find("material_orders", "order_id", call.path("orderId"));
            if (order == null || !order.get("account_id").getAsString().equals(account.get("id").getAsString())) {
                throw new Call.Failure(BAD_REQUEST, "The order does not exist");
            }
            if (order.get("state").getAsInt() > 1) {
                throw new Call.Failure(BAD_REQUEST, "The order can no longer be cancelled");
            }
            setState(order, CANCELLED);
            return order;
        });

        // The Mine tab's coupon balance: the signed-in user's coupons not used and not expired.
        router.get("oms/customer/app/coupon/balance", call -> {
            String accountId = LoginEndpoints.account(call, state).get("id").getAsString();
            long now = System.currentTimeMillis() / 1000;
            int count = 0;
            synchronized (state) {
                for (JsonObject coupon : state.table("coupons")) {
                    if (coupon.get("account_id").getAsString().equals(accountId) && !coupon.get("used").getAsBoolean()
                            && coupon.get("expire_at").getAsLong() > now) count++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("coupon_num", count);
            return data;
        });

        // The Mine tab's money balance: the sum of the signed-in user's wallet entries, in cents.
        router.get("oms/customer/app/wallet/balance", call -> {
            String accountId = LoginEndpoints.account(call, state).get("id").getAsString();
            long sum = 0;
            synchronized (state) {
                for (JsonObject entry : state.table("wallet_entries")) {
                    if (entry.get("account_id").getAsString().equals(accountId)) sum += entry.get("amount").getAsLong();
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("balance_amount", sum);
            return data;
        });

        // Object key and upload address of a new avatar; the app PUTs the photo there.
        router.get("oms/customer/app/user/head/oss/key", call -> {
            String accountId = LoginEndpoints.account(call, state).get("id").getAsString();
            String name = call.query("file_name");
            if (name == null || name.trim().isEmpty()) throw new Call.Failure(BAD_REQUEST, "No file name given");
            String key = "head/" + accountId + "/" + name.trim();
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.addProperty("object_key", key);
            data.addProperty("put_url", call.header("Host") == null ? key
                    : "http://" + call.header("Host") + "/oms/customer/app/user/head/oss/" + key);
            return data;
        });

        router.put("oms/customer/app/user/head/oss/head/{accountId}/{name}", call -> {
            String body = call.body();
            if (body == null || body.isEmpty()) throw new Call.Failure(BAD_REQUEST, "Empty photo", 400);
            JsonObject row = new JsonObject();
            row.addProperty("object_key", "head/" + call.path("accountId") + "/" + call.path("name"));
            row.addProperty("size", body.length());
            row.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(call.bytes()));
            synchronized (state) {
                state.table("uploads").add(row);
            }
            return null;
        });

        router.get("oms/customer/app/user/head/oss/head/{accountId}/{name}", call ->
                uploaded(state, "head/" + call.path("accountId") + "/" + call.path("name")));

        // Makes an uploaded photo of the signed-in user the avatar; answers the avatar's address.
        router.post("oms/customer/app/user/head", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String key = call.query("object_key");
            if (key == null || !key.startsWith("head/" + account.get("id").getAsString() + "/")
                    || state.find("uploads", "object_key", key) == null) {
                throw new Call.Failure(BAD_REQUEST, "The photo was not uploaded");
            }
            String url = "http://" + call.header("Host") + "/oms/customer/app/user/head/oss/" + key;
            account.addProperty("head_picture_url", url);
            return url;
        });

        // The home screen's popup page of this month, if one is set (else no data).
        router.get("oms/customer/app/screen/page", call -> {
            LoginEndpoints.account(call, state);
            JsonObject page = state.find("screen_pages", "month",
                    String.valueOf(java.time.LocalDate.now().getMonthValue()));
            if (page == null) return null;
            JsonObject data = new JsonObject();
            data.add("pop_url", page.get("pop_url"));
            return data;
        });
    }

    /** Gives a user a coupon that expires [days] from now (negative: already expired). */
    public static JsonObject addCoupon(State state, String accountId, boolean used, int days) {
        JsonObject row = new JsonObject();
        row.addProperty("id", state.nextId("coupons"));
        row.addProperty("account_id", accountId);
        row.addProperty("used", used);
        row.addProperty("expire_at", System.currentTimeMillis() / 1000 + days * 86400L);
        synchronized (state) {
            state.table("coupons").add(row);
        }
        return row;
    }

    /** Books an amount (cents; negative: a payment) on a user's wallet. */
    public static JsonObject addWalletEntry(State state, String accountId, long amount) {
        JsonObject row = new JsonObject();
        row.addProperty("account_id", accountId);
        row.addProperty("amount", amount);
        synchronized (state) {
            state.table("wallet_entries").add(row);
        }
        return row;
    }

    /** Adds the feature switches of a kind of user ("C" or "KA"). */
    static JsonObject addFeatureConfig(State state, String kind, int invoices, int coupon, int receipt,
                                       boolean partnerDespatch, boolean homeDespatch, boolean fruit) {
        JsonObject row = new JsonObject();
        row.addProperty("kind", kind);
        row.addProperty("MY_INVOICES", invoices);
        row.addProperty("MY_COUPON", coupon);
        row.addProperty("MY_RECEIPT", receipt);
        row.addProperty("flash_partner_despatch_enable", partnerDespatch);
        row.addProperty("flash_home_despatch_enable", homeDespatch);
        row.addProperty("panda_fruit_enable", fruit);
        synchronized (state) {
            state.table("feature_config").add(row);
        }
        return row;
    }

    /** Adds a material to the shop (code: its number on the order form's packing list). */
    static JsonObject addMaterial(State state, String barcode, String name, int price, String specification) {
        JsonObject row = new JsonObject();
        row.addProperty("code", state.nextId("material_codes"));
        row.addProperty("barcode", barcode);
        row.addProperty("name", name);
        row.addProperty("material_name", name);
        row.addProperty("price", price);
        row.addProperty("specification", specification);
        row.add("urls", new JsonArray());
        synchronized (state) {
            state.table("materials").add(row);
        }
        return row;
    }

    private static void setState(JsonObject order, int value) {
        order.addProperty("state", value);
        order.addProperty("state_text", STATE_TEXT[value]);
    }

    private static String text(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static List<JsonObject> page(List<JsonObject> rows, Call call, int defaultSize) {
        int num = number(call.query("pageNum"), 1);
        int size = number(call.query("pageSize"), defaultSize);
        int from = Math.max(0, (num - 1) * size);
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The bytes of an uploaded photo, served at its address. */
    static Router.Raw uploaded(State state, String key) throws Call.Failure {
        JsonObject row = state.find("uploads", "object_key", key);
        if (row == null || !row.has("bytes")) {
            throw new Call.Failure(BAD_REQUEST, "No such photo", 404);
        }
        return new Router.Raw(java.util.Base64.getDecoder().decode(row.get("bytes").getAsString()), "image/jpeg");
    }
}
