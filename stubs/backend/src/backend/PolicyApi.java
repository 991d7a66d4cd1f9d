// Part of the backend stand-in (see Backend.java): a client's policies and their riders, and the product lists.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.first;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;
import static backend.Backend.where;

public class PolicyApi {
    /** The main products (app/coverage.json) and the riders (app/additional.json): {name, code, years[]}. */
    static JsonArray coverage;
    static JsonArray additional;

    /** Policy.java's names for the fields that users/save/policy.json sends under other names. */
    private static final String[][] POLICY_NAMES = {
            {"policycode", "insurancecode"}, {"policyname", "insurancename"}, {"name", "policyname"},
            {"birthday", "policybirthday"}, {"sex", "policysex"}, {"province", "policyprovince"},
            {"city", "policycity"}, {"address", "policyaddress"}, {"mobile", "policymobile"},
            {"home_contract", "homecontract"}, {"sign_contract", "signcontract"}};
    private static final String[] POLICY_FIELDS = {"uiid", "uid", "smid", "policynumber", "policyyears", "payyears",
            "effectivedate", "coverage", "premium", "insurename", "insurebirthday", "insuresex", "insureprovince",
            "insurecity", "insureaddress", "insuremobile"};
    private static final String[] RIDER_FIELDS = {"insurancecode", "insurancename", "policyyears", "effectivedate",
            "coverage", "premium", "payyears"};

    static void register() {
        // the static host's data files, served as they are; the callers cut the assignment off before parsing
        String dir = System.getProperty("backend.data", "stubs/backend/data");
        coverage = products(dir, "coverage.json");
        additional = products(dir, "additional.json");

        route("users/save/policy.json", r -> {
            if (r.opt("uid").isEmpty()) {
                return fail("请选择客户");
            }
            JsonObject policy = new JsonObject();
            String uiid = Backend.nextId();
            policy.addProperty("uiid", uiid);
            policy.addProperty("smid", r.opt("smid"));
            copyParams(r, policy);
            policy.addProperty("time", System.currentTimeMillis());
            List<JsonObject> rows = table("policies");
            synchronized (rows) {
                rows.add(policy);
            }
            // a client with a policy is a key client (the app shows grade A at once)
            JsonObject client = first("clients", "uid", r.opt("uid"));
            if (client != null && client.has("smid") && client.get("smid").getAsString().equals(r.opt("smid"))) {
                client.addProperty("grade", "A");
            }
            return ok(uiid);
        });
        route("users/edit/policy.json", r -> {
            JsonObject policy = policy(r.opt("smid"), r.opt("uiid"));
            if (policy == null) {
                return fail("保单不存在");
            }
            copyParams(r, policy);
            return ok("");
        });
        route("users/get/policy.json", r -> {
            JsonObject policy = policy(r.opt("smid"), r.opt("uiid"));
            if (policy == null) {
                return fail("保单不存在");
            }
            return ok(view(policy, LocalDate.now()));
        });
        route("users/get/policys.json", r -> {
            JsonObject client = first("clients", "uid", r.opt("uid"));
            JsonObject data = new JsonObject();
            data.addProperty("name", client != null && client.has("name") ? client.get("name").getAsString() : "");
            JsonArray policys = new JsonArray();
            LocalDate today = LocalDate.now();
            for (JsonObject policy : where("policies", "uid", r.opt("uid"))) {
                if (policy.get("smid").getAsString().equals(r.opt("smid"))) {
                    policys.add(view(policy, today));
                }
            }
            data.add("policys", policys);
            return ok(data);
        });
        route("users/save/extraneous.json", r -> {
            if (policy(r.opt("smid"), r.opt("uiid")) == null) {
                return fail("保单不存在");
            }
            JsonObject rider = new JsonObject();
            String ueid = Backend.nextId();
            rider.addProperty("ueid", ueid);
            rider.addProperty("uiid", r.opt("uiid"));
            rider.addProperty("smid", r.opt("smid"));
            rider.addProperty("uid", r.opt("uid"));
            for (String field : RIDER_FIELDS) {
                rider.addProperty(field, r.opt(field));
            }
            List<JsonObject> rows = table("extraneous");
            synchronized (rows) {
                rows.add(rider);
            }
            return ok(ueid);
        });
        route("users/edit/extraneous.json", r -> {
            JsonObject rider = first("extraneous", "ueid", r.opt("ueid"));
            if (rider == null || !rider.get("smid").getAsString().equals(r.opt("smid"))) {
                return fail("附加险不存在");
            }
            for (String field : RIDER_FIELDS) {
                if (r.get(field) != null) {
                    rider.addProperty(field, r.get(field));
                }
            }
            return ok("");
        });
    }

