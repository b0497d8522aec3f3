/*
 * Endpoints of the backend stand-in (see Backend) for jobs Y1-Y8, M1-M4: my pages, messages, member centre.
 * Their seed data is my.json beside this file. Tables of its own: "submissions" {id, uid, title, content, thumb,
 * time, status 0 waiting / 1 published}, "feedback"; it reads the shared "users", "relations", "messages",
 * "collects", "articles", "posts", "comments", "questions", "answers", "orders", "activities", "scoreBills".
 */
package backend;

import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MyApi {
    private MyApi() {
    }

    static void register(Backend b) {
        b.seed("my.json");

        b.route("user/alterUserInfo", r -> {
            JsonObject u = r.user();
            String nickname = r.need("nickname", "请输入昵称");
            if (nickname.length() < 2 || nickname.length() > 16) throw new Backend.Refused(0, "昵称不能小2个字或者大于16个字");
            u.addProperty("nickname", nickname);
            if (!r.str("sex").isEmpty()) u.addProperty("sex", r.num("sex", 0) == 1 ? "男" : "女");
            if (!r.str("age").isEmpty()) u.addProperty("age", r.num("age", 0));
            for (String key : new String[]{"description", "xuexiao", "dizhi", "zhuanye"}) {
                if (r.params.containsKey(key)) u.addProperty(key, r.str(key));
            }
            return "修改成功";
        });

        // Messages: {id, from, to, contentType, content, time, read (once read)}
        b.route("message/noRead", r -> {
            String me = id(r.user());
            Map<String, JsonObject> talks = new LinkedHashMap<>();
            for (JsonObject m : sorted(b.where("messages", x -> me.equals(str(x, "from")) || me.equals(str(x, "to"))), "time", true)) {
                String other = me.equals(str(m, "from")) ? str(m, "to") : str(m, "from");
                JsonObject talk = talks.get(other);
                if (talk == null) {
                    JsonObject u = b.find("users", "id", other);
                    talk = new JsonObject();
                    talk.addProperty("uid", other);
                    talk.addProperty("nickname", u == null ? "" : str(u, "nickname"));
                    talk.addProperty("files", u == null ? "" : str(u, "files"));
                    talk.addProperty("content", str(m, "contentType").equals("2") ? "[图片]" : str(m, "content"));
                    talk.addProperty("time", str(m, "time"));
                    talk.addProperty("count", 0);
                    talks.put(other, talk);
                }
                if (me.equals(str(m, "to")) && !m.has("read")) talk.addProperty("count", talk.get("count").getAsInt() + 1);
            }
            return Backend.page(new ArrayList<>(talks.values()), r);
        });
        b.route("message/message", r -> {
            JsonObject me = r.user();
            JsonObject other = other(b, r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : sorted(talk(b, id(me), id(other)), "time", true)) {
                if (id(me).equals(str(m, "to"))) m.addProperty("read", 1);
                rows.add(chatMsg(m, id(me)));
            }
            JsonObject out = Backend.page(rows, r);
            JsonArray info = new JsonArray();
            info.add(chatUser(1, me));
            info.add(chatUser(2, other));
            out.add("info", info);
            return out;
        });
        b.route("message/noReadList", r -> {
            String me = id(r.user());
            String other = id(other(b, r));
            JsonArray list = new JsonArray();
            for (JsonObject m : sorted(talk(b, me, other), "time", false)) {
                if (!me.equals(str(m, "to")) || m.has("read")) continue;
                m.addProperty("read", 1);
                list.add(chatMsg(m, me));
            }
            JsonObject out = new JsonObject();
            out.addProperty("total", list.size());
            out.add("list", list);
            return out;
        });
        b.route("message/sendMessage", r -> {
            String me = id(r.user());
            String other = id(other(b, r));
            if (me.equals(other)) throw new Backend.Refused(0, "不能给自己发私信");
            JsonObject m = new JsonObject();
            m.addProperty("id", b.newId());
            m.addProperty("from", me);
            m.addProperty("to", other);
            m.addProperty("contentType", r.num("contentType", 1) == 2 ? 2 : 1);
            m.addProperty("content", r.need("content", "请输入内容"));
            m.addProperty("time", now());
            b.table("messages").add(m);
            return "发送成功";
        });

        // type=1: comments others made on my articles (1) and posts (2); no type: the comments I made
        b.route("user/myComment", r -> {
            String me = id(r.user());
            boolean toMe = r.num("type", 0) == 1;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : sorted(b.table("comments"), "time", true)) {
                boolean post = "2".equals(str(c, "type"));
                String target = str(c, "aid");
                JsonObject item = b.find(post ? "posts" : "articles", "id", target);
                if (item == null) continue;
                String owner = post ? str(item, "author") : ownerOf(b, target);
                if (toMe ? !me.equals(owner) || me.equals(str(c, "uid")) : !me.equals(str(c, "uid"))) continue;
                JsonObject u = b.find("users", "id", str(c, "uid"));
                JsonObject row = new JsonObject();
                row.addProperty("id", target);
                row.addProperty("type", post ? 2 : 1);
                row.addProperty("title", str(item, post ? "name" : "title"));
                row.addProperty("nickname", u == null ? "" : str(u, "nickname"));
                row.addProperty("files", u == null ? "" : str(u, "files"));
                row.addProperty("content", str(c, "contents"));
                row.addProperty("time", str(c, "time"));
                rows.add(row);
            }
            return Backend.page(rows, r);
        });

        // Collects {uid, aid, type 1 article / 2 post, time}
        b.route("user/myCollect", r -> {
            String me = id(r.user());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : sorted(b.where("collects", x -> me.equals(str(x, "uid"))), "time", true)) {
                boolean post = "2".equals(str(c, "type"));
                JsonObject item = b.find(post ? "posts" : "articles", "id", str(c, "aid"));
                if (item == null) continue;
                JsonObject u = b.find("users", "id", str(item, post ? "author" : "uid"));
                JsonObject row = new JsonObject();
                row.addProperty("aid", str(c, "aid"));
                row.addProperty("type", post ? 2 : 1);
                row.addProperty("title", str(item, post ? "name" : "title"));
                row.addProperty("thumb", str(item, "thumb"));
                row.addProperty("nickname", u != null ? str(u, "nickname") : str(item, "author"));
                row.addProperty("files", u != null ? str(u, "files") : str(item, "files"));
                row.addProperty("time", str(item, "time"));
                rows.add(row);
            }
            return Backend.page(rows, r);
        });

        // type 1: the users I follow; 2: my fans (seen from now on)
        b.route("user/myfriend", r -> {
            String me = id(r.user());
            boolean fans = r.num("type", 1) == 2;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject rel : b.where("relations", x -> me.equals(str(x, fans ? "fid" : "uid")))) {
                String yid = str(rel, fans ? "uid" : "fid");
                JsonObject u = b.find("users", "id", yid);
                if (u == null) continue;
                if (fans) rel.addProperty("read", 1);
                JsonObject row = new JsonObject();
                row.addProperty("yid", yid);
                row.addProperty("nickname", str(u, "nickname"));
                row.addProperty("files", str(u, "files"));
                row.addProperty("description", str(u, "description"));
                row.addProperty("status", follows(b, me, yid) ? 1 : 0);
                rows.add(row);
            }
            return Backend.page(rows, r);
        });

        // my submissions by status, or another user's published ones (yid)
        b.route("user/myArticle", r -> {
            String uid;
            int status;
            if (r.str("yid").isEmpty()) {
                uid = id(r.user());
                status = r.num("status", 1);
            } else {
                uid = r.str("yid");
                status = 1;
            }
            return Backend.page(sorted(b.where("submissions", x -> uid.equals(str(x, "uid"))
                    && status == x.get("status").getAsInt()), "time", true), r);
        });
        // type 1 deletes a waiting submission; any other type answers it for editing
        b.route("user/OperateSubmission", r -> {
            String me = id(r.user());
            JsonObject sub = b.find("submissions", "id", r.str("id"));
            if (sub == null || !me.equals(str(sub, "uid"))) throw new Backend.Refused(0, "文章不存在");
            if (r.num("type", 0) != 1) return sub;
            if (sub.get("status").getAsInt() != 0) throw new Backend.Refused(0, "已发表的文章不能删除");
            b.table("submissions").remove(sub);
            return "删除成功";
        });
        b.route("user/saveSubmission", r -> {
            String me = id(r.user());
            String title = r.need("title", "请输入标题");
            String content = r.need("content", "请输入内容");
            JsonObject sub;
            if (r.str("id").isEmpty()) {
                sub = new JsonObject();
                sub.addProperty("id", b.newId());
                sub.addProperty("uid", me);
                sub.addProperty("status", 0);
                b.table("submissions").add(sub);
            } else {
                sub = b.find("submissions", "id", r.str("id"));
                if (sub == null || !me.equals(str(sub, "uid")) || sub.get("status").getAsInt() != 0) {
                    throw new Backend.Refused(0, "文章不能修改");
                }
            }
            Matcher img = Pattern.compile("<img src=\"([^\"]*)\"").matcher(content);
            sub.addProperty("title", title);
            sub.addProperty("content", content);
            sub.addProperty("thumb", img.find() ? img.group(1) : "");
            sub.addProperty("time", now());
            return "投稿成功，等待审核";
        });

        // the activities of my orders {id, uid, activity_id, order_time, ...}
        b.route("activity/myActivity", r -> {
            String me = id(r.user());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : sorted(b.where("orders", x -> me.equals(str(x, "uid"))), "order_time", true)) {
                JsonObject a = b.find("activities", "id", str(o, "activity_id"));
                if (a == null) continue;
                JsonObject row = new JsonObject();
                for (String key : new String[]{"id", "act_name", "act_pic", "act_time", "act_time_end", "act_address"}) {
                    row.addProperty(key, str(a, key));
                }
                row.addProperty("order_id", str(o, "id"));
                row.addProperty("order_time", str(o, "order_time"));
                rows.add(row);
            }
            return Backend.page(rows, r);
        });

        b.route("user/othercenter", r -> {
            JsonObject u = b.find("users", "id", r.str("yid"));
            if (u == null) throw new Backend.Refused(0, "用户不存在");
            JsonObject me = r.userOrNull();
            JsonObject v = Api.view(b, u);
            JsonObject out = new JsonObject();
            for (String key : new String[]{"nickname", "files", "description", "guanzhu", "fensi"}) out.add(key, v.get(key));
            out.addProperty("isGuanzhu", me != null && follows(b, id(me), id(u)) ? 1 : -1);
            return out;
        });

        b.route("user/scoreDetail", r -> {
            JsonObject me = r.user();
            JsonObject out = Backend.page(sorted(b.where("scoreBills", x -> id(me).equals(str(x, "uid"))), "time", true), r);
            out.addProperty("myScore", str(me, "score"));
            return out;
        });

        b.route("question/countUserInfo", r -> {
            JsonObject me = r.user();
            String id = id(me);
            JsonObject out = new JsonObject();
            out.addProperty("myQuestionTotal", b.where("questions", x -> id.equals(str(x, "uid"))).size());
            out.addProperty("myCommentTotal", b.where("comments", x -> id.equals(str(x, "uid"))).size());
            out.addProperty("myAnswerTotal", b.where("answers", x -> id.equals(str(x, "uid"))).size());
            for (String key : new String[]{"nickname", "email", "files"}) out.addProperty(key, str(me, key));
            return out;
        });
        b.route("question/recommend", r -> {
            String contents = r.need("contents", "提交的内容不能为空！");
            if (contents.length() >= 500) throw new Backend.Refused(0, "意见反馈内容在500字以内");
            JsonObject f = new JsonObject();
            JsonObject u = r.userOrNull();
            if (u != null) f.addProperty("uid", id(u));
            f.addProperty("contact", r.str("contact"));
            f.addProperty("contents", contents);
            f.addProperty("time", now());
            b.table("feedback").add(f);
            return "提交成功";
        });
        // Questions {id, uid, contents, time, ...}, answers {id, qid, uid, contents, time}
        b.route("question/getMyQuestions", r -> {
            JsonObject me = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject q : sorted(b.where("questions", x -> id(me).equals(str(x, "uid"))), "time", true)) {
                JsonObject row = q.deepCopy();
                row.addProperty("nickname", str(me, "nickname"));
                row.addProperty("files", str(me, "files"));
                row.addProperty("total", b.where("answers", x -> str(q, "id").equals(str(x, "qid"))).size());
                rows.add(row);
            }
            return Backend.page(rows, r);
        });
        b.route("question/getMyAnswer", r -> {
            JsonObject me = r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : sorted(b.where("answers", x -> id(me).equals(str(x, "uid"))), "time", true)) {
                JsonObject q = b.find("questions", "id", str(a, "qid"));
                JsonObject row = new JsonObject();
                row.addProperty("files", str(me, "files"));
                row.addProperty("myContents", q == null ? "" : str(q, "contents"));
                row.addProperty("contents", str(a, "contents"));
                row.addProperty("time", str(a, "time"));
                rows.add(row);
            }
            return Backend.page(rows, r);
        });
    }

    static String id(JsonObject user) {
        return str(user, "id");
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static List<JsonObject> sorted(List<JsonObject> rows, String key, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>(rows);
        Comparator<JsonObject> byKey = Comparator.comparing((JsonObject x) -> str(x, key))
                .thenComparing(x -> str(x, "id").length()).thenComparing(x -> str(x, "id"));
        out.sort(newestFirst ? byKey.reversed() : byKey);
        return out;
    }

    static boolean follows(Backend b, String uid, String fid) {
        return !b.where("relations", x -> uid.equals(str(x, "uid")) && fid.equals(str(x, "fid"))).isEmpty();
    }

    /** The user an article belongs to: its submitter, or its "uid". */
    static String ownerOf(Backend b, String aid) {
        JsonObject sub = b.find("submissions", "id", aid);
        JsonObject a = b.find("articles", "id", aid);
        return sub != null ? str(sub, "uid") : a == null ? "" : str(a, "uid");
    }

    static JsonObject other(Backend b, Backend.Req r) throws Backend.Refused {
        JsonObject u = b.find("users", "id", r.str("yid"));
        if (u == null) throw new Backend.Refused(0, "用户不存在");
        return u;
    }

    static List<JsonObject> talk(Backend b, String me, String other) {
        return b.where("messages", x -> me.equals(str(x, "from")) && other.equals(str(x, "to"))
                || other.equals(str(x, "from")) && me.equals(str(x, "to")));
    }

    static JsonObject chatMsg(JsonObject m, String me) {
        JsonObject row = new JsonObject();
        row.addProperty("id", Integer.parseInt(str(m, "id")));
        row.addProperty("type", me.equals(str(m, "from")) ? 1 : 2);
        row.addProperty("contentType", m.get("contentType").getAsInt());
        row.addProperty("content", str(m, "content"));
        row.addProperty("time", str(m, "time"));
        return row;
    }

    static JsonObject chatUser(int type, JsonObject u) {
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("files", str(u, "files"));
        return info;
    }
}
