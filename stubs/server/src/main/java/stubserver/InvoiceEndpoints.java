// Part of the backend stand-in: the endpoints for invoices, receipts, compensation, evaluation.
//
// State (every row belongs to the signed-in account that LoginEndpoints.account gives):
// - "invoice_items": a pickup of the account that can be invoiced {id, account_id, form ("standard", or
//   "home" for the fh form), business_time (seconds), total_amount (cents), customer_invoice_details
//   [{pno, dn, dpt}], invoice_id (null until invoiced)}; made by addInvoiceItem (a parcel's delivery, CourierEndpoints).
// - "invoices": an invoice applied for {id, account_id, form, the application's fields, ids}.
// - "invoice_titles": saved invoice titles (at most MAX_TITLES an account, one of them the default).
// - "receipts": electronic receipts {id, account_id, pickup_at (seconds), pno, amount (cents)}; made by addReceipt (a
//   pickup, CourierEndpoints); each row's short_url (GET oms/customer/app/receipt/{id}.pdf) answers it as a PDF.
// - "upload_tickets" / "uploads": evaluation photos: a ticket from evaluate/image_pre, then the file PUT
//   to oss/{bucket}/{object_key} with the ticket's signature; a GET of that address answers the kept file.
// - "evaluations": submitted evaluations, one a parcel or order key (a parcel once it is delivered).
// - "claims": compensation claims {id, account_id, pno, money, state (1 being compensated, 2 compensated),
//   state_text, title, remark, current_step, schedule [...], parcel {...}}; made by addClaim (a signed
//   parcel's exception, RecordEndpoints); the operator's side pays one (POST operator/pay-claim?pno=...).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class InvoiceEndpoints implements Endpoints {
    /** Refusal code of a wrong or missing field. */
    static final int BAD_FIELD = 1001;
    /** Refusal code of an id that is not the account's (or not there). */
    static final int NOT_FOUND = 1004;
    static final int PAGE_SIZE = 10;
    static final int MAX_TITLES = 10;
    static final String BUCKET = "evaluate";
    /** Dates are days in this machine's zone, the zone of the app that runs beside it. */
    static final ZoneId ZONE = ZoneId.systemDefault();

    /** Adds a pickup that the account can invoice; form "standard" or "home"; returns its row. */
    public static JsonObject addInvoiceItem(State state, String accountId, String form, long businessTime,
                                            int totalAmount, String... pnoDnDpt) {
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(state.nextId("invoice_items")));
        row.addProperty("account_id", accountId);
        row.addProperty("form", form);
        row.addProperty("business_time", businessTime);
        row.addProperty("total_amount", totalAmount);
        JsonArray details = new JsonArray();
        for (int i = 0; i + 2 < pnoDnDpt.length; i += 3) {
            JsonObject detail = new JsonObject();
            detail.addProperty("pno", pnoDnDpt[i]);
            detail.addProperty("dn", pnoDnDpt[i + 1]);
            detail.addProperty("dpt", pnoDnDpt[i + 2]);
            details.add(detail);
        }
        row.add("customer_invoice_details", details);
        row.add("invoice_id", null);
        synchronized (state) {
            state.table("invoice_items").add(row);
        }
        return row;
    }

    /** Adds an electronic receipt of a pickup of the account's parcel pno (amount in cents); returns its row. */
    public static JsonObject addReceipt(State state, String accountId, long pickupAt, String pno, int amount) {
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(state.nextId("receipts")));
        row.addProperty("account_id", accountId);
        row.addProperty("pickup_at", pickupAt);
        row.addProperty("pno", pno);
        row.addProperty("amount", amount);
        synchronized (state) {
            state.table("receipts").add(row);
        }
        return row;
    }

    /** Adds a compensation claim of a parcel of the account, being compensated (state 1); returns its row. */
    public static JsonObject addClaim(State state, String accountId, String pno, int money) {
        JsonObject row = new JsonObject();
        String id = String.valueOf(state.nextId("claims"));
        row.addProperty("id", id);
        row.addProperty("account_id", accountId);
        row.addProperty("pno", pno);
        row.addProperty("money", money);
        row.addProperty("state", 1);
        row.addProperty("state_text", "Being compensated");
        row.addProperty("title", "Claim for parcel " + pno);
        row.addProperty("remark", "Under review");
        String[] steps = {"Claim submitted", "Claim under review", "Compensation paid"};
        int current = 2;
        row.addProperty("current_step", current);
        JsonArray schedule = new JsonArray();
        for (int i = 0; i < steps.length; i++) {
            JsonObject step = new JsonObject();
            step.addProperty("title", steps[i]);
            step.addProperty("date_time", i < current ? LocalDate.now(ZONE).toString() : "");
            step.addProperty("remark", "");
            // styles: 3 done, 2 the current step, 1 still to come
            step.addProperty("style", i + 1 < current ? 3 : i + 1 == current ? 2 : 1);
            schedule.add(step);
        }
        row.add("schedule", schedule);
        synchronized (state) {
            state.table("claims").add(row);
        }
        return row;
    }

    @Override
    public void register(Router router, State state) {
        registerInvoices(router, state, "invoice", "standard");
        registerInvoices(router, state, "home_invoice", "home");
        registerTitles(router, state);

        // Receipts of the pickups between two days (both included; no dates: all), newest first.
        router.get("oms/customer/app/receipt/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            long[] range = range(call.query("start_date"), call.query("end_date"));
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                for (JsonObject row : state.table("receipts")) {
                    long at = row.get("pickup_at").getAsLong();
                    if (mine(row, account) && at >= range[0] && at < range[1]) {
                        rows.add(row);
                    }
                }
            }
            rows.sort((a, b) -> Long.compare(b.get("pickup_at").getAsLong(), a.get("pickup_at").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject row : page(rows, call)) {
                JsonObject item = new JsonObject();
                item.addProperty("pickup_at", pickupTime(row));
                item.addProperty("short_url", "http://" + call.header("Host") + "/oms/customer/app/receipt/"
                        + row.get("id").getAsString() + ".pdf");
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        // A receipt as the list's short_url gives it (a browser opens it, without the session): a one-page PDF.
        router.get("oms/customer/app/receipt/{file}", call -> {
            String file = call.path("file");
            JsonObject row = file.endsWith(".pdf") ? state.find("receipts", "id", file.substring(0, file.length() - 4)) : null;
            if (row == null) {
                throw new Call.Failure(NOT_FOUND, "No such receipt", 404);
            }
            return new Router.Raw(pdf("Electronic receipt", "Receipt no. " + row.get("id").getAsString(),
                    "Parcel: " + row.get("pno").getAsString(),
                    String.format(Locale.ROOT, "Amount: RM %.2f", row.get("amount").getAsInt() / 100.0),
                    "Picked up: " + pickupTime(row)), "application/pdf");
        });

        registerEvaluation(router, state);
        registerClaims(router, state);
    }

    private static String pickupTime(JsonObject receipt) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochSecond(receipt.get("pickup_at").getAsLong()).atZone(ZONE));
    }

    /** A PDF of one A4 page with the lines in Helvetica, one under the other (ASCII text). */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 60 770 Td 22 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("([\\\\()])", "\\\\$1")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static void registerInvoices(Router router, State state, String path, String form) {
        // A page of the items not yet invoiced in a date range (is_invoiced 0) or of those invoiced (1).
        router.get("oms/customer/app/" + path + "/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            boolean invoiced = "1".equals(call.query("is_invoiced"));
            List<JsonObject> rows = invoiced ? invoicedItems(state, account, form)
                    : openItems(state, account, form, call.query("start_date"), call.query("end_date"));
            int page = pageNumber(call);
            JsonArray list = new JsonArray();
            for (JsonObject row : page(rows, call)) {
                JsonObject item = row.deepCopy();
                item.remove("account_id");
                item.remove("form");
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("data", list);
            data.addProperty("last_page", page * PAGE_SIZE >= rows.size());
            return data;
        });

        // Every item not yet invoiced in a date range: ids, count and total amount.
        router.get("oms/customer/app/" + path + "/select_all", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonArray ids = new JsonArray();
            int amount = 0;
            for (JsonObject row : openItems(state, account, form, call.query("start_date"), call.query("end_date"))) {
                ids.add(row.get("id").getAsString());
                amount += row.get("total_amount").getAsInt();
            }
            JsonObject data = new JsonObject();
            data.add("ids", ids);
            data.addProperty("invoice_num", ids.size());
            data.addProperty("invoice_amount", amount);
            return data;
        });

        // Applies for one invoice over the chosen items.
        router.post("oms/customer/app/" + path, call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            Set<String> ids = new LinkedHashSet<>();
            if (body.has("ids") && body.get("ids").isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray("ids")) {
                    ids.add(id.getAsString());
                }
            }
            if (ids.isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Please choose the parcels to invoice");
            }
            int type = body.has("invoice_type") ? body.get("invoice_type").getAsInt() : 0;
            if (type == 1) {
                required(body, "company_name", "Please fill in the name of the company");
                required(body, "company_tax_no", "Please fill in the tax registration number");
                required(body, "company_phone", "Please fill in the phone number");
            } else if (type == 2) {
                required(body, "personal_name", "Please fill in the name");
                required(body, "personal_identity_no", "Please fill in the ID number");
                required(body, "personal_phone", "Please fill in the phone number");
            } else {
                throw new Call.Failure(BAD_FIELD, "Please choose the invoice type");
            }
            required(body, "email", "Please fill in the e-mail");
            synchronized (state) {
                List<JsonObject> items = new ArrayList<>();
                for (String id : ids) {
                    JsonObject item = state.find("invoice_items", "id", id);
                    if (item == null || !mine(item, account) || !form.equals(item.get("form").getAsString())) {
                        throw new Call.Failure(NOT_FOUND, "No such parcel to invoice: " + id);
                    }
                    if (!item.get("invoice_id").isJsonNull()) {
                        throw new Call.Failure(BAD_FIELD, "This parcel has already been invoiced: " + id);
                    }
                    items.add(item);
                }
                JsonObject invoice = body.deepCopy();
                String invoiceId = String.valueOf(state.nextId("invoices"));
                invoice.addProperty("id", invoiceId);
                invoice.addProperty("account_id", account.get("id").getAsString());
                invoice.addProperty("form", form);
                state.table("invoices").add(invoice);
                for (JsonObject item : items) {
                    item.addProperty("invoice_id", invoiceId);
                }
                JsonObject data = new JsonObject();
                data.addProperty("id", invoiceId);
                return data;
            }
        });
    }

    private static void registerTitles(Router router, State state) {
        router.get("oms/customer/app/invoice_title/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonArray list = new JsonArray();
            for (JsonObject row : page(titles(state, account), call)) {
                JsonObject item = new JsonObject();
                int type = row.get("invoice_title_type").getAsInt();
                item.addProperty("id", row.get("id").getAsString());
                item.addProperty("invoice_title_type", type);
                item.addProperty("invoice_title_type_text", type == 1 ? "Company" : "Personal");
                item.add("name", row.get("name"));
                item.add("identity_or_tax_no", row.get(type == 1 ? "company_tax_no" : "personal_identity_no"));
                item.add("default_title", row.get("default_title"));
                list.add(item);
            }
            return list;
        });

        router.get("oms/customer/app/invoice_title/default", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            for (JsonObject row : titles(state, account)) {
                if (row.get("default_title").getAsBoolean()) {
                    return detail(row);
                }
            }
            throw new Call.Failure(NOT_FOUND, "No default invoice title yet");
        });

        router.get("oms/customer/app/invoice_title/{id}", call -> detail(title(state, call)));

        router.post("oms/customer/app/invoice_title", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            synchronized (state) {
                if (titles(state, account).size() >= MAX_TITLES) {
                    throw new Call.Failure(BAD_FIELD, "At most " + MAX_TITLES + " invoice titles can be saved");
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(state.nextId("invoice_titles")));
                row.addProperty("account_id", account.get("id").getAsString());
                fillTitle(state, account, row, body);
                state.table("invoice_titles").add(row);
                JsonObject data = new JsonObject();
                data.addProperty("id", row.get("id").getAsString());
                return data;
            }
        });

        router.put("oms/customer/app/invoice_title/{id}", call -> {
            JsonObject row = title(state, call);
            synchronized (state) {
                fillTitle(state, LoginEndpoints.account(call, state), row, call.json());
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", row.get("id").getAsString());
            return data;
        });

        router.delete("oms/customer/app/invoice_title/{id}", call -> {
            JsonObject row = title(state, call);
            synchronized (state) {
                state.table("invoice_titles").remove(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", row.get("id").getAsString());
            return data;
        });
    }

    private static void registerEvaluation(Router router, State state) {
        // The labels a customer can pick; type says which evaluation asks (RECEIPT, PIE, ABNORMAL, KIT_CANCELED).
        router.get("oms/customer/app/evaluate/labels", call -> {
            LoginEndpoints.account(call, state);
            String type = call.query("type");
            if (type == null || !List.of("RECEIPT", "PIE", "ABNORMAL", "KIT_CANCELED").contains(type)) {
                throw new Call.Failure(BAD_FIELD, "Unknown evaluation type");
            }
            return labelCatalogue();
        });

        // A ticket to upload one photo: where to PUT it and the signature to send with it.
        router.get("oms/customer/app/evaluate/image_pre", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String fileName = call.query("file_name");
            if (fileName == null || !fileName.matches("[A-Za-z0-9_.-]+\\.jpg")) {
                throw new Call.Failure(BAD_FIELD, "Wrong file name");
            }
            String key = "evaluate-" + state.nextId("upload_tickets") + "-" + fileName;
            String date = Instant.now().toString();
            String endpoint = "http://" + call.header("Host") + "/oss";
            JsonObject ticket = new JsonObject();
            ticket.addProperty("object_key", key);
            ticket.addProperty("endpoint", endpoint);
            ticket.addProperty("access_key_id", account.get("id").getAsString());
            ticket.addProperty("signature", sha256(account.get("id").getAsString() + "\n" + key + "\n" + date));
            ticket.addProperty("bucket_name", BUCKET);
            ticket.addProperty("date", date);
            ticket.addProperty("object_url", endpoint + "/" + BUCKET + "/" + key);
            synchronized (state) {
                state.table("upload_tickets").add(ticket);
            }
            return ticket;
        });

        // The upload itself, signed as the ticket says ("Authorization: <access_key_id>:<signature>").
        router.put("oss/{bucket}/{key}", call -> {
            JsonObject ticket = state.find("upload_tickets", "object_key", call.path("key"));
            String auth = call.header("Authorization");
            if (ticket == null || !BUCKET.equals(call.path("bucket")) || auth == null
                    || !auth.equals(ticket.get("access_key_id").getAsString() + ":" + ticket.get("signature").getAsString())) {
                throw new Call.Failure(403, "Signature does not match", 403);
            }
            if (call.body().isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "Empty file");
            }
            JsonObject upload = new JsonObject();
            upload.addProperty("object_key", call.path("key"));
            upload.addProperty("account_id", ticket.get("access_key_id").getAsString());
            upload.addProperty("size", call.body().length());
            upload.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(call.bytes()));
            synchronized (state) {
                state.table("uploads").add(upload);
            }
            return null;
        });
        router.get("oss/{bucket}/{key}", call -> MineEndpoints.uploaded(state, call.path("key")));

        // The evaluation submitted for a key, with its label names and photos.
        router.get("oms/customer/app/evaluate/{key}", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            synchronized (state) {
                for (JsonObject row : state.table("evaluations")) {
                    if (mine(row, account) && call.path("key").equals(row.get("key").getAsString())) {
                        JsonObject data = new JsonObject();
                        data.add("star_level", row.get("star_level"));
                        data.add("description", row.get("description"));
                        data.add("complaints", row.get("complaints"));
                        JsonArray names = new JsonArray();
                        JsonObject labels = labelCatalogue();
                        for (JsonElement id : row.getAsJsonArray("categories")) {
                            for (String list : labels.keySet()) {
                                for (JsonElement label : labels.getAsJsonArray(list)) {
                                    if (label.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) {
                                        names.add(label.getAsJsonObject().get("name"));
                                    }
                                }
                            }
                        }
                        data.add("categories_names", names);
                        JsonArray images = new JsonArray();
                        for (JsonElement key : row.getAsJsonArray("images")) {
                            JsonObject ticket = state.find("upload_tickets", "object_key", key.getAsString());
                            JsonObject image = new JsonObject();
                            image.add("object_key", key);
                            image.add("object_url", ticket == null ? null : ticket.get("object_url"));
                            images.add(image);
                        }
                        data.add("image_dtos", images);
                        return data;
                    }
                }
            }
            throw new Call.Failure(NOT_FOUND, "Not evaluated yet");
        });

        // Submits an evaluation of a pickup or a delivery.
        router.post("oms/customer/app/evaluate", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject body = call.json();
            int star = body.has("star_level") ? body.get("star_level").getAsInt() : 0;
            if (star < 1 || star > 5) {
                throw new Call.Failure(BAD_FIELD, "Please choose a star rating");
            }
            String key = body.has("key") && !body.get("key").isJsonNull() ? body.get("key").getAsString() : "";
            if (key.isEmpty()) {
                throw new Call.Failure(BAD_FIELD, "No parcel or order to evaluate");
            }
            JsonObject parcel = state.find("parcels", "pno", key);
            if (parcel != null && RecordEndpoints.parcelState(parcel) != 5) {
                throw new Call.Failure(BAD_FIELD, "The parcel has not been delivered yet");
            }
            JsonArray images = body.has("images") && body.get("images").isJsonArray() ? body.getAsJsonArray("images") : new JsonArray();
            if (images.size() > 3) {
                throw new Call.Failure(BAD_FIELD, "At most 3 photos");
            }
            synchronized (state) {
                for (JsonElement image : images) {
                    JsonObject upload = state.find("uploads", "object_key", image.getAsString());
                    if (upload == null || !mine(upload, account)) {
                        throw new Call.Failure(BAD_FIELD, "Photo not uploaded: " + image.getAsString());
                    }
                }
                for (JsonObject row : state.table("evaluations")) {
                    if (mine(row, account) && key.equals(row.get("key").getAsString())) {
                        throw new Call.Failure(BAD_FIELD, "This has already been evaluated");
                    }
                }
                JsonObject row = body.deepCopy();
                row.addProperty("id", String.valueOf(state.nextId("evaluations")));
                row.addProperty("account_id", account.get("id").getAsString());
                state.table("evaluations").add(row);
            }
            return null;
        });
    }

    private static void registerClaims(Router router, State state) {
        // The account's claims being compensated (state 1) or compensated (state 2), as parcel rows.
        router.get("oms/customer/app/claim/list", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            String claimState = call.query("state");
            if (!"1".equals(claimState) && !"2".equals(claimState)) {
                throw new Call.Failure(BAD_FIELD, "Unknown claim state");
            }
            List<JsonObject> rows = new ArrayList<>();
            synchronized (state) {
                for (JsonObject row : state.table("claims")) {
                    if (mine(row, account) && claimState.equals(row.get("state").getAsString())) {
                        rows.add(row);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject row : page(rows, call)) {
                JsonObject item = new JsonObject();
                item.add("id", row.get("id"));
                item.add("pno", row.get("pno"));
                item.add("recent_pno", row.get("pno"));
                item.add("state_text", row.get("state_text"));
                JsonObject parcel = state.find("parcels", "pno", row.get("pno").getAsString());
                for (String field : new String[]{"dst_name", "dst_phone", "dst_province_name"}) {
                    if (parcel != null && parcel.has(field)) {
                        item.add(field, parcel.get(field));
                    }
                }
                item.add("claim_id", row.get("id"));
                item.addProperty("show_claim_detail", "1");
                item.addProperty("store_claim_button", "0");
                item.addProperty("claim_button_state_v2", 0);
                item.addProperty("claim_button_text", "Apply for compensation");
                list.add(item);
            }
            return list;
        });

        router.get("oms/customer/app/claim/{id}", call -> {
            JsonObject account = LoginEndpoints.account(call, state);
            JsonObject row = state.find("claims", "id", call.path("id"));
            if (row == null || !mine(row, account)) {
                throw new Call.Failure(NOT_FOUND, "No such claim");
            }
            JsonObject data = row.deepCopy();
            data.remove("account_id");
            return data;
        });

        // The operator's side (its own tool can't be had here): pays the claim being compensated of parcel pno today,
        // which then is compensated with every step done.
        router.post("operator/pay-claim", call -> {
            JsonObject row = state.find("claims", "pno", call.query("pno") == null ? "" : call.query("pno").trim());
            if (row == null) {
                throw new Call.Failure(NOT_FOUND, "No claim for parcel " + call.query("pno"), 404);
            }
            if (row.get("state").getAsInt() == 2) {
                throw new Call.Failure(BAD_FIELD, "This claim was already paid", 409);
            }
            row.addProperty("state", 2);
            row.addProperty("state_text", "Compensated");
            row.addProperty("remark", "Paid to your account");
            row.addProperty("current_step", 3);
            JsonObject exception = state.find("parcel_exceptions", "pno", row.get("pno").getAsString());
            if (exception != null) {
                exception.addProperty("result", "The compensation was paid to your account");
            }
            for (JsonElement step : row.getAsJsonArray("schedule")) {
                if (step.getAsJsonObject().get("date_time").getAsString().isEmpty()) {
                    step.getAsJsonObject().addProperty("date_time", LocalDate.now(ZONE).toString());
                }
                step.getAsJsonObject().addProperty("style", 3);
            }
            JsonObject data = new JsonObject();
            data.add("pno", row.get("pno"));
            data.add("state_text", row.get("state_text"));
            return data;
        });
    }

    // --- helpers ---

    private static boolean mine(JsonObject row, JsonObject account) {
        return row.get("account_id").getAsString().equals(account.get("id").getAsString());
    }

    private static int pageNumber(Call call) {
        try {
            return Math.max(1, Integer.parseInt(call.query("page")));
        } catch (NumberFormatException | NullPointerException e) {
            return 1;
        }
    }

    private static List<JsonObject> page(List<JsonObject> rows, Call call) {
        int from = (pageNumber(call) - 1) * PAGE_SIZE;
        return from >= rows.size() ? List.of() : rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    /** [start, end) in seconds of the days start_date..end_date (yyyy-MM-dd); no dates: everything. */
    private static long[] range(String start, String end) throws Call.Failure {
        if ((start == null || start.isEmpty()) && (end == null || end.isEmpty())) {
            return new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
        }
        try {
            LocalDate from = LocalDate.parse(start);
            LocalDate to = LocalDate.parse(end);
            if (to.isBefore(from)) {
                throw new Call.Failure(BAD_FIELD, "The end date is before the start date");
            }
            return new long[]{from.atStartOfDay(ZONE).toEpochSecond(), to.plusDays(1).atStartOfDay(ZONE).toEpochSecond()};
        } catch (RuntimeException e) {
            throw new Call.Failure(BAD_FIELD, "Wrong date");
        }
    }

    private static List<JsonObject> openItems(State state, JsonObject account, String form, String start, String end)
            throws Call.Failure {
        long[] range = range(start, end);
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state) {
            for (JsonObject row : state.table("invoice_items")) {
                long at = row.get("business_time").getAsLong();
                if (mine(row, account) && form.equals(row.get("form").getAsString()) && row.get("invoice_id").isJsonNull()
                        && at >= range[0] && at < range[1]) {
                    rows.add(row);
                }
            }
        }
        rows.sort((a, b) -> Long.compare(b.get("business_time").getAsLong(), a.get("business_time").getAsLong()));
        return rows;
    }

    private static List<JsonObject> invoicedItems(State state, JsonObject account, String form) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state) {
            for (JsonObject row : state.table("invoice_items")) {
                if (mine(row, account) && form.equals(row.get("form").getAsString()) && !row.get("invoice_id").isJsonNull()) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static List<JsonObject> titles(State state, JsonObject account) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state) {
            for (JsonObject row : state.table("invoice_titles")) {
                if (mine(row, account)) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static JsonObject title(State state, Call call) throws Call.Failure {
        JsonObject account = LoginEndpoints.account(call, state);
        JsonObject row = state.find("invoice_titles", "id", call.path("id"));
        if (row == null || !mine(row, account)) {
            throw new Call.Failure(NOT_FOUND, "No such invoice title");
        }
        return row;
    }

    private static JsonObject detail(JsonObject row) {
        JsonObject data = row.deepCopy();
        data.remove("account_id");
        return data;
    }

    /** Checks an invoice title body and writes it into the row; a new default clears the old one. */
    private static void fillTitle(State state, JsonObject account, JsonObject row, JsonObject body) throws Call.Failure {
        int type = body.has("invoice_title_type") ? body.get("invoice_title_type").getAsInt() : 0;
        if (type != 1 && type != 2) {
            throw new Call.Failure(BAD_FIELD, "Please choose the invoice title type");
        }
        required(body, "name", type == 1 ? "Please fill in the name of the company" : "Please fill in the name");
        required(body, type == 1 ? "company_tax_no" : "personal_identity_no",
                type == 1 ? "Please fill in the tax registration number" : "Please fill in the ID number");
        String phone = required(body, "phone", "Please fill in the phone number");
        if (phone.length() < 9 || phone.length() > 15) {
            throw new Call.Failure(BAD_FIELD, "The phone number should be 9 to 15 digits");
        }
        String email = required(body, "email", "Please fill in the e-mail");
        if (!email.matches("^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")) {
            throw new Call.Failure(BAD_FIELD, "Wrong e-mail format");
        }
        required(body, "district_code", "Please fill in the address");
        required(body, "detail_address", "Please fill in the address");
        for (String field : new String[]{"name", "email", "phone", "company_subsidiary_no", "company_tax_no",
                "personal_identity_no", "country_code", "province_code", "city_code", "district_code", "postal_code",
                "detail_address"}) {
            row.add(field, body.has(field) ? body.get(field) : null);
        }
        row.addProperty("invoice_title_type", type);
        row.addProperty("company_type", body.has("company_type") && !body.get("company_type").isJsonNull()
                ? body.get("company_type").getAsInt() : 0);
        for (String level : new String[]{"province", "city", "district"}) {
            String code = row.get(level + "_code").isJsonNull() ? "" : row.get(level + "_code").getAsString();
            JsonObject region = state.find("regions", "code", code);
            row.addProperty(level + "_name", region != null && region.has("name") ? region.get("name").getAsString() : code);
        }
        boolean isDefault = body.has("default_title") && body.get("default_title").getAsBoolean();
        if (isDefault) {
            for (JsonObject other : titles(state, account)) {
                other.addProperty("default_title", false);
            }
        }
        row.addProperty("default_title", isDefault);
    }

    private static String required(JsonObject body, String field, String message) throws Call.Failure {
        if (!body.has(field) || body.get(field).isJsonNull() || body.get(field).getAsString().trim().isEmpty()) {
            throw new Call.Failure(BAD_FIELD, message);
        }
        return body.get(field).getAsString().trim();
    }

    /** The labels customers choose from, by kind of evaluation. */
    private static JsonObject labelCatalogue() {
        JsonObject data = new JsonObject();
        data.add("receipt_good", labels(1, "Punctual pickup", "Friendly courier", "Careful packing"));
        data.add("receipt_bad", labels(11, "Late pickup", "Unfriendly courier", "Asked for extra fees"));
        data.add("pie_good", labels(21, "Fast delivery", "Friendly courier", "Parcel in good condition"));
        data.add("pie_bad", labels(31, "Late delivery", "Unfriendly courier", "Damaged parcel"));
        data.add("abnormal_bad", labels(41, "Parcel lost", "No notice of the problem", "Slow handling"));
        return data;
    }

    private static JsonArray labels(int firstId, String... names) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject label = new JsonObject();
            label.addProperty("id", firstId + i);
            label.addProperty("name", names[i]);
            list.add(label);
        }
        return list;
    }

    private static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
