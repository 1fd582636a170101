// Part of the backend stand-in: the endpoints for batch orders, printing, insurance, coupons, item types, parcel operations.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

final class OrderEndpoints implements Endpoints {
    /** Refusal code of a wrong or missing field. */
    static final int BAD_FIELD = 1001;
    /** Refusal code of a parcel number that is not the user's. */
    static final int NO_SUCH_PARCEL = 3001;
    /** Refusal code of an urge or a change on a parcel already delivered. */
    static final int PARCEL_DELIVERED = 3002;
    /** Refusal code of a route the speed service does not reach. */
    static final int SPEED_NOT_OFFERED = 3003;
    /** Island postal codes: no COD on labels and no speed service there. */
    static final java.util.List<String> ISLANDS = java.util.List.of("07000", "87000", "32300", "86800");
    /**
     * Zones with a surcharge, by postal code: up-country zones (category 1) and travel areas (category 2), each with
     * its fee in cents.
     */
    static final String[][] SURCHARGE_ZONES = {{"22200", "1", "500"}, {"27600", "1", "800"}, {"39000", "1", "0"},
            {"68000", "2", "300"}, {"43000", "2", "200"}};
    /** Largest declared value that can be insured, in cents. */
    static final long MAX_DECLARED_VALUE = 50_000_000L;

