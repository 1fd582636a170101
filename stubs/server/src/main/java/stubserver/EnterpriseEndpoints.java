// Part of the backend stand-in: the endpoints for the enterprise user: warehouses, receivers, tasks.
//
// Every endpoint needs a signed-in KA account (LoginEndpoints.account). Tables:
// - "warehouses" {id, account_id, warehouse_no, name, src_name, phone, country_code, country_name, province_code,
//   province_name, city_code, city_name, district_code, district_name, postal_code, detail_address}: the
//   account's pickup warehouses (the place-order endpoints read them for a KA order's warehouse_id);
// - "ka_receivers" {id, account_id, name, phone, phone2, province_*, city_*, district_*, postal_code,
//   detail_address, request_id, addr_core_id}: the account's receiver address book;
// - a pickup task is a row of "orders" with its "parcels" (written by PlaceOrderEndpoints, POST
//   oms/customer/app/ka/order, or a consumer's order in its order history); cancelling sets the order's
//   status and its parcels' state to 4 and keeps the reason on it. A task's parcel rows carry their
//   parcel's pno as their id.
// - "regions" {code, name}: the names shown for region codes (a code without a row shows as itself).
// - "delivery_methods" {code, message_text, province_codes}: the ways of handing a parcel over, each
//   offered in the listed provinces (none listed: everywhere); home delivery and service-point collection.
// Lists are pages of PAGE_SIZE rows, numbered from 1, filtered by a keyword found (case aside) in any
// shown field.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class EnterpriseEndpoints implements Endpoints {
    /** Refusal of a missing or wrong field (name, phone, region, reason ...). */
    static final int BAD_FIELD = 1001;
    /** Refusal of an unknown warehouse, receiver or task, or one of another account. */
    static final int NOT_FOUND = 100601;
    /** Refusal to delete the account's last warehouse. */
    static final int LAST_WAREHOUSE = 100602;
    /** Refusal to cancel or change a task or order that a courier has already collected or that is cancelled. */
    static final int CANNOT_CHANGE = 100603;
    /** A parcel over the standard limit: the form asks yes or no to send it as bulky. */
    static final int OVER_WEIGHT = 2;
    static final int PAGE_SIZE = 10;
    /** Order status: waiting for pickup, and cancelled. */
    static final int STATUS_WAITING = 1;
    static final int STATUS_CANCELLED = 4;

    private static final String[] WAREHOUSE_FIELDS = {"warehouse_no", "name", "src_name", "phone", "detail_address",
            "district_name", "city_name", "province_name", "postal_code"};
    private static final String[] RECEIVER_FIELDS = {"name", "phone", "phone2", "detail_address", "district_name",
            "city_name", "province_name", "postal_code"};

    @Override
    public void register(Router router, State state) {
        seedDeliveryMethods(state);

        // The delivery methods a receiver's region offers (every method without regions, and those
        // that list the region's province), with a note when only one is offered.
        router.post("oms/customer/app/delivery/biz_rules", call -> {
            String province = str(call.json(), "province_code");
            JsonArray methods = new JsonArray();
            for (JsonObject row : state.table("delivery_methods")) {
                JsonArray regions = row.getAsJsonArray("province_codes");
                if (regions.isEmpty() || (province != null && regions.contains(new com.google.gson.JsonPrimitive(province)))) {
                    JsonObject method = new JsonObject();
                    method.add("code", row.get("code"));
                    method.add("message_text", row.get("message_text"));
                    methods.add(method);
                }
            }
            JsonObject rule = new JsonObject();
            rule.addProperty("note", methods.size() == 1
                    ? "Only " + str(methods.get(0).getAsJsonObject(), "message_text").toLowerCase(Locale.ROOT)
                    + " is offered in this region" : "");
            rule.add("delivery_methods", methods);
            JsonObject data = new JsonObject();
            data.add("delivery_method", rule);
            return data;
        });

        router.get("oms/customer/app/ka/warehouse/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject page = page(own(state, "warehouses", account), call.query("keyword"),
                    call.query("pageNum"), WAREHOUSE_FIELDS);
            JsonObject data = new JsonObject();
            data.add("ka_warehouse_dtos", page.get("rows"));
            data.add("last_page", page.get("last_page"));
            return data;
        });

        router.post("oms/customer/app/ka/warehouse", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            required(body, "name", "Please enter the warehouse name");
            required(body, "src_name", "Please enter the contact name");
            phone(body, "phone");
            required(body, "province_code", "Please choose the region");
            required(body, "postal_code", "Please choose the postal code");
            required(body, "detail_address", "Please enter the detailed address");
            // The form's "id" is the warehouse number the user gives (optional): a number of one of the
            // account's warehouses changes that warehouse, any other makes a new warehouse with it.
            String number = str(body, "id");
            JsonObject row = null;
            for (JsonObject own : own(state, "warehouses", account)) {
                if (number != null && number.trim().equals(str(own, "warehouse_no"))) {
                    row = own;
                }
            }
            if (row == null) {
                row = new JsonObject();
                long next = state.nextId("warehouses");
                row.addProperty("id", String.valueOf(next));
                row.addProperty("account_id", account.get("id").getAsString());
                row.addProperty("warehouse_no", number != null ? number.trim() : String.format("WH%05d", next));
                row.addProperty("country_code", "MY");
                row.addProperty("country_name", "Malaysia");
                state.table("warehouses").add(row);
            }
            for (String key : new String[]{"name", "src_name", "phone", "postal_code", "detail_address"}) {
                row.addProperty(key, str(body, key).trim());
            }
            regions(state, body, row);
            return row;
        });

        router.delete("oms/customer/app/ka/warehouse/{id}", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject row = ownRow(state, "warehouses", account, call.path("id"), "No such warehouse");
            if (own(state, "warehouses", account).size() < 2) {
                throw new Call.Failure(LAST_WAREHOUSE, "Keep at least one pickup address");
            }
            state.table("warehouses").remove(row);
            return null;
        });

        router.post("oms/customer/app/ka/receiver", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            required(body, "name", "Please enter the receiver's name");
            phone(body, "phone");
            required(body, "province_code", "Please choose the region");
            required(body, "detail_address", "Please enter the detailed address");
            JsonObject row = new JsonObject();
            row.addProperty("id", String.valueOf(state.nextId("ka_receivers")));
            row.addProperty("account_id", account.get("id").getAsString());
            row.addProperty("country_code", "MY");
            for (String key : new String[]{"name", "phone", "phone2", "postal_code", "detail_address", "request_id",
                    "addr_core_id"}) {
                String value = str(body, key);
                if (value != null) {
                    row.addProperty(key, value.trim());
                }
            }
            regions(state, body, row);
            state.table("ka_receivers").add(row);
            return row;
        });

        router.get("oms/customer/app/ka/receiver/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject page = page(own(state, "ka_receivers", account), call.query("keyword"),
                    call.query("pageNum"), RECEIVER_FIELDS);
            JsonObject data = new JsonObject();
            data.add("user_addrbooks", page.get("rows"));
            data.add("last_page", page.get("last_page"));
            return data;
        });

        // Prices each parcel from the sender's region, as an order would be priced.
        router.post("oms/customer/app/ka/task/rate", call -> {
            LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            required(body, "province_code", "Please fill in the sender's address");
            JsonArray parcels = parcels(body);
            JsonArray priced = new JsonArray();
            long total = 0;
            for (JsonElement element : parcels) {
                JsonObject parcel = element.getAsJsonObject().deepCopy();
                long asked = parcel.has("express_category") ? num(parcel, "express_category") : 1;
                total += PlaceOrderEndpoints.price(parcel, body, "");
                // A standard or speed parcel over the standard limit (charged weight) is asked to go bulky.
                if ((asked == 1 || asked == 2) && num(parcel, "store_weight") > HomeEndpoints.STANDARD_MAX_GRAMS) {
                    throw new Call.Failure(OVER_WEIGHT, "The parcel is over " + HomeEndpoints.STANDARD_MAX_GRAMS / 1000
                            + "kg charged, the standard limit: send it as bulky?");
                }
                priced.add(parcel);
            }
            JsonObject data = new JsonObject();
            data.add("parcel_list", priced);
            data.addProperty("total_amount", total);
            return data;
        });

        // The parcels of a pickup task, each with its order's state and time and its own state's text.
        router.get("oms/customer/app/ka/task/{taskId}/orders", call -> {
            JsonObject task = ownTask(state, call);
            JsonArray rows = new JsonArray();
            for (JsonObject parcel : state.table("parcels")) {
                if (task.get("id").getAsString().equals(str(parcel, "order_id"))) {
                    JsonObject row = parcel.deepCopy();
                    row.addProperty("id", str(parcel, "pno")); // each row opens, changes and deletes its own parcel
                    row.addProperty("state", task.get("status").getAsInt());
                    row.addProperty("state_text", AddressEndpoints.stateText(parcel)); // a cancel cancels its parcels
                    row.add("created_at", task.get("created_at"));
                    row.addProperty("estimate_total_amount", num(parcel, "total_amount"));
                    row.addProperty("store_total_amount", 0);
                    rows.add(row);
                }
            }
            return rows;
        });

        router.post("oms/customer/app/ka/task/{taskId}/cancel", call -> {
            JsonObject task = ownTask(state, call);
            if (task.get("status").getAsInt() != STATUS_WAITING) {
                throw new Call.Failure(CANNOT_CHANGE, "This task can no longer be cancelled");
            }
            JsonObject body = call.json();
            if (num(body, "cancel_reason") <= 0) {
                throw new Call.Failure(BAD_FIELD, "Please choose a reason");
            }
            JsonArray complaints = body.has("complaint_categories") && body.get("complaint_categories").isJsonArray()
                    ? body.getAsJsonArray("complaint_categories") : new JsonArray();
            String content = str(body, "complaint_content");
            for (JsonElement category : complaints) {
                if (category.getAsInt() == 4 && (content == null || content.trim().length() < 10)) {
                    throw new Call.Failure(BAD_FIELD, "Please describe the complaint in at least 10 characters");
                }
            }
            cancel(state, task);
            task.add("cancel_reason", body.get("cancel_reason"));
            task.addProperty("other_reason", str(body, "other_reason"));
            task.add("complaint_categories", complaints);
            task.addProperty("complaint_content", content);
            return null;
        });

        // A new receiver, parcel and services for an order still waiting for pickup.
        router.post("oms/customer/app/order/{orderId}/alter", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject parcel = RecordEndpoints.rowParcel(state, call.path("orderId"));
            JsonObject order = ownRow(state, "orders", account, str(parcel, "order_id"), "No such order");
            if (order.get("status").getAsInt() != STATUS_WAITING) {
                throw new Call.Failure(CANNOT_CHANGE, "This order can no longer be modified");
            }
            JsonObject body = call.json();
            required(body, "customer_name", "Please fill in the receiver's information");
            phone(body, "customer_mobile");
            required(body, "detail_address", "Please fill in the receiver's information");
            if (num(body, "order_weight") <= 0) {
                throw new Call.Failure(BAD_FIELD, "Please enter the weight");
            }
            String[][] names = {{"customer_name", "dst_name"}, {"customer_mobile", "dst_phone"},
                    {"customer_phone", "dst_phone2"}, {"country_code", "dst_country_code"},
                    {"province_code", "dst_province_code"}, {"city_code", "dst_city_code"},
                    {"district_code", "dst_district_code"}, {"postal_code", "dst_postal_code"},
                    {"detail_address", "dst_detail_address"}, {"order_weight", "weight"},
                    {"product_type", "article_category"}, {"declared_value", "insure_declare_value"},
                    {"goods_price", "cogs_amount"}, {"settlement_currency", "settlement_type"},
                    {"delivery_method", "delivery_method_category"}, {"coupon", "promo_code"}};
            for (String[] name : names) {
                if (body.has(name[0])) {
                    parcel.add(name[1], body.get(name[0]));
                }
            }
            for (String key : new String[]{"insured", "cod_enabled", "cod_amount", "express_category", "length",
                    "width", "height", "other_article_desc"}) {
                if (body.has(key)) {
                    parcel.add(key, body.get(key));
                }
            }
            JsonObject region = new JsonObject();
            for (String level : new String[]{"province", "city", "district"}) {
                region.add(level + "_code", body.get(level + "_code"));
            }
            regions(state, region, region);
            for (String level : new String[]{"province", "city", "district"}) {
                parcel.add("dst_" + level + "_name", region.get(level + "_name"));
            }
            long before = num(parcel, "total_amount");
            long after = PlaceOrderEndpoints.price(parcel, order, "src_");
            order.addProperty("total_amount", num(order, "total_amount") - before + after);
            return null;
        });
    }

    private static JsonObject ownTask(State state, Call call) throws Call.Failure {
        JsonObject account = LoginEndpoints.account(call, state);
        // a consumer's order history lists its orders as tasks too, and opens and cancels them here
        return ownRow(state, "orders", account, call.path("taskId"), "No such task");
    }

    /** Cancels an order (a pickup task) and its parcels, from either side. */
    static void cancel(State state, JsonObject order) {
        order.addProperty("status", STATUS_CANCELLED);
        for (JsonObject parcel : state.table("parcels")) {
            if (order.get("id").getAsString().equals(str(parcel, "order_id"))) {
                parcel.addProperty("state", STATUS_CANCELLED);
            }
        }
    }

    private static JsonArray parcels(JsonObject body) throws Call.Failure {
        for (String key : new String[]{"parcel_list", "parcels", "list"}) {
            if (body.has(key) && body.get(key).isJsonArray() && body.getAsJsonArray(key).size() > 0) {
                return body.getAsJsonArray(key);
            }
        }
        throw new Call.Failure(BAD_FIELD, "Please add a parcel");
    }

    /** The rows of a table that belong to the account. */
    private static List<JsonObject> own(State state, String table, JsonObject account) {
        List<JsonObject> rows = new ArrayList<>();
        String accountId = account.get("id").getAsString();
        synchronized (state) {
            for (JsonObject row : state.table(table)) {
                if (accountId.equals(str(row, "account_id"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static JsonObject ownRow(State state, String table, JsonObject account, String id, String missing)
            throws Call.Failure {
        JsonObject row = id == null ? null : state.find(table, "id", id);
        if (row == null || !account.get("id").getAsString().equals(str(row, "account_id"))) {
            throw new Call.Failure(NOT_FOUND, missing);
        }
        return row;
    }

    /** One page ("rows", "last_page") of the rows that contain the keyword in one of the fields. */
    private static JsonObject page(List<JsonObject> rows, String keyword, String pageNum, String[] fields) {
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (key.isEmpty() || matches(row, key, fields)) {
                found.add(row);
            }
        }
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(pageNum));
        } catch (NumberFormatException ignored) {
            // no page number: the first page
        }
        JsonArray out = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(found.size(), from + PAGE_SIZE); i++) {
            out.add(found.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("rows", out);
        result.addProperty("last_page", from + PAGE_SIZE >= found.size());
        return result;
    }

    private static boolean matches(JsonObject row, String key, String[] fields) {
        for (String field : fields) {
            String value = str(row, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** Copies the region codes of the body onto the row, with their names from "regions". */
    /** Home delivery everywhere; collection at a service point where there are points (provinces 10 and 14). */
    private static void seedDeliveryMethods(State state) {
        synchronized (state) {
            if (!state.table("delivery_methods").isEmpty()) {
                return;
            }
            state.table("delivery_methods").add(deliveryMethod(1, "Home delivery"));
            state.table("delivery_methods").add(deliveryMethod(2, "Collection at a service point", "10", "14"));
        }
    }

    private static JsonObject deliveryMethod(int code, String text, String... provinces) {
        JsonObject row = new JsonObject();
        row.addProperty("code", code);
        row.addProperty("message_text", text);
        JsonArray regions = new JsonArray();
        for (String province : provinces) {
            regions.add(province);
        }
        row.add("province_codes", regions);
        return row;
    }

    private static void regions(State state, JsonObject body, JsonObject row) {
        for (String level : new String[]{"province", "city", "district"}) {
            String code = str(body, level + "_code");
            row.addProperty(level + "_code", code);
            JsonObject region = code == null ? null : state.find("regions", "code", code);
            row.addProperty(level + "_name", region != null ? str(region, "name") : code);
        }
    }

    private static String required(JsonObject body, String field, String message) throws Call.Failure {
        String value = str(body, field);
        if (value == null || value.trim().isEmpty()) {
            throw new Call.Failure(BAD_FIELD, message);
        }
        return value;
    }

    /** A phone number of at least 9 digits. */
    private static void phone(JsonObject body, String field) throws Call.Failure {
        String value = required(body, field, "Please enter the phone number").trim();
        if (value.length() < 9 || !value.matches("[0-9+ -]+")) {
            throw new Call.Failure(BAD_FIELD, "Please enter a correct phone number");
        }
    }

    private static String str(JsonObject body, String field) {
        if (body == null || !body.has(field) || body.get(field).isJsonNull()) {
            return null;
        }
        return body.get(field).getAsString();
    }

    private static long num(JsonObject body, String field) {
        if (body == null || !body.has(field) || body.get(field).isJsonNull()) {
            return 0;
        }
        return (long) body.get(field).getAsDouble();
    }
}
