// Part of the backend stand-in (see Backend.java): the start's endpoints, and the registry of every area's.
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

import static backend.Backend.fail;
import static backend.Backend.first;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;

public class Apis {
    private static final Random random = new Random();

    static void register() {
        Backend.keepBlob("/app.apk", "the new version's package, served by the backend stand-in"
                .getBytes(StandardCharsets.UTF_8));
        route("app/get/version.json", r -> {
            if (Backend.version == 0) {
                return fail("暂无版本信息");
            }
            JsonObject data = new JsonObject();
            data.addProperty("version", String.valueOf(Backend.version));
            data.addProperty("compulsion", Backend.compulsion);
            data.addProperty("url", "https://static.appvendor.example/download/app.apk");
            data.addProperty("info", "版本 " + Backend.version + " 已发布");
            return ok(data);
        });
        route("users/sms_code.json", r -> {
            String mobile = r.opt("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return fail("手机号码有误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject sms = record("sms", "mobile", mobile);
            sms.addProperty("code", code);
            sms.addProperty("type", r.opt("type"));
            // stands in for the SMS gateway
            System.out.println("backend stand-in: SMS code for " + mobile + " is " + code);
            return ok("");
        });
        route("users/login.json", r -> {
            JsonObject sms = first("sms", "mobile", r.opt("mobile"));
            if (sms == null || !sms.get("code").getAsString().equals(r.opt("smscode"))) {
                return fail("验证码错误");
            }
            table("sms").remove(sms);
            JsonObject user = first("users", "mobile", r.opt("mobile"));
            if (user == null) {
                user = record("users", "smid", Backend.nextId());
                user.addProperty("mobile", r.opt("mobile"));
                user.addProperty("name", "用户" + r.opt("mobile").substring(7));
                user.addProperty("headimg", "");
                user.addProperty("role", "3");
                user.addProperty("teamname", "");
                user.addProperty("agencycode", "");
                user.addProperty("stid", "");
            }
            return ok(user.deepCopy());
        });
        route("push/save/registration.json", r -> {
            JsonObject registration = record("registrations", "smid", r.opt("smid"));
            for (String key : new String[]{"mobile", "registrationid", "token", "platform"}) {
                registration.addProperty(key, r.opt(key));
            }
            return ok("");
        });
        // the account's expiry check stays in force: the stand-in always answers expired
        route("users/sales/ifexpired.json", r -> fail("您的账号已过期，请联系管理员续费"));
        route("users/one/image.json", r -> {
            byte[] file = r.files.get("file");
            if (file == null) {
                return fail("没有上传的图片");
            }
            JsonObject data = new JsonObject();
            data.addProperty("image_path", Backend.keepFile(r.opt("file.filename"), file));
            return ok(data);
        });
        route("users/upload/face.json", r -> {
            JsonObject user = first("users", "smid", r.opt("smid"));
            if (user == null) {
                return fail("用户不存在");
            }
            user.addProperty("headimg", r.opt("headimg"));
            return ok("");
        });
        // "true" once the agent has visits enough for a personal history
        route("users/is/review.json", r -> ok(String.valueOf(!Backend.where("signs", "smid", r.opt("smid")).isEmpty())));
        VisitApi.register();
        ClientApi.register();
        PolicyApi.register();
        RemindApi.register();
        TeamApi.register();
        MallApi.register();
    }

    /** The record of a table whose key field has the value, made when there is none. */
    static JsonObject record(String table, String key, String value) {
        JsonObject row = first(table, key, value);
        if (row == null) {
            row = new JsonObject();
            row.addProperty(key, value);
            List<JsonObject> rows = table(table);
            synchronized (rows) {
                rows.add(row);
            }
        }
        return row;
    }
}
