package stubserver;

// Stand-in server, video area: category video lists and search, paid home data, playback OTPs,
// seen marks, resume positions, the watch log, and the thumbnail meta API GET /api/meta/{id}.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;
import static stubserver.StubServer.ok;

class VideoApi {

    /** Seconds charged to the watch log by an update-activities call without duration. */
    static final long SECONDS_PER_ACTIVITY = 10;

    static void register(StubServer s) {
        s.route("master/get-category-videos", VideoApi::categoryVideos);
        s.route("master/get-paid-homedata", VideoApi::paidHomeData);
        s.route("master/get-vdodata", VideoApi::vdoData);
        s.route("master/get-video-push-duration", VideoApi::pushDuration);
        s.route("master/update-video-bookmarking", VideoApi::bookmarking);
        s.route("master/update-activities", VideoApi::activities);
        s.get("/api/meta/", id -> meta(s, id));
    }

    /** A video with the Video model's keys, its category's name and description, and the user's is_seen and push_duration. */
    static JsonObject videoJson(Store store, JsonObject v, int userId) {
        int id = v.get("video_id").getAsInt();
        JsonObject c = store.category(v.get("category_id").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("video_id", id);
        o.addProperty("category_id", v.get("category_id").getAsInt());
        o.addProperty("categoryname", c.get("categoryname").getAsString());
        o.addProperty("category_description", c.get("category_description").getAsString());
        o.addProperty("sort", v.get("sort").getAsInt());
        o.addProperty("videoname", v.get("videoname").getAsString());
        o.addProperty("description", v.get("description").getAsString());
        o.addProperty("duration", v.get("duration").getAsString());
        o.addProperty("duration_seconds", v.get("duration_seconds").getAsLong());
        o.addProperty("hashcode", v.get("hashcode").getAsString());
        o.addProperty("type", v.get("type").getAsInt());
        o.addProperty("created_at", v.get("created_at").getAsString());
        o.addProperty("push_duration", store.resumeAt(userId, id));
        o.addProperty("is_seen", store.isSeen(userId, id) ? 1 : 0);
        return o;
    }

    /** Videos in content order within each category, by sort. */
    private static List<JsonObject> videosOf(Store store, int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : store.videos) {
            if (v.get("category_id").getAsInt() == categoryId) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingInt(v -> v.get("sort").getAsInt()));
        return list;
    }

