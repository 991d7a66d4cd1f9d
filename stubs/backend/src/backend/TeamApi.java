// Part of the backend stand-in (see Backend.java): the agent's account, feedback, commission calculator and teams.
// Teams are the "groups" table {stid, tname, agencycode, remark, smid}; their members are agents of the "users"
// table with that stid and a role: "1" 部长, "2" 组长, "3" 业务员.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.first;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;
import static backend.Backend.where;
import static backend.PolicyApi.text;

public class TeamApi {
    /** The ranks {rankname, rankcode} and the factor each puts on the commission rates. */
    private static final String[][] RANKS = {
            {"见习业务员", "1", "0.8"}, {"业务员", "2", "1.0"}, {"业务主任", "3", "1.1"}, {"业务经理", "4", "1.2"},
            {"业务总监", "5", "1.3"}};
    /** The commission rates of the second to fifth policy year, while premiums are paid. */
    private static final double[] RENEWAL_RATES = {0.10, 0.08, 0.06, 0.04};

    static void register() {
        route("users/update/mobile.json", r -> {
            JsonObject user = first("users", "smid", r.opt("smid"));
            if (user == null) {
                return fail("用户不存在");
            }
            String mobile = r.opt("newmobile");
            JsonObject sms = first("sms", "mobile", mobile);
            if (sms == null || !text(sms, "type").equals("2") || !text(sms, "code").equals(r.opt("smscode"))) {
                return fail("验证码错误");
            }
            if (!text(user, "mobile").equals(r.opt("oldmobile"))) {
                return fail("原手机号码有误");
            }
            if (first("users", "mobile", mobile) != null) {
                return fail("该手机号码已注册");
            }
            table("sms").remove(sms);
            user.addProperty("mobile", mobile);
            return ok("");
        });
        route("users/save/feedback.json", r -> {
            if (r.opt("explain").trim().isEmpty()) {
                return fail("请填写反馈内容");
            }
            JsonObject feedback = new JsonObject();
            for (String key : new String[]{"smid", "mobile", "explain", "captureimg1", "captureimg2", "captureimg3",
                    "captureimg4"}) {
                feedback.addProperty(key, r.opt(key));
            }
            feedback.addProperty("time", System.currentTimeMillis());
            List<JsonObject> rows = table("feedback");
            synchronized (rows) {
                rows.add(feedback);
            }
            return ok("");
        });
        route("comm/rank_list.json", r -> {
            JsonArray ranks = new JsonArray();
            for (String[] rank : RANKS) {
                JsonObject item = new JsonObject();
                item.addProperty("rankname", rank[0]);
                item.addProperty("rankcode", rank[1]);
                ranks.add(item);
            }
            return ok(ranks);
        });
        // main = "code,payyears,annual premium,rankcode"; attach1..5 = "code,payyears,premium" or ""
        route("comm/cal_comm.json", r -> {
            String[] main = r.opt("main").split(",", -1);
            if (main.length != 4 || PolicyApi.product(PolicyApi.coverage, main[0]) == null) {
                return fail("请选择主险险种及年限");
            }
            double factor = 0;
            for (String[] rank : RANKS) {
                if (rank[1].equals(main[3])) {
                    factor = Double.parseDouble(rank[2]);
                }
            }
            if (factor == 0) {
                return fail("请选择职级");
            }
            double[] comm = new double[5];
            String error = addCommission(comm, main[1], main[2], factor);
            if (error != null) {
                return fail(error);
            }
            for (int i = 1; i <= 5; i++) {
                String attach = r.opt("attach" + i);
                if (attach.isEmpty()) {
                    continue;
                }
                String[] parts = attach.split(",", -1);
                if (parts.length != 3 || PolicyApi.product(PolicyApi.additional, parts[0]) == null) {
                    return fail("附加险有误");
                }
                error = addCommission(comm, parts[1], parts[2], factor);
                if (error != null) {
                    return fail(error);
                }
            }
            String[] names = {"comm_first", "comm_second", "comm_third", "comm_fourth", "comm_five"};
            JsonObject data = new JsonObject();
            double total = 0;
            for (int year = 0; year < 5; year++) {
                data.addProperty(names[year], String.format("%.2f", comm[year]));
                total += comm[year];
            }
            data.addProperty("comm_total", String.format("%.2f", total));
            return ok(data);
        });

        route("group/group_list.json", r -> {
            JsonArray groups = new JsonArray();
            List<JsonObject> rows = table("groups");
            synchronized (rows) {
                for (JsonObject group : rows) {
                    if (ofAgency(group, r.opt("smid"), r.opt("agencycode"))) {
                        groups.add(group(group));
                    }
                }
            }
            return ok(groups);
        });
        route("group/group_add.json", r -> {
            if (r.opt("tname").trim().isEmpty()) {
                return fail("请输入小组名称");
            }
            JsonObject group = new JsonObject();
            group.addProperty("stid", Backend.nextId());
            for (String key : new String[]{"tname", "agencycode", "remark", "smid"}) {
                group.addProperty(key, r.opt(key));
            }
            List<JsonObject> rows = table("groups");
            synchronized (rows) {
                rows.add(group);
            }
            return ok(group(group));
        });
        route("group/group_del.json", r -> {
            JsonObject group = first("groups", "stid", r.opt("stid"));
            if (group == null) {
                return fail("小组不存在");
            }
            for (JsonObject member : where("users", "stid", r.opt("stid"))) {
                leave(member);
            }
            List<JsonObject> rows = table("groups");
            synchronized (rows) {
                rows.remove(group);
            }
            return ok("");
        });
        route("group/group_member_list.json", r -> ok(members(r.opt("stid"))));
        route("group/group_member_add.json", r -> {
            JsonObject group = first("groups", "stid", r.opt("stid"));
            if (group == null) {
                return fail("小组不存在");
            }
            String mobile = r.opt("mobile");
            if (r.opt("name").trim().isEmpty()) {
                return fail("请输入姓名");
            }
            if (!mobile.matches("1\\d{10}")) {
                return fail("手机号码有误");
            }
            JsonObject member = first("users", "mobile", mobile);
            if (member == null) {
                member = Apis.record("users", "smid", Backend.nextId());
                member.addProperty("mobile", mobile);
                member.addProperty("name", r.opt("name"));
                member.addProperty("sex", r.opt("sex"));
                member.addProperty("headimg", "");
                member.addProperty("role", "3");
            } else if (!text(member, "stid").isEmpty()) {
                return fail(text(member, "stid").equals(r.opt("stid")) ? "该成员已在本组" : "该成员已在其他小组");
            }
            member.addProperty("agencycode", r.opt("agencycode"));
            join(member, group);
            return ok(member(member));
        });
        route("group/group_member_batch.json", r -> {
            JsonObject group = first("groups", "stid", r.opt("stid"));
            if (group == null) {
                return fail("小组不存在");
            }
            if (r.opt("smids").isEmpty()) {
                return fail("请选择成员");
            }
            for (String smid : r.opt("smids").split(",")) {
                JsonObject member = first("users", "smid", smid.trim());
                if (member != null) {
                    join(member, group);
                }
            }
            return ok("");
        });
        route("group/group_member_detail.json", r -> {
            JsonObject member = first("users", "smid", r.opt("smid"));
            return member == null ? fail("成员不存在") : ok(member(member));
        });
        route("group/group_member_edit.json", r -> {
            JsonObject member = first("users", "smid", r.opt("smid"));
            if (member == null) {
                return fail("成员不存在");
            }
            if (r.opt("name").trim().isEmpty()) {
                return fail("请输入姓名");
            }
            String mobile = r.opt("mobile");
            JsonObject other = first("users", "mobile", mobile);
            if (!mobile.matches("1\\d{10}") || other != null && other != member) {
                return fail("手机号码有误");
            }
            member.addProperty("name", r.opt("name"));
            member.addProperty("sex", r.opt("sex"));
            member.addProperty("mobile", mobile);
            return ok("");
        });
        route("group/group_set_leader.json", r -> {
            JsonObject leader = first("users", "smid", r.opt("lsmid"));
            if (leader == null || !text(leader, "stid").equals(r.opt("stid"))) {
                return fail("成员不存在");
            }
            for (JsonObject member : where("users", "stid", r.opt("stid"))) {
                if (text(member, "role").equals("2")) {
                    member.addProperty("role", "3");
                }
            }
            leader.addProperty("role", "2");
            return ok("");
        });
        route("group/group_member_del.json", r -> {
            JsonObject member = first("users", "smid", r.opt("dsmid"));
            if (member == null || !text(member, "stid").equals(r.opt("stid"))) {
                return fail("成员不存在");
            }
            leave(member);
            return ok("");
        });
        // the agent's team mates
        route("my/team/member.json", r -> {
            JsonArray mates = new JsonArray();
            if (!r.opt("stid").isEmpty()) {
                for (JsonObject member : where("users", "stid", r.opt("stid"))) {
                    if (!text(member, "smid").equals(r.opt("smid"))) {
                        mates.add(member(member));
                    }
                }
            }
            return ok(mates);
        });
    }

