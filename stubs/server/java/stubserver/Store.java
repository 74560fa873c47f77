package stubserver;

// In-memory state of the stand-in server: content loaded from data/content.json (with "{base}"
// replaced by http://127.0.0.1:<port>), users and sessions, per-user video state, the watch log,
// MCQ answers, orders and payments, and the queries sent to the faculty. Test code reaches it
// through StubServer.store(); every method is synchronized on this object, as are the handlers.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    private static final SecureRandom RANDOM = new SecureRandom();

    // ---------------------------------------------------------------- content

    public final JsonObject app;
    public final JsonObject settings;
    public final List<JsonObject> categories = new ArrayList<>();
    public final List<JsonObject> videos = new ArrayList<>();
    public final List<JsonObject> materials = new ArrayList<>();
    public final List<JsonObject> questions = new ArrayList<>();
    public final List<JsonObject> faqs = new ArrayList<>();
    public final List<JsonObject> terms = new ArrayList<>();
    public final List<JsonObject> messages = new ArrayList<>();
    public final List<JsonObject> banners = new ArrayList<>();
    public final List<JsonObject> apps = new ArrayList<>();
    /** A null entry is listed as a JSON null by get-featured-coupons. */
    public final List<JsonObject> coupons = new ArrayList<>();
    public final List<JsonObject> states = new ArrayList<>();
    /** The poster URLs the thumbnail meta API lists for every video; null: the placeholder in three sizes. */
    public volatile List<String> posterUrls;
    /** Question id to the time (epoch s) it was deleted. */
    public final Map<Integer, Long> deletedQuestions = new LinkedHashMap<>();

    // ---------------------------------------------------------------- state

    /** A user account. type 1 = has paid; the access ends at expiresAt or when totalhrs are used up. */
    public static class User {
        public int id;
        public String name = "", email = "", phone = "", city = "", state = "";
        public String salt = "", passwordHash = "";
        public int type;
        public int isSocial;
        public String socialId = "";
        public int socialType;
        /** The current remember_token; null after logout. */
        public String token;
        public String deviceId = "", deviceToken = "";
        public float totalhrs;
        /** Epoch ms: start and end of the paid access (0 when never paid). */
        public long paidFrom, expiresAt;
    }

    /** One watch-log entry: seconds watched of a video at a time (epoch ms). */
    public static class Watch {
        public int userId, videoId, videoType;
        public long time, seconds;
    }

    /** A user's stored answer to a question. */
    public static class Answer {
        public int questionId, answerId, categoryId, isBookmarked;
    }

    /** An order from generate-order; paymentRef is set once make-payment records it. */
    public static class Order {
        public String id;
        public int userId;
        public double amount;
        public long createdAt;
        public String paymentRef;
        public Map<String, String> payment;
    }

    /** A query sent through ask-query. */
    public static class Query {
        public int userId;
        public String facultyId, subject, body, imageName;
        public byte[] image;
        public long time;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** user id to the ids of the videos the user has seen. */
    public final Map<Integer, Set<Integer>> seen = new HashMap<>();
    /** user id to video id to resume position in seconds. */
    public final Map<Integer, Map<Integer, Float>> resume = new HashMap<>();
    /** user id to video id to the last time (epoch ms) it was played or bookmarked. */
    public final Map<Integer, Map<Integer, Long>> lastPlayed = new HashMap<>();
    public final List<Watch> watchLog = new ArrayList<>();
    /** user id to question id to the stored answer. */
    public final Map<Integer, Map<Integer, Answer>> answers = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Query> queries = new ArrayList<>();
    /** Emails for which a password reset was asked. */
    public final List<String> resetRequests = new ArrayList<>();
    /** OTPs issued by get-vdodata: otp to hashcode. */
    public final Map<String, String> otps = new HashMap<>();
    private int nextUserId = 1;

    private Store(JsonObject c) {
        app = c.getAsJsonObject("app");
        settings = c.getAsJsonObject("settings");
        fill(categories, c, "categories");
        fill(videos, c, "videos");
        fill(materials, c, "materials");
        fill(questions, c, "questions");
        fill(faqs, c, "faqs");
        fill(terms, c, "terms");
        fill(messages, c, "messages");
        fill(banners, c, "banners");
        fill(apps, c, "apps");
        fill(coupons, c, "coupons");
        fill(states, c, "states");
        List<JsonObject> seedUsers = new ArrayList<>();
        fill(seedUsers, c, "users");
        for (JsonObject u : seedUsers) {
            createUser(u.get("name").getAsString(), u.get("email").getAsString(),
                    u.get("password").getAsString(), u.get("phone").getAsString());
        }
    }

    private static void fill(List<JsonObject> into, JsonObject c, String key) {
        if (c.has(key)) {
            for (JsonElement e : c.getAsJsonArray(key)) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    static Store load(Path contentFile, String baseUrl) throws IOException {
        String text = new String(Files.readAllBytes(contentFile), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---------------------------------------------------------------- users

    public synchronized User createUser(String name, String email, String password, String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.phone = phone;
        u.salt = randomHex(8);
        u.passwordHash = hash(u.salt, password);
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(int id) {
        return users.get(id);
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userBySocial(String socialId, int socialType) {
        for (User u : users.values()) {
            if (u.isSocial == 1 && u.socialId.equals(socialId) && u.socialType == socialType) {
                return u;
            }
        }
        return null;
    }

    public synchronized boolean checkPassword(User u, String password) {
        return !u.passwordHash.isEmpty() && u.passwordHash.equals(hash(u.salt, password));
    }

    public synchronized void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passwordHash = hash(u.salt, password);
    }

    /** Issues a new remember_token; any earlier one becomes stale. */
    public synchronized String issueToken(User u) {
        u.token = randomHex(16);
        return u.token;
    }

    /** The user whose current token this is, or null (unknown user, stale or empty token). */
    public synchronized User session(String userId, String token) {
        User u;
        try {
            u = users.get(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
            return null;
        }
        if (u == null || u.token == null || !u.token.equals(token)) {
            return null;
        }
        return u;
    }

    /** Gives the user paid access: totalHrs of video over the next days days (test code, and make-payment). */
    public synchronized void setPaid(int userId, float totalHrs, float days) {
        User u = users.get(userId);
        u.type = 1;
        u.totalhrs = totalHrs;
        u.paidFrom = System.currentTimeMillis();
        u.expiresAt = u.paidFrom + (long) (days * 86_400_000L);
    }

    /** Ends the user's paid access now (test code). */
    public synchronized void setExpired(int userId) {
        users.get(userId).expiresAt = System.currentTimeMillis() - 1;
    }

    /** Paid once, but the validity has passed or the hours are used up. */
    public synchronized boolean isExpired(User u) {
        if (u.type != 1) {
            return false;
        }
        return System.currentTimeMillis() >= u.expiresAt
                || (u.totalhrs > 0 && watchedSeconds(u.id, u.paidFrom) >= u.totalhrs * 3600.0);
    }

    /** Has paid and the access has not ended. */
    public synchronized boolean hasAccess(User u) {
        return u.type == 1 && !isExpired(u);
    }

    // ---------------------------------------------------------------- videos

    public synchronized JsonObject category(int id) {
        for (JsonObject c : categories) {
            if (c.get("category_id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    public synchronized JsonObject video(int id) {
        for (JsonObject v : videos) {
            if (v.get("video_id").getAsInt() == id) {
                return v;
            }
        }
        return null;
    }

    public synchronized JsonObject videoByHash(String hashcode) {
        for (JsonObject v : videos) {
            if (v.get("hashcode").getAsString().equals(hashcode)) {
                return v;
            }
        }
        return null;
    }

    public synchronized boolean isSeen(int userId, int videoId) {
        return seen.getOrDefault(userId, new HashSet<>()).contains(videoId);
    }

    public synchronized void markSeen(int userId, int videoId) {
        seen.computeIfAbsent(userId, k -> new HashSet<>()).add(videoId);
        lastPlayed.computeIfAbsent(userId, k -> new HashMap<>()).put(videoId, System.currentTimeMillis());
    }

    public synchronized float resumeAt(int userId, int videoId) {
        return resume.getOrDefault(userId, new HashMap<>()).getOrDefault(videoId, 0f);
    }

    public synchronized void setResume(int userId, int videoId, float seconds) {
        resume.computeIfAbsent(userId, k -> new HashMap<>()).put(videoId, seconds);
        lastPlayed.computeIfAbsent(userId, k -> new HashMap<>()).put(videoId, System.currentTimeMillis());
    }

    public synchronized void logWatch(int userId, int videoId, int videoType, long seconds) {
        Watch w = new Watch();
        w.userId = userId;
        w.videoId = videoId;
        w.videoType = videoType;
        w.seconds = seconds;
        w.time = System.currentTimeMillis();
        watchLog.add(w);
    }

    /** Seconds in the user's watch log since the time sinceMs (epoch ms). */
    public synchronized long watchedSeconds(int userId, long sinceMs) {
        long total = 0;
        for (Watch w : watchLog) {
            if (w.userId == userId && w.time >= sinceMs) {
                total += w.seconds;
            }
        }
        return total;
    }

    /** Seconds in the user's watch log on one day (local time). */
    public synchronized long watchedSecondsOn(int userId, LocalDate day) {
        long total = 0;
        for (Watch w : watchLog) {
            if (w.userId == userId && Instant.ofEpochMilli(w.time).atZone(ZoneId.systemDefault()).toLocalDate().equals(day)) {
                total += w.seconds;
            }
        }
        return total;
    }

    // ---------------------------------------------------------------- MCQ

    public synchronized JsonObject question(int id) {
        for (JsonObject q : questions) {
            if (q.get("question_id").getAsInt() == id) {
                return q;
            }
        }
        return null;
    }

    /** Deletes a question now; the next sync reports its id in deleted_ids (test code). */
    public synchronized void deleteQuestion(int id) {
        questions.remove(question(id));
        deletedQuestions.put(id, nowSeconds());
    }

    /** Changes a question's text now; the next sync returns it (test code). */
    public synchronized void updateQuestion(int id, String text) {
        JsonObject q = question(id);
        q.addProperty("question", text);
        q.addProperty("updated_at", nowSeconds());
    }

    /** Adds a question (same form as in content.json), created and updated now (test code). */
    public synchronized void addQuestion(JsonObject q) {
        q.addProperty("created_at", nowSeconds());
        q.addProperty("updated_at", nowSeconds());
        questions.add(q);
    }

    public synchronized Map<Integer, Answer> answersOf(int userId) {
        return answers.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- payments

    public synchronized JsonObject coupon(String code) {
        for (JsonObject c : coupons) {
            if (c.get("code_name").getAsString().equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        return null;
    }

    public synchronized JsonObject couponById(int id) {
        for (JsonObject c : coupons) {
            if (c.get("discount_id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    public synchronized Order newOrder(int userId, double amount) {
        Order o = new Order();
        o.id = "order_" + randomHex(7);
        o.userId = userId;
        o.amount = amount;
        o.createdAt = nowSeconds();
        orders.put(o.id, o);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o.deepCopy());
        }
        return a;
    }
}
