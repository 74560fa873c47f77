package stubserver;

// Stand-in server, content area: settings, states, free home data, more apps, package detail,
// terms, FAQs, messages, study materials (and GET of their PDFs under /materials/), ask-query.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;
import static stubserver.StubServer.ok;

class ContentApi {

    static void register(StubServer s) {
        s.route("master/get-settings", ContentApi::settings);
        s.route("master/get-states", ContentApi::states);
        s.route("master/get-homedata", ContentApi::homeData);
        s.route("master/get-appads", ContentApi::appAds);
        s.route("master/get-package-detail", ContentApi::packageDetail);
        s.route("master/get-terms", ContentApi::terms);
        s.route("master/get-faqs", ContentApi::faqs);
        s.route("master/get-messages", ContentApi::messages);
        s.route("master/get-category-materials", ContentApi::materials);
        s.route("master/ask-query", ContentApi::askQuery);
        s.get("/materials/", rest -> materialFile(s, rest));
    }

    /** The package (App): content.json "app" without its internal keys, with promo_code = the coupon it names, if active. */
    static JsonObject appJson(Store store) {
        JsonObject a = store.app.deepCopy();
        a.remove("promo_code_id");
        JsonObject coupon = store.app.has("promo_code_id") ? store.couponById(store.app.get("promo_code_id").getAsInt()) : null;
        if (coupon != null && coupon.get("active").getAsInt() == 1) {
            a.add("promo_code", PaymentApi.promoJson(coupon));
        } else {
            a.add("promo_code", JsonNull.INSTANCE);
        }
        return a;
    }

    private static JsonObject withData(String message, JsonElement data) {
        JsonObject o = ok(message);
        o.add("data", data);
        return o;
    }

    static JsonObject settings(Request req) {
        req.checkApp();
        return withData("Settings", req.store().settings.deepCopy());
    }

    static JsonObject states(Request req) {
        req.user();
        return withData("States", Store.array(req.store().states));
    }

    /** Banners, the free (type 0) videos as demo videos, and the package. */
    static JsonObject homeData(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        JsonObject data = new JsonObject();
        data.add("banners", Store.array(store.banners));
        JsonArray demo = new JsonArray();
        for (JsonObject v : store.videos) {
            if (v.get("type").getAsInt() == 0) {
                demo.add(VideoApi.videoJson(store, v, u.id));
            }
        }
        data.add("videos", demo);
        JsonArray app = new JsonArray();
        app.add(appJson(store));
        data.add("app", app);
        return withData("Home data", data);
    }

    static JsonObject appAds(Request req) {
        req.checkApp();
        return withData("More apps", Store.array(req.store().apps));
    }

    static JsonObject packageDetail(Request req) {
        req.user();
        JsonArray data = new JsonArray();
        data.add(appJson(req.store()));
        return withData("Package detail", data);
    }

    static JsonObject terms(Request req) {
        req.checkApp();
        return withData("Terms", Store.array(req.store().terms));
    }

    /** With no FAQs held, data is null. */
    static JsonObject faqs(Request req) {
        req.checkApp();
        return withData("FAQs", req.store().faqs.isEmpty() ? JsonNull.INSTANCE : Store.array(req.store().faqs));
    }

    static JsonObject messages(Request req) {
        req.user();
        return withData("Messages", Store.array(req.store().messages));
    }

    /** Material as the app reads it; material_url = {base}/materials/{id}/{materialpath}, served without auth. */
    static JsonObject materialJson(Request req, JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("material_id", m.get("material_id").getAsInt());
        o.addProperty("materialname", m.get("materialname").getAsString());
        o.addProperty("materialpath", m.get("materialpath").getAsString());
        o.addProperty("material_url", req.baseUrl() + "/materials/" + m.get("material_id").getAsInt() + "/" + m.get("materialpath").getAsString());
        o.addProperty("type", m.get("type").getAsInt());
        o.addProperty("is_downloadable", m.get("is_downloadable").getAsInt());
        return o;
    }

    /** Categories with their materials; categories without materials are left out. */
    static JsonObject materials(Request req) {
        req.user();
        Store store = req.store();
        JsonArray cats = new JsonArray();
        for (JsonObject c : store.categories) {
            int id = c.get("category_id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject m : store.materials) {
                if (m.get("category_id").getAsInt() == id) {
                    list.add(materialJson(req, m));
                }
            }
            if (list.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("category_id", id);
                o.addProperty("categoryname", c.get("categoryname").getAsString());
                o.add("materials", list);
                cats.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("categories", cats);
        return withData("Study materials", data);
    }

    /** GET /materials/{id}/{materialpath}: the material's file from data/files. */
    static Reply materialFile(StubServer s, String rest) {
        String[] parts = rest.split("/", 2);
        if (parts.length == 2) {
            for (JsonObject m : s.store().materials) {
                if (String.valueOf(m.get("material_id").getAsInt()).equals(parts[0])
                        && m.get("materialpath").getAsString().equals(parts[1])) {
                    byte[] bytes = s.dataFile(m.get("file").getAsString());
                    if (bytes != null) {
                        return new Reply(200, StubServer.contentType(m.get("file").getAsString()), bytes);
                    }
                }
            }
        }
        return StubServer.notFound();
    }

    /** Multipart: stores subject, body, faculty id and the optional image part. */
    static JsonObject askQuery(Request req) {
        Store.User u = req.user();
        if (req.text("message_subject").isEmpty() || req.text("message_body").isEmpty()) {
            throw new ApiException(0, "Please enter a subject and a message");
        }
        Store.Query q = new Store.Query();
        q.userId = u.id;
        q.facultyId = req.text("faculty_id");
        q.subject = req.text("message_subject");
        q.body = req.text("message_body");
        q.image = req.files.get("image");
        q.imageName = req.fileNames.get("image");
        q.time = System.currentTimeMillis();
        req.store().queries.add(q);
        return ok("Your query has been sent");
    }
}
