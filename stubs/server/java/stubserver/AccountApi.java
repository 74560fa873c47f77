package stubserver;

// Stand-in server, account area: user/* endpoints (token, sign-up, login, social login, password,
// device token, logout, profile) and master/check-session.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Request;
import static stubserver.StubServer.ok;

class AccountApi {

    private static final byte[] JWT_SECRET = Store.randomHex(32).getBytes(StandardCharsets.US_ASCII);

    static void register(StubServer s) {
        s.route("user/generate-safe", AccountApi::generateSafe);
        s.route("user/signup", AccountApi::signup);
        s.route("user/login", AccountApi::login);
        s.route("user/check-pre-social", AccountApi::checkPreSocial);
        s.route("user/social-login", AccountApi::socialLogin);
        s.route("user/forgot-password", AccountApi::forgotPassword);
        s.route("user/update-devicetoken", AccountApi::updateDeviceToken);
        s.route("user/change-password", AccountApi::changePassword);
        s.route("user/logout", AccountApi::logout);
        s.route("user/get-profile-info", AccountApi::profileInfo);
        s.route("user/update-profile", AccountApi::updateProfile);
        s.route("master/check-session", AccountApi::checkSession);
    }

    /** The user as SignUpData: the keys of the models' SignUpResponse.SignUpData. */
    static JsonObject userJson(Store store, Store.User u) {
        boolean expired = store.isExpired(u);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("app_id", StubServer.APP_ID);
        o.addProperty("remember_token", u.token);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("phone", u.phone);
        o.addProperty("city", u.city);
        o.addProperty("state", u.state);
        o.addProperty("type", u.type == 1 && !expired ? 1 : 0);
        o.addProperty("user_expire", u.type == 1 && expired ? 1 : 0);
        o.addProperty("is_social", u.isSocial);
        o.addProperty("faculty_id", store.app.get("faculty_id").getAsInt());
        o.addProperty("totalhrs", u.totalhrs);
        o.addProperty("usedhrs", u.type == 1 ? Math.round(store.watchedSeconds(u.id, u.paidFrom) / 36.0) / 100.0 : 0);
        return o;
    }

    private static JsonObject withUser(Request req, Store.User u, String message) {
        JsonObject o = ok(message);
        o.add("data", userJson(req.store(), u));
        return o;
    }

    /** data = Base64 of a signed JWT-like token, for any non-empty user/pass pair. */
    static JsonObject generateSafe(Request req) {
        if (!req.has("user") || !req.has("pass")) {
            throw new ApiException(0, "user and pass are required");
        }
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String header = url.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", req.text("user"));
        claims.addProperty("iat", Store.nowSeconds());
        String payload = url.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        String jwt;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_SECRET, "HmacSHA256"));
            jwt = header + "." + payload + "." + url.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        JsonObject o = ok("Token generated");
        o.addProperty("data", Base64.getEncoder().encodeToString(jwt.getBytes(StandardCharsets.US_ASCII)));
        return o;
    }

    static JsonObject signup(Request req) {
        req.checkApp();
        Store store = req.store();
        String email = req.text("email");
        if (email.isEmpty() || !email.contains("@")) {
            throw new ApiException(0, "Please enter a valid email");
        }
        if (req.text("password").length() < 6) {
            throw new ApiException(0, "The password must have at least 6 characters");
        }
        if (store.userByEmail(email) != null) {
            throw new ApiException(0, "This email is already registered");
        }
        Store.User u = store.createUser(req.text("name"), email, req.text("password"), req.text("phone"));
        u.deviceId = req.text("device_id");
        u.deviceToken = req.text("device_token");
        store.issueToken(u);
        return withUser(req, u, "Registered successfully");
    }

    static JsonObject login(Request req) {
        req.checkApp();
        Store store = req.store();
        Store.User u = store.userByEmail(req.text("email"));
        if (u == null || !store.checkPassword(u, req.text("password"))) {
            throw new ApiException(0, "Invalid email or password");
        }
        store.issueToken(u);
        return withUser(req, u, "Logged in successfully");
    }

    static JsonObject checkPreSocial(Request req) {
        req.checkApp();
        Store.User u = req.store().userBySocial(req.text("social_id"), req.integer("social_type"));
        JsonObject o = ok(u == null ? "No account for this social id" : "Account found");
        o.addProperty("account_exist", u == null ? 0 : 1);
        o.addProperty("email", u == null ? "" : u.email);
        return o;
    }

    /** Logs in the user of this social id; a new social id gets an account (or is linked to the account of its email). */
    static JsonObject socialLogin(Request req) {
        req.checkApp();
        Store store = req.store();
        String socialId = req.text("social_id");
        if (socialId.isEmpty()) {
            throw new ApiException(0, "social_id is required");
        }
        int socialType = req.integer("social_type");
        Store.User u = store.userBySocial(socialId, socialType);
        if (u == null) {
            String email = req.text("email");
            u = email.isEmpty() ? null : store.userByEmail(email);
            if (u == null) {
                u = store.createUser(req.text("name"), email, "", req.text("phone"));
                u.passwordHash = "";
            }
            u.isSocial = 1;
            u.socialId = socialId;
            u.socialType = socialType;
        }
        if (!req.text("phone").isEmpty()) {
            u.phone = req.text("phone");
        }
        u.deviceId = req.text("device_id");
        u.deviceToken = req.text("device_token");
        store.issueToken(u);
        return withUser(req, u, "Logged in successfully");
    }

    static JsonObject forgotPassword(Request req) {
        req.checkApp();
        Store.User u = req.store().userByEmail(req.text("email"));
        if (u == null) {
            throw new ApiException(0, "No account with this email");
        }
        req.store().resetRequests.add(u.email);
        return ok("A link to reset your password has been sent to " + u.email);
    }

    static JsonObject updateDeviceToken(Request req) {
        Store.User u = req.user();
        u.deviceId = req.text("device_id");
        u.deviceToken = req.text("device_token");
        return ok("Device token updated");
    }

    static JsonObject changePassword(Request req) {
        Store.User u = req.user();
        if (!req.store().checkPassword(u, req.text("old_password"))) {
            throw new ApiException(0, "The old password is wrong");
        }
        if (req.text("new_password").length() < 6) {
            throw new ApiException(0, "The new password must have at least 6 characters");
        }
        req.store().setPassword(u, req.text("new_password"));
        return ok("Password changed successfully");
    }

    static JsonObject logout(Request req) {
        Store.User u = req.user();
        u.token = null;
        return ok("Logged out successfully");
    }

    /** The user plus top-level usage: seconds watched on each of the last 5 days, oldest first. */
    static JsonObject profileInfo(Request req) {
        Store.User u = req.user();
        JsonObject o = withUser(req, u, "Profile");
        JsonArray usage = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 4; i >= 0; i--) {
            LocalDate day = today.minusDays(i);
            JsonObject d = new JsonObject();
            d.addProperty("date", day.toString());
            d.addProperty("duration", req.store().watchedSecondsOn(u.id, day));
            usage.add(d);
        }
        o.add("usage", usage);
        return o;
    }

    static JsonObject updateProfile(Request req) {
        Store.User u = req.user();
        u.city = req.text("city");
        u.state = req.text("state");
        return ok("Profile updated");
    }

    static JsonObject checkSession(Request req) {
        req.user();
        return ok("Session is valid");
    }
}
