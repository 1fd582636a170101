// Part of the backend stand-in: the endpoints for placing orders, rates, the packing
// configuration (fruit boxes) and the route prompts (island notices, COD refusals, air transport).
//
// Prices: a parcel's price is computed from its chargeable weight (the larger of the actual weight and
// the volume weight L*W*H/5000), the zone (same city 1, same province 2, elsewhere 3) and the product
// (1 standard, 2 speed at half as much again), plus COD (1 %, at least RM1), declared-value insurance
// (0.5 %), OPD insurance (by weight) and freight insurance (2 % of the freight) when asked for. Amounts
// are in cents, weights in grams.
//
// Tables: "orders" {id, order_no, account_id, kind C/KA, warehouse_id, src_*, remark, src_lat, src_lng, status,
// created_at (seconds), estimate_total_amount, total_amount, box_verified, courier_index (a KA order's courier)},
// "parcels" {pno, order_id, order_no, account_id, dst_*, article_category, weight, length, width, height,
// express_category, settlement_type, insure/cod fields, order_amounts}; warehouses are read from "warehouses" {id,
// account_id, name, phone, *_code, *_name, detail_address} (written by the enterprise endpoints); "couriers" {name,
// mobile} are the couriers a KA pickup is given to, in turn; "promotion_strategies" {strategy_name, strategy_enabled,
// factor_list} the promotions on offer (GET speed/promotion_doc); "fruit_materials" {code, name, volume, price,
// freight_price} are the fruit boxes on offer, "prompts" {type, prompt_type, postal_code, scene, message} the route
// prompts (a row without a postal code applies everywhere; scene: the form that asks for its route's prompts by
// scene_type_codes rather than by prompt_types), "default_docs" {scenario, inventory_list} the default remarks per
// scenario, "coupons" {account_id, promo_code, promo_amount} the coupons each account holds: a rate offers the coupon
// entry (support_promo_code) to a signed-in account holding coupons, takes off the amount of the one asked for
// (promo_code) and refuses a code the account does not hold. The products offered are those HomeEndpoints.products
// gives, as Check the price offers them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class PlaceOrderEndpoints implements Endpoints {
    /** Refusal of a price or order with a missing or wrong field (zone, weight, receiver ...). */
    static final int BAD_PARCEL = 100301;
    /** Refusal of a COD amount above the cap (the parcel form clears the COD input on it). */
    static final int COD_OVER_CAP = 100307;
    /** Refusal of an order whose sender address is incomplete. */
    static final int ADDRESS_ISEMPTY = 100402;
    /** Refusal of an order without a pickup location. */
    static final int LOCATION_NOT_IN_ORDERAREA = 100401;
    /** Refusal of a change to an order that can no longer be changed, or of an unknown order. */
    static final int CANNOT_MODIFY = 100501;
    /** Refusal of a coupon code the signed-in account does not hold. */
    static final int PROMO_INVALID = 100309;
    /** Refusal of air transport for a route that stays on one side of the sea. */
    static final int NOT_AIR_TRANSPORT = 100601;
    /** Province codes across the sea (Sabah, Sarawak, Labuan): a route between them and the peninsula flies. */
    static final List<String> EAST = List.of("MY12", "MY13", "MY15");
    /** The COD cap, in cents (below the app's own limit where the profile names none, RM7,000). */
    static final long COD_MAX = 500_000L;

    static final long[] FIRST_KG = {0, 500, 700, 900};
    static final long[] EXTRA_KG = {0, 100, 150, 200};

    @Override
    public void register(Router router, State state) {
        addCourier(state, "Ahmad Faiz", "0123456789");
        addCourier(state, "Lim Wei Jie", "0198765432");
        addFruitBox(state, 101, "Fruit box S", "30*20*15", 300, 800);
        addFruitBox(state, 102, "Fruit box M", "40*30*20", 500, 1200);
        addFruitBox(state, 103, "Fruit box L", "50*40*30", 800, 1800);
        // Islands: the receiver gets a notice, and COD is not offered there; the order form (DST_ORDER) asks for both.
        for (String postal : OrderEndpoints.ISLANDS) {
            addPrompt(state, "APP_SEND_FILL_CALL_DST_INFO", postal, "DST_ORDER",
                    "Parcels to this island take 2 to 3 more days");
            addPrompt(state, "APP_ORDER_UPDATE_3PL_DISABLE_COD_01", postal, "DST_ORDER",
                    "COD is not available for this address");
        }
        addPrompt(state, "APP_SEND_FILL_CALL", null, null, "The courier will call you before the pickup");
        addDefaultDoc(state, "DST_ORDER", "Documents");
        // Promotion: declared-value insurance is recommended from a COD of RM500.
        addStrategy(state, "declare_insure", 500,
                "Parcels with COD of RM500 or more are better insured: add declared-value insurance?");
        registerRestrictions(router, state);
        registerVouchers(router, state);

        // The promotion strategies on offer, as they stand in "promotion_strategies".
        router.get("oms/customer/app/speed/promotion_doc", call -> {
            LoginEndpoints.account(call, state);
            JsonArray strategies = new JsonArray();
            for (JsonObject row : state.table("promotion_strategies")) {
                strategies.add(row.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("strategy_list", strategies);
            return data;
        });

        // The packing configuration of the signed-in user: the fruit boxes and the packing materials on
        // offer (the shop's "materials", MineEndpoints).
        router.get("oms/customer/app/material/config", call -> {
            LoginEndpoints.account(call, state);
            JsonArray boxes = new JsonArray();
            for (JsonObject row : state.table("fruit_materials")) {
                boxes.add(row.deepCopy());
            }
            JsonArray materials = new JsonArray();
            for (JsonObject row : state.table("materials")) {
                JsonObject material = new JsonObject();
                material.add("code", row.get("code"));
                material.add("name", row.get("name"));
                material.add("volume", row.get("specification"));
                material.add("price", row.get("price"));
                materials.add(material);
            }
            JsonObject data = new JsonObject();
            data.addProperty("fruit_material_enable", boxes.size() > 0);
            data.add("fruit_material_category_list", boxes);
            data.add("list", materials);
            return data;
        });

        // The prompts of the asked types that apply to the asked postal codes (receiver's or sender's).
        router.post("oms/customer/app/prompt/list", call -> prompts(state, call.json()));
        router.post("oms/customer/app/prompt/cod_check", call -> prompts(state, call.json()));

        router.post("oms/customer/app/prompt/default_doc", call -> {
            JsonObject body = call.json();
            List<String> types = strings(body, "prompt_types");
            JsonArray docs = new JsonArray();
            for (JsonObject row : state.table("default_docs")) {
                if (types.isEmpty() || types.contains(str(row, "scenario"))) {
                    JsonObject doc = new JsonObject();
                    doc.add("inventory_list", row.get("inventory_list").deepCopy());
                    docs.add(doc);
                }
            }
            return docs;
        });

        // A route flies when exactly one of its ends is across the sea.
        router.post("oms/customer/app/delivery/air_transport", call -> {
            JsonObject body = call.json();
            String receiver = str(body, "receiver_province_code");
            String sender = str(body, "sender_province_code");
            if (receiver == null || sender == null) {
                throw new Call.Failure(BAD_PARCEL, "Please choose the sender's and the receiver's area");
            }
            if (EAST.contains(receiver) == EAST.contains(sender)) {
                throw new Call.Failure(NOT_AIR_TRANSPORT, "This route is not carried by air");
            }
            JsonObject data = new JsonObject();
            data.addProperty("air_transport", true);
            return data;
        });

        router.post("oms/customer/app/rate/batch", call -> {
            JsonObject body = call.json();
            String session = call.header(LoginEndpoints.SESSION_HEADER);
            String accountId = session == null ? null : state.sessions.get(session);
            List<JsonObject> held = new ArrayList<>();
            for (JsonObject coupon : state.table("coupons")) {
                if (accountId != null && accountId.equals(str(coupon, "account_id"))) {
                    held.add(coupon);
                }
            }
            long promo = 0;
            String code = str(body, "promo_code");
            if (code != null && !code.isEmpty()) {
                JsonObject coupon = held.stream().filter(c -> code.equals(str(c, "promo_code"))).findFirst().orElse(null);
                if (coupon == null) {
                    throw new Call.Failure(PROMO_INVALID, "This coupon code cannot be used");
                }
                promo = num(coupon, "promo_amount");
            }
            JsonArray items = rates(state, body, field(body, "settlement_type"), !held.isEmpty(), promo);
            JsonObject data = new JsonObject();
            data.add("price_result", items);
            data.add("rates", items);
            return data;
        });

        router.post("oms/customer/app/rate/label_express_category", call -> {
            JsonObject body = call.json();
            JsonObject rate = new JsonObject();
            rate.addProperty("sender_province_code", str(body, "sp"));
            rate.addProperty("sender_city_code", str(body, "sc"));
            rate.addProperty("receiver_province_code", str(body, "dp"));
            rate.addProperty("receiver_city_code", str(body, "dc"));
            rate.addProperty("receiver_postal_code", str(body, "dz"));
            rate.addProperty("params_weight", 1000);
            JsonObject data = new JsonObject();
            data.add("data", rates(rate, field(body, "product_type")));
            return data;
        });

        router.post("oms/customer/app/rate/opd_insure", call -> {
            long weight = num(call.json(), "weight");
            if (weight <= 0) {
                throw new Call.Failure(BAD_PARCEL, "Please enter the weight");
            }
            JsonObject data = new JsonObject();
            data.addProperty("amount", opdFee(weight));
            return data;
        });

        // Insurance (box-shield cover above 5 kg) is offered with the standard product for parcels up to 10 kg.
        router.post("oms/customer/app/happy_return/find", call -> {
            JsonObject body = call.json();
            JsonArray items = new JsonArray();
            if (!body.has("weight") || body.get("weight").isJsonNull() || num(body, "weight") <= 10_000) {
                JsonObject condition = new JsonObject();
                condition.addProperty("expressCategory", 1);
                condition.addProperty("support_insured", true);
                condition.addProperty("support_opd_insure", num(body, "weight") <= 30_000);
                // Shown for a sender-paid standard parcel without COD or coupon; it recommends insurance,
                // and box-shield (OPD) cover for a parcel above 5 kg.
                condition.addProperty("needCod", 0);
                condition.addProperty("couponEnabled", 0);
                condition.addProperty("settlementType", 1);
                condition.addProperty("recommend_type", num(body, "weight") > 5_000 ? 2 : 1);
                JsonObject item = new JsonObject();
                item.addProperty("activity_name", "add_service_recommend");
                item.add("show_condition", condition);
                item.addProperty("prompt_message", num(body, "weight") > 5_000
                        ? "Add box-shield cover: if the parcel is damaged or lost, you are compensated for it."
                        : "Add insurance: declare the parcel's value, and if it is damaged or lost, you are compensated up to it.");
                items.add(item);
            }
            return items;
        });

        // Settlement types per product: sender or receiver pays; an enterprise account also has monthly settlement.
        router.get("oms/customer/app/settlement/relation", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            boolean ka = "KA".equals(account.get("kind").getAsString());
            JsonArray relations = new JsonArray();
            for (int category : new int[]{1, 2, 4}) {
                JsonArray types = new JsonArray();
                types.add(settlement(1, "Sender pays"));
                types.add(settlement(2, "Receiver pays"));
                if (ka) {
                    types.add(settlement(3, "Monthly settlement"));
                }
                JsonObject relation = new JsonObject();
                relation.addProperty("expressCategory", category);
                relation.add("settlementType", types);
                relations.add(relation);
            }
            return relations;
        });

        router.post("oms/customer/app/order", call -> {
            JsonObject body = call.json();
            JsonObject account = LoginEndpoints.account(call, state);
            checkSender(body);
            JsonObject order = newOrder(state, account, body, "C");
            JsonObject data = new JsonObject();
            data.addProperty("order_no", order.get("order_no").getAsString());
            data.add("pnos", order.get("pnos"));
            return data;
        });

        router.post("oms/customer/app/ka/order", call -> {
            JsonObject body = call.json();
            JsonObject account = LoginEndpoints.account(call, state);
            String warehouseId = str(body, "warehouse_id");
            JsonObject warehouse = warehouseId == null ? null : state.find("warehouses", "id", warehouseId);
            if (warehouse == null || !account.get("id").getAsString().equals(str(warehouse, "account_id"))) {
                throw new Call.Failure(ADDRESS_ISEMPTY, "Please choose a warehouse");
            }
            checkSender(body);
            JsonObject order = newOrder(state, account, body, "KA");
            // The next courier in turn; the order keeps it for its pickup (CourierEndpoints).
            int turn = CourierEndpoints.nextCourier(state);
            order.addProperty("courier_index", turn);
            JsonObject courier = state.table("couriers").get(turn);
            JsonObject data = new JsonObject();
            data.addProperty("name", courier.get("name").getAsString());
            data.addProperty("mobile", courier.get("mobile").getAsString());
            data.addProperty("timeout_at_text", LocalDateTime.now().plusHours(2)
                    .format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
            JsonArray tips = new JsonArray();
            tips.add("Pack it well before the courier arrives");
            tips.add("Write the tracking number on the parcel");
            data.add("tips_list", tips);
            return data;
        });

        router.get("oms/customer/app/order/{orderId}/detail", call -> {
            JsonObject parcel = RecordEndpoints.rowParcel(state, call.path("orderId"));
            JsonObject order = ownOrder(state, call, str(parcel, "order_id"));
            JsonObject detail = order.deepCopy();
            detail.remove("pnos");
            if (parcel != null) {
                for (String key : parcel.keySet()) {
                    if (!detail.has(key)) {
                        detail.add(key, parcel.get(key));
                    }
                }
                detail.addProperty("pno", parcel.get("pno").getAsString());
                detail.addProperty("estimate_total_amount", num(parcel, "total_amount")); // the parcel's own, not the task's
                detail.addProperty("delivery_method_category_text", AddressEndpoints.deliveryMethodText(state, detail));
            }
            return detail;
        });

        router.post("oms/customer/app/order/{orderId}/parcel_info", call -> alter(state, call, false));
        router.post("oms/customer/app/ka/order/{orderId}/parcel_info", call -> alter(state, call, true));

        // The warehouse a parcel left from, "A" while it is still one of the user's warehouses.
        router.get("oms/customer/app/ka/warehouse/parcel/{pno}", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject parcel = state.find("parcels", "pno", call.path("pno"));
            if (parcel == null || !account.get("id").getAsString().equals(str(parcel, "account_id"))) {
                throw new Call.Failure(BAD_PARCEL, "No such parcel");
            }
            JsonObject order = state.find("orders", "id", parcel.get("order_id").getAsString());
            String warehouseId = str(order, "warehouse_id");
            JsonObject warehouse = warehouseId == null ? null : state.find("warehouses", "id", warehouseId);
            JsonObject data = warehouse == null ? new JsonObject() : warehouse.deepCopy();
            data.addProperty("pno", parcel.get("pno").getAsString());
            data.addProperty("withinScope", warehouse != null
                    && account.get("id").getAsString().equals(str(warehouse, "account_id")) ? "A" : "B");
            return data;
        });

        // The box check of a placed order: the parcels are compared with the order's parcels.
        router.post("oms/customer/app/order/{orderNo}/box_verification", call -> {
            JsonObject body = call.json();
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject order = state.find("orders", "order_no", call.path("orderNo"));
            if (order == null || !account.get("id").getAsString().equals(str(order, "account_id"))) {
                throw new Call.Failure(CANNOT_MODIFY, "No such order");
            }
            JsonArray parcels = body.has("parcels") ? body.getAsJsonArray("parcels") : new JsonArray();
            int count = 0;
            for (JsonObject row : state.table("parcels")) {
                if (order.get("id").getAsString().equals(str(row, "order_id"))) {
                    count++;
                }
            }
            boolean matches = parcels.size() == count;
            order.addProperty("box_verified", matches);
            JsonObject data = new JsonObject();
            data.addProperty("order_no", order.get("order_no").getAsString());
            data.addProperty("parcels", parcels.size());
            data.addProperty("matches", matches);
            return data;
        });
    }

    private static void addCourier(State state, String name, String mobile) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("mobile", mobile);
        state.table("couriers").add(row);
    }

    private static void addFruitBox(State state, long code, String name, String volume, long price, long freight) {
        JsonObject row = new JsonObject();
        row.addProperty("code", code);
        row.addProperty("name", name);
        row.addProperty("volume", volume);
        row.addProperty("price", price);
        row.addProperty("freight_price", freight);
        state.table("fruit_materials").add(row);
    }

    /** A strategy that is on, with one factor and the message the app shows for it. */
    private static void addStrategy(State state, String name, float factor, String message) {
        JsonObject content = new JsonObject();
        content.addProperty("message", message);
        content.addProperty("content_name", name);
        JsonArray contents = new JsonArray();
        contents.add(content);
        JsonObject factorRow = new JsonObject();
        factorRow.addProperty("factor", factor);
        factorRow.add("content_list", contents);
        factorRow.add("app_promotion_content", content.deepCopy());
        JsonArray factors = new JsonArray();
        factors.add(factorRow);
        JsonObject row = new JsonObject();
        row.addProperty("strategy_name", name);
        row.addProperty("strategy_enabled", true);
        row.add("factor_list", factors);
        state.table("promotion_strategies").add(row);
    }

    private static void addPrompt(State state, String type, String postal, String scene, String message) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.addProperty("prompt_type", type);
        row.addProperty("postal_code", postal);
        row.addProperty("scene", scene);
        row.addProperty("message", message);
        state.table("prompts").add(row);
    }

    private static void addDefaultDoc(State state, String scenario, String name) {
        JsonObject item = new JsonObject();
        item.addProperty("inventory_name", name);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject row = new JsonObject();
        row.addProperty("scenario", scenario);
        row.add("inventory_list", items);
        state.table("default_docs").add(row);
    }

    /** Rows of the asked types or scenes whose postal code is unset or is the receiver's or the sender's. */
    private static JsonArray prompts(State state, JsonObject body) {
        List<String> types = strings(body, "prompt_types");
        List<String> scenes = strings(body, "scene_type_codes");
        String postal = str(body, "postal_code");
        String srcPostal = str(body, "src_postal_code");
        JsonArray found = new JsonArray();
        for (JsonObject row : state.table("prompts")) {
            String at = str(row, "postal_code");
            if ((types.contains(str(row, "type")) || scenes.contains(str(row, "scene")))
                    && (at == null || at.equals(postal) || at.equals(srcPostal))) {
                JsonObject prompt = row.deepCopy();
                prompt.remove("postal_code");
                prompt.remove("scene");
                found.add(prompt);
            }
        }
        return found;
    }

    private static List<String> strings(JsonObject body, String field) {
        List<String> values = new ArrayList<>();
        if (body.has(field) && body.get(field).isJsonArray()) {
            for (JsonElement value : body.getAsJsonArray(field)) {
                values.add(value.getAsString());
            }
        }
        return values;
    }

    private static JsonObject settlement(int type, String text) {
        JsonObject row = new JsonObject();
        row.addProperty("settlementType", type);
        row.addProperty("settlementTypeText", text);
        return row;
    }

    /** The words for a product (express category) and for who pays (settlement type), as the rates give them. */
    static String productText(long category) {
        return category == 2 ? "Speed" : category == 4 ? "Bulky" : "Standard";
    }

    static String payerText(long settlement) {
        return settlement == 2 ? "Receiver pays" : settlement == 3 ? "Monthly settlement" : "Sender pays";
    }

    /** Rates for a body built here, which names no delivery method (so no state is needed for its words). */
    private static JsonArray rates(JsonObject body, Integer settlementType) throws Call.Failure {
        return rates(null, body, settlementType, false, 0);
    }

    /**
     * One RatesItem per product, each holding the parcel's RateBatch for that product, less the coupon's [promo]; the
     * delivery method asked for comes back with its words from [state].
     */
    private static JsonArray rates(State state, JsonObject body, Integer settlementType, boolean supportPromo, long promo) throws Call.Failure {
        int zone = zone(body);
        long[] surcharge = OrderEndpoints.surcharge(str(body, "receiver_postal_code"));
        long weight = chargeableWeight(num(body, "params_weight"), num(body, "params_length"),
                num(body, "params_width"), num(body, "params_height"));
        if (weight <= 0) {
            throw new Call.Failure(BAD_PARCEL, "Please enter the weight");
        }
        long cod = flag(body, "cod_enabled") ? num(body, "cod_amount") : 0;
        if (cod > COD_MAX) {
            throw new Call.Failure(COD_OVER_CAP, "The COD amount cannot exceed RM" + COD_MAX / 100);
        }
        JsonArray items = new JsonArray();
        for (int category : HomeEndpoints.products(weight, num(body, "params_length"), num(body, "params_width"), num(body, "params_height"),
                str(body, "receiver_postal_code"))) {
            long freight = freight(zone, weight, category);
            JsonArray amounts = new JsonArray();
            long total = 0;
            // Speed is the standard freight plus its speed surcharge, each on its own line; the freight line
            // includes the receiver zone's surcharge.
            long standardFreight = freight(zone, weight, 1);
            total += amount(amounts, "PARCEL_AMOUNT", "Freight", standardFreight + surcharge[1]);
            if (freight > standardFreight) {
                total += amount(amounts, "SPEED_AMOUNT", "Speed surcharge", freight - standardFreight);
            }
            if (cod > 0) {
                total += amount(amounts, "COD_TRANSFER_AMOUNT", "COD fee", Math.max(100, cod / 100));
            }
            long declared = flag(body, "insured") ? num(body, "insure_declare_value") : 0;
            if (declared > 0) {
                total += amount(amounts, "INSURE_AMOUNT", "Declared value insurance", Math.max(100, declared / 200));
            }
            // The OPD line is always quoted: its fee when asked for, else 0 (the service screen reads it).
            total += amount(amounts, "OPD_INSURE_AMOUNT", "OPD insurance", flag(body, "opd_insured") ? opdFee(weight) : 0);
            // So is the upcountry line (the price breakdown reads it): the receiver zone's surcharge, which the
            // freight line above includes.
            amount(amounts, "UPCOUNTRY_AMOUNT", "Upcountry surcharge", surcharge[1]);
            if (flag(body, "freight_insured")) {
                total += amount(amounts, "FREIGHT_INSURE_AMOUNT", "Freight insurance", Math.max(10, freight / 50));
            }
            long discount = Math.min(promo, total);
            amount(amounts, "TOTAL_AMOUNT", "Total", total - discount);

            JsonObject rate = new JsonObject();
            rate.addProperty("express_category", category);
            rate.addProperty("express_category_text", productText(category));
            rate.add("order_amounts", amounts);
            rate.addProperty("cod_amount", cod);
            rate.addProperty("insure_declare_value", declared);
            rate.addProperty("freight_insure_enabled", flag(body, "freight_insured"));
            rate.addProperty("opd_insure_enabled", flag(body, "opd_insured"));
            if (body.has("delivery_method_category") && !body.get("delivery_method_category").isJsonNull()) {
                rate.add("delivery_method_category", body.get("delivery_method_category"));
                rate.addProperty("delivery_method_category_text", AddressEndpoints.deliveryMethodText(state, body));
            }
            int settlement = settlementType == null ? 1 : settlementType;
            rate.addProperty("settlement_type", settlement);
            rate.addProperty("settlement_type_text", payerText(settlement));
            rate.addProperty("promo_amount", discount);
            rate.addProperty("restricted_enabled", false);
            rate.addProperty("support_freight_insure", true);
            rate.addProperty("support_insured", true);
            rate.addProperty("support_opd_insure", weight <= 30_000);
            rate.addProperty("support_promo_code", supportPromo);
            rate.addProperty("tips", category == 2 ? "Delivered the next working day" : category == 4 ? "Delivered in 3 to 5 working days" : "Delivered in 2 to 4 working days");
            rate.addProperty("upcountry", surcharge[0] == 1);
            rate.addProperty("region_surcharge_category", surcharge[0]);
            // Fruit boxes go only with the fruit product (category 5), which these products are not.
            rate.addProperty("fruit_material_enable", category == 5);
            JsonArray list = new JsonArray();
            list.add(rate);
            JsonObject item = new JsonObject();
            item.add("rates", list);
            items.add(item);
        }
        return items;
    }

    private static long amount(JsonArray amounts, String item, String text, long amount) {
        JsonObject line = new JsonObject();
        line.addProperty("amount", amount);
        line.addProperty("currency", "MYR");
        line.addProperty("hidden", false);
        line.addProperty("item", item);
        line.addProperty("item_text", text);
        line.addProperty("amount_text", amount == 0 ? "0" : String.format(java.util.Locale.ROOT, "%.2f", amount / 100.0));
        amounts.add(line);
        return amount;
    }

    /** 1 within a city, 2 within a province, 3 elsewhere; a missing receiver zone is refused. */
    static int zone(JsonObject body) throws Call.Failure {
        String receiverProvince = str(body, "receiver_province_code");
        if (receiverProvince == null || receiverProvince.isEmpty()) {
            throw new Call.Failure(BAD_PARCEL, "Please choose the receiver's area");
        }
        String senderProvince = str(body, "sender_province_code");
        if (!receiverProvince.equals(senderProvince)) {
            return 3;
        }
        String receiverCity = str(body, "receiver_city_code");
        return receiverCity != null && receiverCity.equals(str(body, "sender_city_code")) ? 1 : 2;
    }

    static long chargeableWeight(long grams, long length, long width, long height) {
        long volume = length * width * height / 5;
        return Math.max(grams, volume);
    }

    static long freight(int zone, long grams, int category) {
        long extraKg = Math.max(0, (grams + 999) / 1000 - 1);
        long freight = FIRST_KG[zone] + extraKg * EXTRA_KG[zone];
        return category == 2 ? freight * 3 / 2 : freight;
    }

    private static long opdFee(long grams) {
        return 200 + (grams + 999) / 1000 * 50;
    }

    private static void checkSender(JsonObject body) throws Call.Failure {
        for (String field : new String[]{"src_name", "src_phone", "src_province_code", "src_detail_address"}) {
            String value = str(body, field);
            if (value == null || value.trim().isEmpty()) {
                throw new Call.Failure(ADDRESS_ISEMPTY, "The sender's address is incomplete");
            }
        }
        String lat = str(body, "src_lat");
        String lng = str(body, "src_lng");
        if (!isNumber(lat) || !isNumber(lng)) {
            throw new Call.Failure(LOCATION_NOT_IN_ORDERAREA, "The pickup location is not in a service area");
        }
        if (!body.has("parcels") || body.getAsJsonArray("parcels").size() == 0) {
            throw new Call.Failure(BAD_PARCEL, "Please add a receiver");
        }
    }

    /** Stores the order and its parcels, each priced here; the order row carries its pnos. */
    private static JsonObject newOrder(State state, JsonObject account, JsonObject body, String kind) throws Call.Failure {
        long id = state.nextId("orders");
        JsonObject order = new JsonObject();
        order.addProperty("id", String.valueOf(id));
        order.addProperty("order_no", (kind.equals("KA") ? "KO" : "CO") + String.format("%08d", id));
        order.addProperty("account_id", account.get("id").getAsString());
        order.addProperty("kind", kind);
        order.addProperty("status", 1);
        order.addProperty("created_at", System.currentTimeMillis() / 1000);
        for (String key : new String[]{"warehouse_id", "src_name", "src_phone", "src_country_code", "src_province_code",
                "src_city_code", "src_district_code", "src_postal_code", "src_detail_address", "remark", "src_lat",
                "src_lng", "estimate_total_amount", "cod_number"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                order.add(key, body.get(key));
            }
        }
        List<JsonObject> parcels = new ArrayList<>();
        long total = 0;
        for (JsonElement element : body.getAsJsonArray("parcels")) {
            JsonObject parcel = element.getAsJsonObject().deepCopy();
            checkReceiver(parcel, "dst_name", "dst_phone", "dst_detail_address");
            total += price(parcel, body, "src_");
            parcel.addProperty("pno", "VB" + String.format("%010d", state.nextId("pno")));
            parcel.addProperty("order_id", order.get("id").getAsString());
            parcel.addProperty("order_no", order.get("order_no").getAsString());
            parcel.addProperty("account_id", account.get("id").getAsString());
            parcels.add(parcel);
        }
        JsonArray pnos = new JsonArray();
        for (JsonObject parcel : parcels) {
            state.table("parcels").add(parcel);
            pnos.add(parcel.get("pno").getAsString());
        }
        order.addProperty("total_amount", total);
        order.add("pnos", pnos);
        AddressEndpoints.zoneNames(order, "src_");
        state.table("orders").add(order);
        return order;
    }

    private static void checkReceiver(JsonObject parcel, String name, String phone, String address) throws Call.Failure {
        for (String field : new String[]{name, phone, address}) {
            String value = str(parcel, field);
            if (value == null || value.trim().isEmpty()) {
                throw new Call.Failure(BAD_PARCEL, "Please fill in the receiver's information");
            }
        }
    }

    /** Prices the parcel with its chosen product, stores its amounts on it and returns its total. */
    static long price(JsonObject parcel, JsonObject sender, String senderPrefix) throws Call.Failure {
        JsonObject rate = new JsonObject();
        rate.addProperty("sender_province_code", str(sender, senderPrefix + "province_code"));
        rate.addProperty("sender_city_code", str(sender, senderPrefix + "city_code"));
        rate.addProperty("receiver_province_code", str(parcel, "dst_province_code"));
        rate.addProperty("receiver_city_code", str(parcel, "dst_city_code"));
        rate.addProperty("receiver_postal_code", str(parcel, "dst_postal_code"));
        rate.addProperty("params_weight", num(parcel, "weight"));
        rate.addProperty("params_length", num(parcel, parcel.has("length") ? "length" : "src_length"));
        rate.addProperty("params_width", num(parcel, parcel.has("width") ? "width" : "src_width"));
        rate.addProperty("params_height", num(parcel, parcel.has("height") ? "height" : "src_height"));
        rate.addProperty("cod_enabled", flag(parcel, "cod_enabled") ? 1 : 0);
        rate.addProperty("cod_amount", num(parcel, "cod_amount"));
        rate.addProperty("insured", flag(parcel, "insured") ? 1 : 0);
        rate.addProperty("insure_declare_value", num(parcel, "insure_declare_value"));
        rate.addProperty("opd_insured", flag(parcel, "opd_insure_enabled") ? 1 : 0);
        rate.addProperty("freight_insured", flag(parcel, "freight_insure_enabled") ? 1 : 0);
        Integer settlement = field(parcel, "settlement_type");
        int category = parcel.has("express_category") ? (int) num(parcel, "express_category") : 1;
        JsonArray items = rates(rate, settlement);
        // The rate of the parcel's product (the first offered where it is not).
        JsonObject chosen = items.get(0).getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject();
        for (JsonElement item : items) {
            JsonObject offered = item.getAsJsonObject().getAsJsonArray("rates").get(0).getAsJsonObject();
            if (num(offered, "express_category") == category) {
                chosen = offered;
            }
        }
        JsonArray amounts = chosen.getAsJsonArray("order_amounts");
        parcel.add("order_amounts", amounts);
        long total = amounts.get(amounts.size() - 1).getAsJsonObject().get("amount").getAsLong();
        parcel.addProperty("total_amount", total);
        // What the parcel pages show beside the numbers: place names, product, freight and total, price policy,
        // charged weight, speed fee, item type.
        AddressEndpoints.zoneNames(parcel, "dst_");
        parcel.add("express_category", chosen.get("express_category"));
        parcel.add("express_category_text", chosen.get("express_category_text"));
        JsonObject freight = new JsonObject();
        freight.addProperty("key", "PARCEL_AMOUNT_BEFORE");
        freight.addProperty("label", "Freight");
        freight.add("amount", amounts.get(0).getAsJsonObject().get("amount"));
        JsonObject sum = new JsonObject();
        sum.addProperty("key", "STORE_TOTAL_AMOUNT");
        sum.addProperty("label", "Total");
        sum.addProperty("amount", total);
        JsonArray quoted = new JsonArray();
        quoted.add(freight);
        // The quoted lines the parcel keeps, if any: the COD transfer fee (its details show it), the speed surcharge
        // and the declared-value insurance
        long speed = 0, insure = 0;
        for (JsonElement element : amounts) {
            JsonObject line = element.getAsJsonObject();
            String item = str(line, "item");
            if ("COD_TRANSFER_AMOUNT".equals(item)) {
                JsonObject fee = new JsonObject();
                fee.addProperty("key", item);
                fee.add("label", line.get("item_text"));
                fee.add("amount", line.get("amount"));
                quoted.add(fee);
            } else if ("SPEED_AMOUNT".equals(item)) {
                speed = line.get("amount").getAsLong();
            } else if ("INSURE_AMOUNT".equals(item)) {
                insure = line.get("amount").getAsLong();
            }
        }
        quoted.add(sum);
        parcel.add("amount_list", quoted);
        int zone = zone(rate);
        parcel.addProperty("price_policy_text", String.format(java.util.Locale.ROOT,
                "First kg %.2f, each further kg %.2f", FIRST_KG[zone] / 100.0, EXTRA_KG[zone] / 100.0));
        long charged = chargeableWeight(num(rate, "params_weight"), num(rate, "params_length"),
                num(rate, "params_width"), num(rate, "params_height"));
        parcel.addProperty("store_weight", charged);
        parcel.addProperty("speed_amount", speed);
        parcel.addProperty("insure_amount", insure);
        parcel.addProperty("exhibition_weight", num(parcel, "weight"));
        parcel.addProperty("article_category_text", HomeEndpoints.categoryName(num(parcel, "article_category")));
        return total;
    }

    /** The order of this id, if the signed-in account placed it. */
    private static JsonObject ownOrder(State state, Call call, String orderId) throws Call.Failure {
        JsonObject account = LoginEndpoints.account(call, state);
        JsonObject order = state.find("orders", "id", orderId);
        if (order == null || !account.get("id").getAsString().equals(str(order, "account_id"))) {
            throw new Call.Failure(CANNOT_MODIFY, "No such order");
        }
        return order;
    }

    /**
     * A new receiver and parcel for an order that is still waiting for pickup (status 1); the parcel is
     * priced again. The KA form names the receiver without a prefix, the consumer form with dst_. The answer is the
     * changed parcel (the app's callbacks take a non-null data).
     */
    private static Object alter(State state, Call call, boolean ka) throws Call.Failure {
        // The body is read first, so a refusal leaves no unread request on the connection.
        JsonObject body = call.json();
        JsonObject parcel = RecordEndpoints.rowParcel(state, call.path("orderId"));
        JsonObject order = ownOrder(state, call, str(parcel, "order_id"));
        if (order.get("status").getAsInt() != 1) {
            throw new Call.Failure(CANNOT_MODIFY, "This order can no longer be modified");
        }
        JsonObject changed = parcel.deepCopy();
        if (ka) {
            String[][] names = {{"name", "dst_name"}, {"phone", "dst_phone"}, {"phone2", "dst_phone2"},
                    {"country_code", "dst_country_code"}, {"province_code", "dst_province_code"},
                    {"city_code", "dst_city_code"}, {"district_code", "dst_district_code"},
                    {"postal_code", "dst_postal_code"}, {"detail_address", "dst_detail_address"},
                    {"mProductTypeId", "article_category"}, {"mLength", "length"}, {"mWidth", "width"},
                    {"mHeight", "height"}, {"remark", "remark"}};
            for (String[] name : names) {
                copy(body, name[0], changed, name[1]);
            }
        } else {
            for (String key : new String[]{"dst_name", "dst_phone", "dst_phone2", "dst_province_code", "dst_city_code",
                    "dst_district_code", "dst_postal_code", "dst_detail_address", "article_category"}) {
                copy(body, key, changed, key);
            }
            copy(body, "country_code", changed, "dst_country_code");
            copy(body, "src_length", changed, "length");
            copy(body, "src_width", changed, "width");
            copy(body, "src_height", changed, "height");
            copy(body, "otherArticleDesc", changed, "remark");
        }
        for (String key : new String[]{"weight", "insured", "insure_declare_value", "cod_enabled", "cod_amount",
                "express_category", "freight_insure_enabled", "delivery_method_category", "opd_insure_enabled",
                "cogs_amount", "settlement_type", "promo_code", "order_item_info_list"}) {
            copy(body, key, changed, key);
        }
        checkReceiver(changed, "dst_name", "dst_phone", "dst_detail_address");
        long before = parcel.has("total_amount") ? parcel.get("total_amount").getAsLong() : 0;
        long after = price(changed, order, "src_");
        for (String key : changed.keySet()) {
            parcel.add(key, changed.get(key));
        }
        order.addProperty("total_amount", num(order, "total_amount") - before + after);
        return parcel.deepCopy();
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey) && !from.get(fromKey).isJsonNull()) {
            to.add(toKey, from.get(fromKey));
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

    private static Integer field(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? (int) num(body, field) : null;
    }

    /** A flag sent as 1/0 or true/false. */
    private static boolean flag(JsonObject body, String field) {
        if (!body.has(field) || body.get(field).isJsonNull()) {
            return false;
        }
        JsonElement value = body.get(field);
        if (value.getAsJsonPrimitive().isBoolean()) {
            return value.getAsBoolean();
        }
        return value.getAsDouble() != 0;
    }

    private static boolean isNumber(String value) {
        if (value == null) {
            return false;
        }
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The weight restrictions of the order screens ("restricted_rules" {scene, area_code (postal or
     * district code), min_weight, max_weight}, grams): per scene, switched on when the scene has rules.
     */
    private static void registerRestrictions(Router router, State state) {
        addRestriction(state, "DELIVERY", "87000", null, 30_000L);
        addRestriction(state, "DELIVERY", "07000", 100L, 20_000L);
        addRestriction(state, "BATCH", "87000", null, 20_000L);
        router.get("oms/customer/app/parcel/restricted_rule", call -> {
            String scene = call.query("scene");
            if (scene == null || scene.isEmpty()) {
                throw new Call.Failure(BAD_PARCEL, "scene is required");
            }
            JsonObject map = new JsonObject();
            for (JsonObject row : state.table("restricted_rules")) {
                if (!scene.equals(row.get("scene").getAsString())) continue;
                JsonObject rule = new JsonObject();
                rule.add("min_weight", row.get("min_weight"));
                rule.add("max_weight", row.get("max_weight"));
                map.add(row.get("area_code").getAsString(), rule);
            }
            JsonObject data = new JsonObject();
            data.addProperty("restricted_switch_enabled", map.size() > 0);
            data.add("parcel_restricted_map", map);
            return data;
        });
    }

    private static void addRestriction(State state, String scene, String areaCode, Long min, Long max) {
        JsonObject row = new JsonObject();
        row.addProperty("scene", scene);
        row.addProperty("area_code", areaCode);
        row.addProperty("min_weight", min);
        row.addProperty("max_weight", max);
        state.table("restricted_rules").add(row);
    }

    /** Refusal of a voucher number that is unknown or has ended. */
    static final int VOUCHER_INVALID = 100701;

    /**
     * Vouchers ("vouchers" {voucher_no, coupon_total_amount (cents), finished_at (seconds)}): the order
     * screen looks one up by its number; an unknown or ended voucher is refused.
     */
    private static void registerVouchers(Router router, State state) {
        long now = System.currentTimeMillis() / 1000;
        addVoucher(state, "VB1000", 1000, now + 30L * 24 * 3600);
        addVoucher(state, "VB500", 500, now + 7L * 24 * 3600);
        addVoucher(state, "VBOLD", 800, now - 24L * 3600);
        router.get("oms/customer/app/coupon/voucher/{voucherNo}", call -> {
            JsonObject voucher = state.find("vouchers", "voucher_no", call.path("voucherNo"));
            if (voucher == null || voucher.get("finished_at").getAsLong() < System.currentTimeMillis() / 1000) {
                throw new Call.Failure(VOUCHER_INVALID, "This voucher does not exist or has ended");
            }
            JsonObject data = new JsonObject();
            data.add("coupon_total_amount", voucher.get("coupon_total_amount"));
            data.add("finished_at", voucher.get("finished_at"));
            return data;
        });
    }

    private static void addVoucher(State state, String number, long amount, long finishedAt) {
        JsonObject row = new JsonObject();
        row.addProperty("voucher_no", number);
        row.addProperty("coupon_total_amount", amount);
        row.addProperty("finished_at", finishedAt);
        state.table("vouchers").add(row);
    }
}