    @Override
    public void register(Router router, State state) {
        registerCourierOrder(router, state);

        // The insurance fee of a declared value: 0.5% of it, at least 1.00 (the rate endpoint's rule).
        router.post("oms/customer/app/rate/insure", call -> {
            JsonObject body = call.json();
            long declared = body.has("insure_declare_value") ? body.get("insure_declare_value").getAsLong() : 0;
            if (declared <= 0) {
                throw new Call.Failure(BAD_FIELD, "Please enter the declared value");
            }
            if (declared > MAX_DECLARED_VALUE) {
                throw new Call.Failure(BAD_FIELD, "The declared value cannot exceed " + MAX_DECLARED_VALUE / 100);
            }
            JsonObject data = new JsonObject();
            data.addProperty("insure_declare_value", declared);
            data.addProperty("insure_amount", Math.max(100, declared / 200));
            return data;
        });

        // Prices each row of a batch from one sender address; each row also gets its delivery time promise.
        router.post("oms/customer/app/ka/batch/rate", call -> {
            LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            if (blank(body, "province_code") || blank(body, "city_code")) {
                throw new Call.Failure(BAD_FIELD, "Please choose the sender's address");
            }
            JsonArray rows = body.has("parcel_list") && body.get("parcel_list").isJsonArray()
                    ? body.getAsJsonArray("parcel_list") : new JsonArray();
            if (rows.size() == 0) {
                throw new Call.Failure(BAD_FIELD, "Please add a receiver");
            }
            JsonArray priced = new JsonArray();
            int index = 0;
            for (JsonElement element : rows) {
                index++;
                JsonObject parcel = element.getAsJsonObject().deepCopy();
                if (blank(parcel, "dst_name") || blank(parcel, "dst_province_code")) {
                    throw new Call.Failure(BAD_FIELD, "Row " + index + ": please enter the receiver and the address");
                }
                long total = PlaceOrderEndpoints.price(parcel, body, "");
                JsonObject row = new JsonObject();
                row.addProperty("dst_name", str(parcel, "dst_name"));
                row.addProperty("total_amount", total);
                row.add("speed_sla_dto", speedPromise(str(body, "province_code"), str(parcel, "dst_postal_code")));
                priced.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("order_list", priced);
            return data;
        });

        // A label order printed on the spot by an enterprise user: stored as a parcel of that user.
        router.post("oms/customer/app/ka/receipt/order", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            for (String[] field : new String[][]{{"name", "sender's name"}, {"phone", "sender's phone"},
                    {"src_detail_address", "sender's address"}, {"dst_name", "receiver's name"},
                    {"dst_phone", "receiver's phone"}, {"dst_detail_address", "receiver's address"}}) {
                if (blank(body, field[0])) {
                    throw new Call.Failure(BAD_FIELD, "Please enter the " + field[1]);
                }
            }
            if (flag(body, "rcv_cod_enabled") && num(body, "rcv_cod_amount") <= 0) {
                throw new Call.Failure(BAD_FIELD, "Please enter the COD amount");
            }
            JsonObject parcel = new JsonObject();
            long id = state.nextId("pno");
            String pno = "VB" + String.format("%010d", id);
            parcel.addProperty("pno", pno);
            parcel.addProperty("encrypt_recent_pno", "E" + pno);
            parcel.addProperty("taskId", String.valueOf(id));
            parcel.addProperty("account_id", account.get("id").getAsString());
            parcel.addProperty("state", 1);
            parcel.addProperty("src_name", str(body, "name"));
            parcel.addProperty("src_phone", str(body, "phone"));
            parcel.addProperty("dst_name", str(body, "dst_name"));
            parcel.addProperty("dst_phone", str(body, "dst_phone"));
            for (String side : new String[]{"src_", "dst_"}) {
                for (String key : new String[]{"country_code", "province_code", "city_code", "district_code",
                        "postal_code", "detail_address"}) {
                    parcel.addProperty(side + key, str(body, side + key));
                }
                // Sorting abbreviation: the province and city codes the label is sorted by.
                parcel.addProperty(side + "abbreviation", (str(body, side + "province_code") + "-"
                        + str(body, side + "city_code")).toUpperCase());
                AddressEndpoints.zoneNames(parcel, side);
                if (str(body, side + "postal_code") == null) {
                    parcel.addProperty(side + "postal_code", "");
                }
            }
            parcel.addProperty("cod_enabled", flag(body, "rcv_cod_enabled"));
            if (flag(body, "rcv_cod_enabled")) {
                parcel.addProperty("cod_amount", num(body, "rcv_cod_amount"));
            }
            parcel.addProperty("insured", flag(body, "insured"));
            parcel.addProperty("insure_declare_value", num(body, "insure_declare_value"));
            parcel.addProperty("remark", str(body, "remark"));
            parcel.addProperty("printer_mac", str(body, "mac"));
            parcel.addProperty("opd_insure_enabled", flag(body, "opd_insure_enabled"));
            // The product and the payer the label was made with.
            parcel.addProperty("express_category", Math.max(1, num(body, "express_category")));
            parcel.addProperty("settlement_type", Math.max(1, num(body, "settlement_type")));
            if (body.has("order_item_info_list") && body.get("order_item_info_list").isJsonArray()) {
                parcel.add("order_item_info_list", body.get("order_item_info_list"));
            }
            // A label names no weight or item type: it is priced as its rate was quoted (1 kg), its goods as Others.
            parcel.addProperty("created_at", System.currentTimeMillis() / 1000);
            parcel.addProperty("weight", 1000);
            parcel.addProperty("article_category", 99);
            PlaceOrderEndpoints.price(parcel, parcel, "src_");
            state.table("parcels").add(parcel);
            JsonObject data = parcel.deepCopy();
            data.addProperty("meow_pno", pno);
            return data;
        });

        // Naming the signed-in user's insurance beneficiary (a person or a company). The latest one named is
        // kept; the account's beneficiary_enabled turns false, which lets the app turn insurance on.
        router.post("oms/customer/app/insurance/beneficiary", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            long type = num(body, "beneficiary_type");
            if (type != 1 && type != 2) {
                throw new Call.Failure(BAD_FIELD, "Unknown beneficiary type");
            }
            if (blank(body, "beneficiary_name")) {
                throw new Call.Failure(BAD_FIELD, type == 2 ? "Please enter the company name"
                        : "Please enter the beneficiary's name");
            }
            if (type == 2 && blank(body, "credentials_number")) {
                throw new Call.Failure(BAD_FIELD, "Please enter the company registration number");
            }
            String accountId = account.get("id").getAsString();
            state.table("beneficiaries").removeIf(row -> accountId.equals(str(row, "account_id")));
            JsonObject beneficiary = new JsonObject();
            beneficiary.addProperty("account_id", accountId);
            beneficiary.addProperty("beneficiary_type", type);
            beneficiary.addProperty("beneficiary_name", str(body, "beneficiary_name").trim());
            if (body.has("appellation_category") && !body.get("appellation_category").isJsonNull()) {
                beneficiary.addProperty("appellation_category", num(body, "appellation_category"));
            }
            if (!blank(body, "credentials_number")) {
                beneficiary.addProperty("credentials_number", str(body, "credentials_number").trim());
            }
            state.table("beneficiaries").add(beneficiary);
            account.addProperty("beneficiary_enabled", false);
            JsonObject data = beneficiary.deepCopy();
            data.remove("account_id");
            return data;
        });

