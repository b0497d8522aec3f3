/*
 * Endpoints of the backend stand-in (see Backend) for jobs S1-S9: start, news lists, account, update, image upload.
 * Their seed data is news.json beside this file.
 */
package backend;

import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class NewsApi {
    private NewsApi() {
    }

    static void register(Backend b) {
        b.seed("news.json");
        // each version's package is a small file the stand-in serves at its path
        for (JsonObject v : b.table("versions")) {
            b.stored.put(URI.create(v.get("path").getAsString()).getPath(),
                    ("todayfocus " + v.get("version").getAsInt()).getBytes(StandardCharsets.UTF_8));
        }

        b.route("category/choice", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject c : b.table("choice")) {
                JsonObject a = c.get("type").getAsInt() == 3 ? b.find("articles", "id", c.get("id").getAsString()) : null;
                if (a == null) {
                    rows.add(c);
                    continue;
                }
                JsonObject row = c.deepCopy();
                for (String k : new String[]{"title", "bigThumb", "categoryName"}) row.add(k, a.get(k));
                rows.add(row);
            }
            return Backend.page(rows, r);
        });
        b.route("category/listArticle", r -> {
            String type = r.str("type_id");
            List<JsonObject> rows = articles(b, a -> str(a, "category_id").equals(type));
            JsonObject out = Backend.page(rows, r);
            JsonArray heads = new JsonArray();
            for (JsonObject a : rows) {
                if (a.has("head") && a.get("head").getAsInt() == 1) {
                    JsonObject h = new JsonObject();
                    for (String k : new String[]{"id", "type", "title", "bigThumb"}) h.add(k, a.get(k));
                    heads.add(h);
                }
            }
            out.add("headPic", heads);
            return out;
        });
        b.route("tags/tagsArticleList", r -> {
            String tag = r.need("tname", "请选择标签");
            return results(articles(b, a -> a.has("keywords") && a.getAsJsonArray("keywords").toString().contains("\"" + tag + "\"")), r);
        });
        b.route("article/search", r -> {
            String word = r.need("keywords", "请输入关键字").toLowerCase();
            return results(articles(b, a -> str(a, "title").toLowerCase().contains(word)), r);
        });
        b.route("category/keywords", r -> {
            List<JsonObject> rows = new ArrayList<>(b.table("keywords"));
            rows.sort(Comparator.comparingInt((JsonObject k) -> k.get("hits").getAsInt()).reversed());
            JsonArray words = new JsonArray();
            for (JsonObject k : rows) words.add(k.get("word"));
            return words;
        });
        b.route("sys/appVersion", r -> {
            JsonObject newest = null;
            for (JsonObject v : b.where("versions", v -> str(v, "platform").equals(r.str("platform")))) {
                if (v.get("version").getAsInt() > r.num("version", 0)
                        && (newest == null || v.get("version").getAsInt() > newest.get("version").getAsInt())) newest = v;
            }
            if (newest == null) throw new Backend.Refused(0, "已是最新版本");
            return newest;
        });
        b.route("user/addImage", r -> url(keep(b, r, r.user())));
        b.route("user/ChangeUserInfo", r -> {
            JsonObject u = r.user();
            u.addProperty("files", keep(b, r, u));
            return url(u.get("files").getAsString());
        });
    }

    /** The articles that pass the test, newest first. */
    static List<JsonObject> articles(Backend b, Predicate<JsonObject> test) {
        List<JsonObject> rows = b.where("articles", test);
        rows.sort(Comparator.comparing((JsonObject a) -> str(a, "time")).reversed());
        return rows;
    }

    /** A page of articles as SearchResult rows: the big picture under big_thumb, the source as otherInfo. */
    static JsonObject results(List<JsonObject> rows, Backend.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows) {
            JsonObject row = a.deepCopy();
            row.add("big_thumb", a.get("bigThumb"));
            row.addProperty("otherInfo", str(a, "name"));
            out.add(row);
        }
        return Backend.page(out, r);
    }

    /** Keeps the user's uploaded "file" where the stand-in serves it (table "uploads": uid, url) and answers its URL. */
    static String keep(Backend b, Backend.Req r, JsonObject user) throws Backend.Refused {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw new Backend.Refused(0, "请选择图片");
        String path = "/upload/" + b.newId() + ".jpg";
        b.stored.put(path, file);
        JsonObject row = new JsonObject();
        row.add("uid", user.get("id"));
        row.addProperty("url", "http://www.newsapp.example" + path);
        b.table("uploads").add(row);
        return row.get("url").getAsString();
    }

    static JsonObject url(String url) {
        JsonObject out = new JsonObject();
        out.addProperty("url", url);
        return out;
    }

}
