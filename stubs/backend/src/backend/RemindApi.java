// Part of the backend stand-in (see Backend.java): the reminders, computed from the store and today's date.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static backend.Backend.fail;
import static backend.Backend.first;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;
import static backend.Backend.where;
import static backend.PolicyApi.text;

public class RemindApi {
    /** How many days ahead birthdays, anniversaries and renewals are reminded of. */
    private static final int DAYS = 30;

    static void register() {
        // the banner, with images the stand-in serves under /image
        advertise("1", "新人保障计划", "https://static.insurance-app.example/winner2/plan", 0x2f80ed);
        advertise("0", "客户生日不错过", "", 0xf2994a);

        route("users/remind/advertises.json", r -> ok(Backend.array(table("advertises"))));
        route("users/remind/isread.json", r -> {
            String smid = r.opt("smid");
            LocalDate today = LocalDate.now();
            JsonObject data = new JsonObject();
            data.addProperty("birthday", unread(smid, "birthday", birthdays(smid, today)));
            data.addProperty("policys", unread(smid, "policys", insurances(smid, today)));
            data.addProperty("memorial", unread(smid, "memorial", memorials(smid, today)));
            data.addProperty("bevent", unread(smid, "bevent", bevents(smid, today)));
            // the stand-in sends no system messages
            data.addProperty("systems", "1");
            return ok(data);
        });
        route("users/save/bevents.json", r -> {
            if (r.opt("remark").trim().isEmpty()) {
                return fail("事件提醒不能为空");
            }
            if (time(r.opt("remindtime")) == null) {
                return fail("事件提醒时间不能为空");
            }
            JsonObject bevent = new JsonObject();
            bevent.addProperty("beid", Backend.nextId());
            bevent.addProperty("smid", r.opt("smid"));
            bevent.addProperty("remark", r.opt("remark"));
            bevent.addProperty("remindtime", r.opt("remindtime"));
            bevent.addProperty("time", System.currentTimeMillis());
            List<JsonObject> rows = table("bevents");
            synchronized (rows) {
                rows.add(bevent);
            }
            return ok("");
        });
        route("users/remind/bevents.json", r -> read(r.opt("smid"), "bevent", bevents(r.opt("smid"), LocalDate.now())));
        route("users/remind/birthdays.json",
                r -> read(r.opt("smid"), "birthday", birthdays(r.opt("smid"), LocalDate.now())));
        route("users/remind/memorials.json",
                r -> read(r.opt("smid"), "memorial", memorials(r.opt("smid"), LocalDate.now())));
        route("users/remind/insurances.json",
                r -> read(r.opt("smid"), "policys", insurances(r.opt("smid"), LocalDate.now())));
        route("users/remind/gifts.json", r -> {
            String smid = r.opt("smid");
            String gift = r.opt("gift");
            if (!gift.equals("1") && !gift.equals("2")) {
                return fail("请选择礼物");
            }
            // the gift is for the coming occasion: a family's anniversary (uid = its memorial id) or a birthday
            LocalDate today = LocalDate.now();
            LocalDate occasion = null;
            JsonObject memorial = first("memorials", "mid", r.opt("uid"));
            JsonObject client = first("clients", "uid", r.opt("uid"));
            if (memorial != null && text(memorial, "smid").equals(smid)) {
                occasion = coming(text(memorial, "mementodate"), today);
            } else if (client != null && text(client, "smid").equals(smid)) {
                occasion = coming(text(client, "birthday"), today);
            }
            if (occasion == null) {
                return fail("客户不存在");
            }
            JsonObject chosen = null;
            for (JsonObject row : where("gifts", "uid", r.opt("uid"))) {
                if (text(row, "smid").equals(smid) && text(row, "date").equals(occasion.toString())) {
                    chosen = row;
                }
            }
            if (chosen == null) {
                chosen = new JsonObject();
                chosen.addProperty("smid", smid);
                chosen.addProperty("uid", r.opt("uid"));
                chosen.addProperty("date", occasion.toString());
                List<JsonObject> rows = table("gifts");
                synchronized (rows) {
                    rows.add(chosen);
                }
            }
            chosen.addProperty("type", r.opt("type"));
            chosen.addProperty("gift", gift);
            return ok("");
        });
    }

    /** Answers a reminder list, and marks what it holds as read. Each item carries its key under "_key". */
    private static JsonObject read(String smid, String section, List<JsonObject> items) {
        JsonObject reads = Apis.record("reads", "smid", smid);
        JsonArray keys = new JsonArray();
        JsonArray data = new JsonArray();
        for (JsonObject item : items) {
            keys.add(item.remove("_key"));
            data.add(item);
        }
        reads.add(section, keys);
        return ok(data);
    }

