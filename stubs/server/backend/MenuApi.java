/*
 * Endpoints of the backend stand-in (see Backend) for jobs L1-L7: the side menu's lists.
 * Their seed data is menu.json beside this file. Tables: "articles" (shared; the menu's rows carry hot, kind,
 * media, uid, source_id and special_id), "users" (writers and translators have a "role"), "relations" {uid, fid},
 * "sources", "sourceAds", "specials", "categorys" {id, pid}, "activities", "pages".
 */
package backend;

import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MenuApi {
    private MenuApi() {
    }

    static void register(Backend b) {
        b.seed("menu.json");

        b.route("category/otherAritcle", r -> {
            switch (r.num("type", 0)) {
            case 1: // 热门: the board given by hot (1 day, 2 week, 3 month), most read first
                return Backend.page(byClick(articles(b, "hot", r.str("hot")), b), r);
            case 3: // 人物
                return Backend.page(articles(b, "kind", "person"), r);
            case 4: { // 媒体: the sources, with the banner and the sources' latest articles
                List<JsonObject> sources = new ArrayList<>();
                for (JsonObject s : b.table("sources")) sources.add(source(s));
                JsonObject out = Backend.page(sources, r);
                JsonArray ad = new JsonArray();
                b.table("sourceAds").forEach(ad::add);
                out.add("ad", ad);
                JsonArray recent = new JsonArray();
                for (JsonObject s : sources) {
                    JsonArray list = firstThree(b, "source_id", s.get("id").getAsString(), "files");
                    if (list.size() == 0) continue;
                    JsonObject u = new JsonObject();
                    u.add("source", s);
                    u.add("article", list);
                    recent.add(u);
                }
                out.add("recent_update", recent);
                return out;
            }
            case 5: { // 推荐作者, with whether the caller follows each
                JsonObject me = r.userOrNull();
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject w : b.where("users", u -> has(u, "role", "writer"))) {
                    String id = w.get("id").getAsString();
                    JsonObject author = writer(w);
                    author.addProperty("isnew", w.has("isnew") ? w.get("isnew").getAsInt() : 0);
                    author.addProperty("guanzhu", me != null && relation(b, me.get("id").getAsString(), id) != null ? 1 : 0);
                    JsonArray list = firstThree(b, "uid", id, "thumb");
                    JsonObject row = new JsonObject();
                    row.add("author", author);
                    row.add("article", list);
                    rows.add(row);
                }
                return Backend.page(rows, r);
            }
            case 6: { // 译者
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject u : b.where("users", u -> has(u, "role", "translator"))) rows.add(writer(u));
                return Backend.page(rows, r);
            }
            case 7: // 长文
                return Backend.page(articles(b, "kind", "long"), r);
            case 8: // 排行榜: every article, most read first
                return Backend.page(byClick(b.table("articles"), b), r);
            default:
                throw new Backend.Refused(0, "类型错误");
            }
        });

        b.route("category/media", r -> {
            String type = r.str("type");
            if (!type.equals("picture") && !type.equals("video")) throw new Backend.Refused(0, "类型错误");
            return Backend.page(articles(b, "media", type), r);
        });

        b.route("user/relations", r -> {
            String me = r.user().get("id").getAsString();
            String yid = r.need("yid", "请选择要关注的用户");
            if (yid.equals(me)) throw new Backend.Refused(0, "不能关注自己");
            if (b.find("users", "id", yid) == null) throw new Backend.Refused(0, "该用户不存在");
            JsonObject rel = relation(b, me, yid);
            if (rel != null) {
                b.table("relations").remove(rel);
                return "取消关注成功";
            }
            rel = new JsonObject();
            rel.addProperty("uid", me);
            rel.addProperty("fid", yid);
            b.table("relations").add(rel);
            return "关注成功";
        });

        b.route("special/list", r -> Backend.page(b.where("specials", s -> has(s, "type", r.str("type"))), r));

        b.route("special/ArticleList", r -> {
            JsonObject s = b.find("specials", "id", r.need("id", "参数错误"));
            if (s == null) throw new Backend.Refused(0, "专题不存在");
            List<JsonObject> list = articles(b, "special_id", s.get("id").getAsString());
            JsonObject out = Backend.page(list, r);
            for (String k : new String[] {"name", "description", "file", "share_url", "share_file"}) out.add(k, s.get(k));
            out.addProperty("count", list.size());
            return out;
        });

        b.route("category/categorys", r -> {
            String pid = r.need("id", "参数错误");
            JsonArray out = new JsonArray();
            b.where("categorys", c -> has(c, "pid", pid)).forEach(out::add);
            return out;
        });

        b.route("activity/list", r -> {
            JsonObject out = Backend.page(b.table("activities"), r);
            out.add("pages", out.getAsJsonObject("page").get("pageTotal"));
            return out;
        });

        b.route("article/aboutUs", r -> Backend.page(b.where("pages", p -> has(p, "type", r.str("type"))), r).get("list"));

        b.route("article/SinglePage", r -> {
            // the publish notice (PublishNoticeActivity) is asked for with no id
            JsonObject p = r.str("id").isEmpty() ? b.find("pages", "notice", "true") : b.find("pages", "id", r.str("id"));
            if (p == null) throw new Backend.Refused(0, "页面不存在");
            return p;
        });
    }

    static boolean has(JsonObject row, String key, String value) {
        return str(row, key).equals(value);
    }

    static JsonObject relation(Backend b, String uid, String fid) {
        for (JsonObject x : b.table("relations")) if (has(x, "uid", uid) && has(x, "fid", fid)) return x;
        return null;
    }

    /** A writer or translator as the app's OtherArticle reads it. */
    static JsonObject writer(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("name", u.get("nickname"));
        o.add("description", u.get("description"));
        o.add("files", u.get("files"));
        return o;
    }

    /** The articles whose field key is value, each with "from" {author, file} as the lists read it. */
    static List<JsonObject> articles(Backend b, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : b.where("articles", a -> has(a, key, value))) out.add(withFrom(b, a));
        return out;
    }

    /** The first three of those articles as id, title and their thumb under the given name. */
    private static JsonArray firstThree(Backend b, String key, String value, String thumbName) {
        JsonArray list = new JsonArray();
        for (JsonObject a : articles(b, key, value)) {
            if (list.size() == 3) break;
            JsonObject x = new JsonObject();
            x.add("id", a.get("id"));
            x.add("title", a.get("title"));
            x.add(thumbName, a.get("thumb"));
            list.add(x);
        }
        return list;
    }

    static JsonObject withFrom(Backend b, JsonObject a) {
        JsonObject v = a.deepCopy();
        JsonObject source = a.has("source_id") ? b.find("sources", "id", str(a, "source_id")) : null;
        JsonObject from = new JsonObject();
        from.addProperty("author", source != null ? str(source, "name") : str(a, "author"));
        from.addProperty("file", source != null ? source(source).get("files").getAsString() : "");
        v.add("from", from);
        return v;
    }

    /** A source as the app's OtherArticle reads it: its picture under "files" (some rows name it "icon"). */
    static JsonObject source(JsonObject s) {
        JsonObject v = s.deepCopy();
        if (!v.has("files")) v.addProperty("files", str(s, "icon"));
        return v;
    }

    static List<JsonObject> byClick(List<JsonObject> rows, Backend b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows) out.add(a.has("from") ? a : withFrom(b, a));
        out.sort(Comparator.comparingInt((JsonObject a) -> str(a, "click").matches("\\d+") ? a.get("click").getAsInt() : 0).reversed());
        return out;
    }
}
