// Part of the backend stand-in: the endpoints for accounts, sessions, sign-in, registration.
//
// Sign-in convention (for every area's endpoints):
// - Accounts are rows of the table "accounts": {id, kind ("C" consumer or "KA" enterprise), mobile (C),
//   account (KA), password, name, agreement_list [...], otp_token (the Base32 secret of the account's ID
//   barcode, its own for each account)}; a consumer also has cod_enabled (false until its COD application,
//   HomeEndpoints), register_cod_enabled and approve_enabled (true: it may apply for COD and is asked to
//   verify its identity), and its profile carries approve_state (and real_approve_state) from its latest
//   identity submission ("approvals", AddressEndpoints; 0 when none); a rejected identity turns
//   register_cod_enabled off until it is sent again. A consumer account is made by registration
//   (POST auth/register, after an SMS code from POST verify/sms_code); a KA account by addKaAccount(...)
//   (the server starts with one: account "ka-demo", password "demo123").
// - Every login answer (UserData / KAUserData) carries "session_id"; the app keeps it with the user in
//   UserCacheService, and the shared OkHttp client (HttpClientProvider, and NetworkModule's client) sends
//   it on every request in the header "X-Session-Id" (app: com.velmebex.express.network.SessionInterceptor).
//   State.sessions maps that id to the account id; logout (POST auth/logout) removes it.
// - An endpoint that needs a signed-in user calls LoginEndpoints.account(call, state): it returns the
//   account row, or refuses with code NOT_SIGNED_IN (200043), the code the app treats as "session
//   invalid, log in again" (UserTokenSource.TOKEN_INVALID_AND_LOGIN_AGAIN; the session handler then
//   logs the user out and opens the login screen).
// - No SMS is sent: the codes the server issues are rows of the tables "sms_codes" {mobile, code} and
//   "image_codes" {mobile, image_code_type, code}; lastSmsCode(state, mobile) reads the latest one, and
//   the server prints each SMS code on its console ("SMS code for <mobile>: <code>").
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

public final class LoginEndpoints implements Endpoints {
    /** The header that carries the session id. */
    public static final String SESSION_HEADER = "X-Session-Id";
    /** Refusal code of a request without a valid session (the app logs the user in again). */
    public static final int NOT_SIGNED_IN = 200043;
    /** Refusal code of a wrong account or password (the KA login screen shows it in an alert). */
    public static final int WRONG_PASSWORD = 2001;
    /** Refusal code of a wrong or missing field (mobile, code, password ...). */
    public static final int BAD_FIELD = 1001;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The signed-in account of this request, or a refusal with NOT_SIGNED_IN. */
    public static JsonObject account(Call call, State state) throws Call.Failure {
        String session = call.header(SESSION_HEADER);
        String id = session == null ? null : state.sessions.get(session);
        JsonObject account = id == null ? null : state.find("accounts", "id", id);
        if (account == null) {
            throw new Call.Failure(NOT_SIGNED_IN, "Your login has expired, please log in again");
        }
        return account;
    }

    /** Adds an enterprise (KA) account that can log in with account and password; returns its row. */
    public static JsonObject addKaAccount(State state, String account, String password, String name) {
        JsonObject row = new JsonObject();
        row.addProperty("id", "KA" + state.nextId("accounts"));
        row.addProperty("kind", "KA");
        row.addProperty("account", account);
        row.addProperty("password", password);
        row.addProperty("name", name);
        row.add("agreement_list", new JsonArray());
        // How the account settles its bill: 1, in cash order by order (the app reads 2 as settled monthly)
        row.addProperty("settlement_category", 1);
        row.addProperty("settlement_category_text", "Cash settlement");
        row.addProperty("otp_token", otpToken());
        state.table("accounts").add(row);
        return row;
    }