    /** "0" when the list holds an item the agent has not seen in it yet, else "1". */
    private static String unread(String smid, String section, List<JsonObject> items) {
        JsonObject reads = first("reads", "smid", smid);
        JsonArray seen = reads != null && reads.has(section) ? reads.getAsJsonArray(section) : new JsonArray();
        for (JsonObject item : items) {
            if (!seen.contains(item.get("_key"))) {
                return "0";
            }
        }
        return "1";
    }

    /** The agent's matter reminders from today on, soonest first. */
    private static List<JsonObject> bevents(String smid, LocalDate today) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject bevent : where("bevents", "smid", smid)) {
            LocalDateTime time = time(text(bevent, "remindtime"));
            if (time != null && !time.toLocalDate().isBefore(today)) {
                JsonObject item = new JsonObject();
                item.addProperty("beid", text(bevent, "beid"));
                item.addProperty("remark", text(bevent, "remark"));
                item.addProperty("remindtime", text(bevent, "remindtime"));
                item.addProperty("_key", text(bevent, "beid"));
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return time(text(a, "remindtime")).compareTo(time(text(b, "remindtime")));
            }
        });
        return list;
    }

    /** The agent's clients whose birthday comes within DAYS, with days left, the age they turn and the gift chosen. */
    private static List<JsonObject> birthdays(String smid, LocalDate today) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject client : where("clients", "smid", smid)) {
            LocalDate birthday = PolicyApi.date(text(client, "birthday"));
            if (birthday == null) {
                continue;
            }
            LocalDate next = PolicyApi.next(birthday, today);
            long surplus = ChronoUnit.DAYS.between(today, next);
            if (surplus > DAYS) {
                continue;
            }
            String uid = text(client, "uid");
            double premiums = 0;
            for (JsonObject policy : where("policies", "uid", uid)) {
                if (text(policy, "smid").equals(smid)) {
                    premiums += number(text(policy, "premium"));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("uid", uid);
            item.addProperty("name", text(client, "name"));
            item.addProperty("sex", text(client, "sex"));
            item.addProperty("headimg", text(client, "headimg"));
            item.addProperty("grade", text(client, "grade"));
            item.addProperty("birthday", text(client, "birthday"));
            item.addProperty("age", String.valueOf(next.getYear() - birthday.getYear()));
            item.addProperty("surplus", String.valueOf(surplus));
            item.addProperty("premiums", money(premiums));
            item.addProperty("gift", gift(smid, uid, next));
            item.addProperty("_key", uid + "@" + next);
            list.add(item);
        }
        bySurplus(list);
        return list;
    }

    /**
     * Wedding anniversaries within DAYS: the clients with a mementodate, grouped by familyuid (a client without one
     * is a family of its own) with the family's head (the app sets the day on the spouse added to the head: type
     * 3 husband, 4 wife), husband first. Each family's memorial has an id of its own ("uid"), for the gift.
     */
    private static List<JsonObject> memorials(String smid, LocalDate today) {
        Map<String, List<JsonObject>> families = new LinkedHashMap<>();
        for (JsonObject client : where("clients", "smid", smid)) {
            if (PolicyApi.date(text(client, "mementodate")) == null) {
                continue;
            }
            String family = text(client, "familyuid").isEmpty() ? text(client, "uid") : text(client, "familyuid");
            if (!families.containsKey(family)) {
                families.put(family, new ArrayList<JsonObject>());
            }
            families.get(family).add(client);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> family : families.entrySet()) {
            List<JsonObject> members = family.getValue();
            String mementodate = text(members.get(0), "mementodate");
            JsonObject head = first("clients", "uid", family.getKey());
            if (head != null && !members.contains(head)) {
                members.add(head);
            }
            Collections.sort(members, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return husband(a) - husband(b);
                }
            });
            LocalDate next = coming(mementodate, today);
            long surplus = ChronoUnit.DAYS.between(today, next);
            if (surplus > DAYS) {
                continue;
            }
            JsonObject memorial = Apis.record("memorials", "family", family.getKey());
            if (!memorial.has("mid")) {
                memorial.addProperty("mid", Backend.nextId());
            }
            memorial.addProperty("smid", smid);
            memorial.addProperty("mementodate", mementodate);
            String mid = text(memorial, "mid");
            JsonArray people = new JsonArray();
            for (JsonObject member : members) {
                JsonObject person = new JsonObject();
                person.addProperty("uid", text(member, "uid"));
                person.addProperty("name", text(member, "name"));
                person.addProperty("sex", text(member, "sex"));
                person.addProperty("headimg", text(member, "headimg"));
                people.add(person);
            }
            JsonObject item = new JsonObject();
            item.addProperty("uid", mid);
            item.addProperty("mementodate", mementodate);
            item.addProperty("surplus", String.valueOf(surplus));
            item.addProperty("gift", gift(smid, mid, next));
            item.add("family", people);
            item.addProperty("_key", mid + "@" + next);
            list.add(item);
        }
        bySurplus(list);
        return list;
    }

    /** The agent's policies in force whose premium falls due within DAYS, in moder/remind/PolicyRemind's shape. */
    private static List<JsonObject> insurances(String smid, LocalDate today) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject policy : where("policies", "smid", smid)) {
            long surplus = PolicyApi.surplus(policy, today);
            if (!PolicyApi.status(policy, today).equals("1") || surplus > DAYS) {
                continue;
            }
            JsonObject client = first("clients", "uid", text(policy, "uid"));
            if (client == null) {
                client = new JsonObject();
            }
            JsonObject item = new JsonObject();
            item.addProperty("uiid", text(policy, "uiid"));
            item.addProperty("uid", text(policy, "uid"));
            item.addProperty("insurancename", text(policy, "policyname"));
            item.addProperty("policyname", text(policy, "name"));
            item.addProperty("coverage", text(policy, "coverage"));
            item.addProperty("effectivedate", text(policy, "effectivedate"));
            item.addProperty("status", "1");
            item.addProperty("surplus", String.valueOf(surplus));
            item.addProperty("name", text(client, "name"));
            item.addProperty("sex", text(client, "sex"));
            item.addProperty("grade", text(client, "grade"));
            item.addProperty("headimg", text(client, "headimg"));
            item.addProperty("_key", text(policy, "uiid") + "@" + today.plusDays(surplus));
            list.add(item);
        }
        bySurplus(list);
        return list;
    }

    /** Husband first: 0 a husband (type 3, else a man), 2 a wife (type 4, else a woman), 1 unknown. */
    private static int husband(JsonObject client) {
        String type = text(client, "type");
        String sex = text(client, "sex");
        return type.equals("3") ? 0 : type.equals("4") ? 2 : sex.equals("0") ? 0 : sex.equals("1") ? 2 : 1;
    }

    private static void bySurplus(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(a.get("surplus").getAsLong(), b.get("surplus").getAsLong());
            }
        });
    }

    /** The next yearly recurrence of a "yyyy-MM-dd" date from today on, or null. */
    private static LocalDate coming(String date, LocalDate today) {
        LocalDate parsed = PolicyApi.date(date);
        return parsed == null ? null : PolicyApi.next(parsed, today);
    }

    /** The gift chosen for the occasion on that date: "1" cake, "2" flowers, "0" none yet. */
    private static String gift(String smid, String uid, LocalDate occasion) {
        for (JsonObject row : where("gifts", "uid", uid)) {
            if (text(row, "smid").equals(smid) && text(row, "date").equals(occasion.toString())) {
                return text(row, "gift");
            }
        }
        return "0";
    }

    /** A time "yyyy-MM-dd HH:mm", or null. */
    private static LocalDateTime time(String text) {
        String[] parts = text.trim().split(" +");
        LocalDate date = PolicyApi.date(parts[0]);
        if (date == null || parts.length != 2) {
            return null;
        }
        String[] clock = parts[1].split(":");
        try {
            return LocalDateTime.of(date, LocalTime.of(Integer.parseInt(clock[0]), Integer.parseInt(clock[1])));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount);
    }

    private static void advertise(String type, String title, String url, int colour) {
        String aid = Backend.nextId();
        String image = "/advertise/" + aid + ".png";
        Backend.keepBlob(image, png(720, 300, colour));
        JsonObject item = Apis.record("advertises", "aid", aid);
        item.addProperty("type", type);
        item.addProperty("title", title);
        item.addProperty("url", url);
        item.addProperty("image_url", image);
    }

    /** A PNG of one colour. */
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    deflater.write(0);
                    for (int x = 0; x < width; x++) {
                        deflater.write(rgb >> 16 & 0xff);
                        deflater.write(rgb >> 8 & 0xff);
                        deflater.write(rgb & 0xff);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(name);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