        // The islands, where labels take no COD, batch labels get a notice and speed is not offered.
        for (String postal : ISLANDS) {
            JsonObject prompt = new JsonObject();
            prompt.addProperty("type", "APP_PRINT_LABEL_3PL_DISABLE_COD");
            prompt.addProperty("prompt_type", "APP_PRINT_LABEL_3PL_DISABLE_COD");
            prompt.addProperty("postal_code", postal);
            prompt.addProperty("message", "COD is not available for labels to this island");
            state.table("prompts").add(prompt);
            JsonObject batch = new JsonObject();
            batch.addProperty("type", "APP_PRINT_LABEL_BATCH");
            batch.addProperty("prompt_type", "APP_PRINT_LABEL_BATCH");
            batch.addProperty("postal_code", postal);
            batch.addProperty("message", "Parcels to " + postal + " are shipped to an island and take 2 to 3 more days");
            state.table("prompts").add(batch);
        }

        // The surcharge of the receiver's zone, by its postal code.
        router.post("oms/customer/app/address/upcountry", call -> {
            JsonObject body = call.json();
            if (blank(body, "postal_code") && blank(body, "district_code")) {
                throw new Call.Failure(BAD_FIELD, "Please choose the receiver's area");
            }
            long[] zone = surcharge(str(body, "postal_code"));
            JsonObject data = new JsonObject();
            long category = zone[0];
            long amount = zone[1];
            data.addProperty("region_surcharge_category", category);
            data.addProperty("upcountry_charge", category == 1 && amount > 0);
            data.addProperty("upcountry_amount", amount);
            return data;
        });

        // The speed service promise from the sender's area to the receiver's postal code (speedPromise);
        // islands are not reached.
        router.post("oms/customer/app/speed/sla_info_area", call -> {
            LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            if (blank(body, "src_province_code")) {
                throw new Call.Failure(BAD_FIELD, "Please choose the sender's address");
            }
            String postal = str(body, "dst_postal_code");
            if (postal == null || postal.trim().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please choose the receiver's area");
            }
            JsonObject data = speedPromise(str(body, "src_province_code"), postal);
            if (data == null) {
                throw new Call.Failure(SPEED_NOT_OFFERED, "Speed service is not available for this address");
            }
            return data;
        });

        // A printer a label was printed on: kept per account; the answer counts that printer's reports.
        router.post("oms/customer/app/printer/report", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            if (blank(body, "device_name") || blank(body, "device_mac")) {
                throw new Call.Failure(BAD_FIELD, "Unknown printer");
            }
            JsonObject row = body.deepCopy();
            row.addProperty("account_id", account.get("id").getAsString());
            state.table("printer_reports").add(row);
            long times = 0;
            for (JsonObject report : state.table("printer_reports")) {
                if (str(body, "device_mac").equals(str(report, "device_mac"))) {
                    times++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("device_name", str(body, "device_name"));
            data.addProperty("print_times", times);
            return data;
        });

        // A parsed address text: kept with what was read from it; the answer is its report id.
        router.post("oms/customer/app/address/parse/report", call -> {
            JsonObject body = call.json();
            if (blank(body, "text")) {
                throw new Call.Failure(BAD_FIELD, "Nothing to report");
            }
            JsonObject row = body.deepCopy();
            String id = "R" + state.nextId("address_report");
            row.addProperty("report_id", id);
            state.table("address_reports").add(row);
            JsonObject data = new JsonObject();
            data.addProperty("report_id", id);
            return data;
        });

        // Urging the delivery of a parcel the user sends or receives.
        router.post("oms/customer/app/parcel/{pno}/reminder", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject parcel = ownParcel(state, account, call.path("pno"));
            if (num(parcel, "state") == 5) {
                throw new Call.Failure(PARCEL_DELIVERED, "The parcel has already been delivered");
            }
            int type = call.json().has("hurry_parcel_type") ? call.json().get("hurry_parcel_type").getAsInt() : 0;
            if (type != 1 && type != 2) {
                throw new Call.Failure(BAD_FIELD, "Unknown reminder type");
            }
            JsonObject reminder = new JsonObject();
            reminder.addProperty("pno", parcel.get("pno").getAsString());
            reminder.addProperty("account_id", account.get("id").getAsString());
            reminder.addProperty("hurry_parcel_type", type);
            state.table("reminders").add(reminder);
            long times = 0;
            for (JsonObject row : state.table("reminders")) {
                if (parcel.get("pno").getAsString().equals(str(row, "pno"))) {
                    times++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("rminder_msg", "The courier has been urged to deliver parcel " + parcel.get("pno").getAsString()
                    + (times > 1 ? " (urged " + times + " times)" : ""));
            return data;
        });

        // Moving a parcel's delivery to a later day.
        router.post("oms/customer/app/parcel/{pno}/delivery_time", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject parcel = ownParcel(state, account, call.path("pno"));
            if (num(parcel, "state") == 5) {
                throw new Call.Failure(PARCEL_DELIVERED, "The parcel has already been delivered");
            }
            String day = str(call.json(), "delivery_date");
            LocalDate date;
            try {
                date = LocalDate.parse(day == null ? "" : day);
            } catch (DateTimeParseException e) {
                throw new Call.Failure(BAD_FIELD, "Please choose a delivery day");
            }
            if (!date.isAfter(LocalDate.now())) {
                throw new Call.Failure(BAD_FIELD, "The delivery day must be after today");
            }
            parcel.addProperty("delivery_date", date.toString());
            return parcel;
        });
    }

