// Part of the backend stand-in: the endpoints for addresses, locations, parcel data, identity.
//
// Parcels are the rows of "parcels" written by the order endpoints (sender fields on their "orders" row);
// a parcel is the signed-in account's when it placed it (MY_SEND), or when its receiver phone is the
// account's mobile (SEND_TO_ME). Parcel state: 1 placed (when the row has none), 2 picked up, 4 cancelled,
// 5 signed. Routes are the rows of "parcel_routes" {pno, route_action, message, routed_at}; the placing is
// always the first step.
// Store phones: rows of "stores" {province_code, phone}. Reports of receivers: "inquiries".
//
// Identity: photos are uploaded with a ticket (GET identify/photo_ticket, then PUT to its put_url), kept in
// "identity_photos"; a submission is a row of "approvals" {account_id, approve_state, ...}; approve_state is
// 1 waiting for review, 2 approved, 3 rejected (review(...) is the reviewer's decision).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AddressEndpoints implements Endpoints {
    /** Refusal of a wrong or missing field. */
    static final int BAD_FIELD = 100801;
    /** Refusal of a parcel the account may not see, or that does not exist. */
    static final int NO_PARCEL = 100802;
    /** Refusal of a parcel search that finds nothing (the code the app's search lists show as "no parcel"). */
    static final int NO_MATCH = 100142;
    /** Refusal of an identity request in the wrong state. */
    static final int BAD_STATE = 100803;
    /** Parcels per page of the parcel lists. */
    static final int PAGE_SIZE = 10;

    /** The reviewer's decision on the account's latest identity submission (remark: why it is rejected). */
    static void review(State state, String accountId, boolean approve, String remark) {
        // The lookup takes and releases the lock, then the change is made under a second lock. The
        // row changed is the object kept in "approvals", so the new approve_state shows at once in
        // approveState and in the identity endpoints. Example: approve false with remark "blurred
        // photo" sets approve_state 3, which opens GET identify/reject and POST
        // identify/approve/update for that account.
        JsonObject approval = latestApproval(state, accountId);
        synchronized (state) {
            approval.addProperty("approve_state", approve ? 2 : 3);
            approval.addProperty("remark", remark);
        }
    }

    /** The zones of the address library: district, city, province, postal code, zone code. */
    static final String[][] ZONES = {
        {"Bukit Bintang", "Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", "55100", "MY140101"},
        {"Cheras", "Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", "56000", "MY140102"},
        {"Kepong", "Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", "52100", "MY140103"},
        {"Damansara", "Petaling Jaya", "Selangor", "47400", "MY100101"},
        {"Section 14", "Petaling Jaya", "Selangor", "46100", "MY100102"},
        {"Seksyen 7", "Shah Alam", "Selangor", "40000", "MY100201"},
        {"USJ", "Subang Jaya", "Selangor", "47600", "MY100301"},
        {"Georgetown", "George Town", "Pulau Pinang", "10200", "MY070101"},
        {"Tanjung Tokong", "George Town", "Pulau Pinang", "10470", "MY070102"},
        {"Larkin", "Johor Bahru", "Johor", "80350", "MY010101"},
        {"Skudai", "Johor Bahru", "Johor", "81300", "MY010102"},
        {"Taman Universiti", "Johor Bahru", "Johor", "81300", "MY010103"},
        {"Kota Kinabalu", "Kota Kinabalu", "Sabah", "88000", "MY120101"},
        {"Kampung Raja", "Besut", "Terengganu", "22200", "MY110101"},
        {"Raub", "Raub", "Pahang", "27600", "MY060101"},
        {"Tanah Rata", "Cameron Highlands", "Pahang", "39000", "MY060201"},
        {"Ampang", "Ampang Jaya", "Selangor", "68000", "MY100501"},
        {"Kajang", "Kajang", "Selangor", "43000", "MY100601"},
        {"Kuah", "Langkawi", "Kedah", "07000", "MY020101"},
        {"Bandar Labuan", "Labuan", "Wilayah Persekutuan Labuan", "87000", "MY150101"},
        {"Pangkor", "Manjung", "Perak", "32300", "MY080101"},
        {"Pulau Tioman", "Mersing", "Johor", "86800", "MY010201"},
        {"City Centre", "Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", "50050", "MY140104"},
        {"Brickfields", "Kuala Lumpur", "Wilayah Persekutuan Kuala Lumpur", "50470", "MY140105"},
        {"Port Klang", "Klang", "Selangor", "42000", "MY100401"},
    };
    /** Sets the names of a row's zone codes beside them (prefix + country, province, city and district _name). */
    static void zoneNames(JsonObject row, String prefix) {
        // The country is set to Malaysia for any row, whatever its codes are.
        row.addProperty(prefix + "country_code", "MY");
        row.addProperty(prefix + "country_name", "Malaysia");
        for (String[] zone : ZONES) {
            String[] levels = {"district", "city", "province"};
            for (int level = 0; level < 3; level++) {
                // A zone code takes two characters per level. For MY140101, level 0 compares all 8
                // characters with the district code, level 1 the first 6 (MY1401) with the city
                // code, and level 2 the first 4 (MY14) with the province code. A row with prefix
                // "dst_" and dst_city_code MY1401 gets dst_city_name Kuala Lumpur from each of the
                // five zones that start with it, which in this table all carry the same name. A
                // code that matches no zone leaves its _name unset.
                if (zone[4].substring(0, 8 - 2 * level).equals(str(row, prefix + levels[level] + "_code"))) {
                    row.addProperty(prefix + levels[level] + "_name", zone[level]);
                }
            }
        }
    }
    /** The version of the address library above. */
    static final long ZONES_VERSION = 6;

    @Override
    public void register(Router router, State state) {
        // registerAddresses also fills the "regions" table from ZONES right away, before any
        // request arrives. PUT ka/receiver reads region names from that table at request time.
        registerParcels(router, state);
        registerIdentity(router, state);
        registerAddresses(router, state);
        registerKaReceivers(router, state);
    }

    // ---- address library and address book

    private static String[] zone(String districtCode, String postalCode) {
        // The result is the first zone whose code equals districtCode. A null postalCode accepts
        // any postal code; a given one must also match. Example: MY010102 with 81300 gives Skudai,
        // while MY010102 with 80350, an unknown code or a null code gives null.
        for (String[] zone : ZONES) {
            if (zone[4].equals(districtCode) && (postalCode == null || zone[3].equals(postalCode))) {
                return zone;
            }
        }
        return null;
    }

    /** The id of a detailed address in a zone ("address_cores"), made the first time it is recommended. */
    private static String addressCoreId(State state, String districtCode, String detail) {
        // The search and the insert run under one lock, so one district and one text get a single
        // id however often they are recommended. String.valueOf turns a null detail into the text
        // "null", which is stored and matched as such.
        synchronized (state) {
            for (JsonObject core : state.table("address_cores")) {
                if (districtCode.equals(str(core, "district_code")) && String.valueOf(detail).equals(str(core, "detail_address"))) {
                    return str(core, "id");
                }
            }
            JsonObject core = new JsonObject();
            // The id is "AC" followed by the table's next number from State.nextId, so the
            // addr_core_id values of recommendations are stable across calls.
            core.addProperty("id", "AC" + state.nextId("address_cores"));
            core.addProperty("district_code", districtCode);
            core.addProperty("detail_address", String.valueOf(detail));
            state.table("address_cores").add(core);
            return str(core, "id");
        }
    }

    /**
     * The province and city codes are cut from the district code: MY140101 gives province_code
     * MY14 and city_code MY1401. The names come from columns 2 and 1 of the zone.
     */
    private static JsonObject zoneJson(String[] zone) {
        JsonObject row = new JsonObject();
        row.addProperty("province_code", zone[4].substring(0, 4));
        row.addProperty("province_name", zone[2]);
        row.addProperty("city_code", zone[4].substring(0, 6));
        row.addProperty("city_name", zone[1]);
        row.addProperty("district_code", zone[4]);
        row.addProperty("district_name", zone[0]);
        row.addProperty("postal_code", zone[3]);
        return row;
    }

    /** Checks an address of the book in the order of the address form, and fills its zone names. */
    private static JsonObject checkedAddress(JsonObject body) throws Call.Failure {
        // The checks run in the order of the form's fields (name, phone, address, region). The
        // first one that fails decides the single message the app shows.
        if (str(body, "name") == null || str(body, "name").trim().isEmpty()) {
            throw new Call.Failure(BAD_FIELD, "Please enter the name");
        }
        // Every non-digit is removed before the length check, and the digits alone are stored.
        // Example: "+60 12-345 6789" becomes "60123456789" (11 digits) and is accepted. 8 or fewer
        // digits, or 13 or more, are refused.
        String phone = str(body, "phone") == null ? "" : str(body, "phone").replaceAll("\\D", "");
        if (phone.length() < 9 || phone.length() > 12) {
            throw new Call.Failure(BAD_FIELD, "Wrong phone number");
        }
        if (str(body, "detail_address") == null || str(body, "detail_address").trim().isEmpty()) {
            throw new Call.Failure(BAD_FIELD, "Please enter the address");
        }
        // The region is chosen by district_code, which must be a zone of ZONES. A postal_code that
        // is sent must belong to that zone; a postal code alone chooses nothing.
        String[] zone = zone(str(body, "district_code"), str(body, "postal_code"));
        if (zone == null) {
            throw new Call.Failure(BAD_FIELD, "Please choose the region");
        }
        // The row is built new from the zone, so zone names sent in the body are replaced by the
        // library's names.
        JsonObject row = zoneJson(zone);
        row.addProperty("country_code", "MY");
        row.addProperty("name", str(body, "name").trim());
        row.addProperty("phone", phone);
        row.addProperty("phone2", str(body, "phone2"));
        row.addProperty("detail_address", str(body, "detail_address").trim());
        // A missing address_type becomes 2, and missing default flags become false. The list
        // endpoint later filters on this stored type.
        row.addProperty("address_type", body.has("address_type") ? body.get("address_type").getAsInt() : 2);
        row.addProperty("dst_default", body.has("dst_default") && body.get("dst_default").getAsBoolean());
        row.addProperty("src_default", body.has("src_default") && body.get("src_default").getAsBoolean());
        return row;
    }

    private void registerAddresses(Router router, State state) {
        // The names of the library's region codes ("regions" {code, name}): district MY140101, city MY1401, province MY14.
        synchronized (state) {
            for (String[] zone : ZONES) {
                for (int level = 0; level < 3; level++) {
                    String code = zone[4].substring(0, 8 - 2 * level);
                    // Codes shared by several zones get one row, named from the first zone that
                    // has them. Example: MY1401 is shared by five Kuala Lumpur districts, MY10 by
                    // every Selangor zone. The check also keeps a second registration from adding
                    // duplicate rows.
                    if (state.find("regions", "code", code) == null) {
                        JsonObject region = new JsonObject();
                        region.addProperty("code", code);
                        region.addProperty("name", zone[level]);
                        state.table("regions").add(region);
                    }
                }
            }
        }
        // The address library when the app's version is older than the server's.
        router.get("oms/customer/app/resource/address", call -> {
            String version = call.query("resversion");
            // Only a plain digit string is taken as a version; a missing or non-numeric resversion
            // is refused.
            if (version == null || !version.matches("\\d+")) {
                throw new Call.Failure(BAD_FIELD, "Wrong version");
            }
            JsonObject data = new JsonObject();
            data.addProperty("resversion", ZONES_VERSION);
            data.addProperty("download_url", Long.parseLong(version) < ZONES_VERSION
                ? "http://" + call.header("Host") + "/oms/customer/app/resource/address/" + ZONES_VERSION + "/file" : "");
            return data;
        });

        // The library file: one zone a line, "district| city| province| postal code| zone code".
        router.get("oms/customer/app/resource/address/{version}/file", call -> {
            // The version in the path is compared as text with the current version, so "06" or an
            // older number is answered as not found.
            if (!String.valueOf(ZONES_VERSION).equals(call.path("version"))) {
                throw new Call.Failure(BAD_FIELD, "No such version", 404);
            }
            StringBuilder text = new StringBuilder();
            for (String[] zone : ZONES) {
                // Fields are joined with "| " (a bar and a space), and each line ends with a
                // newline, the last one too. Example line: "Skudai| Johor Bahru| Johor| 81300|
                // MY010102".
                text.append(String.join("| ", zone)).append('\n');
            }
            return new Router.Raw(text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        });

        // A page of the account's addresses of one type whose fields contain the keyword.
        router.get("oms/customer/app/addrbook/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            // pageNum defaults to 1, and page numbers start at 1.
            int page = call.query("pageNum") == null ? 1 : Integer.parseInt(call.query("pageNum"));
            String type = call.query("address_type");
            String keyword = call.query("keyword") == null ? "" : call.query("keyword").trim().toLowerCase();
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                for (JsonObject row : state.table("addrbooks")) {
                    // The stored address_type is read as text, so a stored 2 matches the query
                    // "2". A request without address_type matches no row.
                    if (!account.get("id").getAsString().equals(str(row, "account_id")) || !row.get("address_type").getAsString().equals(type)) {
                        continue;
                    }
                    // The keyword is matched, lower-cased, against name, phone, detail, district,
                    // city and postal code joined by spaces. An empty keyword keeps every address
                    // of the type.
                    String text = (str(row, "name") + " " + str(row, "phone") + " " + str(row, "detail_address") + " "
                        + str(row, "district_name") + " " + str(row, "city_name") + " " + str(row, "postal_code")).toLowerCase();
                    if (keyword.isEmpty() || text.contains(keyword)) {
                        rows.add(row);
                    }
                }
            }
            JsonArray list = new JsonArray();
            // Pages follow table order, oldest first, which differs from the parcel list. Page 2
            // holds indices 10 to 19. last_page is true once page × 10 reaches the count: with 20
            // addresses page 2 is last, with 21 page 3 holds one.
            for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
                // Rows are copied, so nothing done to the response touches the stored addresses.
                list.add(rows.get(i).deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("user_addrbooks", list);
            data.addProperty("last_page", page * PAGE_SIZE >= rows.size());
            return data;
        });

        // Adds an address, or changes the account's address named by id; a default clears the others'.
        router.post("oms/customer/app/addrbook", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            // The address is checked before the lock is taken, so a refused field never changes
            // the book.
            JsonObject row = checkedAddress(body);
            String accountId = account.get("id").getAsString();
            synchronized (state) {
                JsonObject old = null;
                if (str(body, "id") != null) {
                    old = state.find("addrbooks", "id", str(body, "id"));
                    // An id that belongs to another account gets the same answer as an unknown id.
                    if (old == null || !accountId.equals(str(old, "account_id"))) {
                        throw new Call.Failure(BAD_FIELD, "The address was not found");
                    }
                }
                // Default flags are cleared on the account's other rows before the new row is
                // saved, and only for a flag the new row sets. Example: saving with dst_default
                // true clears dst_default everywhere else and leaves src_default alone.
                for (JsonObject other : state.table("addrbooks")) {
                    if (accountId.equals(str(other, "account_id"))) {
                        for (String flag : new String[]{"dst_default", "src_default"}) {
                            if (row.get(flag).getAsBoolean()) {
                                other.addProperty(flag, false);
                            }
                        }
                    }
                }
                if (old == null) {
                    // The id is stored as text, matching how the delete path's id and the "id"
                    // field of an edit are compared.
                    row.addProperty("id", String.valueOf(state.nextId("addrbooks")));
                    row.addProperty("account_id", accountId);
                    state.table("addrbooks").add(row);
                } else {
                    // An edit copies every checked field over the stored row. The row keeps its id
                    // and account_id, and a removed phone2 becomes JSON null.
                    for (String key : row.keySet()) {
                        old.add(key, row.get(key));
                    }
                }
            }
            return null;
        });

        router.delete("oms/customer/app/addrbook/{id}", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            synchronized (state) {
                JsonObject row = state.find("addrbooks", "id", call.path("id"));
                // As with edits, another account's address is refused as not found before anything
                // is removed.
                if (row == null || !account.get("id").getAsString().equals(str(row, "account_id"))) {
                    throw new Call.Failure(BAD_FIELD, "The address was not found");
                }
                state.table("addrbooks").remove(row);
            }
            return null;
        });

        // The zones that fit an address: those of its postal code, and those named in its text.
        router.post("oms/customer/app/addrbook/recommend", call -> {
            // The call only checks sign-in; the account is not used further.
            LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            String text = str(body, "detail_address") == null ? "" : str(body, "detail_address").toLowerCase();
            // rows is read through str, so both "rows": 5 and "rows": "5" work. It caps how many
            // zones are returned, and defaults to 10.
            int rows = str(body, "rows") == null ? 10 : Integer.parseInt(str(body, "rows"));
            JsonArray list = new JsonArray();
            for (String[] zone : ZONES) {
                // A zone fits when its postal code equals the one sent, or when its district name
                // appears in the lower-cased address text. Example: "12 Jalan Skudai" with postal
                // 81300 gives Skudai and Taman Universiti (both 81300), in table order.
                if (list.size() < rows && (zone[3].equals(str(body, "postal_code")) || text.contains(zone[0].toLowerCase()))) {
                    // each zone comes with the typed address in it and that address's id (one id per zone and text)
                    JsonObject row = zoneJson(zone);
                    String detail = str(body, "detail_address");
                    row.addProperty("detail_address", detail);
                    row.addProperty("addr_core_id", addressCoreId(state, zone[4], detail));
                    list.add(row);
                }
            }
            JsonObject data = new JsonObject();
            // Each call gets a new request_id, even one that finds no zone. The app sends it back
            // with the receiver it saves.
            data.addProperty("request_id", "R" + state.nextId("recommendations"));
            data.add("address_simple_info_list", list);
            return data;
        });
    }

    // ---- the enterprise receiver book's changes

    private void registerKaReceivers(Router router, State state) {
        // Replaces a receiver of the account's enterprise receiver book (the rows the enterprise endpoints add).
        router.put("oms/customer/app/ka/receiver/{id}", call -> {
            // ownReceiver checks sign-in and ownership before any field is looked at.
            JsonObject row = ownReceiver(call, state);
            JsonObject body = call.json();
            if (str(body, "name") == null || str(body, "name").trim().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please enter the receiver's name");
            }
            // Unlike the address book, the phone is only trimmed. Digits, plus signs, spaces and
            // hyphens are all allowed and all count toward the 9-character minimum, so "+60
            // 12-3456" passes as sent.
            String phone = str(body, "phone") == null ? "" : str(body, "phone").trim();
            if (phone.length() < 9 || !phone.matches("[0-9+ -]+")) {
                throw new Call.Failure(BAD_FIELD, "Please enter a correct phone number");
            }
            if (str(body, "detail_address") == null || str(body, "detail_address").trim().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please enter the detailed address");
            }
            // Only province_code is required; the city and district codes may be missing.
            if (str(body, "province_code") == null || str(body, "province_code").trim().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please choose the region");
            }
            synchronized (state) {
                // the region names as the enterprise book keeps them: from the region table, else the code
                for (String level : new String[]{"province", "city", "district"}) {
                    String code = str(body, level + "_code");
                    JsonObject region = code == null ? null : state.find("regions", "code", code);
                    row.addProperty(level + "_code", code);
                    row.addProperty(level + "_name", region != null ? str(region, "name") : code);
                }
                row.addProperty("postal_code", str(body, "postal_code"));
                // Each listed field is replaced by its trimmed value or removed when absent, so a
                // PUT replaces these fields rather than merging them. id and account_id are not in
                // the list and stay.
                for (String key : new String[]{"name", "phone", "phone2", "detail_address", "request_id", "addr_core_id"}) {
                    String value = str(body, key);
                    if (value != null) {
                        row.addProperty(key, value.trim());
                    } else {
                        row.remove(key);
                    }
                }
            }
            // The stored row itself is the answer, not a copy.
            return row;
        });

        router.delete("oms/customer/app/ka/receiver/{id}", call -> {
            // ownReceiver refuses a missing or foreign receiver before removal, so the delete only
            // ever removes the account's own row.
            JsonObject row = ownReceiver(call, state);
            synchronized (state) {
                state.table("ka_receivers").remove(row);
            }
            return null;
        });
    }

    /** The signed-in account's receiver named by the path's id. */
    private static JsonObject ownReceiver(Call call, State state) throws Call.Failure {
        JsonObject account = LoginEndpoints.account(call, state);
        synchronized (state) {
            // The row found is the stored object. The PUT changes it later under a new lock of its
            // own.
            JsonObject row = state.find("ka_receivers", "id", call.path("id"));
            if (row == null || !account.get("id").getAsString().equals(str(row, "account_id"))) {
                throw new Call.Failure(BAD_FIELD, "The receiver was not found");
            }
            return row;
        }
    }

    // ---- parcels

    /** A parcel's delivery method in the rates' words (home delivery when it has none). */
    static String deliveryMethodText(State state, JsonObject parcel) {
        // code() gives 1 when the parcel has no category, and the code is looked up as text, e.g.
        // 3 as "3". A code with no "delivery_methods" row gives null, since str accepts a null
        // object.
        return str(state.find("delivery_methods", "code", String.valueOf(code(parcel, "delivery_method_category"))), "message_text");
    }

    private static long code(JsonObject body, String field) {
        // A missing field or JSON null counts as 1. A numeric string such as "2" is read as 2.
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsLong() : 1;
    }

    private static String str(JsonObject body, String field) {
        // A null object or missing field gives null. Numbers and booleans come back as their text,
        // e.g. 5 as "5".
        return body != null && body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : null;
    }

    /** Whether the account may see the parcel from the given side (MY_SEND, SEND_TO_ME, or either for null). */
    private static boolean sees(JsonObject account, JsonObject parcel, String findType) {
        boolean sent = account.get("id").getAsString().equals(str(parcel, "account_id"));
        String mobile = str(account, "mobile");
        // The receiver side needs the account's mobile to equal dst_phone exactly as text, so
        // "+60123456789" and "60123456789" do not match.
        boolean received = mobile != null && mobile.equals(str(parcel, "dst_phone"));
        if ("MY_SEND".equals(findType)) {
            return sent;
        }
        if ("SEND_TO_ME".equals(findType)) {
            return received;
        }
        // Any other findType, an unknown one included, allows either side.
        return sent || received;
    }

    private static JsonObject parcelOf(State state, JsonObject account, String pno, String findType) throws Call.Failure {
        JsonObject parcel = pno == null ? null : state.find("parcels", "pno", pno);
        // A missing pno, an unknown parcel and a parcel the account may not see all get the same
        // NO_PARCEL refusal.
        if (parcel == null || !sees(account, parcel, findType)) {
            throw new Call.Failure(NO_PARCEL, "The parcel was not found");
        }
        return parcel;
    }

    /** The parcel as the app shows it: its own fields, the sender's from its order, its state and whether it was evaluated. */
    static JsonObject view(State state, JsonObject parcel) {
        // The view is built on a copy, so the stored parcel keeps only its own fields.
        JsonObject data = parcel.deepCopy();
        JsonObject order = state.find("orders", "id", str(parcel, "order_id"));
        if (order != null) {
            for (String key : order.keySet()) {
                // Sender fields come from the order only where the parcel has none, so the
                // parcel's own src_ values win.
                if (key.startsWith("src_") && !data.has(key)) {
                    data.add(key, order.get(key));
                }
            }
            // created_at is always taken from the order when there is one. A missing value becomes
            // JSON null, and the check below turns that into "0".
            data.add("created_at", order.has("created_at") ? order.get("created_at") : null);
        }
        if (!data.has("state")) {
            data.addProperty("state", 1);
        }
        data.addProperty("state_text", stateText(parcel));
        if (!data.has("created_at") || data.get("created_at").isJsonNull()) {
            data.addProperty("created_at", "0");
        }
        // The product, the payer and the delivery method in the rates' words (a parcel without them: Standard,
        // sender pays, home delivery).
        data.addProperty("express_category_text", PlaceOrderEndpoints.productText(code(data, "express_category")));
        data.addProperty("settlement_type_text", PlaceOrderEndpoints.payerText(code(data, "settlement_type")));
        data.addProperty("delivery_method_category_text", deliveryMethodText(state, data));
        // pno_display and recent_pno both repeat the plain pno.
        data.addProperty("pno_display", str(parcel, "pno"));
        data.addProperty("recent_pno", str(parcel, "pno"));
        // A parcel counts as evaluated when "evaluations" has a row whose key is its pno.
        data.addProperty("evaluation", state.find("evaluations", "key", str(parcel, "pno")) != null);
        return data;
    }

    private static List<JsonObject> visible(State state, JsonObject account, String findType) {
        // The result lists the stored parcels themselves, in table order. Callers read them after
        // the lock is released.
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state) {
            for (JsonObject parcel : state.table("parcels")) {
                if (sees(account, parcel, findType)) {
                    rows.add(parcel);
                }
            }
        }
        return rows;
    }

    /** The words of a parcel's state: 5 signed, 2 picked up, 4 cancelled, else placed. */
    static String stateText(JsonObject parcel) {
        int parcelState = RecordEndpoints.parcelState(parcel);
        // Any other state, 1 and 3 included, reads "Placed".
        return parcelState == 5 ? "Signed" : parcelState == 2 ? "Picked up"
                : parcelState == EnterpriseEndpoints.STATUS_CANCELLED ? "Cancelled" : "Placed";
    }

    /** A parcel's route: its placing, then its rows of "parcel_routes". */
    static JsonArray routes(State state, JsonObject parcel) {
        JsonArray routes = new JsonArray();
        JsonObject placed = new JsonObject();
        placed.addProperty("route_action", "PLACED");
        // Example: a parcel with order_no O77 gives "Order O77 placed"; without one its pno is
        // used. This step is built on each call and never stored.
        placed.addProperty("message", "Order " + (str(parcel, "order_no") != null ? str(parcel, "order_no") : str(parcel, "pno")) + " placed");
        JsonObject order = state.find("orders", "id", str(parcel, "order_id"));
        // The time comes from the order's created_at, or the parcel's when it has no order. When
        // neither has one it is JSON null.
        placed.add("routed_at", (order != null ? order : parcel).get("created_at"));
        routes.add(placed);
        synchronized (state) {
            for (JsonObject row : state.table("parcel_routes")) {
                // Stored steps follow table order and match the pno exactly. They are copied, so
                // the response cannot change them.
                if (str(parcel, "pno").equals(str(row, "pno"))) {
                    routes.add(row.deepCopy());
                }
            }
        }
        return routes;
    }

    private void registerParcels(Router router, State state) {
        router.post("oms/customer/app/parcel/detail", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            // find_type from the body narrows the check to one side. The GET form below accepts
            // either side.
            return view(state, parcelOf(state, account, str(body, "pno"), str(body, "find_type")));
        });

        router.get("oms/customer/app/parcel/{pno}/detail", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            return view(state, parcelOf(state, account, call.path("pno"), null));
        });

        // A page of the account's parcels, newest first.
        router.post("oms/customer/app/parcel/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            int page = body.has("page") ? body.get("page").getAsInt() : 1;
            if (page < 1) {
                throw new Call.Failure(BAD_FIELD, "Wrong page");
            }
            List<JsonObject> rows = visible(state, account, str(body, "find_type"));
            if (body.has("page_type")) {
                // 1: on their way (states 1 to 3), 2: received (signed, state 5), 3: the others (cancelled, 4, and on),
                // as the app's ParcelInfoData sorts them.
                int pageType = body.get("page_type").getAsInt();
                // Example: state 4 goes to page_type 3, state 2 to 1, state 5 to 2. A page_type
                // outside 1 to 3 keeps nothing.
                rows.removeIf(parcel -> {
                    int parcelState = RecordEndpoints.parcelState(parcel);
                    int type = parcelState == 5 ? 2 : parcelState <= 3 ? 1 : 3;
                    return type != pageType;
                });
            }
            JsonArray list = new JsonArray();
            // The list walks from the end, newest first. With 23 parcels, page 1 takes indices 22
            // to 13, page 2 takes 12 to 3, and page 3 takes 2 to 0 and is last, since 30 ≥ 23. A
            // page past the end gives an empty list with last_page true.
            for (int i = rows.size() - 1 - (page - 1) * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
                list.add(view(state, rows.get(i)));
            }
            JsonObject data = new JsonObject();
            data.add("parcel_info_simples", list);
            data.addProperty("last_page", page * PAGE_SIZE >= rows.size());
            return data;
        });

        // The account's parcels whose number or phones contain the keyword.
        router.post("oms/customer/app/parcel/search", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            String keyword = str(body, "keyword");
            if (keyword == null || keyword.trim().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please enter a tracking number or phone");
            }
            String key = keyword.trim().toUpperCase();
            JsonArray found = new JsonArray();
            for (JsonObject parcel : visible(state, account, str(body, "find_type"))) {
                // Each parcel is matched on its view, so a src_phone that only the order holds is
                // searched too.
                JsonObject row = view(state, parcel);
                for (String field : new String[]{"pno", "dst_phone", "src_phone"}) {
                    String value = str(row, field);
                    // The match ignores case and finds parts of a field, e.g. "p12" finds P12345.
                    // The break adds a parcel only once when several fields match.
                    if (value != null && value.toUpperCase().contains(key)) {
                        found.add(row);
                        break;
                    }
                }
            }
            // An empty result is a refusal with NO_MATCH, not an empty list.
            if (found.size() == 0) {
                throw new Call.Failure(NO_MATCH, "No parcel matches " + keyword.trim());
            }
            return found;
        });

        router.get("oms/customer/app/parcel/{pno}/phones", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject parcel = parcelOf(state, account, call.path("pno"), null);
            JsonArray staff = new JsonArray();
            // The courier's mobile is listed only when the parcel has one; otherwise staffPhones
            // is empty.
            if (str(parcel, "courier_mobile") != null) {
                staff.add(str(parcel, "courier_mobile"));
            }
            JsonArray stores = new JsonArray();
            synchronized (state) {
                for (JsonObject store : state.table("stores")) {
                    // Stores are matched on the parcel's dst_province_code. A parcel without one
                    // gets no store phones, and repeated phones are kept.
                    if (str(store, "province_code") != null && str(store, "province_code").equals(str(parcel, "dst_province_code"))) {
                        stores.add(str(store, "phone"));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("pno", str(parcel, "pno"));
            data.add("staffPhones", staff);
            data.add("storeDiffPhones", stores);
            return data;
        });

        // Applies for the COD of a signed parcel to be paid back to its sender.
        router.post("oms/customer/app/parcel/cod_refund", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            // Only the sender side may apply.
            JsonObject parcel = parcelOf(state, account, str(call.json(), "pno"), "MY_SEND");
            boolean cod = parcel.has("cod_enabled") && parcel.get("cod_enabled").getAsBoolean();
            // Unlike stateText, this reads the parcel's own stored state. A parcel with no state
            // field is refused even though its view shows 1.
            if (!cod || !parcel.has("state") || parcel.get("state").getAsInt() != 5) {
                throw new Call.Failure(BAD_STATE, "Only the COD of a signed parcel can be paid back");
            }
            synchronized (state) {
                // The check and the mark share one lock, so a second application for the same
                // parcel is refused.
                if (parcel.has("cod_signe_refund_state") && parcel.get("cod_signe_refund_state").getAsInt() == 2) {
                    throw new Call.Failure(BAD_STATE, "The COD refund was already applied for");
                }
                parcel.addProperty("cod_signe_refund_state", 2);
            }
            JsonObject data = new JsonObject();
            data.addProperty("message", "The COD refund of " + str(parcel, "pno") + " was applied for");
            return data;
        });

        // The routes of the given parcels; a query without sign-in (pub_query) shows any parcel.
        router.post("oms/customer/app/parcel/routes", call -> {
            JsonObject body = call.json();
            // With pub_query true no sign-in is needed, and any existing parcel is shown.
            // Otherwise the account must see the parcel from either side.
            boolean pub = body.has("pub_query") && body.get("pub_query").getAsBoolean();
            JsonObject account = pub ? null : LoginEndpoints.account(call, state);
            JsonArray pnos = body.has("pnos") ? body.getAsJsonArray("pnos") : new JsonArray();
            if (pnos.size() == 0) {
                throw new Call.Failure(BAD_FIELD, "Please enter a tracking number");
            }
            JsonArray result = new JsonArray();
            for (JsonElement pno : pnos) {
                // Numbers are trimmed. Unknown or unseen numbers are skipped quietly; only when
                // every one is skipped does the call refuse with NO_PARCEL.
                JsonObject parcel = state.find("parcels", "pno", pno.getAsString().trim());
                if (parcel == null || (account != null && !sees(account, parcel, null))) {
                    continue;
                }
                JsonObject row = view(state, parcel);
                JsonObject data = new JsonObject();
                data.addProperty("pno", str(row, "pno"));
                data.addProperty("pno_display", str(row, "pno_display"));
                data.add("state", row.get("state"));
                data.addProperty("state_text", stateText(row));
                data.add("parcel_routes", routes(state, parcel));
                // The signature is added only when show_sign_pic is true and the parcel has
                // sign_info.
                if (body.has("show_sign_pic") && body.get("show_sign_pic").getAsBoolean() && parcel.has("sign_info")) {
                    data.add("sign_info", parcel.get("sign_info"));
                }
                result.add(data);
            }
            if (result.size() == 0) {
                throw new Call.Failure(NO_PARCEL, "The parcel was not found");
            }
            return result;
        });

        // A receiver's report about a parcel (signed but not received ...); the answer is the report kept.
        router.post("oms/customer/app/parcel/inquiry", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            // Only the receiver side may report, checked through the account's mobile against
            // dst_phone.
            JsonObject parcel = parcelOf(state, account, str(body, "pno"), "SEND_TO_ME");
            JsonObject row = new JsonObject();
            // The report id is a number from State.nextId, unlike the text ids of the address
            // book.
            row.addProperty("id", state.nextId("inquiries"));
            row.addProperty("pno", str(parcel, "pno"));
            row.addProperty("account_id", account.get("id").getAsString());
            // inquiry_type is kept as sent; a missing one becomes JSON null.
            row.add("inquiry_type", body.get("inquiry_type"));
            row.addProperty("remark", str(body, "remark"));
            synchronized (state) {
                state.table("inquiries").add(row);
            }
            return row;
        });
    }

    // ---- identity

    /** The state of the account's latest identity submission; 0 when none. */
    static int approveState(State state, JsonObject account) {
        // The result is the state of the latest submission: 0 for none, else 1, 2 or 3.
        JsonObject approval = latestApproval(state, account.get("id").getAsString());
        return approval == null ? 0 : approval.get("approve_state").getAsInt();
    }

    static JsonObject latestApproval(State state, String accountId) {
        synchronized (state) {
            List<JsonObject> rows = state.table("approvals");
            // The search runs backwards from the end of the table, so the latest row is the one
            // added last. approve/update changes that row in place rather than adding one.
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (accountId.equals(str(rows.get(i), "account_id"))) {
                    return rows.get(i);
                }
            }
        }
        return null;
    }

    private static JsonObject uploadedPhoto(State state, String accountId, String key) {
        JsonObject photo = key == null ? null : state.find("identity_photos", "object_key", key);
        // A photo counts only when it belongs to the account, whose id was copied from its ticket.
        // A null key gives null.
        return photo != null && accountId.equals(str(photo, "account_id")) ? photo : null;
    }

    private static JsonObject image(State state, String host, String key) {
        JsonObject photo = state.find("identity_photos", "object_key", key);
        JsonObject image = new JsonObject();
        image.addProperty("image_name", str(photo, "file_name"));
        image.addProperty("object_key", key);
        // object_url is the same path the photo was PUT to. A key with no photo row gives
        // image_name null.
        image.addProperty("object_url", "http://" + host + "/oms/customer/app/identify/photo/" + key);
        return image;
    }

    private static void checkDocument(JsonObject body) throws Call.Failure {
        String number = str(body, "credentials_num");
        // The number must not be blank, and credentials_category must be above 0. Nationality is
        // not checked.
        if (number == null || number.trim().isEmpty()) {
            throw new Call.Failure(BAD_FIELD, "Please enter the document number");
        }
        if (!body.has("credentials_category") || body.get("credentials_category").getAsInt() <= 0) {
            throw new Call.Failure(BAD_FIELD, "Please choose the document type");
        }
    }

    private void registerIdentity(Router router, State state) {
        router.get("oms/customer/app/identify/photo_ticket", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String fileName = call.query("file_name");
            // The file name may hold only letters, digits, "_", "." and "-", and must end in
            // lower-case ".jpg". "front.jpg" passes, while "front.JPG" and "my photo.jpg" are
            // refused.
            if (fileName == null || !fileName.matches("[A-Za-z0-9_.-]+\\.jpg")) {
                throw new Call.Failure(BAD_FIELD, "Wrong file name");
            }
            // The key gets the ticket counter, e.g. "identity-<n>-front.jpg", so the same file
            // name can be uploaded again under a new key.
            String key = "identity-" + state.nextId("identity_tickets") + "-" + fileName;
            JsonObject ticket = new JsonObject();
            ticket.addProperty("object_key", key);
            ticket.addProperty("account_id", account.get("id").getAsString());
            ticket.addProperty("file_name", fileName);
            synchronized (state) {
                state.table("identity_tickets").add(ticket);
            }
            JsonObject data = new JsonObject();
            data.addProperty("object_key", key);
            // put_url and object_url are the same address, built from the request's Host header.
            data.addProperty("put_url", "http://" + call.header("Host") + "/oms/customer/app/identify/photo/" + key);
            data.addProperty("object_url", "http://" + call.header("Host") + "/oms/customer/app/identify/photo/" + key);
            return data;
        });

        router.put("oms/customer/app/identify/photo/{key}", call -> {
            // This handler does not call LoginEndpoints.account; it checks only that a ticket
            // exists for the key. The photo's owner comes from the ticket.
            JsonObject ticket = state.find("identity_tickets", "object_key", call.path("key"));
            if (ticket == null) {
                throw new Call.Failure(403, "No upload ticket", 403);
            }
            if (call.body().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Empty file");
            }
            JsonObject photo = ticket.deepCopy();
            // size is the length of the body as text.
            photo.addProperty("size", call.body().length());
            synchronized (state) {
                state.table("identity_photos").add(photo);
            }
            return null;
        });

        router.post("oms/customer/app/identify/approve", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            checkDocument(body);
            String id = account.get("id").getAsString();
            JsonObject last = latestApproval(state, id);
            // A new submission is allowed when there is none or the latest was rejected (3). One
            // waiting (1) or approved (2) is refused.
            if (last != null && last.get("approve_state").getAsInt() != 3) {
                throw new Call.Failure(BAD_STATE, "Your identity is already submitted");
            }
            JsonArray keys = new JsonArray();
            for (String side : new String[]{"front_object_key", "back_object_key"}) {
                String key = str(body, side);
                // A missing or empty key is skipped. A present key must be a photo this account
                // uploaded, and at least one side is required, so a front photo alone is accepted.
                if (key != null && !key.isEmpty()) {
                    if (uploadedPhoto(state, id, key) == null) {
                        throw new Call.Failure(BAD_FIELD, "Please upload the photo again");
                    }
                    keys.add(key);
                }
            }
            if (keys.size() == 0) {
                throw new Call.Failure(BAD_FIELD, "Please take a photo of the document");
            }
            JsonObject approval = new JsonObject();
            // A new submission after a rejection adds a new row rather than changing the rejected
            // one, and starts at 1, waiting for review.
            approval.addProperty("id", state.nextId("approvals"));
            approval.addProperty("account_id", id);
            approval.addProperty("approve_state", 1);
            approval.add("nationality_category", body.get("nationality_category"));
            approval.addProperty("credentials_num", str(body, "credentials_num").trim());
            approval.add("credentials_category", body.get("credentials_category"));
            approval.add("object_keys", keys);
            synchronized (state) {
                state.table("approvals").add(approval);
            }
            return null;
        });

        router.get("oms/customer/app/identify/approve", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject approval = latestApproval(state, account.get("id").getAsString());
            if (approval == null) {
                throw new Call.Failure(BAD_STATE, "No identity submitted yet");
            }
            JsonArray images = new JsonArray();
            for (JsonElement key : approval.getAsJsonArray("object_keys")) {
                images.add(image(state, call.header("Host"), key.getAsString()));
            }
            JsonObject data = new JsonObject();
            data.add("images", images);
            data.add("credentials_category", approval.get("credentials_category"));
            // Example: credentials_category 2 gives "Category 2".
            data.addProperty("credentials_category_text", "Category " + approval.get("credentials_category").getAsInt());
            data.addProperty("credentials_num", str(approval, "credentials_num"));
            data.add("approve_state", approval.get("approve_state"));
            return data;
        });

        router.get("oms/customer/app/identify/reject", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject approval = latestApproval(state, account.get("id").getAsString());
            // Only a rejected latest submission is shown here, together with the reviewer's remark
            // from review().
            if (approval == null || approval.get("approve_state").getAsInt() != 3) {
                throw new Call.Failure(BAD_STATE, "Your identity was not rejected");
            }
            JsonArray images = new JsonArray();
            for (JsonElement key : approval.getAsJsonArray("object_keys")) {
                images.add(image(state, call.header("Host"), key.getAsString()));
            }
            JsonObject data = new JsonObject();
            data.add("image_info_list", images);
            data.addProperty("remark", str(approval, "remark"));
            data.add("credentials_category", approval.get("credentials_category"));
            data.addProperty("credentials_category_text", "Category " + approval.get("credentials_category").getAsInt());
            data.add("nationality_category", approval.get("nationality_category"));
            return data;
        });

        // A corrected submission after a rejection: goes back to review.
        router.post("oms/customer/app/identify/approve/update", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            checkDocument(body);
            String id = account.get("id").getAsString();
            JsonObject approval = latestApproval(state, id);
            // Only a rejected latest submission can be corrected. The row is changed in place and
            // goes back to state 1.
            if (approval == null || approval.get("approve_state").getAsInt() != 3) {
                throw new Call.Failure(BAD_STATE, "Your identity was not rejected");
            }
            JsonArray keys = new JsonArray();
            JsonArray images = body.has("image_info_list") ? body.getAsJsonArray("image_info_list") : new JsonArray();
            for (JsonElement image : images) {
                String key = str(image.getAsJsonObject(), "object_key");
                // Each image must name a photo this account uploaded; an image without an
                // object_key is refused.
                if (uploadedPhoto(state, id, key) == null) {
                    throw new Call.Failure(BAD_FIELD, "Please upload the photo again");
                }
                keys.add(key);
            }
            synchronized (state) {
                // An empty image_info_list keeps the photos that were submitted before.
                if (keys.size() > 0) {
                    approval.add("object_keys", keys);
                }
                approval.addProperty("approve_state", 1);
                approval.addProperty("credentials_num", str(body, "credentials_num").trim());
                approval.add("credentials_category", body.get("credentials_category"));
                approval.add("nationality_category", body.get("nationality_category"));
            }
            return null;
        });

        // The signed-in user's own data; COD can be opened by an account that may register it, unless its
        // identity was rejected (a submission waiting for review goes on to COD, as the identity screen does).
        router.get("oms/customer/app/person/info", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject data = new JsonObject();
            data.addProperty("email", str(account, "email"));
            data.addProperty("mobile", str(account, "mobile"));
            data.addProperty("register_cod_enabled", LoginEndpoints.registerCodEnabled(account, approveState(state, account)));
            return data;
        });

        // Changes the signed-in user's e-mail (the e-mail page of the personal information).
        router.post("oms/customer/app/person/email", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            // The e-mail is read from the query string, not from a JSON body, and is trimmed.
            String email = call.query("email") == null ? "" : call.query("email").trim();
            if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
                throw new Call.Failure(BAD_FIELD, "Wrong e-mail format");
            }
            synchronized (state) {
                account.addProperty("email", email);
            }
            return null;
        });
    }
}
