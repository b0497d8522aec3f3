/*
 * Endpoints of the backend stand-in (see Backend) for jobs C1-C8: circles, groups, activities, posts, orders.
 * Their seed data is circle.json beside this file: "groups" (circles with pid 56, alumni groups with a pid and a
 * pinyin), "posts", "activities", "masters" {uid, group_id, author_dengji}; "orders" and "school_applies" fill up.
 * Comments of activities (type 3) and posts (type 2) are read through DetailApi's article/commentList.
 */
package backend;

import static backend.Backend.num;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Seeds circle.json into the Backend's tables and registers the circle, group, post, activity and
 * order endpoints, each reading and changing those in-memory rows while Backend's answer holds its
 * lock. Comments are read by calling the registered article/commentList handler directly, with an
 * empty page when none is registered. Orders here are only rows: no payment service is asked when
 * one is made or queried.
 */
final class CircleApi {
    private CircleApi() {
    }

    static void register(Backend b) {
        b.seed("circle.json");

        b.route("group/list", r -> b.where("groups", g -> str(g, "pid").equals(r.str("pid"))));
        b.route("group/listByPinyin", r -> {
            String pid = r.str("group_id");
            Map<String, JsonArray> byKey = new LinkedHashMap<>();
            List<JsonObject> groups = b.where("groups", g -> g.has("pinyin") && (pid.isEmpty() || str(g, "pid").equals(pid)));
            groups.sort((x, y) -> str(x, "pinyin").compareTo(str(y, "pinyin")));
            for (JsonObject g : groups) byKey.computeIfAbsent(str(g, "pinyin").substring(0, 1), k -> new JsonArray()).add(g);
            List<JsonObject> rows = new ArrayList<>();
            for (Map.Entry<String, JsonArray> e : byKey.entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("key", e.getKey());
                row.add("value", e.getValue());
                rows.add(row);
            }
            return paged(rows, r);
        });
        b.route("group/master", r -> {
            JsonObject me = r.userOrNull();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : b.where("masters", m -> r.str("group_id").isEmpty() || str(m, "group_id").equals(r.str("group_id")))) {
                JsonObject u = b.find("users", "id", str(m, "uid"));
                if (u == null || rows.stream().anyMatch(x -> str(x, "id").equals(str(u, "id")))) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "nickname", "files", "description"}) row.addProperty(k, str(u, k));
                row.addProperty("author_dengji", str(m, "author_dengji"));
                row.addProperty("is_guanzhu", me != null && !b.where("relations",
                        x -> str(x, "uid").equals(str(me, "id")) && str(x, "fid").equals(str(u, "id"))).isEmpty());
                rows.add(row);
            }
            return paged(rows, r);
        });
        // This endpoint only stores the application row; it does not carry out the review that its
        // answer mentions.
        b.route("group/schoolApply", r -> {
            JsonObject u = r.user();
            JsonObject a = new JsonObject();
            a.addProperty("id", b.newId());
            a.addProperty("uid", str(u, "id"));
            a.addProperty("realname", r.need("realname", "请输入名字"));
            a.addProperty("mobil", r.need("mobil", "请输入手机号"));
            a.addProperty("school", r.need("school", "请输学校"));
            a.addProperty("school2", r.str("school2"));
            a.addProperty("pic", r.str("pic"));
            b.table("school_applies").add(a);
            return "申请已提交，请等待审核";
        });

        b.route("post/list", r -> {
            List<JsonObject> posts;
            JsonObject group = null;
            if (!r.str("group_id").isEmpty()) {
                group = b.find("groups", "id", r.str("group_id"));
                if (group == null) throw new Backend.Refused(0, "圈子不存在");
                posts = b.where("posts", p -> str(p, "group_id").equals(r.str("group_id")));
            } else if (!r.str("name").isEmpty()) {
                String word = r.str("name").toLowerCase(Locale.ROOT);
                posts = b.where("posts", p -> str(p, "name").toLowerCase(Locale.ROOT).contains(word));
            } else {
                String uid = r.str("uid").isEmpty() ? str(r.user(), "id") : r.str("uid");
                posts = b.where("posts", p -> str(p, "author").equals(uid));
            }
            posts.sort((x, y) -> str(y, "time").compareTo(str(x, "time")));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : posts) rows.add(postRow(b, p));
            JsonObject out = paged(rows, r);
            if (group != null) out.add("group_data", group);
            return out;
        });
        b.route("post/add", r -> {
            JsonObject u = r.user();
            if (b.find("groups", "id", r.str("group_id")) == null) throw new Backend.Refused(0, "圈子不存在");
            String content = r.need("content", "请输入内容");
            JsonObject p = new JsonObject();
            p.addProperty("id", b.newId());
            p.addProperty("group_id", r.str("group_id"));
            p.addProperty("author", str(u, "id"));
            p.addProperty("name", r.need("name", "请输入标题"));
            p.addProperty("content", content);
            JsonArray pics = new JsonArray();
            Matcher m = Pattern.compile("<img src=\"([^\"]*)\"").matcher(content);
            while (m.find()) pics.add(m.group(1));
            p.add("pics", pics);
            p.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            p.addProperty("count_click", 0);
            p.addProperty("count_good", 0);
            b.table("posts").add(p);
            return "发布成功";
        });
        b.route("post/detail", r -> {
            JsonObject p = b.find("posts", "id", r.str("post_id"));
            if (p == null) throw new Backend.Refused(0, Backend.msg("帖子不存在"));
            p.addProperty("count_click", num(p, "count_click") + 1);
            JsonObject me = r.userOrNull();
            JsonObject d = postRow(b, p);
            d.addProperty("content", str(p, "content"));
            d.addProperty("description", text(str(p, "content")));
            JsonArray pics = p.has("pics") ? p.getAsJsonArray("pics") : new JsonArray();
            if (pics.size() > 0) d.add("content_first_pic", pics.get(0));
            JsonObject comments = comments(b, r, "2", str(p, "id"));
            d.addProperty("count_comment", comments.getAsJsonObject("page").get("count").getAsInt());
            d.add("comment_list", comments.get("list"));
            d.addProperty("count_good", num(p, "count_good"));
            d.addProperty("can_delete", me != null && str(me, "id").equals(str(p, "author")));
            return d;
        });
        b.route("post/delete", r -> {
            JsonObject u = r.user();
            JsonObject p = b.find("posts", "id", r.str("post_id"));
            if (p == null) throw new Backend.Refused(0, "帖子不存在");
            if (!str(p, "author").equals(str(u, "id"))) throw new Backend.Refused(0, "只能删除自己的帖子");
            b.table("posts").remove(p);
            return "删除成功";
        });

        b.route("activity/detail", r -> {
            JsonObject a = b.find("activities", "id", r.str("activity_id"));
            if (a == null) throw new Backend.Refused(0, Backend.msg("活动不存在"));
            JsonObject d = a.deepCopy();
            d.addProperty("status", status(b, a));
            d.add("comment_list", comments(b, r, "3", str(a, "id")).get("list"));
            return d;
        });

        // Checks the activity and answers payment strings built only from the order number and
        // amount, with no payment service involved, so an order with a fee stays unpaid, and
        // outside joined(), until order/orderQuery reports it.
        b.route("order/pay", r -> {
            JsonObject u = r.user();
            JsonObject a = b.find("activities", "id", r.str("activity_id"));
            if (a == null) throw new Backend.Refused(0, "活动不存在");
            int status = status(b, a);
            if (status != 1) throw new Backend.Refused(0, status == -1 ? "名额已满" : status == -2 ? "报名已截止" : "活动已结束");
            String name = r.need("name", "请输入姓名");
            String phone = r.need("phone", "请输入电话");
            int num = r.num("activity_num", 0);
            int limit = num(a, "act_people_nums");
            if (num < 1) throw new Backend.Refused(0, "报名人数有误");
            if (limit > 0 && joined(b, a) + num > limit) throw new Backend.Refused(0, "名额不足，还剩 " + (limit - joined(b, a)) + " 个");
            double fee = str(a, "act_fee").isEmpty() ? 0 : a.get("act_fee").getAsDouble();
            int method = fee == 0 ? 0 : r.num("pay_method", 0);
            if (fee > 0 && method != 1 && method != 2) throw new Backend.Refused(0, "请选择支付方式");
            JsonObject o = new JsonObject();
            String no = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + b.newId();
            o.addProperty("id", no);
            o.addProperty("order_no", no);
            o.addProperty("uid", str(u, "id"));
            o.addProperty("activity_id", str(a, "id"));
            o.addProperty("name", name);
            o.addProperty("sex", r.str("sex"));
            o.addProperty("phone", phone);
            o.addProperty("activity_num", num);
            o.addProperty("beizhu", r.str("beizhu"));
            o.addProperty("pay_method", method);
            o.addProperty("price", String.format(Locale.ROOT, "%.2f", fee * num));
            // a free order needs no payment; a paid one waits for the payment service's report
            o.addProperty("paid", method == 0);
            o.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
            b.table("orders").add(o);
            JsonObject info = new JsonObject();
            info.addProperty("order_no", no);
            String subject = URLEncoder.encode(str(a, "act_name"), StandardCharsets.UTF_8);
            if (method == 2) info.addProperty("alipayparam", "out_trade_no=" + no + "&total_amount=" + str(o, "price") + "&subject=" + subject);
            if (method == 1) info.addProperty("wxparam", "prepayid=wx" + no + "&total_fee=" + Math.round(fee * num * 100));
            return info;
        });
        // The app sends this only after the payment service (the billing stand-in) answered paid; the stand-in
        // has no payment service of its own to ask, so that report is what marks the order paid. Nothing else does.
        b.route("order/orderQuery", r -> {
            JsonObject o = order(b, r, r.str("out_trade_no"));
            if (!str(o, "activity_id").equals(r.str("activity_id")) || !str(o, "pay_method").equals(r.str("type"))) {
                throw new Backend.Refused(0, "订单信息不符");
            }
            o.addProperty("paid", true);
            return "支付成功";
        });
        b.route("order/orderDetail", r -> {
            JsonObject o = order(b, r, r.str("order_id"));
            JsonObject a = b.find("activities", "id", str(o, "activity_id"));
            JsonObject d = new JsonObject();
            for (String k : new String[]{"order_no", "activity_num", "name", "phone", "beizhu"}) d.addProperty(k, str(o, k));
            d.addProperty("activity_price", str(o, "price") + " 元");
            d.addProperty("file", str(a, "act_pic"));
            d.addProperty("activity_name", str(a, "act_name"));
            d.addProperty("activity_start_time", str(a, "act_time"));
            d.addProperty("activity_end_time", str(a, "act_time_end"));
            d.addProperty("activity_address", str(a, "act_address"));
            return d;
        });
    }

    private static JsonObject paged(List<JsonObject> rows, Backend.Req r) {
        JsonObject out = Backend.page(rows, r);
        out.add("pages", out.getAsJsonObject("page").get("pageTotal"));
        return out;
    }

    private static String text(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** A post as the lists read it (BanKuai): author's name and avatar, URL-encoded excerpt, counts as text. */
    private static JsonObject postRow(Backend b, JsonObject p) throws Backend.Refused {
        JsonObject u = b.find("users", "id", str(p, "author"));
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "name", "author", "time", "count_click"}) row.addProperty(k, str(p, k));
        row.add("pics", p.get("pics"));
        row.addProperty("pic", str(u, "files"));
        row.addProperty("author_name", str(u, "nickname"));
        String excerpt = text(str(p, "content"));
        row.addProperty("description", URLEncoder.encode(excerpt.substring(0, Math.min(60, excerpt.length())), StandardCharsets.UTF_8));
        row.addProperty("count_comment", comments(b, b.new Req(""), "2", str(p, "id")).getAsJsonObject("page").get("count").getAsString());
        return row;
    }

    /** The first page of comments of an activity (3) or a post (2), as DetailApi's article/commentList gives it. */
    private static JsonObject comments(Backend b, Backend.Req r, String type, String id) throws Backend.Refused {
        Backend.Req q = b.new Req("article/commentList");
        q.params.put("article_id", id);
        q.params.put("type", type);
        q.params.put("limit", String.valueOf(r.num("limit", 20)));
        q.params.put("token", r.str("token"));
        Backend.Handler h = b.routes.get("article/commentList");
        return h != null ? (JsonObject) h.handle(q) : Backend.page(new ArrayList<>(), q);
    }

    /** People already in: free orders and paid ones. */
    private static int joined(Backend b, JsonObject a) {
        int n = 0;
        for (JsonObject o : b.where("orders", o -> str(o, "activity_id").equals(str(a, "id")) && str(o, "paid").equals("true"))) {
            n += num(o, "activity_num");
        }
        return n;
    }

    /** 1 open, -1 full, -2 sign-up closed, -3 ended (times "yyyy-MM-dd HH:mm" compare as text). */
    private static int status(Backend b, JsonObject a) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        if (str(a, "act_time_end").compareTo(now) < 0) return -3;
        if (a.has("act_deadline") && str(a, "act_deadline").compareTo(now) < 0) return -2;
        int limit = num(a, "act_people_nums");
        return limit > 0 && joined(b, a) >= limit ? -1 : 1;
    }

    /** The user's own order with this order number. */
    private static JsonObject order(Backend b, Backend.Req r, String no) throws Backend.Refused {
        JsonObject u = r.user();
        JsonObject o = b.find("orders", "order_no", no);
        if (o == null || !str(o, "uid").equals(str(u, "id"))) throw new Backend.Refused(0, "订单不存在");
        return o;
    }
}
