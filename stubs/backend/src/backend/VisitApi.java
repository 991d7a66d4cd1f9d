// Part of the backend stand-in (see Backend.java): the agent's visits. One "signs" record per sign-in: usid, smid,
// longitude, latitude, address, remark, image, time (ms), uid (the client it is linked to, or ""), and as sent
// province, city, area, signaddress; "later" (ms) once the agent asked to be reminded to link it later.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;
import static backend.Backend.where;

public class VisitApi {
    private static final long HOUR = 3600 * 1000L;
    /** The guessed clients of a visit are at most this many. */
    private static final int GUESS_LIMIT = 10;

    static void register() {
        route("users/signed.json", r -> {
            String smid = r.opt("smid");
            if (smid.isEmpty()) {
                return fail("请先登录");
            }
            try {
                Double.parseDouble(r.opt("longitude"));
                Double.parseDouble(r.opt("latitude"));
            } catch (NumberFormatException e) {
                return fail("未能获取当前位置");
            }
            if (emoji(r.opt("remark"))) {
                return fail("拜访记录不能含表情");
            }
            JsonObject sign = new JsonObject();
            sign.addProperty("usid", Backend.nextId());
            sign.addProperty("smid", smid);
            sign.addProperty("longitude", r.opt("longitude"));
            sign.addProperty("latitude", r.opt("latitude"));
            sign.addProperty("province", r.opt("province"));
            sign.addProperty("city", r.opt("city"));
            sign.addProperty("area", r.opt("area"));
            sign.addProperty("signaddress", r.opt("signaddress"));
            sign.addProperty("address", address(r.opt("province"), r.opt("city"), r.opt("area"),
                    r.opt("signaddress")));
            sign.addProperty("remark", r.opt("remark"));
            sign.addProperty("image", r.opt("takepicture"));
            sign.addProperty("time", System.currentTimeMillis());
            sign.addProperty("uid", "");
            table("signs").add(sign);
            JsonObject data = new JsonObject();
            data.addProperty("usid", sign.get("usid").getAsString());
            return ok(data);
        });
        // the drafts: sign-ins not yet linked to a client, the latest first
        route("users/get/associate.json", r -> {
            List<JsonObject> drafts = new ArrayList<>();
            for (JsonObject sign : where("signs", "smid", r.opt("smid"))) {
                if (sign.get("uid").getAsString().isEmpty()) {
                    drafts.add(sign);
                }
            }
            Collections.sort(drafts, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
                }
            });
            JsonArray data = new JsonArray();
            for (JsonObject sign : drafts) {
                long time = sign.get("time").getAsLong();
                JsonObject row = new JsonObject();
                row.addProperty("usid", sign.get("usid").getAsString());
                // "1" a sign-in by position alone, "2" one with a photo
                row.addProperty("type", sign.get("image").getAsString().isEmpty() ? "1" : "2");
                row.addProperty("takepicture", sign.get("image").getAsString());
                row.addProperty("remark", sign.get("remark").getAsString());
                row.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
                row.addProperty("address", sign.get("address").getAsString());
                row.addProperty("signtime", String.valueOf(hours(sign)));
                row.addProperty("longitude", sign.get("longitude").getAsString());
                row.addProperty("latitude", sign.get("latitude").getAsString());
                data.add(row);
            }
            return ok(data);
        });
        // a remark may be changed within 24 hours of the sign-in (as the drafts' "signtime" hours count)
        route("users/editor/historical.json", r -> {
            JsonObject sign = sign(r.opt("smid"), r.opt("usid"));
            if (sign == null) {
                return fail("签到记录不存在");
            }
            String remark = r.opt("remark");
            if (remark.trim().isEmpty()) {
                return fail("签到记录不能为空");
            }
            if (emoji(remark)) {
                return fail("拜访记录不能含表情");
            }
            if (hours(sign) > 24) {
                return fail("签到超过24小时，不能再编辑");
            }
            sign.addProperty("remark", remark);
            return ok("");
        });
        route("users/remind/laters.json", r -> {
            JsonObject sign = sign(r.opt("smid"), r.opt("usid"));
            if (sign == null) {
                return fail("签到记录不存在");
            }
            sign.addProperty("later", System.currentTimeMillis());
            return ok("");
        });
        // the agent's clients whose last visit was nearest the position (without a position: the latest visited)
        route("users/guess/customers.json", r -> {
            String smid = r.opt("smid");
            final Map<JsonObject, JsonObject> lastVisits = lastVisits(smid);
            final Map<JsonObject, Double> order = new LinkedHashMap<>();
            boolean located;
            double longitude = 0;
            double latitude = 0;
            try {
                longitude = Double.parseDouble(r.opt("longitude"));
                latitude = Double.parseDouble(r.opt("latitude"));
                located = true;
            } catch (NumberFormatException e) {
                located = false;
            }
            for (Map.Entry<JsonObject, JsonObject> entry : lastVisits.entrySet()) {
                JsonObject sign = entry.getValue();
                order.put(entry.getKey(), located
                        ? ClientApi.distance(latitude, longitude, sign.get("latitude").getAsDouble(),
                        sign.get("longitude").getAsDouble())
                        : -sign.get("time").getAsDouble());
            }
            List<JsonObject> clients = new ArrayList<>(order.keySet());
            Collections.sort(clients, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(order.get(a), order.get(b));
                }
            });
            return ok(ClientApi.out(clients.subList(0, Math.min(GUESS_LIMIT, clients.size()))));
        });
        route("users/associate/customer.json", r -> {
            String smid = r.opt("smid");
            JsonObject sign = sign(smid, r.opt("usid"));
            if (sign == null) {
                return fail("签到记录不存在");
            }
            JsonObject client = ClientApi.client(smid, r.opt("uid"));
            if (client == null) {
                return fail("客户不存在");
            }
            sign.addProperty("uid", client.get("uid").getAsString());
            sign.remove("later");
            return ok("");
        });
        // this week's figures (the week starts on Monday)
        route("users/week/performance.json", r -> {
            String smid = r.opt("smid");
            long weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            int picture = 0;
            int newVisit = 0;
            int oldVisit = 0;
            for (JsonObject sign : where("signs", "smid", smid)) {
                if (sign.get("time").getAsLong() < weekStart) {
                    continue;
                }
                if (!sign.get("image").getAsString().isEmpty()) {
                    picture++;
                }
                JsonObject client = ClientApi.client(smid, sign.get("uid").getAsString());
                if (client != null) {
                    if (client.get("time").getAsLong() >= weekStart) {
                        newVisit++;
                    } else {
                        oldVisit++;
                    }
                }
            }
            int signBills = 0;
            for (JsonObject policy : where("policies", "smid", smid)) {
                if (policy.has("time") && policy.get("time").isJsonPrimitive()
                        && policy.get("time").getAsJsonPrimitive().isNumber()
                        && policy.get("time").getAsLong() >= weekStart) {
                    signBills++;
                }
            }
            int newCustomer = 0;
            for (JsonObject client : ClientApi.clients(smid)) {
                if (client.get("time").getAsLong() >= weekStart) {
                    newCustomer++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("if_week", "1");
            data.addProperty("position", String.valueOf(rank(smid, weekStart)));
            data.addProperty("picture", String.valueOf(picture));
            data.addProperty("new_visit", String.valueOf(newVisit));
            data.addProperty("old_visit", String.valueOf(oldVisit));
            data.addProperty("sign_bills", String.valueOf(signBills));
            data.addProperty("new_customer", String.valueOf(newCustomer));
            return ok(data);
        });
        // the agent's clients counted by grade
        route("users/improve/customer.json", r -> {
            int a = 0;
            int b = 0;
            int c = 0;
            for (JsonObject client : ClientApi.clients(r.opt("smid"))) {
                String grade = client.get("grade").getAsString();
                if (grade.equals("A")) {
                    a++;
                } else if (grade.equals("B")) {
                    b++;
                } else if (grade.equals("C")) {
                    c++;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("A", String.valueOf(a));
            data.addProperty("B", String.valueOf(b));
            data.addProperty("C", String.valueOf(c));
            return ok(data);
        });
    }

    /** The agent's sign-in with the usid, or null. */
    static JsonObject sign(String smid, String usid) {
        if (usid.isEmpty()) {
            return null;
        }
        for (JsonObject sign : where("signs", "usid", usid)) {
            if (sign.get("smid").getAsString().equals(smid)) {
                return sign;
            }
        }
        return null;
    }

    /** Whole hours since the sign-in. */
    private static long hours(JsonObject sign) {
        return (System.currentTimeMillis() - sign.get("time").getAsLong()) / HOUR;
    }

    /** Emoji and other characters outside the basic plane, which a visit record may not hold. */
    private static boolean emoji(String text) {
        return text.codePointCount(0, text.length()) != text.length();
    }

    /** The address of a sign-in from its parts, leaving out unknown and repeated ones (北京市北京市). */
    private static String address(String... parts) {
        StringBuilder address = new StringBuilder();
        String previous = "";
        for (String part : parts) {
            if (part.isEmpty() || part.equals(previous)) {
                continue;
            }
            address.append(part);
            previous = part;
        }
        return address.toString();
    }

    /** Each of the agent's visited clients with its last linked visit. */
    private static Map<JsonObject, JsonObject> lastVisits(String smid) {
        Map<JsonObject, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject sign : where("signs", "smid", smid)) {
            JsonObject client = ClientApi.client(smid, sign.get("uid").getAsString());
            if (client != null && (!last.containsKey(client)
                    || sign.get("time").getAsLong() > last.get(client).get("time").getAsLong())) {
                last.put(client, sign);
            }
        }
        return last;
    }

    /** The agent's place among all agents by the number of sign-ins since the week's start: 1 + those with more. */
    private static int rank(String smid, long weekStart) {
        Set<String> agents = new LinkedHashSet<>();
        for (JsonObject user : table("users")) {
            agents.add(user.get("smid").getAsString());
        }
        for (JsonObject sign : table("signs")) {
            agents.add(sign.get("smid").getAsString());
        }
        int mine = visits(smid, weekStart);
        int rank = 1;
        for (String agent : agents) {
            if (!agent.equals(smid) && visits(agent, weekStart) > mine) {
                rank++;
            }
        }
        return rank;
    }

    private static int visits(String smid, long since) {
        int visits = 0;
        for (JsonObject sign : where("signs", "smid", smid)) {
            if (sign.get("time").getAsLong() >= since) {
                visits++;
            }
        }
        return visits;
    }
}
