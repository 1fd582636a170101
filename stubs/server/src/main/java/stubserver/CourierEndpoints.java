// Part of the backend stand-in: the courier's side (its own app can't be had here). POST courier/{action}
// with the tracking number (query or form field pno) moves a parcel of the "parcels" table on, as the
// courier's app reports it (at the time the field at gives, yyyy-MM-ddTHH:mm in this machine's zone, or
// now), and adds a row of "parcel_routes" {pno, route_action, message, routed_at}:
// - pickup: a placed parcel (state 1) is picked up (state 2) by the courier its order's answer named (a KA
//   order's courier_index), else by the next of the "couriers" (its name and mobile go on the parcel); the
//   first pickup of an order sets the order's status to 2 (picked up) and gives the sender the electronic
//   receipt of the pickup (InvoiceEndpoints.addReceipt).
// - deliver: a picked-up parcel is signed for by its receiver (state 5, finished_at); its sender can then
//   invoice it (InvoiceEndpoints.addInvoiceItem, dated at the pickup), claim for it (RecordEndpoints'
//   parcel exception) and evaluate the delivery (InvoiceEndpoints' evaluate, keyed by its pno).
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.List;

final class CourierEndpoints implements Endpoints {
    /** Refusal of an unknown parcel or action, or of a step the parcel's state does not allow. */
    static final int REFUSED = 0;

    @Override
    public void register(Router router, State state) {
        router.post("courier/{action}", call -> {
            String action = call.path("action");
            String pno = call.query("pno") == null ? "" : call.query("pno").trim();
            synchronized (state) {
                JsonObject parcel = state.find("parcels", "pno", pno);
                if (parcel == null) {
                    throw new Call.Failure(REFUSED, "No parcel " + pno, 404);
                }
                int parcelState = RecordEndpoints.parcelState(parcel);
                JsonObject order = state.find("orders", "id", RecordEndpoints.str(parcel, "order_id"));
                long now = time(call.query("at"));
                String accountId = parcel.get("account_id").getAsString();
                if ("pickup".equals(action)) {
                    if (order != null && order.get("status").getAsInt() != 1 && order.get("status").getAsInt() != 2) {
                        throw new Call.Failure(REFUSED, "The order of " + pno + " was cancelled", 409);
                    }
                    if (parcelState != 1) {
                        throw new Call.Failure(REFUSED, pno + " was already picked up", 409);
                    }
                    List<JsonObject> couriers = state.table("couriers");
                    JsonObject courier = couriers.get(order != null && order.has("courier_index")
                            ? order.get("courier_index").getAsInt() : nextCourier(state));
                    parcel.addProperty("state", 2);
                    parcel.addProperty("state_text", "Picked up");
                    parcel.addProperty("picked_up_at", now);
                    parcel.addProperty("staff_info_id", String.valueOf(couriers.indexOf(courier) + 1));
                    parcel.add("staff_info_name", courier.get("name"));
                    parcel.add("courier_mobile", courier.get("mobile"));
                    route(state, pno, "PICKUP", "Picked up by courier " + courier.get("name").getAsString(), now);
                    if (order == null || order.get("status").getAsInt() == 1) {
                        if (order != null) {
                            order.addProperty("status", 2);
                        }
                        InvoiceEndpoints.addReceipt(state, accountId, now, pno,
                                parcel.has("total_amount") ? parcel.get("total_amount").getAsInt() : 0);
                    }
                } else if ("deliver".equals(action)) {
                    if (parcelState != 2) {
                        throw new Call.Failure(REFUSED, pno + (parcelState == 5 ? " was already delivered"
                                : " has not been picked up"), 409);
                    }
                    parcel.addProperty("state", 5);
                    parcel.addProperty("state_text", "Signed");
                    parcel.addProperty("finished_at", now);
                    JsonObject sign = new JsonObject();
                    sign.addProperty("signer", RecordEndpoints.str(parcel, "dst_name"));
                    sign.addProperty("signed_at", now);
                    parcel.add("sign_info", sign);
                    route(state, pno, "DELIVERED", "Delivered, signed for by " + RecordEndpoints.str(parcel, "dst_name"), now);
                    InvoiceEndpoints.addInvoiceItem(state, accountId, "standard", parcel.get("picked_up_at").getAsLong(),
                            parcel.has("total_amount") ? parcel.get("total_amount").getAsInt() : 0,
                            pno, RecordEndpoints.str(parcel, "dst_name"), RecordEndpoints.str(parcel, "dst_detail_address"));
                } else {
                    throw new Call.Failure(REFUSED, "Unknown courier action " + action + " (pickup or deliver)", 404);
                }
                JsonObject data = new JsonObject();
                data.addProperty("pno", pno);
                data.add("state", parcel.get("state"));
                data.add("state_text", parcel.get("state_text"));
                return data;
            }
        });
    }

    /** The index in "couriers" of the next courier in turn. */
    static int nextCourier(State state) {
        return (int) (state.nextId("courier_turn") % state.table("couriers").size());
    }

    /** Seconds of a yyyy-MM-ddTHH:mm time in this machine's zone; none: now. */
    private static long time(String at) throws Call.Failure {
        if (at == null || at.isBlank()) {
            return System.currentTimeMillis() / 1000;
        }
        try {
            return LocalDateTime.parse(at.trim()).atZone(ZoneId.systemDefault()).toEpochSecond();
        } catch (DateTimeParseException e) {
            throw new Call.Failure(REFUSED, "Wrong time " + at + " (yyyy-MM-ddTHH:mm)", 400);
        }
    }

    private static void route(State state, String pno, String action, String message, long at) {
        JsonObject row = new JsonObject();
        row.addProperty("pno", pno);
        row.addProperty("route_action", action);
        row.addProperty("message", message);
        row.addProperty("routed_at", at);
        state.table("parcel_routes").add(row);
    }
}
