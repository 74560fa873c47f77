package stubserver;

// Stand-in server, MCQ area: the question bank with the user's answers, and the answer sync
// (stores answers and bookmarks per user and question, returns questions changed and deleted
// since last_sync).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiException;
import stubserver.StubServer.Request;
import static stubserver.StubServer.ok;

class McqApi {

    static void register(StubServer s) {
        s.route("mcq/get-question-answer-list", McqApi::questionAnswerList);
        s.route("mcq/sync-user-answers", McqApi::syncUserAnswers);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    /**
     * A question with the MCQData keys. question_type carries the user's stored choice (1-based
     * option position, 0 = not answered) and is_bookmarked the user's bookmark.
     */
    static JsonObject questionJson(Store store, JsonObject q, int userId) {
        int qid = q.get("question_id").getAsInt();
        Store.Answer ua = store.answersOf(userId).get(qid);
        JsonObject o = new JsonObject();
        o.addProperty("question_id", qid);
        o.addProperty("image_id", num(q, "image_id"));
        o.addProperty("image_url", str(q, "image_url"));
        o.addProperty("category_id", q.get("category_id").getAsInt());
        o.addProperty("categoryname", store.category(q.get("category_id").getAsInt()).get("categoryname").getAsString());
        o.addProperty("question", str(q, "question"));
        o.addProperty("explanation", str(q, "explanation"));
        o.addProperty("reference", str(q, "reference"));
        o.addProperty("referenceurl", str(q, "referenceurl"));
        o.addProperty("created_at", str(q, "created_at"));
        o.addProperty("updated_at", str(q, "updated_at"));
        JsonArray answers = new JsonArray();
        int chosen = 0;
        int pos = 0;
        for (JsonElement e : q.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            pos++;
            if (ua != null && ua.answerId == a.get("answer_id").getAsInt()) {
                chosen = pos;
            }
            JsonObject ao = new JsonObject();
            ao.addProperty("answer_id", a.get("answer_id").getAsInt());
            ao.addProperty("image_id", num(a, "image_id"));
            ao.addProperty("image_url", str(a, "image_url"));
            ao.addProperty("answeropt", str(a, "answeropt"));
            ao.addProperty("is_correct", num(a, "is_correct"));
            ao.addProperty("created_at", q.get("created_at").getAsLong());
            ao.addProperty("updated_at", q.get("updated_at").getAsLong());
            answers.add(ao);
        }
        o.add("answers", answers);
        o.addProperty("question_type", chosen);
        o.addProperty("is_synchronize", 0);
        o.addProperty("is_bookmarked", ua == null ? 0 : ua.isBookmarked);
        return o;
    }

    private static JsonObject option(JsonObject q, int answerId) {
        for (JsonElement e : q.getAsJsonArray("answers")) {
            if (e.getAsJsonObject().get("answer_id").getAsInt() == answerId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** master_data: every question; user_answers: the user's stored answers (of questions that still exist). */
    static JsonObject questionAnswerList(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        JsonArray master = new JsonArray();
        for (JsonObject q : store.questions) {
            master.add(questionJson(store, q, u.id));
        }
        JsonArray userAnswers = new JsonArray();
        for (Store.Answer a : store.answersOf(u.id).values()) {
            JsonObject q = store.question(a.questionId);
            JsonObject opt = q == null ? null : option(q, a.answerId);
            if (opt == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("question_id", a.questionId);
            o.addProperty("answer_id", a.answerId);
            o.addProperty("category_id", q.get("category_id").getAsInt());
            o.addProperty("explanation", str(q, "explanation"));
            o.addProperty("categoryname", store.category(q.get("category_id").getAsInt()).get("categoryname").getAsString());
            o.addProperty("question", str(q, "question"));
            o.addProperty("reference", str(q, "reference"));
            o.addProperty("referenceurl", str(q, "referenceurl"));
            o.addProperty("question_image_id", num(q, "image_id"));
            o.addProperty("question_image_url", str(q, "image_url"));
            o.addProperty("answer_image_id", num(opt, "image_id"));
            o.addProperty("answer_image_url", str(opt, "image_url"));
            o.addProperty("answeropt", str(opt, "answeropt"));
            o.addProperty("is_correct", num(opt, "is_correct"));
            userAnswers.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("master_data", master);
        data.add("user_answers", userAnswers);
        JsonObject o = ok("Questions");
        o.add("data", data);
        return o;
    }

    /**
     * Stores answers_data ([{category_id,question_id,answer_id,is_bookmarked}]) per question, then
     * returns the questions updated at or after last_sync (epoch s) and the ids deleted since.
     */
    static JsonObject syncUserAnswers(Request req) {
        Store.User u = req.user();
        Store store = req.store();
        String answersData = req.text("answers_data");
        if (!answersData.isEmpty()) {
            JsonArray list;
            try {
                list = JsonParser.parseString(answersData).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new ApiException(0, "answers_data is not a JSON array");
            }
            Map<Integer, Store.Answer> mine = store.answersOf(u.id);
            for (JsonElement e : list) {
                JsonObject a = e.getAsJsonObject();
                int qid = num(a, "question_id");
                JsonObject q = store.question(qid);
                if (q == null || option(q, num(a, "answer_id")) == null) {
                    continue; // deleted question or not one of its options
                }
                Store.Answer sa = new Store.Answer();
                sa.questionId = qid;
                sa.answerId = num(a, "answer_id");
                sa.categoryId = q.get("category_id").getAsInt();
                sa.isBookmarked = num(a, "is_bookmarked");
                mine.put(qid, sa);
            }
        }
        long lastSync = req.has("last_sync") ? (long) req.number("last_sync") : 0;
        JsonArray master = new JsonArray();
        for (JsonObject q : store.questions) {
            if (q.get("updated_at").getAsLong() >= lastSync) {
                master.add(questionJson(store, q, u.id));
            }
        }
        List<String> deleted = new ArrayList<>();
        for (Map.Entry<Integer, Long> d : store.deletedQuestions.entrySet()) {
            if (d.getValue() >= lastSync) {
                deleted.add(String.valueOf(d.getKey()));
            }
        }
        JsonObject data = new JsonObject();
        data.add("master_data", master);
        data.addProperty("deleted_ids", String.join(",", deleted));
        JsonObject o = ok("Answers synced");
        o.add("data", data);
        return o;
    }
}
