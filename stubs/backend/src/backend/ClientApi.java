// Part of the backend stand-in (see Backend.java): the agent's clients and their families. One "clients" record per
// client: uid, smid (the owner agent), time (ms created), familyuid (the family head's uid, or "") and every field
// the app sends to add/customers.json and edit/customer.json under the same names.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;
import static backend.Backend.where;

public class ClientApi {
    /** The fields every client has, "" until set, so the app's readers never meet a missing one. */
    private static final String[] FIELDS = {"name", "mobile", "sex", "idcard", "headimg", "birthday", "grade",
            "homeprovince", "homecity", "birthday_gift", "memento_gift", "job", "income", "province", "city", "area",
            "address", "signaddress", "type", "mementodate", "remark"};
    /** Request parameters that are not client fields. */
    private static final Set<String> NOT_FIELDS = new HashSet<>(java.util.Arrays.asList("usid", "smid", "uid"));
    /** The lists of nearby and recent clients hold at most this many (the nearby map has 20 markers). */
    private static final int LIST_LIMIT = 20;

    static void register() {
        // the A-Z list: the data object maps each initial letter to the clients whose name starts with it
        route("users/letter/users.json", r -> {
            Map<String, List<JsonObject>> byLetter = new TreeMap<>(new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // "#" (names not starting with a letter) comes last
                    return a.equals(b) ? 0 : a.equals("#") ? 1 : b.equals("#") ? -1 : a.compareTo(b);
                }
            });
            for (JsonObject client : clients(r.opt("smid"))) {
                String letter = letter(client.get("name").getAsString());
                if (!byLetter.containsKey(letter)) {
                    byLetter.put(letter, new ArrayList<JsonObject>());
                }
                byLetter.get(letter).add(client);
            }
            JsonObject data = new JsonObject();
            for (Map.Entry<String, List<JsonObject>> entry : byLetter.entrySet()) {
                data.add(entry.getKey(), out(sortByName(entry.getValue())));
            }
            return ok(data);
        });
        // 1 once the agent has imported the address book, else 0 (the caller reads an int)
        route("users/get/imports.json", r -> ok(new JsonPrimitive(
                where("imports", "smid", r.opt("smid")).isEmpty() ? 0 : 1)));
        route("users/import/book.json", r -> {
            String smid = r.opt("smid");
            if (smid.isEmpty()) {
                return fail("请先登录");
            }
            JsonArray contacts = r.json != null && r.json.has("importuserparam")
                    && r.json.get("importuserparam").isJsonArray()
                    ? r.json.getAsJsonArray("importuserparam") : new JsonArray();
            int added = 0;
            int merged = 0;
            for (JsonElement element : contacts) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject contact = element.getAsJsonObject();
                String mobile = mobile(string(contact, "mobile"));
                if (mobile.isEmpty()) {
                    continue;
                }
                if (clientByMobile(smid, mobile) != null) {
                    merged++;
                    continue;
                }
                String name = string(contact, "name").trim();
                JsonObject client = newClient(smid);
                client.addProperty("name", name.isEmpty() ? mobile : name);
                client.addProperty("mobile", mobile);
                // an imported contact starts as the lowest grade, 接受保险理念客户
                client.addProperty("grade", "C");
                added++;
            }
            JsonObject imported = new JsonObject();
            imported.addProperty("smid", smid);
            imported.addProperty("numbers", String.valueOf(added));
            imported.addProperty("merge", String.valueOf(merged));
            imported.addProperty("time", System.currentTimeMillis());
            table("imports").add(imported);
            JsonObject data = new JsonObject();
            data.addProperty("numbers", String.valueOf(added));
            data.addProperty("merge", String.valueOf(merged));
            return ok(data);
        });
        route("users/add/customers.json", r -> {
            String smid = r.opt("smid");
            if (smid.isEmpty()) {
                return fail("请先登录");
            }
            if (r.opt("name").trim().isEmpty()) {
                return fail("名字不能为空");
            }
            JsonObject head = null;
            String type = r.opt("type");
            if (!r.opt("uid").isEmpty() && type.matches("[3-6]")) {
                head = client(smid, r.opt("uid"));
                if (head == null) {
                    return fail("家庭客户不存在");
                }
                head = head(smid, head);
            }
            JsonObject client = newClient(smid);
            setFields(client, r, false);
            if (head != null) {
                joinFamily(smid, head, client);
            }
            // a visit the client was added from is linked to the client
            JsonObject sign = VisitApi.sign(smid, r.opt("usid"));
            if (sign != null) {
                sign.addProperty("uid", client.get("uid").getAsString());
                sign.remove("later");
            }
            return ok(client.get("uid").getAsString());
        });
        route("users/edit/customer.json", r -> {
            JsonObject client = client(r.opt("smid"), r.opt("uid"));
            if (client == null) {
                return fail("客户不存在");
            }
            if (r.opt("name").trim().isEmpty()) {
                return fail("名字不能为空");
            }
            setFields(client, r, true);
            return ok(client.get("uid").getAsString());
        });
        route("users/detail/customer.json", r -> {
            JsonObject client = client(r.opt("smid"), r.opt("uid"));
            if (client == null) {
                return fail("客户不存在");
            }
            JsonObject gifts = new JsonObject();
            gifts.addProperty("giftbirthday", gift(client, "birthday_gift"));
            gifts.addProperty("giftmemorial", gift(client, "memento_gift"));
            JsonObject data = new JsonObject();
            data.add("users", out(client));
            data.add("gifts", gifts);
            return ok(data);
        });
        route("users/delete/customers.json", r -> {
            String smid = r.opt("smid");
            JsonObject client = client(smid, r.opt("uid"));
            if (client == null) {
                return fail("客户不存在");
            }
            table("clients").remove(client);
            String uid = client.get("uid").getAsString();
            // a family whose head is gone falls apart
            if (uid.equals(client.get("familyuid").getAsString())) {
                for (JsonObject member : clients(smid)) {
                    if (uid.equals(member.get("familyuid").getAsString())) {
                        member.addProperty("familyuid", "");
                    }
                }
            }
            return ok("");
        });
        route("users/family/customers.json", r -> {
            String smid = r.opt("smid");
            JsonArray data = new JsonArray();
            for (JsonObject head : sortByName(heads(smid))) {
                data.add(family(smid, head));
            }
            return ok(data);
        });
        // the family of the given client (a head or a member); a client with no family is alone in it
        route("users/family/members.json", r -> {
            String smid = r.opt("smid");
            JsonObject client = client(smid, r.opt("uid"));
            if (client == null) {
                return fail("客户不存在");
            }
            List<JsonObject> members = new ArrayList<>();
            String familyuid = client.get("familyuid").getAsString();
            if (familyuid.isEmpty()) {
                members.add(client);
            } else {
                members = members(smid, familyuid);
            }
            return ok(out(members));
        });
        // families whose head or any member has the name in theirs
        route("users/family/search.json", r -> {
            String smid = r.opt("smid");
            String name = r.opt("name").trim();
            JsonArray data = new JsonArray();
            for (JsonObject head : sortByName(heads(smid))) {
                for (JsonObject member : members(smid, head.get("uid").getAsString())) {
                    if (member.get("name").getAsString().contains(name)) {
                        data.add(family(smid, head));
                        break;
                    }
                }
            }
            return ok(data);
        });
        // puts the clients (uid, one or a comma list) into the family of familyuid
        route("users/associate/family.json", r -> {
            String smid = r.opt("smid");
            JsonObject head = client(smid, r.opt("familyuid"));
            if (head == null) {
                return fail("请选择家庭");
            }
            head = head(smid, head);
            List<JsonObject> joining = new ArrayList<>();
            for (String uid : r.opt("uid").split(",")) {
                JsonObject client = client(smid, uid.trim());
                if (client != null && client != head && !joining.contains(client)) {
                    joining.add(client);
                }
            }
            if (joining.isEmpty()) {
                return fail("请选择客户");
            }
            for (JsonObject client : joining) {
                String uid = client.get("uid").getAsString();
                // a head brings its own family along
                if (uid.equals(client.get("familyuid").getAsString())) {
                    for (JsonObject member : members(smid, uid)) {
                        joinFamily(smid, head, member);
                    }
                }
                joinFamily(smid, head, client);
                if (!r.opt("familyties").isEmpty()) {
                    client.addProperty("type", r.opt("familyties"));
                }
            }
            return ok("");
        });
        // counts of the agent's clients by home province and by job
        route("users/group/customers.json", r -> {
            List<JsonObject> clients = clients(r.opt("smid"));
            JsonObject data = new JsonObject();
            data.add("hometown", counts(clients, "homeprovince"));
            data.add("job", counts(clients, "job"));
            return ok(data);
        });
        route("users/hometown/customers.json", r -> ok(out(sortByName(
                withField(r.opt("smid"), "homeprovince", r.opt("homeprovince"), r.opt("uid"))))));
        route("users/job/customers.json", r -> ok(out(sortByName(
                withField(r.opt("smid"), "job", r.opt("job"), r.opt("uid"))))));
        route("users/grade/customers.json", r -> ok(out(sortByName(
                withField(r.opt("smid"), "grade", r.opt("grade"), "")))));
        route("users/income/customers.json", r -> ok(out(sortByName(
                withField(r.opt("smid"), "income", r.opt("income"), "")))));
        // grade A clients by their policies: "2" total coverage, "5" health coverage, "3" annual premium,
        // "4" premium paid so far; the figure the row shows is answered as coverage (2, 5) or premium (3, 4)
        route("users/costs/customers.json", r -> {
            final String type = r.opt("type");
            if (!type.matches("[2345]")) {
                return fail("排序方式有误");
            }
            String smid = r.opt("smid");
            final Map<JsonObject, BigDecimal> figures = new LinkedHashMap<>();
            for (JsonObject client : sortByName(withField(smid, "grade", "A", ""))) {
                figures.put(client, cost(smid, client.get("uid").getAsString(), type));
            }
            List<JsonObject> ordered = new ArrayList<>(figures.keySet());
            Collections.sort(ordered, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return figures.get(b).compareTo(figures.get(a));
                }
            });
            JsonArray data = new JsonArray();
            for (JsonObject client : ordered) {
                JsonObject row = out(client);
                String figure = figures.get(client).stripTrailingZeros().toPlainString();
                if (type.equals("2") || type.equals("5")) {
                    row.addProperty("coverage", figure);
                } else {
                    row.addProperty("premium", figure);
                }
                data.add(row);
            }
            return ok(data);
        });
        // clients visited nearest the position, each by its nearest visit, with the distance in km
        route("users/near/customers.json", r -> {
            String smid = r.opt("smid");
            double longitude;
            double latitude;
            try {
                longitude = Double.parseDouble(r.opt("longitude"));
                latitude = Double.parseDouble(r.opt("latitude"));
            } catch (NumberFormatException e) {
                return fail("未能获取当前位置");
            }
            final Map<JsonObject, Double> distances = new LinkedHashMap<>();
            final Map<JsonObject, JsonObject> visits = new LinkedHashMap<>();
            for (JsonObject sign : where("signs", "smid", smid)) {
                JsonObject client = client(smid, sign.get("uid").getAsString());
                if (client == null) {
                    continue;
                }
                double distance = distance(latitude, longitude, sign.get("latitude").getAsDouble(),
                        sign.get("longitude").getAsDouble());
                if (!distances.containsKey(client) || distance < distances.get(client)) {
                    distances.put(client, distance);
                    visits.put(client, sign);
                }
            }
            List<JsonObject> ordered = new ArrayList<>(distances.keySet());
            Collections.sort(ordered, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(distances.get(a), distances.get(b));
                }
            });
            JsonArray data = new JsonArray();
            for (JsonObject client : ordered.subList(0, Math.min(LIST_LIMIT, ordered.size()))) {
                JsonObject sign = visits.get(client);
                JsonObject row = out(client);
                row.addProperty("distance", String.format(Locale.ROOT, "%.2f", distances.get(client)));
                row.addProperty("signaddress", sign.get("address").getAsString());
                row.addProperty("latitude", sign.get("latitude").getAsString());
                row.addProperty("longitude", sign.get("longitude").getAsString());
                data.add(row);
            }
            return ok(data);
        });
        // clients by their latest visit or, if never visited, their creation, the latest first
        route("users/recently/customers.json", r -> {
            String smid = r.opt("smid");
            final Map<JsonObject, Long> latest = new LinkedHashMap<>();
            for (JsonObject client : clients(smid)) {
                latest.put(client, client.get("time").getAsLong());
            }
            for (JsonObject sign : where("signs", "smid", smid)) {
                JsonObject client = client(smid, sign.get("uid").getAsString());
                if (client != null && sign.get("time").getAsLong() > latest.get(client)) {
                    latest.put(client, sign.get("time").getAsLong());
                }
            }
            List<JsonObject> ordered = new ArrayList<>(latest.keySet());
            Collections.sort(ordered, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(latest.get(b), latest.get(a));
                }
            });
            return ok(out(ordered.subList(0, Math.min(LIST_LIMIT, ordered.size()))));
        });
        route("users/search/customers.json", r -> {
            String search = r.opt("search").trim();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject client : clients(r.opt("smid"))) {
                if (client.get("name").getAsString().contains(search)
                        || client.get("mobile").getAsString().contains(search)) {
                    found.add(client);
                }
            }
            return ok(out(sortByName(found)));
        });
    }

    /** The agent's clients. */
    static List<JsonObject> clients(String smid) {
        return where("clients", "smid", smid);
    }

    /** The agent's client with the uid, or null. */
    static JsonObject client(String smid, String uid) {
        if (uid.isEmpty()) {
            return null;
        }
        for (JsonObject client : where("clients", "uid", uid)) {
            if (client.get("smid").getAsString().equals(smid)) {
                return client;
            }
        }
        return null;
    }

    /** A client as the app reads it: the record with its age and whether it holds a policy ("insured"). */
    static JsonObject out(JsonObject client) {
        JsonObject row = client.deepCopy();
        row.addProperty("age", age(client.get("birthday").getAsString()));
        row.addProperty("insured", policies(client.get("smid").getAsString(),
                client.get("uid").getAsString()).isEmpty() ? "0" : "1");
        return row;
    }

    static JsonArray out(List<JsonObject> clients) {
        JsonArray array = new JsonArray();
        for (JsonObject client : clients) {
            array.add(out(client));
        }
        return array;
    }

    /** Whole years from a birthday written yyyy-M-d to today, or "" when there is none. */
    static String age(String birthday) {
        try {
            LocalDate born = LocalDate.parse(birthday.trim(), DateTimeFormatter.ofPattern("y-M-d"));
            return String.valueOf(Math.max(0, Period.between(born, LocalDate.now()).getYears()));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The initial letter of a name: the first letter of its first character's pinyin, or "#". */
    static String letter(String name) {
        String spelling = spelling(name);
        String first = spelling.isEmpty() ? "#" : spelling.substring(0, 1).toUpperCase(Locale.ROOT);
        return first.matches("[A-Z]") ? first : "#";
    }

    /** A name spelt in pinyin (other characters as they are), for sorting. */
    static String spelling(String name) {
        StringBuilder spelling = new StringBuilder();
        for (char c : name.trim().toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            spelling.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return spelling.toString().toLowerCase(Locale.ROOT);
    }

    static List<JsonObject> sortByName(List<JsonObject> clients) {
        List<JsonObject> sorted = new ArrayList<>(clients);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return spelling(a.get("name").getAsString()).compareTo(spelling(b.get("name").getAsString()));
            }
        });
        return sorted;
    }

    /** Great-circle distance in km. */
    static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double p1 = Math.toRadians(latitude1);
        double p2 = Math.toRadians(latitude2);
        double dp = p2 - p1;
        double dl = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A new client of the agent, stored, with every field "" (gifts "0"). */
    private static JsonObject newClient(String smid) {
        JsonObject client = new JsonObject();
        client.addProperty("uid", Backend.nextId());
        client.addProperty("smid", smid);
        client.addProperty("time", System.currentTimeMillis());
        client.addProperty("familyuid", "");
        for (String field : FIELDS) {
            client.addProperty(field, "");
        }
        client.addProperty("birthday_gift", "0");
        client.addProperty("memento_gift", "0");
        table("clients").add(client);
        return client;
    }

    /** Stores the request's fields in the client. An edit keeps the family relation, which it cannot set. */
    private static void setFields(JsonObject client, Backend.Request r, boolean edit) {
        for (Map.Entry<String, String> param : r.params.entrySet()) {
            if (NOT_FIELDS.contains(param.getKey()) || (edit && param.getKey().equals("type") && param.getValue().isEmpty())) {
                continue;
            }
            client.addProperty(param.getKey(), param.getValue());
        }
    }

    private static String gift(JsonObject client, String field) {
        String gift = client.has(field) ? client.get(field).getAsString() : "";
        return gift.matches("[012]") ? gift : "0";
    }

    /** The head of the family the client is in, or the client itself when it is in none. */
    private static JsonObject head(String smid, JsonObject client) {
        String familyuid = client.get("familyuid").getAsString();
        JsonObject head = familyuid.isEmpty() ? null : client(smid, familyuid);
        return head == null ? client : head;
    }

    /** Puts the client into the head's family; family clients are key clients (grade A), the head too. */
    private static void joinFamily(String smid, JsonObject head, JsonObject client) {
        String familyuid = head.get("uid").getAsString();
        head.addProperty("familyuid", familyuid);
        head.addProperty("grade", "A");
        client.addProperty("familyuid", familyuid);
        client.addProperty("grade", "A");
    }

    /** The heads of the agent's families. */
    private static List<JsonObject> heads(String smid) {
        List<JsonObject> heads = new ArrayList<>();
        for (JsonObject client : clients(smid)) {
            if (client.get("uid").getAsString().equals(client.get("familyuid").getAsString())) {
                heads.add(client);
            }
        }
        return heads;
    }

    /** The family's clients, the head first. */
    private static List<JsonObject> members(String smid, String familyuid) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject client : sortByName(clients(smid))) {
            if (familyuid.equals(client.get("familyuid").getAsString())) {
                if (familyuid.equals(client.get("uid").getAsString())) {
                    members.add(0, client);
                } else {
                    members.add(client);
                }
            }
        }
        return members;
    }

    /**
     * A family as the family lists read it: the head's uid, name and headimg, the number of members, the letter
     * and the hit rate: "A" when every member holds a policy, "B" when some do, "C" when none does.
     */
    private static JsonObject family(String smid, JsonObject head) {
        List<JsonObject> members = members(smid, head.get("uid").getAsString());
        int insured = 0;
        for (JsonObject member : members) {
            if (!policies(smid, member.get("uid").getAsString()).isEmpty()) {
                insured++;
            }
        }
        JsonObject family = new JsonObject();
        family.addProperty("uid", head.get("uid").getAsString());
        family.addProperty("name", head.get("name").getAsString());
        family.addProperty("headimg", head.get("headimg").getAsString());
        family.addProperty("members", String.valueOf(members.size()));
        family.addProperty("hitrate", insured == members.size() ? "A" : insured > 0 ? "B" : "C");
        family.addProperty("letter", letter(head.get("name").getAsString()));
        return family;
    }

    /** The counts of the clients by one field's values (empty ones left out), the largest first. */
    private static JsonArray counts(List<JsonObject> clients, String field) {
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject client : sortByName(clients)) {
            String value = client.get(field).getAsString();
            if (!value.isEmpty()) {
                counts.put(value, counts.containsKey(value) ? counts.get(value) + 1 : 1);
            }
        }
        List<String> values = new ArrayList<>(counts.keySet());
        Collections.sort(values, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonArray array = new JsonArray();
        for (String value : values) {
            JsonObject count = new JsonObject();
            count.addProperty(field, value);
            count.addProperty("numbers", String.valueOf(counts.get(value)));
            array.add(count);
        }
        return array;
    }

    /** The agent's clients whose field has the value, but for the client "except" (uid or ""). */
    private static List<JsonObject> withField(String smid, String field, String value, String except) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject client : clients(smid)) {
            if (client.get(field).getAsString().equals(value) && !client.get("uid").getAsString().equals(except)) {
                found.add(client);
            }
        }
        return found;
    }

    /** The policies (table "policies", written by the policy endpoints) the client holds with the agent. */
    static List<JsonObject> policies(String smid, String uid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject policy : where("policies", "uid", uid)) {
            if (policy.has("smid") && policy.get("smid").getAsString().equals(smid)) {
                found.add(policy);
            }
        }
        return found;
    }

    /**
     * The client's policies' figure for a costs/customers.json sort type, riders (table "extraneous", by the
     * policy's uiid) included; 0 when there are none.
     */
    private static BigDecimal cost(String smid, String uid, String type) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject policy : policies(smid, uid)) {
            // the stored policy has the product under the name save/policy.json sends it, a rider under its own
            sum = sum.add(cost(policy, string(policy, "policyname"), type));
            for (JsonObject rider : where("extraneous", "uiid", string(policy, "uiid"))) {
                sum = sum.add(cost(rider, string(rider, "insurancename"), type));
            }
        }
        return sum;
    }

    private static BigDecimal cost(JsonObject insurance, String product, String type) {
        switch (type) {
            case "2":
                return number(insurance, "coverage");
            case "5":
                return health(product) ? number(insurance, "coverage") : BigDecimal.ZERO;
            case "3":
                return number(insurance, "premium");
            default:
                return number(insurance, "premium").multiply(BigDecimal.valueOf(paidYears(insurance)));
        }
    }

    /** Whether a product is health cover (健康险: health, illness or medical insurance), by its name. */
    private static boolean health(String name) {
        return name.contains("健康") || name.contains("疾") || name.contains("医疗");
    }

    /**
     * The years of premium paid so far: one at the effective date and one at each anniversary since, at most the
     * paying years; 1 when the effective date is not known, 0 before it.
     */
    private static int paidYears(JsonObject policy) {
        LocalDate effective;
        try {
            effective = LocalDate.parse(string(policy, "effectivedate").trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return 1;
        }
        if (effective.isAfter(LocalDate.now())) {
            return 0;
        }
        int years = Period.between(effective, LocalDate.now()).getYears() + 1;
        try {
            int payYears = Integer.parseInt(string(policy, "payyears").trim());
            if (payYears > 0) {
                years = Math.min(years, payYears);
            }
        } catch (NumberFormatException e) {
            // paying years not known: count every year since the effective date
        }
        return years;
    }

    private static BigDecimal number(JsonObject record, String field) {
        try {
            return new BigDecimal(string(record, field).replace(",", "").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String string(JsonObject record, String field) {
        return record.has(field) && record.get(field).isJsonPrimitive() ? record.get(field).getAsString() : "";
    }

    /** A mobile number with spaces, dashes and a leading +86 left out. */
    private static String mobile(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    private static JsonObject clientByMobile(String smid, String mobile) {
        for (JsonObject client : clients(smid)) {
            if (mobile(client.get("mobile").getAsString()).equals(mobile)) {
                return client;
            }
        }
        return null;
    }
}