    private static JsonArray products(String dir, String name) {
        byte[] text;
        try {
            text = Files.readAllBytes(new File(dir, name).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Backend.text("app/" + name, text);
        String content = new String(text, StandardCharsets.UTF_8);
        return JsonParser.parseString(content.substring(content.indexOf('=') + 1)).getAsJsonArray();
    }

    /** The product of a list with the code, or null. */
    static JsonObject product(JsonArray products, String code) {
        for (JsonElement product : products) {
            if (product.getAsJsonObject().get("code").getAsString().equals(code)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private static void copyParams(Backend.Request r, JsonObject policy) {
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            if (!param.getKey().equals("uiid")) {
                policy.addProperty(param.getKey(), param.getValue());
            }
        }
    }

    /** The agent's policy with the id, or null. */
    static JsonObject policy(String smid, String uiid) {
        JsonObject policy = first("policies", "uiid", uiid);
        return policy != null && policy.get("smid").getAsString().equals(smid) ? policy : null;
    }

    /** A stored policy in the shape moder/Policy.java maps, with its status, renewal days and riders. */
    static JsonObject view(JsonObject policy, LocalDate today) {
        JsonObject view = new JsonObject();
        for (String field : POLICY_FIELDS) {
            view.addProperty(field, text(policy, field));
        }
        for (String[] names : POLICY_NAMES) {
            view.addProperty(names[1], text(policy, names[0]));
        }
        view.addProperty("createtime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(policy.get("time").getAsLong())));
        view.addProperty("status", status(policy, today));
        view.addProperty("surplus", String.valueOf(surplus(policy, today)));
        JsonArray riders = new JsonArray();
        for (JsonObject rider : where("extraneous", "uiid", text(policy, "uiid"))) {
            riders.add(rider.deepCopy());
        }
        view.add("extraneous", riders);
        return view;
    }

    static String text(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    /**
     * "0" not in force yet, "1" paying, "3" fully paid once effectivedate + payyears has passed, "2" terminated once
     * effectivedate + policyyears has passed ("1000" = whole life).
     */
    static String status(JsonObject policy, LocalDate today) {
        LocalDate effective = date(text(policy, "effectivedate"));
        if (effective == null || today.isBefore(effective)) {
            return "0";
        }
        int policyYears = years(text(policy, "policyyears"));
        if (policyYears > 0 && policyYears != 1000 && !today.isBefore(effective.plusYears(policyYears))) {
            return "2";
        }
        int payYears = years(text(policy, "payyears"));
        if (payYears > 0 && !today.isBefore(effective.plusYears(payYears))) {
            return "3";
        }
        return "1";
    }

    /** Days to the next yearly anniversary of effectivedate (0 = today; before it takes effect, days to it). */
    static long surplus(JsonObject policy, LocalDate today) {
        LocalDate effective = date(text(policy, "effectivedate"));
        if (effective == null) {
            return 0;
        }
        return ChronoUnit.DAYS.between(today, next(effective, today));
    }

    /** The first yearly recurrence of the date that is not before today (the date itself when it is to come). */
    static LocalDate next(LocalDate date, LocalDate today) {
        if (!date.isBefore(today)) {
            return date;
        }
        LocalDate next = date.plusYears(today.getYear() - date.getYear());
        return next.isBefore(today) ? date.plusYears(today.getYear() - date.getYear() + 1) : next;
    }

    /** A date "yyyy-MM-dd" (also without leading zeros), or null. */
    static LocalDate date(String text) {
        String[] parts = text.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            return LocalDate.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int years(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
