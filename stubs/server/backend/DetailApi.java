/*
 * Endpoints of the backend stand-in (see Backend) for jobs N1-N5, Q1-Q2: article detail, praise, collect, reward,
 * report, comments (for articles type 1, posts type 2, activities type 3), author pages, questions and answers.
 * Their seed data is detail.json beside this file. Tables: "comments" (Comment fields, aid = the article, post or
 * activity id, with its type), "zans" {uid, id, type} (type 4 = a comment), "collects" {uid, aid, type, time},
 * "reports", "scoreBills" {uid, score, description, time}, "sources", "questions", "answers" (Comment fields with
 * qid; aid = the answer replied to or "0"; read once the asker has seen it).
 */
package backend;

import static backend.Backend.num;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class DetailApi {
    private DetailApi() {
    }

    static void register(Backend b) {
        b.seed("detail.json");

        b.route("article/articleDetail", r -> {
            JsonObject a = b.find("articles", "id", r.str("article_id"));
            if (a == null) throw new Backend.Refused(0, Backend.msg("文章不存在")); // the page reads data.msg
            a.addProperty("click", num(a, "click") + 1);
            JsonObject d = a.deepCopy();
            if (!d.has("contents")) d.add("contents", a.get("content"));
            if (!d.has("category_name")) d.add("category_name", a.get("categoryName"));
            if (!d.has("keywords")) d.add("keywords", new JsonArray());
            String id = str(a, "id");
            List<JsonObject> comments = comments(b, id, 1);
            d.addProperty("commets", comments.size());
            d.addProperty("good", num(a, "good"));
            d.add("head", head(b, a));
            comments.sort(Comparator.comparing((JsonObject c) -> num(c, "good")).reversed());
            d.add("hotComment", withPraised(b, comments.subList(0, Math.min(5, comments.size())), r.userOrNull()));
            JsonArray related = new JsonArray();
            for (JsonObject o : b.where("articles", o -> !str(o, "id").equals(id) && str(o, "category_id").equals(str(a, "category_id")))) {
                if (related.size() < 4) related.add(o);
            }
            d.add("relativeNews", related);
            return d;
        });
        b.route("article/zan", r -> {
            JsonObject u = r.userOrNull();
            String id = r.need("id", "参数错误");
            String type = r.str("type");
            JsonObject target = type.equals("4") ? b.find("comments", "id", id) : type.equals("1") ? article(b, id)
                    : type.equals("2") ? b.find("posts", "id", id) : null;
            String count = type.equals("2") ? "count_good" : "good";
            if (u != null && !b.where("zans", z -> str(z, "uid").equals(str(u, "id")) && str(z, "id").equals(id) && str(z, "type").equals(type)).isEmpty()) {
                throw new Backend.Refused(0, "您已经赞过了");
            }
            JsonObject z = new JsonObject();
            z.addProperty("uid", u == null ? "0" : str(u, "id"));
            z.addProperty("id", id);
            z.addProperty("type", type);
            b.table("zans").add(z);
            if (target != null) target.addProperty(count, num(target, count) + 1);
            return "点赞成功";
        });
        b.route("article/collect", r -> {
            String uid = str(r.user(), "id");
            String id = r.need("id", "参数错误");
            String type = r.str("type");
            List<JsonObject> mine = b.where("collects", c -> str(c, "uid").equals(uid) && str(c, "aid").equals(id) && str(c, "type").equals(type));
            if (r.num("collect", 1) == 1) {
                if (!mine.isEmpty()) throw new Backend.Refused(0, "已经收藏过了");
                JsonObject c = new JsonObject();
                c.addProperty("uid", uid);
                c.addProperty("aid", id);
                c.addProperty("type", Integer.parseInt(type));
                c.addProperty("time", now());
                b.table("collects").add(c);
            } else {
                if (mine.isEmpty()) throw new Backend.Refused(0, "没有收藏过");
                b.table("collects").removeAll(mine);
            }
            return "操作成功";
        });
        b.route("user/dashang", r -> {
            JsonObject u = r.user();
            int score = r.num("score", 0);
            if (score <= 0) throw new Backend.Refused(0, "请输入赠送的积分");
            if (score > num(u, "score")) throw new Backend.Refused(0, "积分不足");
            JsonObject target = r.str("type").equals("2") ? b.find("posts", "id", r.str("aid")) : article(b, r.str("aid"));
            if (target == null) throw new Backend.Refused(0, "打赏的内容不存在");
            JsonObject to = b.find("users", "id", target.has("uid") ? str(target, "uid") : str(target, "author"));
            u.addProperty("score", num(u, "score") - score);
            bill(b, u, -score, "打赏");
            if (to != null) {
                to.addProperty("score", num(to, "score") + score);
                bill(b, to, score, "获得打赏");
            }
            return "打赏成功";
        });
        b.route("user/jubao", r -> {
            JsonObject row = new JsonObject();
            row.addProperty("uid", str(r.user(), "id"));
            row.addProperty("yid", r.need("yid", "举报的用户不存在"));
            row.addProperty("type", r.num("type", 0));
            row.addProperty("content", r.str("content"));
            row.addProperty("time", now());
            b.table("reports").add(row);
            return "举报成功";
        });

        b.route("article/commentList", r -> {
            String aid = r.need("article_id", "参数错误");
            int type = r.num("type", 1);
            List<JsonObject> rows = comments(b, aid, type);
            if (type == 2 && r.num("louzhu", 0) == 1) {
                JsonObject post = b.find("posts", "id", aid);
                rows.removeIf(c -> post == null || !str(c, "uid").equals(str(post, "author")));
            }
            JsonObject page = Backend.page(rows, r);
            page.add("list", withPraised(b, page.getAsJsonArray("list"), r.userOrNull()));
            return page;
        });
        b.route("article/addComment", r -> {
            String contents = URLDecoder.decode(r.str("contents"), StandardCharsets.UTF_8).trim();
            if (contents.isEmpty()) throw new Backend.Refused(0, "请先输入内容");
            if (contents.length() > 100) throw new Backend.Refused(0, "评论内容不能多于100字");
            JsonObject c = post(b, r.userOrNull(), contents);
            c.addProperty("pid", r.str("pid").isEmpty() ? "0" : r.str("pid"));
            c.addProperty("aid", r.need("article_id", "参数错误"));
            c.addProperty("type", r.num("type", 1));
            JsonObject a = c.get("type").getAsInt() == 1 ? article(b, str(c, "aid")) : null;
            if (a != null) a.addProperty("comment", num(a, "comment") + 1);
            b.table("comments").add(c);
            return c;
        });
        b.route("article/commentGood", r -> good(b, "comments", r.need("comment_id", "参数错误")));

        b.route("category/ArticleList2", r -> {
            String id = r.need("id", "参数错误");
            boolean writer = r.str("type").equals("writer");
            JsonObject who = writer ? b.find("users", "id", id) : b.find("sources", "id", id);
            if (who == null) throw new Backend.Refused(0, writer ? "作者不存在" : "来源不存在");
            List<JsonObject> rows = b.where("articles", a -> str(a, writer ? "uid" : "source_id").equals(id));
            rows.sort(Comparator.comparing((JsonObject a) -> num(a, "id")).reversed());
            JsonObject out = Backend.page(rows, r);
            out.addProperty("name", writer ? str(who, "nickname") : str(who, "name"));
            out.addProperty("description", str(who, "description"));
            out.addProperty("icon", writer ? str(who, "files") : icon(who));
            if (writer) out.addProperty("articleTotal", rows.size());
            else out.addProperty("bgm", str(who, "bgm"));
            return out;
        });

        b.route("question/question", r -> {
            JsonObject q = post(b, r.user(), r.need("contents", "请输入提问内容"));
            q.add("title", q.get("contents"));
            q.addProperty("total", 0);
            b.table("questions").add(q);
            return q;
        });
        b.route("question/getHotQuestion", r -> {
            List<JsonObject> rows = newestFirst(b.where("questions", q -> num(q, "total") > 0));
            rows.sort(Comparator.comparing((JsonObject q) -> num(q, "total")).reversed());
            return Backend.page(rows, r);
        });
        b.route("question/getQuestions", r -> Backend.page(newestFirst(b.where("questions", q -> true)), r));
        b.route("question/QuestionInfo", r -> {
            JsonObject q = b.find("questions", "id", r.str("qid"));
            if (q == null) throw new Backend.Refused(0, Backend.msg("问题不存在")); // the page reads data.msg
            return q;
        });
        b.route("question/QuestionComment", r -> {
            String qid = str(question(b, r.str("qid")), "id");
            JsonObject out = Backend.page(newestFirst(b.where("answers", a -> str(a, "qid").equals(qid))), r);
            out.add("answerList", out.remove("list"));
            return out;
        });
        b.route("question/doAnswer", r -> {
            JsonObject q = question(b, r.str("qid"));
            String contents = r.str("contents").trim();
            if (contents.isEmpty()) throw new Backend.Refused(0, "请输入评论内容");
            JsonObject a = post(b, r.userOrNull(), contents);
            a.addProperty("qid", str(q, "id"));
            a.addProperty("aid", r.str("aid").isEmpty() ? "0" : r.str("aid"));
            a.addProperty("good", 0);
            q.addProperty("total", num(q, "total") + 1);
            b.table("answers").add(a);
            return a;
        });
        b.route("question/goodAnswer", r -> good(b, "answers", r.need("qid", "参数错误")));
        b.route("question/GetMyComment", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("total", (int) repliesTo(b, str(r.user(), "id")).stream().filter(a -> !a.has("read")).count());
            return out;
        });
        b.route("question/GetCommentsByUser", r -> {
            String uid = str(r.user(), "id");
            JsonObject out = Backend.page(repliesTo(b, uid), r);
            JsonArray list = new JsonArray();
            for (JsonElement e : out.remove("list").getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject();
                a.addProperty("read", true);
                JsonObject reply = a.deepCopy();
                JsonObject mine = "0".equals(str(a, "aid")) ? b.find("questions", "id", str(a, "qid")) : b.find("answers", "id", str(a, "aid"));
                reply.addProperty("id", str(a, "qid"));
                reply.add("myContents", mine.get("contents"));
                list.add(reply);
            }
            out.add("answerList", list);
            return out;
        });
    }

    static JsonObject article(Backend b, String id) throws Backend.Refused {
        JsonObject a = b.find("articles", "id", id);
        if (a == null) throw new Backend.Refused(0, "文章不存在");
        return a;
    }

    static JsonObject question(Backend b, String id) throws Backend.Refused {
        JsonObject q = b.find("questions", "id", id);
        if (q == null) throw new Backend.Refused(0, "问题不存在");
        return q;
    }

    /** The writer (the user "uid") or source ("source_id") of an article, as NewsDetail.Head. */
    static JsonObject head(Backend b, JsonObject a) {
        JsonObject h = new JsonObject();
        JsonObject u = a.has("uid") ? b.find("users", "id", str(a, "uid")) : null;
        JsonObject s = a.has("source_id") ? b.find("sources", "id", str(a, "source_id")) : null;
        h.addProperty("type", u != null ? "writer" : "source");
        h.addProperty("id", u != null ? str(u, "id") : s != null ? str(s, "id") : "");
        h.addProperty("name", u != null ? str(u, "nickname") : s != null ? str(s, "name") : str(a, "name"));
        h.addProperty("description", u != null ? str(u, "description") : s != null ? str(s, "description") : "");
        h.addProperty("icon", u != null ? str(u, "files") : s != null ? icon(s) : "");
        h.addProperty("shouquan", s != null ? num(s, "shouquan") : 0);
        return h;
    }

    /** A source's picture (some rows name it "files"). */
    static String icon(JsonObject s) {
        return s.has("icon") ? str(s, "icon") : str(s, "files");
    }

    /** Comments on one article (1), post (2) or activity (3), newest first. */
    static List<JsonObject> comments(Backend b, String aid, int type) {
        return newestFirst(b.where("comments", c -> str(c, "aid").equals(aid) && num(c, "type") == type));
    }

    /** Answers from others on the user's questions, or replying to the user's answers, newest first. */
    static List<JsonObject> repliesTo(Backend b, String uid) {
        return newestFirst(b.where("answers", a -> {
            JsonObject to = "0".equals(str(a, "aid")) ? b.find("questions", "id", str(a, "qid")) : b.find("answers", "id", str(a, "aid"));
            return to != null && str(to, "uid").equals(uid) && !str(a, "uid").equals(uid);
        }));
    }

    /** Copies of the comments, each with "praised" for the user (false when anonymous). */
    static JsonArray withPraised(Backend b, Iterable<?> rows, JsonObject u) {
        JsonArray out = new JsonArray();
        for (Object o : rows) {
            JsonObject c = ((JsonObject) o).deepCopy();
            c.addProperty("praised", u != null && !b.where("zans", z -> str(z, "type").equals("4")
                    && str(z, "id").equals(str(c, "id")) && str(z, "uid").equals(str(u, "id"))).isEmpty());
            out.add(c);
        }
        return out;
    }

    /** A new comment, answer or question row by the user (anonymous: uid "0", "游客"). */
    static JsonObject post(Backend b, JsonObject u, String contents) {
        JsonObject c = new JsonObject();
        c.addProperty("id", b.newId());
        c.addProperty("uid", u == null ? "0" : str(u, "id"));
        c.addProperty("nickname", u == null ? "游客" : str(u, "nickname"));
        c.addProperty("files", u == null ? "" : str(u, "files"));
        c.addProperty("contents", contents);
        c.addProperty("time", now());
        c.addProperty("good", 0);
        return c;
    }

    static String good(Backend b, String table, String id) throws Backend.Refused {
        JsonObject row = b.find(table, "id", id);
        if (row == null) throw new Backend.Refused(0, "评论不存在");
        row.addProperty("good", num(row, "good") + 1);
        return "点赞成功";
    }

    static void bill(Backend b, JsonObject u, int score, String description) {
        JsonObject bill = new JsonObject();
        bill.addProperty("uid", str(u, "id"));
        bill.addProperty("score", score);
        bill.addProperty("description", description);
        bill.addProperty("time", now());
        b.table("scoreBills").add(bill);
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> num(o, "id")).reversed());
        return rows;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
