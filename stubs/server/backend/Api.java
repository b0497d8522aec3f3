/*
 * Endpoints of the backend stand-in (see Backend): each does its work on the in-memory tables seeded from
 * seed.json and answers with the field names the app's models read.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Hooks the area endpoint classes and the ad and account endpoints onto a Backend, all working on
 * its in-memory users table, so accounts and tokens last only as long as the process.
 */
final class Api {
    private Api() {
    }

    static void register(Backend b) {
        NewsApi.register(b);
        DetailApi.register(b);
        MenuApi.register(b);
        MyApi.register(b);
        CircleApi.register(b);
        b.route("ad/startad", r -> {
            if (b.table("ads").isEmpty()) throw new Backend.Refused(0, "暂无广告");
            return b.table("ads").get(b.table("ads").size() - 1);
        });

        b.route("user/register", r -> {
            String email = r.need("email", "请输入邮箱");
            if (b.find("users", "email", email) != null) throw new Backend.Refused(0, "该邮箱已注册");
            JsonObject u = new JsonObject();
            u.addProperty("id", b.newId());
            u.addProperty("email", email);
            u.addProperty("nickname", r.need("username", "请输入昵称"));
            u.addProperty("password", md5(r.need("password", "请输入密码")));
            u.addProperty("description", "");
            u.addProperty("files", "");
            u.addProperty("score", 0);
            b.table("users").add(u);
            return session(b, u);
        });
        b.route("user/login", r -> {
            JsonObject u = b.find("users", "email", r.str("username"));
            if (u == null || !u.get("password").getAsString().equals(r.str("password"))) {
                throw new Backend.Refused(0, "用户名或密码错误");
            }
            return session(b, u);
        });
        b.route("user/oauth", r -> {
            String key = r.str("type") + ":" + r.need("openid", "授权失败");
            JsonObject u = b.find("users", "openid", key);
            if (u == null) {
                u = new JsonObject();
                u.addProperty("id", b.newId());
                u.addProperty("openid", key);
                u.addProperty("nickname", r.str("nickname"));
                u.addProperty("files", r.str("face"));
                u.addProperty("sex", r.str("sex"));
                u.addProperty("description", "");
                u.addProperty("score", 0);
                b.table("users").add(u);
            }
            return session(b, u);
        });
        b.route("user/afterLogin", r -> view(b, r.user()));
        b.route("user/loginout", r -> {
            r.user().remove("token");
            return "退出成功";
        });
        b.route("user/findPassword", r -> {
            if (b.find("users", "email", r.need("email", "请输入邮箱")) == null) throw new Backend.Refused(0, "该邮箱未注册");
            return "邮件已发送";
        });
    }

    /** Gives the user a new token and answers the user as the app reads it. */
    static JsonObject session(Backend b, JsonObject u) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return view(b, u);
    }

    /** The user without the password, with its counters worked out from the tables. */
    static JsonObject view(Backend b, JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.addProperty("jifen", u.has("score") ? u.get("score").getAsInt() : 0);
        String id = u.get("id").getAsString();
        v.addProperty("guanzhu", b.where("relations", x -> x.get("uid").getAsString().equals(id)).size());
        v.addProperty("fensi", b.where("relations", x -> x.get("fid").getAsString().equals(id)).size());
        v.addProperty("noReadFensi", b.where("relations", x -> x.get("fid").getAsString().equals(id) && !x.has("read")).size());
        v.addProperty("noReadxiaoxi", b.where("messages", x -> x.get("to").getAsString().equals(id) && !x.has("read")).size());
        return v;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