    /** The latest SMS code the server issued for this mobile, or null. */
    public static String lastSmsCode(State state, String mobile) {
        List<JsonObject> codes = state.table("sms_codes");
        synchronized (state) {
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i).get("mobile").getAsString().equals(mobile)) {
                    return codes.get(i).get("code").getAsString();
                }
            }
        }
        return null;
    }

    @Override
    public void register(Router router, State state) {
        addKaAccount(state, "ka-demo", "demo123", "Demo Enterprise");

        // Consumer login by mobile and password.
        router.post("auth/login", call -> {
            JsonObject body = call.json();
            String mobile = required(body, "mobile", "Please enter your mobile number");
            String password = required(body, "password", "Please enter your password");
            JsonObject account = consumer(state, mobile);
            if (account == null || !account.has("password") || !password.equals(account.get("password").getAsString())) {
                throw new Call.Failure(WRONG_PASSWORD, "Incorrect mobile number or password");
            }
            return userData(state, account);
        });

        // Consumer login by mobile and SMS code; a first login opens the account.
        router.post("auth/sms_login", call -> {
            JsonObject body = call.json();
            String mobile = required(body, "mobile", "Please enter your mobile number");
            useSmsCode(state, mobile, required(body, "sms_code", "Please enter the verification code"));
            JsonObject account = consumer(state, mobile);
            if (account == null) {
                account = newConsumer(state, mobile, null);
            }
            return userData(state, account);
        });

        // Enterprise (KA) login by account and password.
        router.post("auth/ka_login", call -> {
            JsonObject body = call.json();
            String name = required(body, "account", "Please enter the customer account");
            String password = required(body, "password", "Please enter the password");
            JsonObject account = state.find("accounts", "account", name);
            if (account == null || !"KA".equals(account.get("kind").getAsString())
                    || !password.equals(account.get("password").getAsString())) {
                throw new Call.Failure(WRONG_PASSWORD, "Incorrect account or password");
            }
            JsonObject data = new JsonObject();
            data.add("profile", profile(state, account));
            data.addProperty("session_id", openSession(state, account));
            return data;
        });

        // Registration of a consumer with the SMS code (and an optional password and referee).
        router.post("auth/register", call -> {
            JsonObject body = call.json();
            String mobile = required(body, "mobile", "Please enter your mobile number");
            useSmsCode(state, mobile, required(body, "smscode", "Please enter the verification code"));
            if (consumer(state, mobile) != null) {
                throw new Call.Failure(BAD_FIELD, "This mobile number is already registered");
            }
            String password = optional(body, "password");
            JsonObject account = newConsumer(state, mobile, password);
            String refereeMobile = optional(body, "referee_mobile");
            if (refereeMobile != null) {
                account.addProperty("referee_mobile", refereeMobile);
            }
            if (body.has("referee_staff_id") && !body.get("referee_staff_id").isJsonNull()) {
                account.addProperty("referee_staff_id", body.get("referee_staff_id").getAsLong());
            }
            return userData(state, account);
        });

        // Sets (or changes) the password of the signed-in account.
        router.post("auth/password", call -> {
            JsonObject account = account(call, state);
            String password = required(call.json(), "password", "Please enter a password");
            if (password.length() < 6) {
                throw new Call.Failure(BAD_FIELD, "The password needs at least 6 characters");
            }
            account.addProperty("password", password);
            return null;
        });

        // Consent to agreements: adds them to the signed-in account's agreement list.
        router.post("oms/customer/app/agreement/agree", call -> {
            JsonObject account = account(call, state);
            JsonArray list = account.getAsJsonArray("agreement_list");
            JsonElement given = call.json().get("agreement_list");
            if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() == 0) {
                throw new Call.Failure(BAD_FIELD, "No agreement given");
            }
            for (JsonElement item : given.getAsJsonArray()) {
                if (!list.contains(item)) {
                    list.add(item);
                }
            }
            return list;
        });

        // The push token of the signed-in account's device (form fields token, channel); an empty
        // token unregisters the device.
        router.post("oms/customer/app/push/token", call -> {
            JsonObject account = account(call, state);
            String token = call.query("token");
            synchronized (state) {
                if (token == null || token.isEmpty()) {
                    account.remove("push_token");
                    account.remove("push_channel");
                } else {
                    account.addProperty("push_token", token);
                    account.addProperty("push_channel", call.query("channel"));
                }
            }
            return null;
        });

        // Logout: closes the session of this request.
        router.post("auth/logout", call -> {
            String session = call.header(SESSION_HEADER);
            if (session != null) {
                synchronized (state) {
                    state.sessions.remove(session);
                }
            }
            return null;
        });

        // An image code for a mobile: the code is kept and drawn into a PNG (base64).
        router.post("verify/image_code", call -> {
            String mobile = required(call.json(), "mobile", "Please enter your mobile number");
            String code = digits(4);
            JsonObject row = new JsonObject();
            row.addProperty("mobile", mobile);
            row.addProperty("image_code_type", "sms");
            row.addProperty("code", code);
            state.table("image_codes").add(row);
            JsonObject data = new JsonObject();
            data.addProperty("image_code_type", "sms");
            data.addProperty("image", png(code));
            return data;
        });

        // An SMS code for a mobile; the image code is checked when the app sends one. No SMS is sent.
        router.post("verify/sms_code", call -> {
            JsonObject body = call.json();
            String mobile = required(body, "mobile", "Please enter your mobile number");
            String imageCode = optional(body, "image_code");
            if (imageCode != null) {
                JsonObject issued = null;
                for (JsonObject row : state.table("image_codes")) {
                    if (row.get("mobile").getAsString().equals(mobile)) {
                        issued = row;
                    }
                }
                if (issued == null || !issued.get("code").getAsString().equalsIgnoreCase(imageCode)) {
                    throw new Call.Failure(BAD_FIELD, "Incorrect image code");
                }
            }
            String code = digits(6);
            JsonObject row = new JsonObject();
            row.addProperty("mobile", mobile);
            row.addProperty("code", code);
            state.table("sms_codes").add(row);
            System.out.println("SMS code for " + mobile + ": " + code);
            JsonObject data = new JsonObject();
            data.addProperty("mobile", mobile);
            data.addProperty("expire_seconds", 300);
            return data;
        });
    }

    private static String required(JsonObject body, String field, String message) throws Call.Failure {
        String value = optional(body, field);
        if (value == null) {
            throw new Call.Failure(BAD_FIELD, message);
        }
        return value;
    }

    private static String optional(JsonObject body, String field) {
        if (!body.has(field) || body.get(field).isJsonNull()) {
            return null;
        }
        String value = body.get(field).getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    private static JsonObject consumer(State state, String mobile) {
        synchronized (state) {
            for (JsonObject row : state.table("accounts")) {
                if ("C".equals(row.get("kind").getAsString()) && mobile.equals(row.get("mobile").getAsString())) {
                    return row;
                }
            }
        }
        return null;
    }

    private static JsonObject newConsumer(State state, String mobile, String password) {
        JsonObject row = new JsonObject();
        row.addProperty("id", String.valueOf(state.nextId("accounts")));
        row.addProperty("kind", "C");
        row.addProperty("mobile", mobile);
        if (password != null) {
            row.addProperty("password", password);
        }
        // Signing up takes the agreement the login and registration pages require: the three consents.
        JsonArray agreements = new JsonArray();
        for (String agreement : MineEndpoints.PRIVACY_AGREEMENTS) {
            agreements.add(agreement);
        }
        row.add("agreement_list", agreements);
        row.addProperty("otp_token", otpToken());
        row.addProperty("cod_enabled", false);
        row.addProperty("register_cod_enabled", true);
        row.addProperty("approve_enabled", true);
        state.table("accounts").add(row);
        return row;
    }

    /** The SMS code must be the latest one issued for the mobile; it can be used once. */
    private static void useSmsCode(State state, String mobile, String code) throws Call.Failure {
        String issued = lastSmsCode(state, mobile);
        if (issued == null || !issued.equals(code)) {
            throw new Call.Failure(BAD_FIELD, "Incorrect verification code");
        }
        synchronized (state) {
            state.table("sms_codes").removeIf(row -> row.get("mobile").getAsString().equals(mobile));
        }
    }

    private static String openSession(State state, JsonObject account) {
        String session = UUID.randomUUID().toString();
        synchronized (state) {
            state.sessions.put(session, account.get("id").getAsString());
        }
        return session;
    }

    /** The account as the app's profile: every field but the password; a consumer's identity state. */
    private static JsonObject profile(State state, JsonObject account) {
        JsonObject profile = account.deepCopy();
        profile.remove("password");
        profile.remove("kind");
        if ("C".equals(account.get("kind").getAsString())) {
            profile.addProperty("id", Long.parseLong(account.get("id").getAsString()));
            int approveState = AddressEndpoints.approveState(state, account);
            profile.addProperty("approve_state", approveState);
            profile.addProperty("real_approve_state", approveState);
            profile.addProperty("register_cod_enabled", registerCodEnabled(account, approveState));
        }
        return profile;
    }

    /** Whether the consumer may apply for COD: its account allows it and its identity was not rejected (3). */
    static boolean registerCodEnabled(JsonObject account, int approveState) {
        return account.has("register_cod_enabled") && account.get("register_cod_enabled").getAsBoolean() && approveState != 3;
    }

    /** A Base32 secret of 32 characters (160 bits), as an authenticator reads one. */
    private static String otpToken() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(alphabet.charAt(RANDOM.nextInt(32)));
        }
        return token.toString();
    }

    private static JsonObject userData(State state, JsonObject account) {
        JsonObject data = new JsonObject();
        data.add("profile", profile(state, account));
        data.addProperty("session_id", openSession(state, account));
        return data;
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    /** Segments a to g of each digit, as in a seven-segment display. */
    private static final String[] SEGMENTS = {
            "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};

    /** The code drawn as seven-segment digits into a PNG, base64 (no fonts needed). */
    static String png(String code) throws IOException {
        BufferedImage image = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int x = 6 + 24 * i;
            for (char segment : SEGMENTS[code.charAt(i) - '0'].toCharArray()) {
                switch (segment) {
                    case 'a': g.fillRect(x, 4, 14, 3); break;
                    case 'b': g.fillRect(x + 13, 4, 3, 16); break;
                    case 'c': g.fillRect(x + 13, 19, 3, 17); break;
                    case 'd': g.fillRect(x, 33, 14, 3); break;
                    case 'e': g.fillRect(x - 1, 19, 3, 17); break;
                    case 'f': g.fillRect(x - 1, 4, 3, 16); break;
                    default: g.fillRect(x, 18, 14, 3); break;
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