    /**
     * Adds one product's commission per policy year: premium x rate x rank factor. The first year's rate grows
     * with the pay years; from the second year on the renewal rates apply while premiums are still paid.
     */
    private static String addCommission(double[] comm, String payyears, String premium, double factor) {
        int years = PolicyApi.years(payyears);
        double amount;
        try {
            amount = Double.parseDouble(premium.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return "保费有误";
        }
        if (years <= 0 || amount <= 0) {
            return years <= 0 ? "缴费年限有误" : "保费有误";
        }
        double first = years >= 20 ? 0.35 : years >= 10 ? 0.30 : years >= 5 ? 0.20 : years > 1 ? 0.10 : 0.05;
        comm[0] += amount * first * factor;
        for (int year = 2; year <= 5 && year <= years; year++) {
            comm[year - 1] += amount * RENEWAL_RATES[year - 2] * factor;
        }
        return null;
    }

    /** A group of the manager, or of the agency when the code is known. */
    private static boolean ofAgency(JsonObject group, String smid, String agencycode) {
        return text(group, "smid").equals(smid) || !agencycode.isEmpty() && text(group, "agencycode").equals(agencycode);
    }

    /** A group as moder/Group.java maps it, with its member count. */
    private static JsonObject group(JsonObject group) {
        JsonObject item = group.deepCopy();
        item.addProperty("member_count", String.valueOf(where("users", "stid", text(group, "stid")).size()));
        return item;
    }

    private static JsonArray members(String stid) {
        JsonArray members = new JsonArray();
        if (!stid.isEmpty()) {
            for (JsonObject member : where("users", "stid", stid)) {
                members.add(member(member));
            }
        }
        return members;
    }

    /** An agent as a team member (moder/GroupItem.java, and the fields MemberInfoActivity reads). */
    private static JsonObject member(JsonObject user) {
        JsonObject member = new JsonObject();
        for (String key : new String[]{"smid", "name", "sex", "mobile", "headimg", "role", "stid", "teamname"}) {
            member.addProperty(key, text(user, key));
        }
        return member;
    }

    private static void join(JsonObject member, JsonObject group) {
        if (text(member, "role").equals("2") && !text(member, "stid").equals(text(group, "stid"))) {
            member.addProperty("role", "3");
        }
        member.addProperty("stid", text(group, "stid"));
        member.addProperty("teamname", text(group, "tname"));
    }

    private static void leave(JsonObject member) {
        if (text(member, "role").equals("2")) {
            member.addProperty("role", "3");
        }
        member.addProperty("stid", "");
        member.addProperty("teamname", "");
    }
}