    /** All videos, category by category. */
    private static List<JsonObject> allVideos(Store store) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.categories) {
            list.addAll(videosOf(store, c.get("category_id").getAsInt()));
        }
        return list;
    }

    /** Categories with their videos; with a keyword only videos whose name or description holds it. Empty categories are left out. */
    static JsonObject categoryVideos(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        String keyword = req.text("keyword").toLowerCase(Locale.ROOT);
        JsonArray cats = new JsonArray();
        for (JsonObject c : store.categories) {
            JsonArray list = new JsonArray();
            for (JsonObject v : videosOf(store, c.get("category_id").getAsInt())) {
                if (keyword.isEmpty()
                        || v.get("videoname").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                        || v.get("description").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                    list.add(videoJson(store, v, u.id));
                }
            }
            if (list.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("category_id", c.get("category_id").getAsInt());
                o.addProperty("categoryname", c.get("categoryname").getAsString());
                o.addProperty("category_description", c.get("category_description").getAsString());
                o.addProperty("type", c.get("type").getAsInt());
                o.add("videos", list);
                cats.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("categories", cats);
        JsonObject o = ok(cats.size() > 0 ? "Videos" : "No videos found");
        o.add("data", data);
        return o;
    }

    /**
     * For a user with paid access: totals, the video to resume (last played, else the first
     * unseen, else the first), unseen and seen videos. Ended access: status 0 with is_expired 1.
     */
    static JsonObject paidHomeData(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        if (u.type != 1) {
            JsonObject o = StubServer.envelope(0, "You have not purchased the package");
            o.addProperty("is_expired", 0);
            return o;
        }
        if (store.isExpired(u)) {
            JsonObject o = StubServer.envelope(0, "Your package has expired. Please renew it to continue.");
            o.addProperty("is_expired", 1);
            return o;
        }
        List<JsonObject> all = allVideos(store);
        JsonArray unseen = new JsonArray();
        JsonArray seenList = new JsonArray();
        JsonObject resume = null;
        long resumeTime = -1;
        Map<Integer, Long> played = store.lastPlayed.getOrDefault(u.id, Map.of());
        for (JsonObject v : all) {
            int id = v.get("video_id").getAsInt();
            if (store.isSeen(u.id, id)) {
                seenList.add(videoJson(store, v, u.id));
            } else {
                unseen.add(videoJson(store, v, u.id));
            }
            Long t = played.get(id);
            if (t != null && t > resumeTime) {
                resumeTime = t;
                resume = v;
            }
        }
        if (resume == null && !all.isEmpty()) {
            resume = all.get(0);
            for (JsonObject v : all) {
                if (!store.isSeen(u.id, v.get("video_id").getAsInt())) {
                    resume = v;
                    break;
                }
            }
        }
        JsonArray video = new JsonArray();
        if (resume != null) {
            video.add(videoJson(store, resume, u.id));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_videos", all.size());
        data.addProperty("total_watched", seenList.size());
        data.add("video", video);
        data.add("unseen_videos", unseen);
        data.add("seen_videos", seenList);
        JsonObject o = ok("Home data");
        o.addProperty("is_expired", 0);
        o.add("data", data);
        return o;
    }

    /**
     * OTP and playbackInfo for a video (video_id = hashcode). playbackInfo is Base64 of
     * {"videoId":"<hashcode>","duration":<seconds>}, which the player stand-in reads. A paid
     * video needs paid access.
     */
    static JsonObject vdoData(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        JsonObject v = store.videoByHash(req.text("video_id"));
        if (v == null) {
            throw new ApiException(0, "Video not found");
        }
        if (v.get("type").getAsInt() != 0 && !store.hasAccess(u)) {
            throw new ApiException(0, "This video is part of the paid package");
        }
        String otp = Store.randomHex(16);
        store.otps.put(otp, v.get("hashcode").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("videoId", v.get("hashcode").getAsString());
        info.addProperty("duration", v.get("duration_seconds").getAsLong());
        JsonObject data = new JsonObject();
        data.addProperty("otp", otp);
        data.addProperty("playbackInfo", Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject o = ok("Video data");
        o.add("data", data);
        return o;
    }

    private static JsonObject knownVideo(Request req) {
        JsonObject v = req.store().video(req.integer("video_id"));
        if (v == null) {
            throw new ApiException(0, "Video not found");
        }
        return v;
    }

    /** Marks the video seen by the user. */
    static JsonObject pushDuration(Request req) {
        Store.User u = req.user();
        JsonObject v = knownVideo(req);
        req.store().markSeen(u.id, v.get("video_id").getAsInt());
        return ok("Video marked as seen");
    }

    /** Stores the resume position (duration, seconds). */
    static JsonObject bookmarking(Request req) {
        Store.User u = req.user();
        JsonObject v = knownVideo(req);
        req.store().setResume(u.id, v.get("video_id").getAsInt(), (float) req.number("duration"));
        return ok("Position saved");
    }

    /** Adds to the watch log: duration seconds when sent (download), else 10 s of playback. */
    static JsonObject activities(Request req) {
        Store.User u = req.user();
        JsonObject v = knownVideo(req);
        long seconds = req.has("duration") ? (long) req.number("duration") : SECONDS_PER_ACTIVITY;
        req.store().logWatch(u.id, v.get("video_id").getAsInt(), req.has("video_type") ? req.integer("video_type") : 0, seconds);
        return ok("Activity saved");
    }

    /** GET /api/meta/{hashcode}: {posters:[{url,width,height}]} with three posters, all the placeholder image, or those of Store.posterUrls. */
    static Reply meta(StubServer s, String id) {
        JsonObject v = s.store().videoByHash(id);
        if (v == null) {
            return StubServer.notFound();
        }
        JsonArray posters = new JsonArray();
        int[][] sizes = {{160, 90}, {320, 180}, {640, 360}};
        List<String> urls = s.store().posterUrls;
        for (int i = 0; i < (urls == null ? sizes.length : urls.size()); i++) {
            JsonObject p = new JsonObject();
            p.addProperty("url", urls == null ? s.baseUrl() + "/files/placeholder.png" : urls.get(i));
            p.addProperty("width", sizes[i][0]);
            p.addProperty("height", sizes[i][1]);
            posters.add(p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", v.get("videoname").getAsString());
        o.add("posters", posters);
        return Reply.json(200, o);
    }
}
