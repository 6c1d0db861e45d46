/*
 * Stand-in for the merchant side of Alipay and WeChat Pay on the gas company's app server. It
 * builds and signs the orders the app hands to the two SDKs (Alipay: the signed order string;
 * WeChat: the prepay fields of PayReq), keeps them, and never marks one paid: no payment
 * notification reaches this machine, so every order stays unpaid and no balance changes.
 */
package server;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class PayOrders {
    static final class Order {
        String outTradeNo;
        String channel;
        String cardno;
        String auser;
        int totalFee;
        String createdAt;
        String state = "unpaid";
    }

    private final Map<String, String> config;
    private final List<Order> orders = new ArrayList<Order>();
    private final Random random = new Random();
    private KeyPair alipayKeys;
    private int sequence;

    PayOrders(Map<String, String> config) {
        this.config = config;
    }

    private Order newOrder(String channel, String cardno, String auser, int totalFee) {
        Order order = new Order();
        Date now = new Date();
        order.outTradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ++sequence);
        order.channel = channel;
        order.cardno = cardno;
        order.auser = auser;
        order.totalFee = totalFee;
        order.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        orders.add(order);
        return order;
    }

    /** Alipay app payment: the order string that PayTask.payV2 takes, signed with RSA2. */
    synchronized Map<String, Object> alipay(String cardno, String auser, int totalFee) throws Exception {
        Order order = newOrder("alipay", cardno, auser, totalFee);
        String amount = new BigDecimal(totalFee).movePointLeft(2).setScale(2).toPlainString();
        String biz = "{\"out_trade_no\":\"" + order.outTradeNo + "\",\"total_amount\":\"" + amount
                + "\",\"subject\":\"燃气费-" + cardno + "\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"timeout_express\":\"30m\"}";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("app_id", config.get("alipay_app_id"));
        params.put("biz_content", biz);
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", order.createdAt);
        params.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // The key pair is generated in memory on first use and lasts only as long as this object.
        // A real merchant server signs with the private key whose public half is registered with
        // Alipay, so Alipay cannot verify this sign.
        if (alipayKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            alipayKeys = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(alipayKeys.getPrivate());
        signature.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(signature.sign());
        encoded.append("&sign=").append(URLEncoder.encode(sign, "UTF-8"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("out_trade_no", order.outTradeNo);
        data.put("total_fee", String.valueOf(totalFee));
        data.put("order_str", encoded.toString());
        return data;
    }

    /** WeChat app payment: the fields of PayReq, signed the WeChat way (sorted, key, MD5). */
    synchronized Map<String, Object> wechat(String cardno, String auser, int totalFee) throws Exception {
        Order order = newOrder("wechat", cardno, auser, totalFee);
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            nonce.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(36)));
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("appid", config.get("wechat_app_id"));
        params.put("partnerid", config.get("wechat_mch_id"));
        // The prepay id is built here from the trade number and random digits. In WeChat Pay it
        // comes back from the unified-order call, so these PayReq fields name no order that WeChat
        // knows.
        params.put("prepayid", "wx" + order.outTradeNo + String.format("%08d", random.nextInt(100000000)));
        params.put("package", "Sign=WXPay");
        params.put("noncestr", nonce.toString());
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        plain.append("key=").append(config.get("wechat_key"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<String, Object>(params);
        StringBuilder sign = new StringBuilder();
        for (byte b : md5) {
            sign.append(String.format("%02X", b & 0xff));
        }
        data.put("sign", sign.toString());
        data.put("out_trade_no", order.outTradeNo);
        return data;
    }
}