    /**
     * The consumer's courier order of the older order form (ParcelAlterApi.submitOrderList): the sender
     * with the pickup location and the parcels, each priced from the sender; a voucher number takes its
     * amount off the order's total. The order and its parcels are kept as the user's (tables "orders"
     * and "parcels"); the answer lists one order per parcel and the order's detail as its resource.
     */
    private static void registerCourierOrder(Router router, State state) {
        router.post("oms/customer/app/order/submit", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            for (String field : new String[]{"name", "phone", "province_code", "city_code", "detail_address"}) {
                if (blank(body, field)) {
                    throw new Call.Failure(BAD_FIELD, "Please add the sender first");
                }
            }
            try {
                Double.parseDouble(str(body, "src_lat"));
                Double.parseDouble(str(body, "src_lng"));
            } catch (NullPointerException | NumberFormatException e) {
                throw new Call.Failure(BAD_FIELD, "Please confirm the pickup location");
            }
            JsonArray rows = body.has("parcel_list") && body.get("parcel_list").isJsonArray()
                    ? body.getAsJsonArray("parcel_list") : new JsonArray();
            if (rows.size() == 0) {
                throw new Call.Failure(BAD_FIELD, "Please add a receiver");
            }
            long coupon = 0;
            String couponNo = str(body, "coupon_no");
            if (couponNo != null && !couponNo.trim().isEmpty()) {
                JsonObject voucher = state.find("vouchers", "voucher_no", couponNo.trim());
                if (voucher == null || voucher.get("finished_at").getAsLong() < System.currentTimeMillis() / 1000) {
                    throw new Call.Failure(PlaceOrderEndpoints.VOUCHER_INVALID, "This voucher does not exist or has ended");
                }
                coupon = voucher.get("coupon_total_amount").getAsLong();
            }
            long id = state.nextId("orders");
            String orderNo = "CO" + String.format("%08d", id);
            java.util.List<JsonObject> parcels = new java.util.ArrayList<>();
            JsonArray orderList = new JsonArray();
            JsonArray pnos = new JsonArray();
            long total = 0;
            int index = 0;
            for (JsonElement element : rows) {
                index++;
                JsonObject parcel = element.getAsJsonObject().deepCopy();
                if (blank(parcel, "dst_name") || blank(parcel, "dst_phone") || blank(parcel, "dst_detail_address")) {
                    throw new Call.Failure(BAD_FIELD, "Row " + index + ": please enter the receiver and the address");
                }
                long price = PlaceOrderEndpoints.price(parcel, body, "");
                total += price;
                String pno = "VB" + String.format("%010d", state.nextId("pno"));
                parcel.addProperty("pno", pno);
                parcel.addProperty("order_id", String.valueOf(id));
                parcel.addProperty("order_no", orderNo);
                parcel.addProperty("account_id", account.get("id").getAsString());
                parcel.addProperty("state", 1);
                parcels.add(parcel);
                pnos.add(pno);
                JsonObject order = new JsonObject();
                order.addProperty("pno", pno);
                order.addProperty("dst_name", str(parcel, "dst_name"));
                order.addProperty("total_amount", price);
                orderList.add(order);
            }
            state.table("parcels").addAll(parcels);
            JsonObject order = new JsonObject();
            order.addProperty("id", String.valueOf(id));
            order.addProperty("order_no", orderNo);
            order.addProperty("account_id", account.get("id").getAsString());
            order.addProperty("kind", "C");
            order.addProperty("status", 1);
            order.addProperty("created_at", System.currentTimeMillis() / 1000);
            for (String key : new String[]{"name", "phone", "country_code", "province_code", "city_code",
                    "district_code", "postal_code", "detail_address"}) {
                order.addProperty("src_" + key, str(body, key));
            }
            order.addProperty("src_lat", str(body, "src_lat"));
            order.addProperty("src_lng", str(body, "src_lng"));
            order.addProperty("remark", str(body, "remark"));
            order.addProperty("coupon_no", couponNo);
            order.addProperty("coupon_amount", coupon);
            order.addProperty("warranty_fee", num(body, "warranty_fee"));
            order.addProperty("total_amount", Math.max(0, total - coupon));
            order.add("pnos", pnos);
            state.table("orders").add(order);
            JsonObject list = new JsonObject();
            list.add("order_list", orderList);
            JsonObject data = new JsonObject();
            data.addProperty("resource_id", String.valueOf(id));
            data.addProperty("resource_url", "oms/customer/app/order/" + id + "/detail");
            data.add("data", list);
            return data;
        });
    }

    /** The parcel with this number that the account sends (or receives by its mobile), or a refusal. */
    private static JsonObject ownParcel(State state, JsonObject account, String pno) throws Call.Failure {
        JsonObject parcel = pno == null ? null : state.find("parcels", "pno", pno);
        String accountId = account.get("id").getAsString();
        String mobile = str(account, "mobile");
        if (parcel == null || !(accountId.equals(str(parcel, "account_id"))
                || (mobile != null && mobile.equals(str(parcel, "dst_phone"))))) {
            throw new Call.Failure(NO_SUCH_PARCEL, "No such parcel: " + pno);
        }
        return parcel;
    }

    /** The surcharge of a receiver's postal code (SURCHARGE_ZONES): {category, fee in cents}; {0, 0} elsewhere. */
    static long[] surcharge(String postal) {
        for (String[] zone : SURCHARGE_ZONES) {
            if (zone[0].equals(postal)) {
                return new long[]{Long.parseLong(zone[1]), Long.parseLong(zone[2])};
            }
        }
        return new long[]{0, 0};
    }

    /** Whether a postal code is an island's; a missing one is not. */
    static boolean island(String postal) {
        return postal != null && ISLANDS.contains(postal);
    }

    /**
     * The speed service promise from the sender's province to the receiver's postal code, for a batch row and its
     * page alike: next day, two days to an up-country or travel-area zone, a day more where the route crosses the
     * sea (the receiver's province as the address library names it); null for an island, which speed does not reach.
     */
    static JsonObject speedPromise(String srcProvince, String postal) {
        if (island(postal)) {
            return null;
        }
        int days = surcharge(postal)[0] == 0 ? 1 : 2;
        for (String[] library : AddressEndpoints.ZONES) {
            if (library[3].equals(postal)
                    && PlaceOrderEndpoints.EAST.contains(library[4].substring(0, 4)) != PlaceOrderEndpoints.EAST.contains(srcProvince)) {
                days++;
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("speed_cut_time_text", "Hand over before 16:00 for pickup today");
        data.addProperty("theoretical_finished_at_text", "Delivered by " + LocalDate.now().plusDays(days));
        return data;
    }

    private static String str(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean blank(JsonObject body, String field) {
        String value = str(body, field);
        return value == null || value.trim().isEmpty();
    }

    private static long num(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }

    private static boolean flag(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }
}
