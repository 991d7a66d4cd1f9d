// Part of the backend stand-in (see Backend.java): the mall's orders and their WeChat pay requests. The pay itself
// never completes here: the stand-in makes the pay request's fields, and no pay result comes back.
package backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import static backend.Backend.fail;
import static backend.Backend.first;
import static backend.Backend.ok;
import static backend.Backend.route;
import static backend.Backend.table;
import static backend.PolicyApi.text;

public class MallApi {
    /** The app id the app registers with WeChat (ShopWebViewActivity). */
    private static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String PARTNER_ID = "1000000001";

    static void register() {
        // the body is the order as the mall page makes it; the answer is the order id
        route("mall/confirm/order.json", r -> {
            if (r.json == null) {
                return fail("订单有误");
            }
            JsonObject order = r.json.deepCopy();
            String oid = Backend.nextId();
            order.addProperty("oid", oid);
            order.addProperty("status", "0");
            order.addProperty("time", System.currentTimeMillis());
            List<JsonObject> rows = table("orders");
            synchronized (rows) {
                rows.add(order);
            }
            return ok(oid);
        });
        // data.payment is the pay request as a JSON text: appid, partnerid, prepayid, noncestr, timestamp, package, sign
        route("mall/app/payment.json", r -> {
            JsonObject order = first("orders", "oid", r.opt("oid"));
            if (order == null) {
                return fail("订单不存在");
            }
            if (!r.opt("channel").equals("1")) {
                return fail("不支持的支付方式");
            }
            if (!text(order, "status").equals("0")) {
                return fail("订单已支付");
            }
            JsonObject pay = new JsonObject();
            pay.addProperty("appid", APP_ID);
            pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("partnerid", PARTNER_ID);
            pay.addProperty("prepayid", "wx" + Backend.nextId());
            pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.addProperty("sign", sign(pay));
            order.addProperty("prepayid", pay.get("prepayid").getAsString());
            order.addProperty("channel", r.opt("channel"));
            JsonObject data = new JsonObject();
            data.addProperty("payment", pay.toString());
            return ok(data);
        });
    }

    /** The MD5 (upper case) of the fields in key order as key=value&..., as the pay request carries it. */
    private static String sign(JsonObject pay) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(pay.get(key).getAsString());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
