// Part of the backend stand-in: the endpoints for parcel records, problem parcels, complaints.
//
// Orders: the record list (and its task pages), cancelling, the parcels of an order (taking one out),
// and the C order detail, whose data is
// the detail's JSON text encrypted as the app's AESHelper decrypts it (encrypt below).
//
// Changing a sent parcel: whether it may still change (only before pickup, parcel state 1), its
// detail as the change screen shows it, and a new receiver (name, phone, street address).
//
// Problem parcels: table "problems" {customer_diff_id, pno, account_id, diff_marker_category_text,
// user_operated_end_at (seconds), state USER_PENDING/SOLVED, status (the customer's choice),
// negotiation_result_text, receiver {name, phone, phone2, address}}. A problem is raised on a parcel of
// the "parcels" table by the courier side (reportProblem); the customer then chooses what happens
// (continue delivery, return to sender, discard) or gives a new receiver, which solves it. The
// order-verification page checks a phone by an image code ("problem_image_codes" {phone, code}, sent as
// a PNG drawn as LoginEndpoints.png draws the login's) and
// answers the page that lists that phone's problem parcels.
//
// Complaints and suggestions: table "suggestions" {id, account_id, question_type "1" suggestion /
// "2" complaint (a report too), type (tag id), type_info, content, pno, img [...], reply, reply_time,
// reply_img [...], reply_status "0" waiting, "1" replied, "2" resolved, "3" unresolved,
// reply_status_name, create_time}. Tags are fixed lists of the service (per question type). Photos
// are uploaded first: POST .../oss/key gives an object key and a put_url on this server, the PUT
// stores the bytes in "uploads" {object_key, size, bytes}, served back at that address; a suggestion
// names the keys of its photos, and its img lists their addresses. The complaint screen sends the
// issued keys ("photo_keys" {object_key}) without a PUT.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public final class RecordEndpoints implements Endpoints {
    /** Refusal of a missing or wrong field. */
    static final int BAD_FIELD = 100901;
    /** Refusal of an unknown parcel, problem or suggestion, or of one that belongs to someone else. */
    static final int NOT_FOUND = 100904;
    /** Refusal of a change to a problem that is already solved. */
    static final int ALREADY_SOLVED = 100905;
    /** Refusal of a wrong image code. */
    static final int WRONG_CODE = 100906;
    /** Problem list page size. */
    static final int PAGE_SIZE = 10;
    /** The customer has this long to choose what happens to a problem parcel, in seconds. */
    static final long CHOICE_WINDOW = 3 * 24 * 3600;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * The courier side raises a problem on a parcel (an address that can't be found, a refused
     * parcel ...): the parcel's owner sees it as pending. Returns the problem row.
     */
    public static JsonObject reportProblem(State state, String pno, String category) {
        JsonObject parcel = state.find("parcels", "pno", pno);
        if (parcel == null) {
            throw new IllegalArgumentException("No parcel " + pno);
        }
        JsonObject row = new JsonObject();
        row.addProperty("customer_diff_id", "D" + state.nextId("problems"));
        row.addProperty("pno", pno);
        row.addProperty("account_id", parcel.get("account_id").getAsString());
        row.addProperty("diff_marker_category_text", category);
        row.addProperty("user_operated_end_at", System.currentTimeMillis() / 1000 + CHOICE_WINDOW);
        row.addProperty("state", "USER_PENDING");
        synchronized (state) {
            state.table("problems").add(row);
        }
        return row;
    }

    @Override
    public void register(Router router, State state) {
        registerRecords(router, state);
        registerParcelChanges(router, state);
        registerParcelExceptions(router, state);
        registerProblems(router, state);
        registerSuggestions(router, state);
    }

    // ---- the consumer's orders ("orders" and "parcels", written by placing an order)

    private void registerRecords(Router router, State state) {
        // Newest first, as the record list shows them.
        router.get("oms/customer/app/order/records", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonArray list = new JsonArray();
            synchronized (state) {
                List<JsonObject> orders = state.table("orders");
                for (int i = orders.size() - 1; i >= 0; i--) {
                    JsonObject order = orders.get(i);
                    if (order.get("account_id").getAsString().equals(account.get("id").getAsString())) {
                        list.add(record(state, order));
                    }
                }
            }
            return list;
        });

        // The route page of one parcel (the parcel detail screens): its cities, state, routes (the
        // placing, then the rows of "parcel_routes") and, when asked, its sign info.
        router.get("oms/customer/app/parcel/{pno}/route_info", call -> {
            JsonObject parcel = state.find("parcels", "pno", call.path("pno").trim());
            if (parcel == null) {
                throw new Call.Failure(NOT_FOUND, "The parcel was not found");
            }
            JsonObject order = state.find("orders", "id", str(parcel, "order_id"));
            JsonObject data = new JsonObject();
            data.addProperty("pno", str(parcel, "pno"));
            data.addProperty("pno_display", str(parcel, "pno"));
            data.addProperty("state_text", AddressEndpoints.stateText(parcel));
            String src = str(parcel, "src_province_name");
            data.addProperty("src_province_name", src != null ? src : str(order, "src_province_name"));
            data.addProperty("dst_province_name", str(parcel, "dst_province_name"));
            data.add("parcel_routes", AddressEndpoints.routes(state, parcel));
            if ("true".equals(call.query("show_sign_pic")) && parcel.has("sign_info")) {
                data.add("sign_info", parcel.get("sign_info"));
            }
            return data;
        });

        // Cancels an order that no courier has picked up yet.
        router.post("oms/customer/app/order/{orderId}/cancel", call -> {
            JsonObject order = ownOrder(state, call);
            if (order.get("status").getAsInt() != 1) {
                throw new Call.Failure(ALREADY_SOLVED, "This order can no longer be cancelled");
            }
            EnterpriseEndpoints.cancel(state, order);
            return null;
        });

        router.get("oms/customer/app/order/{orderId}/parcels", call -> {
            JsonObject order = ownOrder(state, call);
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (JsonObject parcel : state.table("parcels")) {
                    if (order.get("id").getAsString().equals(str(parcel, "order_id"))) {
                        // The parcel as its own detail carries it (recent_pno, its courier), then the task's fields.
                        JsonObject row = AddressEndpoints.view(state, parcel);
                        // The row's id is its order's: the task screens open the order's detail by it.
                        row.addProperty("id", order.get("id").getAsString());
                        row.addProperty("pno", parcel.get("pno").getAsString());
                        row.addProperty("state", order.get("status").getAsInt());
                        row.addProperty("state_text", stateText(order.get("status").getAsInt()));
                        row.addProperty("src_name", str(order, "src_name"));
                        row.addProperty("estimate_total_amount", parcel.has("total_amount") ? parcel.get("total_amount").getAsLong() : 0);
                        row.addProperty("created_at", order.has("created_at") ? order.get("created_at").getAsLong() : 0);
                        row.addProperty("store_total_amount", 0);
                        list.add(row);
                    }
                }
            }
            return list;
        });

        // The record list's pickup tasks (CRecordListIndexFragment): the account's orders, newest first,
        // PAGE_SIZE a page (pages from 1), each with its parcel count, amounts and first receiver.
        router.get("oms/customer/app/order/tasks", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String pageText = call.query("page");
            int page = pageText == null || pageText.isEmpty() ? 1 : (int) Double.parseDouble(pageText);
            if (page < 1) {
                throw new Call.Failure(BAD_FIELD, "Wrong page number");
            }
            List<JsonObject> own = new ArrayList<>();
            synchronized (state) {
                List<JsonObject> orders = state.table("orders");
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).get("account_id").getAsString().equals(account.get("id").getAsString())) {
                        own.add(orders.get(i));
                    }
                }
            }
            JsonArray records = new JsonArray();
            int from = (page - 1) * PAGE_SIZE;
            for (int i = from; i < Math.min(own.size(), from + PAGE_SIZE); i++) {
                records.add(task(state, own.get(i)));
            }
            JsonObject data = new JsonObject();
            data.add("records", records);
            data.addProperty("last_page", from + PAGE_SIZE >= own.size());
            return data;
        });

        // Takes one parcel out of an order that is still waiting for pickup; an order keeps at least one.
        router.post("oms/customer/app/order/{orderId}/parcel/{pno}/delete", call -> {
            JsonObject order = ownOrder(state, call);
            if (order.get("status").getAsInt() != 1) {
                throw new Call.Failure(ALREADY_SOLVED, "This order can no longer be changed");
            }
            synchronized (state) {
                List<JsonObject> parcels = new ArrayList<>();
                for (JsonObject parcel : state.table("parcels")) {
                    if (order.get("id").getAsString().equals(str(parcel, "order_id"))) {
                        parcels.add(parcel);
                    }
                }
                JsonObject gone = null;
                for (JsonObject parcel : parcels) {
                    if (call.path("pno").equals(str(parcel, "pno"))) {
                        gone = parcel;
                    }
                }
                if (gone == null) {
                    throw new Call.Failure(NOT_FOUND, "No such parcel in this order");
                }
                if (parcels.size() < 2) {
                    throw new Call.Failure(BAD_FIELD, "An order keeps at least one parcel");
                }
                state.table("parcels").remove(gone);
                long total = order.has("total_amount") ? order.get("total_amount").getAsLong() : 0;
                order.addProperty("total_amount", total - (gone.has("total_amount") ? gone.get("total_amount").getAsLong() : 0));
                JsonArray pnos = new JsonArray();
                for (JsonObject parcel : parcels) {
                    if (parcel != gone) {
                        pnos.add(str(parcel, "pno"));
                    }
                }
                order.add("pnos", pnos);
            }
            return null;
        });

        // The order detail screen's answer: the detail as JSON text, encrypted (see encrypt).
        router.get("oms/customer/app/order/{orderId}/encrypted_detail", call -> {
            JsonObject order = ownOrder(state, call);
            JsonObject detail = new JsonObject();
            for (String side : new String[]{"src_name", "src_phone", "src_detail_address", "src_postal_code", "remark"}) {
                detail.addProperty(side, str(order, side));
            }
            detail.addProperty("src_district_name", str(order, "src_district_name"));
            detail.addProperty("src_city_name", str(order, "src_city_name"));
            detail.addProperty("src_province_name", str(order, "src_province_name"));
            JsonObject first = null;
            long weight = 0;
            long total = 0;
            synchronized (state) {
                for (JsonObject parcel : state.table("parcels")) {
                    if (order.get("id").getAsString().equals(str(parcel, "order_id"))) {
                        if (first == null) {
                            first = parcel;
                        }
                        weight += parcel.has("weight") ? parcel.get("weight").getAsLong() : 0;
                        total += parcel.has("total_amount") ? parcel.get("total_amount").getAsLong() : 0;
                    }
                }
            }
            for (String side : new String[]{"dst_name", "dst_phone", "dst_home_phone", "dst_detail_address", "dst_postal_code"}) {
                detail.addProperty(side, str(first, side));
            }
            detail.addProperty("dst_district_name", str(first, "dst_district_name"));
            detail.addProperty("dst_city_name", str(first, "dst_city_name"));
            detail.addProperty("dst_province_name", str(first, "dst_province_name"));
            String category = str(first, "article_category_text");
            detail.addProperty("article_category_text", category != null ? category : str(first, "article_category"));
            detail.addProperty("weight", weight);
            detail.addProperty("total_amount", order.has("total_amount") ? order.get("total_amount").getAsLong() : total);
            return encrypt(detail.toString());
        });
    }

    // ---- changing a sent parcel's receiver (the sender's parcel lists and searches)

    private void registerParcelChanges(Router router, State state) {
        // Whether the sender may still change the parcel: only before pickup (parcel state 1).
        router.get("oms/customer/app/parcel/{pno}/pre-change", call -> {
            JsonObject parcel = ownParcel(state, call, call.path("pno"));
            JsonObject data = new JsonObject();
            data.addProperty("update_enabled", parcelState(parcel) == 1);
            return data;
        });

        // The parcel as the change screen shows it: its own fields, the sender's from its order,
        // zeros for services it has not, its delivery method, and its amounts.
        router.get("oms/customer/app/parcel/{pno}/change-detail", call -> {
            JsonObject parcel = ownParcel(state, call, call.path("pno"));
            JsonObject data = parcel.deepCopy();
            JsonObject order = state.find("orders", "id", str(parcel, "order_id"));
            if (order != null) {
                for (String key : order.keySet()) {
                    if (key.startsWith("src_") && !data.has(key)) {
                        data.add(key, order.get(key));
                    }
                }
            }
            for (String side : new String[]{"src_", "dst_"}) {
                for (String level : new String[]{"province", "city", "district"}) {
                    if (!data.has(side + level + "_name")) {
                        data.addProperty(side + level + "_name", str(data, side + level + "_code"));
                    }
                }
            }
            for (String key : new String[]{"src_name", "src_phone", "src_detail_address", "dst_name", "dst_phone",
                    "dst_detail_address", "src_province_name", "src_city_name", "dst_province_name", "dst_city_name"}) {
                if (str(data, key) == null) {
                    data.addProperty(key, "");
                }
            }
            for (String key : new String[]{"article_category", "weight", "length", "width", "height", "cod_amount",
                    "cod_poundage_amount", "insure_amount", "insure_declare_value", "freight_insure_amount",
                    "opd_insure_amount", "total_amount"}) {
                if (!data.has(key) || data.get(key).isJsonNull()) {
                    data.addProperty(key, 0);
                }
            }
            for (String key : new String[]{"cod_enabled", "insured", "freight_insure_enabled", "opd_insure_enabled"}) {
                if (!data.has(key) || data.get(key).isJsonNull()) {
                    data.addProperty(key, false);
                }
            }
            if (!data.has("express_category")) {
                data.addProperty("express_category", 1);
            }
            if (!data.has("delivery_method_category") || data.get("delivery_method_category").isJsonNull()) {
                data.addProperty("delivery_method_category", 1); // home delivery, as the parcel's detail reads it
            }
            data.addProperty("delivery_method_category_text", AddressEndpoints.deliveryMethodText(state, data));
            if (!data.has("amount_list")) {
                data.add("amount_list", new JsonArray()); // a priced parcel has its own, as its detail shows them
            }
            return data;
        });

        // Gives a parcel not picked up yet a new receiver (name, phone and street address).
        router.post("oms/customer/app/parcel/modify", call -> {
            JsonObject body = call.json();
            JsonObject parcel = ownParcel(state, call, str(body, "pno"));
            String name = required(body, "dst_name", "Please fill in the receiver's information");
            String phone = required(body, "dst_phone", "Please fill in the receiver's information");
            String address = required(body, "dst_detail_address", "Please fill in the receiver's information");
            synchronized (state) {
                if (parcelState(parcel) != 1) {
                    throw new Call.Failure(ALREADY_SOLVED, "This parcel can no longer be changed");
                }
                parcel.addProperty("dst_name", name);
                parcel.addProperty("dst_phone", phone);
                parcel.addProperty("dst_detail_address", address);
            }
            return null;
        });
    }

    // ---- a signed parcel's exception ("Get payment" on the sender's parcel lists): the ways it can
    // be handled, the sender's choice (table "parcel_exceptions" {pno, account_id, code, text,
    // result}), which files a claim of the parcel's amount (being compensated, InvoiceEndpoints.addClaim),
    // and the platform's processing result of that choice (paid once the operator pays the claim).

    /** The ways a signed parcel's exception can be handled; "9999" shows the processing result. */
    private static final String[][] EXCEPTION_WAYS = {
            {"1", "Parcel damaged"}, {"2", "Items missing from the parcel"}, {"3", "Parcel not received"}};
    static final String RESULTS_CODE = "9999";

    private void registerParcelExceptions(Router router, State state) {
        // Only a signed parcel (state 5) has them; once a way is chosen only its result is offered.
        router.get("oms/customer/app/parcel/{pno}/exception", call -> {
            JsonObject parcel = ownParcel(state, call, call.path("pno"));
            if (parcelState(parcel) != 5) {
                throw new Call.Failure(BAD_FIELD, "Only a signed parcel can report an exception");
            }
            JsonArray ways = new JsonArray();
            if (state.find("parcel_exceptions", "pno", str(parcel, "pno")) == null) {
                for (String[] way : EXCEPTION_WAYS) {
                    ways.add(exceptionWay(way[0], way[1]));
                }
            } else {
                ways.add(exceptionWay(RESULTS_CODE, "Processing results"));
            }
            return ways;
        });

        // The sender's choice of one of those ways; one choice per parcel.
        router.post("oms/customer/app/parcel/{pno}/exception", call -> {
            JsonObject parcel = ownParcel(state, call, call.path("pno"));
            String code = required(call.json(), "code", "Please choose a processing method");
            String text = null;
            for (String[] way : EXCEPTION_WAYS) {
                if (way[0].equals(code)) {
                    text = way[1];
                }
            }
            if (text == null || parcelState(parcel) != 5) {
                throw new Call.Failure(BAD_FIELD, "Please choose a processing method");
            }
            synchronized (state) {
                if (state.find("parcel_exceptions", "pno", str(parcel, "pno")) != null) {
                    throw new Call.Failure(ALREADY_SOLVED, "This parcel's exception is already being processed");
                }
                JsonObject row = new JsonObject();
                row.addProperty("pno", str(parcel, "pno"));
                row.addProperty("account_id", str(parcel, "account_id"));
                row.addProperty("code", code);
                row.addProperty("text", text);
                row.addProperty("result", "The platform is processing it");
                state.table("parcel_exceptions").add(row);
                InvoiceEndpoints.addClaim(state, str(parcel, "account_id"), str(parcel, "pno"),
                        parcel.has("total_amount") ? parcel.get("total_amount").getAsInt() : 0);
            }
            return null;
        });

        // The processing result of the sender's choice, as one message.
        router.get("oms/customer/app/parcel/{pno}/exception/result", call -> {
            JsonObject parcel = ownParcel(state, call, call.path("pno"));
            JsonObject row = state.find("parcel_exceptions", "pno", str(parcel, "pno"));
            if (row == null) {
                throw new Call.Failure(NOT_FOUND, "No exception was reported for this parcel");
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", str(row, "text") + ": " + str(row, "result"));
            return data;
        });
    }

    private static JsonObject exceptionWay(String code, String text) {
        JsonObject way = new JsonObject();
        way.addProperty("code", code);
        way.addProperty("text", text);
        return way;
    }

    /** The parcel of this number, if the signed-in account sent it. */
    private static JsonObject ownParcel(State state, Call call, String pno) throws Call.Failure {
        JsonObject account = LoginEndpoints.account(call, state);
        JsonObject parcel = pno == null ? null : state.find("parcels", "pno", pno.trim());
        if (parcel == null || !account.get("id").getAsString().equals(str(parcel, "account_id"))) {
            throw new Call.Failure(NOT_FOUND, "The parcel was not found");
        }
        return parcel;
    }

    /** A parcel's state; one without is waiting for pickup (1). */
    static int parcelState(JsonObject parcel) {
        return parcel.has("state") ? parcel.get("state").getAsInt() : 1;
    }

    /**
     * The order-detail protocol shared with the app's AESHelper: Base64 of AES-128-CBC with PKCS#5
     * padding over the UTF-8 text, under the agreed key and IV.
     */
    static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec("VelmeBexOrderKey".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("VelmeBexOrderIv0".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Order status of a cancelled order (placed orders start at 1, waiting for pickup), as tasks are cancelled. */
    static final int CANCELLED = EnterpriseEndpoints.STATUS_CANCELLED;

    /** The parcel a row's id names: the parcel of that number (a task's parcel row), else the first of the order of that id. */
    static JsonObject rowParcel(State state, String id) {
        JsonObject parcel = state.find("parcels", "pno", id);
        return parcel != null ? parcel : state.find("parcels", "order_id", id);
    }

    private static JsonObject ownOrder(State state, Call call) throws Call.Failure {
        JsonObject account = LoginEndpoints.account(call, state);
        JsonObject order = state.find("orders", "id", str(rowParcel(state, call.path("orderId")), "order_id"));
        if (order == null || !order.get("account_id").getAsString().equals(account.get("id").getAsString())) {
            throw new Call.Failure(NOT_FOUND, "No such order");
        }
        return order;
    }

    private static String stateText(int status) {
        return status == 1 ? "Waiting for pickup" : status == CANCELLED ? "Cancelled" : "Picked up";
    }

    /**
     * An order as a record list task: state 1 waiting (cancelable, changeable), 4 cancelled, 2 picked
     * up; its parcels, their amount, and the first parcel's receiver.
     */
    private static JsonObject task(State state, JsonObject order) {
        int status = order.get("status").getAsInt();
        int taskState = status == 1 ? 1 : status == CANCELLED ? 4 : 2;
        JsonObject row = new JsonObject();
        row.addProperty("id", order.get("id").getAsString());
        row.addProperty("state", taskState);
        row.addProperty("state_text", taskState == 1 ? "Waiting for pickup" : taskState == 4 ? "Cancelled" : "Picked up");
        row.addProperty("created_at", order.has("created_at") ? order.get("created_at").getAsLong() : 0);
        for (String key : new String[]{"src_province_name", "src_city_name", "src_district_name", "src_detail_address"}) {
            row.addProperty(key, str(order, key));
        }
        int count = 0;
        long amount = 0;
        JsonObject first = null;
        for (JsonObject parcel : state.table("parcels")) {
            if (order.get("id").getAsString().equals(str(parcel, "order_id"))) {
                count++;
                amount += parcel.has("total_amount") ? parcel.get("total_amount").getAsLong() : 0;
                first = first == null ? parcel : first;
            }
        }
        row.addProperty("parcel_number", count);
        row.addProperty("total_amount", amount);
        row.addProperty("estimate_total_amount", amount);
        row.addProperty("dst_name", str(first, "dst_name"));
        row.addProperty("dst_phone", str(first, "dst_phone"));
        row.addProperty("dst_detail_address", str(first, "dst_detail_address"));
        row.addProperty("cancelable", taskState == 1);
        row.addProperty("update_enabled", taskState == 1);
        return row;
    }

    private static JsonObject record(State state, JsonObject order) {
        int status = order.get("status").getAsInt();
        JsonObject row = new JsonObject();
        row.addProperty("id", order.get("id").getAsString());
        row.addProperty("order_no", str(order, "order_no"));
        row.addProperty("created_at", order.has("created_at") ? order.get("created_at").getAsLong() : 0);
        row.addProperty("src_name", str(order, "src_name"));
        row.addProperty("src_province_name", str(order, "src_province_name"));
        JsonObject first = null;
        for (JsonObject parcel : state.table("parcels")) {
            if (order.get("id").getAsString().equals(str(parcel, "order_id"))) {
                first = parcel;
                break;
            }
        }
        row.addProperty("pno", str(first, "pno"));
        row.addProperty("dst_name", str(first, "dst_name"));
        row.addProperty("dst_province_name", str(first, "dst_province_name"));
        row.addProperty("state", stateText(status));
        row.addProperty("user_order_state", status == 1 ? 0 : status == CANCELLED ? 4 : 2);
        return row;
    }

    // ---- problem parcels

    private void registerProblems(Router router, State state) {
        router.get("oms/customer/app/problem/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String id = account.get("id").getAsString();
            return problemPage(state, call.query("pageNum"), call.query("state"),
                    row -> row.get("account_id").getAsString().equals(id));
        });

        // The problems of the parcels whose receiver or sender phone is the given one (the
        // order-verification page, after the phone was checked).
        router.post("oms/customer/app/problem/piece/list", call -> {
            JsonObject body = call.json();
            String phone = required(body, "phone", "Please enter your mobile number");
            return problemPage(state, str(body, "pageNum"), str(body, "state"), ofPhone(state, phone));
        });

        // The page the image-code check opens: the pending problem parcels of the checked phone.
        router.get("problem/verified", call -> {
            StringBuilder html = new StringBuilder("<html><body><h3>Problem parcels</h3>");
            for (JsonElement row : problemPage(state, "1", null, ofPhone(state, call.query("phone"))).getAsJsonArray("list")) {
                html.append("<p>").append(str(row.getAsJsonObject(), "pno")).append(": ")
                        .append(str(row.getAsJsonObject(), "diff_marker_category_text")).append("</p>");
            }
            return new Router.Raw(html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });

        router.get("oms/customer/app/problem/untreated/count", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String id = account.get("id").getAsString();
            int count = 0;
            synchronized (state) {
                for (JsonObject row : state.table("problems")) {
                    if (row.get("account_id").getAsString().equals(id) && row.get("state").getAsString().equals("USER_PENDING")) {
                        count++;
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("untreated_diff_heart_beat", count);
            return data;
        });

        router.post("oms/customer/app/problem/status", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            JsonObject row = pendingProblem(state, account, body);
            String status = required(body, "status", "Please choose how to handle the parcel");
            String result;
            switch (status) {
                case "CUSTOMER_CONTINUE_DELIVERY": result = "Continue delivery"; break;
                case "CUSTOMER_RETURN_SRC": result = "Return to sender"; break;
                case "DISCARD_RETURN_BKK": result = "Discard"; break;
                default: throw new Call.Failure(BAD_FIELD, "Unknown handling: " + status);
            }
            solve(row, status, result);
            return null;
        });

        router.post("oms/customer/app/problem/receiver", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            JsonObject row = pendingProblem(state, account, body);
            JsonObject receiver = new JsonObject();
            receiver.addProperty("name", required(body, "name", "Please enter the receiver's name"));
            String phone = required(body, "phone", "Please enter the receiver's phone");
            if (!phone.matches("\\d{9,11}")) {
                throw new Call.Failure(BAD_FIELD, "The phone number is not valid");
            }
            receiver.addProperty("phone", phone);
            receiver.addProperty("phone2", str(body, "phone2"));
            receiver.addProperty("address", required(body, "address", "Please enter the receiver's address"));
            row.add("receiver", receiver);
            JsonObject parcel = state.find("parcels", "pno", row.get("pno").getAsString());
            if (parcel != null) {
                parcel.addProperty("dst_name", receiver.get("name").getAsString());
                parcel.addProperty("dst_phone", phone);
                parcel.addProperty("dst_detail_address", receiver.get("address").getAsString());
            }
            solve(row, "CHANGE_RECEIVER", "Deliver to the new receiver");
            return null;
        });

        router.post("oms/customer/app/problem/image/code", call -> {
            String phone = required(call.json(), "phone", "Please enter your mobile number");
            String code = String.valueOf(1000 + (int) (Math.random() * 9000));
            JsonObject row = new JsonObject();
            row.addProperty("phone", phone);
            row.addProperty("code", code);
            synchronized (state) {
                state.table("problem_image_codes").add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("image", LoginEndpoints.png(code));
            return data;
        });

        router.post("oms/customer/app/problem/image/verify", call -> {
            JsonObject body = call.json();
            String phone = required(body, "phone", "Please enter your mobile number");
            String code = required(body, "code", "Please enter the image code");
            String issued = null;
            synchronized (state) {
                List<JsonObject> codes = state.table("problem_image_codes");
                for (int i = codes.size() - 1; i >= 0 && issued == null; i--) {
                    if (codes.get(i).get("phone").getAsString().equals(phone)) {
                        issued = codes.get(i).get("code").getAsString();
                    }
                }
            }
            if (issued == null || !issued.equals(code)) {
                throw new Call.Failure(WRONG_CODE, "The image code is wrong");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://" + call.header("Host") + "/problem/verified?phone=" + phone + "&seller_type=" + str(body, "seller_type"));
            return data;
        });

        router.post("oms/customer/app/problem/sms/code", call -> {
            String phone = required(call.json(), "phone", "Please enter your mobile number");
            JsonObject row = new JsonObject();
            row.addProperty("mobile", phone);
            row.addProperty("code", String.valueOf(100000 + (int) (Math.random() * 900000)));
            synchronized (state) {
                state.table("sms_codes").add(row);
            }
            return null;
        });

        router.post("oms/customer/app/problem/sms/check", call -> {
            JsonObject body = call.json();
            String phone = required(body, "phone", "Please enter your mobile number");
            String code = required(body, "code", "Please enter the verification code");
            if (!code.equals(LoginEndpoints.lastSmsCode(state, phone))) {
                throw new Call.Failure(WRONG_CODE, "The verification code is wrong");
            }
            return null;
        });

        router.get("oms/customer/app/problem/short/url", call -> {
            String phone = call.query("phone");
            if (phone == null || phone.isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please enter your mobile number");
            }
            return "problem/verify?phone=" + phone;
        });
    }

    private interface Filter {
        boolean test(JsonObject row);
    }

    /** The problems of the parcels whose receiver or sender phone is the given one. */
    private static Filter ofPhone(State state, String phone) {
        return row -> {
            JsonObject parcel = state.find("parcels", "pno", row.get("pno").getAsString());
            return parcel != null && phone != null && (phone.equals(str(parcel, "dst_phone")) || phone.equals(str(parcel, "src_phone")));
        };
    }

    private static JsonObject problemPage(State state, String pageNum, String wanted, Filter filter) {
        int page = pageNum == null || pageNum.isEmpty() ? 1 : Math.max(1, (int) Double.parseDouble(pageNum));
        String problemState = wanted == null || wanted.isEmpty() ? "USER_PENDING" : wanted;
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state) {
            for (JsonObject row : state.table("problems")) {
                if (row.get("state").getAsString().equals(problemState) && filter.test(row)) {
                    rows.add(row);
                }
            }
        }
        JsonArray list = new JsonArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("last_page", from + PAGE_SIZE >= rows.size());
        return data;
    }

    private static JsonObject pendingProblem(State state, JsonObject account, JsonObject body) throws Call.Failure {
        String id = required(body, "customer_diff_id", "No problem parcel given");
        JsonObject row = state.find("problems", "customer_diff_id", id);
        if (row == null || !row.get("account_id").getAsString().equals(account.get("id").getAsString())
                || !row.get("pno").getAsString().equals(str(body, "pno"))) {
            throw new Call.Failure(NOT_FOUND, "No such problem parcel");
        }
        if (!row.get("state").getAsString().equals("USER_PENDING")) {
            throw new Call.Failure(ALREADY_SOLVED, "This parcel has already been handled");
        }
        if (row.get("user_operated_end_at").getAsLong() < System.currentTimeMillis() / 1000) {
            throw new Call.Failure(ALREADY_SOLVED, "The time to handle this parcel is over");
        }
        return row;
    }

    private static void solve(JsonObject row, String status, String result) {
        row.addProperty("status", status);
        row.addProperty("negotiation_result_text", result);
        row.addProperty("state", "SOLVED");
    }

    // ---- complaints and suggestions

    private static final String[][] SUGGESTION_TAGS = {{"11", "App experience"}, {"12", "Service"}, {"13", "Price"}, {"14", "Other"}};
    private static final String[][] COMPLAINT_TAGS = {{"21", "Pickup"}, {"22", "Delivery"}, {"23", "Courier attitude"}};
    private static final String[][][] COMPLAINT_SUB_TAGS = {
            {{"211", "Courier did not come"}, {"212", "Late pickup"}},
            {{"221", "Parcel delayed"}, {"222", "Parcel damaged"}, {"223", "Parcel lost"}},
            {}};
    private static final String[][] REPORT_TAGS = {{"31", "COD not paid"}, {"32", "Fake COD"}};

    private void registerSuggestions(Router router, State state) {
        // Object key and upload address of one photo; the app PUTs the photo there.
        router.get("oms/customer/app/suggestion/oss/key", call -> {
            LoginEndpoints.account(call, state);
            String name = call.query("file_name");
            if (name == null || name.isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "No file name given");
            }
            String key = "suggestion/" + UUID.randomUUID() + "/" + name;
            JsonObject data = new JsonObject();
            data.addProperty("key", key);
            data.addProperty("object_key", key);
            data.addProperty("put_url", call.header("Host") == null ? key
                    : "http://" + call.header("Host") + "/oms/customer/app/suggestion/oss/" + key);
            JsonObject issued = new JsonObject();
            issued.addProperty("object_key", key);
            synchronized (state) {
                state.table("photo_keys").add(issued);
            }
            return data;
        });

        router.put("oms/customer/app/suggestion/oss/suggestion/{dir}/{name}", call -> {
            JsonObject row = new JsonObject();
            row.addProperty("object_key", "suggestion/" + call.path("dir") + "/" + call.path("name"));
            row.addProperty("size", call.body().length());
            row.addProperty("bytes", Base64.getEncoder().encodeToString(call.bytes()));
            synchronized (state) {
                state.table("uploads").add(row);
            }
            return null;
        });

        router.get("oms/customer/app/suggestion/oss/suggestion/{dir}/{name}", call ->
                MineEndpoints.uploaded(state, "suggestion/" + call.path("dir") + "/" + call.path("name")));

        router.post("oms/customer/app/suggestion/tags", call -> {
            LoginEndpoints.account(call, state);
            String tag = required(call.json(), "tag", "No tag type given");
            JsonArray types = new JsonArray();
            switch (tag) {
                case "1": addTags(types, SUGGESTION_TAGS, null); break;
                case "2": addTags(types, COMPLAINT_TAGS, COMPLAINT_SUB_TAGS); break;
                case "3": addTags(types, REPORT_TAGS, null); break;
                default: throw new Call.Failure(BAD_FIELD, "Unknown tag type: " + tag);
            }
            JsonObject data = new JsonObject();
            data.add("type", types);
            data.add("list", types);
            return data;
        });

        router.post("oms/customer/app/suggestion/add", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            String content = required(body, "content", "Please describe the problem");
            String questionType = str(body, "question_type");
            if (questionType == null || questionType.isEmpty()) {
                questionType = "1";
            }
            String typeId = str(body, "type");
            String typeInfo = typeId == null ? null : tagName(questionType, typeId);
            if (typeInfo == null) {
                throw new Call.Failure(BAD_FIELD, "Please choose a type");
            }
            String pno = str(body, "pno");
            if (!questionType.equals("1") && pno != null && !pno.isEmpty()) {
                JsonObject parcel = state.find("parcels", "pno", pno);
                if (parcel == null || !parcel.get("account_id").getAsString().equals(account.get("id").getAsString())) {
                    throw new Call.Failure(NOT_FOUND, "No such parcel: " + pno);
                }
            }
            JsonArray images = new JsonArray();
            if (body.has("images") && body.get("images").isJsonArray()) {
                for (JsonElement key : body.getAsJsonArray("images")) {
                    if (state.find(questionType.equals("1") ? "uploads" : "photo_keys", "object_key", key.getAsString()) == null) {
                        throw new Call.Failure(BAD_FIELD, "A photo was not uploaded");
                    }
                    images.add("http://" + call.header("Host") + "/oms/customer/app/suggestion/oss/" + key.getAsString());
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", (int) state.nextId("suggestions"));
            row.addProperty("account_id", account.get("id").getAsString());
            row.addProperty("question_type", questionType);
            row.addProperty("type", Integer.parseInt(typeId));
            row.addProperty("type_info", typeInfo);
            row.addProperty("content", content);
            row.addProperty("pno", pno == null ? "" : pno);
            row.add("img", images);
            row.add("reply_img", new JsonArray());
            row.addProperty("is_reply", "0");
            row.addProperty("reply_status", "0");
            row.addProperty("reply_status_name", "Waiting for reply");
            row.addProperty("create_time", LocalDateTime.now().format(TIME));
            synchronized (state) {
                state.table("suggestions").add(row);
            }
            // The screens read the answer's data as an object: the new entry's id.
            JsonObject filed = new JsonObject();
            filed.addProperty("id", row.get("id").getAsInt());
            return filed;
        });

        // The signed-in account's suggestions (question_type 1) or complaints (2), newest first.
        router.post("oms/customer/app/suggestion/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            String type = str(body, "question_type");
            int page = body.has("page") ? Math.max(1, body.get("page").getAsInt()) : 1;
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                List<JsonObject> all = state.table("suggestions");
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject row = all.get(i);
                    boolean suggestion = row.get("question_type").getAsString().equals("1");
                    if (row.get("account_id").getAsString().equals(account.get("id").getAsString())
                            && (type == null || type.isEmpty() || type.equals("1") == suggestion)) {
                        rows.add(row);
                    }
                }
            }
            JsonArray list = new JsonArray();
            int from = (page - 1) * PAGE_SIZE;
            for (int i = from; i < Math.min(rows.size(), from + PAGE_SIZE); i++) {
                list.add(rows.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("current_page", page);
            data.addProperty("total", rows.size());
            return data;
        });

        // The customer rates the answer to a complaint: 2 resolved, 3 unresolved.
        router.post("oms/customer/app/suggestion/resolve", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            JsonObject row = state.find("suggestions", "id", str(body, "id") == null ? "" : String.valueOf((int) Double.parseDouble(str(body, "id"))));
            if (row == null || !row.get("account_id").getAsString().equals(account.get("id").getAsString())) {
                throw new Call.Failure(NOT_FOUND, "No such feedback");
            }
            if (!row.get("reply_status").getAsString().equals("1")) {
                throw new Call.Failure(BAD_FIELD, "This feedback has no reply to rate");
            }
            String status = str(body, "status");
            if ("2".equals(status) || "2.0".equals(status)) {
                row.addProperty("reply_status", "2");
                row.addProperty("reply_status_name", "Resolved");
            } else if ("3".equals(status) || "3.0".equals(status)) {
                row.addProperty("reply_status", "3");
                row.addProperty("reply_status_name", "Unresolved");
            } else {
                throw new Call.Failure(BAD_FIELD, "Unknown rating: " + status);
            }
            return row.get("reply_status").getAsInt();
        });
    }

    /**
     * The customer service answers a feedback (the staff side): it then waits for the customer's
     * rating.
     */
    public static void reply(State state, int id, String reply) {
        JsonObject row = state.find("suggestions", "id", String.valueOf(id));
        if (row == null) {
            throw new IllegalArgumentException("No feedback " + id);
        }
        row.addProperty("reply", reply);
        row.addProperty("reply_time", LocalDateTime.now().format(TIME));
        row.addProperty("is_reply", "1");
        row.addProperty("reply_status", "1");
        row.addProperty("reply_status_name", "Replied");
    }

    private static void addTags(JsonArray types, String[][] tags, String[][][] subTags) {
        for (int i = 0; i < tags.length; i++) {
            JsonObject type = tag(tags[i]);
            JsonArray subs = new JsonArray();
            if (subTags != null) {
                for (String[] sub : subTags[i]) {
                    subs.add(tag(sub));
                }
            }
            type.add("sub_list", subs);
            types.add(type);
        }
    }

    private static JsonObject tag(String[] tag) {
        JsonObject row = new JsonObject();
        row.addProperty("id", Integer.parseInt(tag[0]));
        row.addProperty("type_info", tag[1]);
        return row;
    }

    /** The name of a tag (or sub tag) of the question type, or null when it is not one of them. */
    private static String tagName(String questionType, String typeId) {
        String id = String.valueOf((int) Double.parseDouble(typeId));
        List<String[]> all = new ArrayList<>();
        String[][] top = questionType.equals("1") ? SUGGESTION_TAGS : COMPLAINT_TAGS;
        for (int i = 0; i < top.length; i++) {
            all.add(top[i]);
            if (questionType.equals("2")) {
                all.addAll(List.of(COMPLAINT_SUB_TAGS[i]));
            }
        }
        if (questionType.equals("2")) {
            // the report page (ComplaintFragment with a title) files its report tags as a complaint
            all.addAll(List.of(REPORT_TAGS));
        }
        for (String[] tag : all) {
            if (tag[0].equals(id)) {
                return tag[1];
            }
        }
        return null;
    }

    static String required(JsonObject body, String field, String message) throws Call.Failure {
        String value = str(body, field);
        if (value == null || value.trim().isEmpty()) {
            throw new Call.Failure(BAD_FIELD, message);
        }
        return value.trim();
    }

    static String str(JsonObject body, String field) {
        return body == null || !body.has(field) || body.get(field).isJsonNull() ? null : body.get(field).getAsString();
    }
}
