/*
 * Stand-in for the gas company's app server (part of server.GasServer): its accounts, gas cards,
 * meter readings, payments, halls, news, messages and questions, loaded per server instance from
 * the seed file server/seed.json on the classpath (stubs/resources/server/seed.json), and every
 * action of the app's API computed from the request and this data. What the calls change
 * (registrations, passwords, bindings, card phone numbers, meter reports, questions) is kept in
 * memory for the life of the instance.
 */
package server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class GasData {

    /** One answer: {code, message, data}. */
    static final class Reply {
        final int code;
        final String message;
        final Object data;

        Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    // ---- seed shapes (field names follow seed.json, snake_case) ----

    static final class Seed {
        Map<String, String> appVersion;
        Map<String, String> intro;
        String help;
        List<User> users;
        List<Card> cards;
        List<Map<String, String>> halls;
        List<Map<String, String>> news;
        List<Message> messages;
        List<Suggestion> suggestions;
        Map<String, String> pay;
    }

    static final class User {
        String auser;
        String password;
        String inviteCode;
        List<String> cards;
    }

    static final class Card {
        String cardno;
        String cardname;
        String password;
        String address;
        String telephone;
        String businessHall;
        String meter;
        String meterReadWay;
        String meterReadMonth;
        BigDecimal price;
        String isCollectingPremium;
        String startTime;
        String contractDate;
        BigDecimal openingBalance;
        BigDecimal meterStart;
        List<Reading> readings;
        List<Payment> payments;
    }

    static final class Reading {
        String date;
        BigDecimal value;
        String way;
    }

    static final class Payment {
        String date;
        String payWay;
        BigDecimal amount;
    }

    static final class Message {
        String id;
        String auser;
        String cardno;
        String reserve1;
        String reserve2;
        String createdAt;
    }

    static final class Suggestion {
        String id;
        String auser;
        String reserve1;
        String reserve2;
        String reserve6;
        String reserve7;
        String createdAt;
        String updatedAt;
    }

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Card> cards = new LinkedHashMap<String, Card>();
    /** Account or guest id -> bound card numbers, in binding order. */
    private final Map<String, Set<String>> bindings = new LinkedHashMap<String, Set<String>>();
    private final SmsGateway sms;
    private final PayOrders pay;
    private int nextMessageId;
    private int nextSuggestionId;

    GasData(SmsGateway sms) {
        this.sms = sms;
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        InputStream in = GasData.class.getClassLoader().getResourceAsStream("server/seed.json");
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream("server/seed.json");
        }
        if (in == null) {
            throw new IllegalStateException("server/seed.json is not on the classpath");
        }
        try {
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
            in.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (Card card : seed.cards) {
            cards.put(card.cardno, card);
        }
        for (User user : seed.users) {
            users.put(user.auser, user);
            bindings.put(user.auser, new LinkedHashSet<String>(user.cards));
        }
        for (Message m : seed.messages) {
            nextMessageId = Math.max(nextMessageId, Integer.parseInt(m.id));
        }
        for (Suggestion s : seed.suggestions) {
            nextSuggestionId = Math.max(nextSuggestionId, Integer.parseInt(s.id));
        }
        pay = new PayOrders(seed.pay);
    }

    private static Reply ok(String message, Object data) {
        return new Reply(200, message, data);
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, message, new LinkedHashMap<String, Object>());
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String amount(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /** An id of 11 characters is an account (a phone number); any other is a guest id (cardno + UUID). */
    private static boolean isAccount(String auser) {
        return auser.length() == 11;
    }

    // ---- accounts ----

    synchronized Reply register(Map<String, String> p) {
        String auser = p.get("auser");
        String password = p.get("password");
        String invite = p.get("invitecode");
        if (empty(auser) || !PHONE.matcher(auser).matches()) {
            return fail(400, "请输入11位手机号");
        }
        if (password == null || password.length() < 6) {
            return fail(400, "密码至少6位");
        }
        if (users.containsKey(auser)) {
            return fail(409, "该手机号已注册");
        }
        if (!empty(invite)) {
            boolean known = false;
            for (User u : users.values()) {
                known |= invite.trim().equalsIgnoreCase(u.inviteCode);
            }
            if (!known) {
                return fail(400, "邀请码无效");
            }
        }
        User user = new User();
        user.auser = auser;
        user.password = password;
        user.inviteCode = "ENN" + auser.substring(3);
        users.put(auser, user);
        bindings.put(auser, new LinkedHashSet<String>());
        return ok("注册成功", map("auser", auser, "invite_code", user.inviteCode));
    }

    synchronized Reply login(Map<String, String> p) {
        String auser = p.get("auser");
        String password = p.get("password");
        if (empty(auser) || empty(password)) {
            return fail(400, "请输入手机号和密码");
        }
        User user = users.get(auser);
        if (user == null) {
            return fail(404, "该手机号未注册");
        }
        if (!user.password.equals(password)) {
            return fail(401, "密码错误");
        }
        return ok("登录成功", map("auser", auser, "cards", new ArrayList<String>(bindings.get(auser))));
    }

    /** API.changePassword: sets the account's new password. */
    synchronized Reply changePassword(Map<String, String> p) {
        User user = users.get(p.get("auser"));
        String password = p.get("password");
        if (user == null) {
            return fail(404, "该手机号未注册");
        }
        if (password == null || password.length() < 6) {
            return fail(400, "密码至少6位");
        }
        user.password = password;
        return ok("密码已修改", map("auser", user.auser));
    }

    synchronized Reply verificationSend(Map<String, String> p) {
        String telephone = p.get("telephone");
        if (empty(telephone) || !PHONE.matcher(telephone).matches()) {
            return fail(400, "请输入正确的手机号");
        }
        sms.send(telephone, "验证手机号");
        return ok("验证码已发送", map("telephone", telephone));
    }

    synchronized Reply verificationVerify(Map<String, String> p) {
        String telephone = p.get("telephone");
        if (empty(telephone) || empty(p.get("smscode"))) {
            return fail(400, "请输入手机号和验证码");
        }
        String error = sms.check(telephone, p.get("smscode"));
        if (error != null) {
            return fail(401, error);
        }
        return ok("验证成功", map("telephone", telephone));
    }

    synchronized Reply resetSend(Map<String, String> p) {
        String telephone = p.get("telephone");
        if (empty(telephone) || !PHONE.matcher(telephone).matches()) {
            return fail(400, "请输入正确的手机号");
        }
        if (!users.containsKey(telephone)) {
            return fail(404, "该手机号未注册");
        }
        sms.send(telephone, "重置密码");
        return ok("验证码已发送", map("telephone", telephone));
    }

    synchronized Reply resetVerify(Map<String, String> p) {
        String auser = p.get("auser");
        String password = p.get("newpassword");
        if (empty(auser) || empty(p.get("smscode"))) {
            return fail(400, "请输入手机号和验证码");
        }
        User user = users.get(auser);
        if (user == null) {
            return fail(404, "该手机号未注册");
        }
        if (password == null || password.length() < 6) {
            return fail(400, "密码至少6位");
        }
        String error = sms.check(auser, p.get("smscode"));
        if (error != null) {
            return fail(401, error);
        }
        user.password = password;
        return ok("密码已重置", map("auser", auser));
    }

    // ---- cards and bindings ----

    private Reply bind(Map<String, String> p, String field, String mismatch) {
        String auser = p.get("auser");
        String cardno = p.get("cardno");
        String given = p.get(field);
        if (empty(auser)) {
            return fail(400, "缺少用户标识");
        }
        if (empty(cardno) || empty(given)) {
            return fail(400, "请填写完整信息");
        }
        Card card = cards.get(cardno.trim());
        if (card == null) {
            return fail(404, "户号不存在");
        }
        String expected = "telephone".equals(field) ? card.telephone : "cardname".equals(field) ? card.cardname : card.password;
        if (!expected.equals(given.trim())) {
            return fail(401, mismatch);
        }
        Set<String> bound = bindings.get(auser);
        if (isAccount(auser)) {
            if (!users.containsKey(auser)) {
                return fail(404, "该手机号未注册");
            }
            if (bound.contains(card.cardno)) {
                return fail(409, "该卡已绑定，请勿重复绑定");
            }
        } else if (bound == null) {
            bound = new LinkedHashSet<String>();
            bindings.put(auser, bound);
        } else if (!bound.contains(card.cardno)) {
            return fail(403, "游客状态只能绑定一张卡");
        }
        bound.add(card.cardno);
        return ok("绑定成功", map("auser", auser, "cardno", card.cardno));
    }

    synchronized Reply bindWithPhone(Map<String, String> p) {
        return bind(p, "telephone", "手机号与户号不匹配");
    }

    synchronized Reply bindWithName(Map<String, String> p) {
        return bind(p, "cardname", "户主姓名与户号不匹配");
    }

    synchronized Reply bindWithPassword(Map<String, String> p) {
        return bind(p, "password", "户号密码错误");
    }

    /** The card named by cardno when auser has it bound; else the error reply in reply[0]. */
    private Card boundCard(Map<String, String> p, Reply[] reply) {
        String auser = p.get("auser");
        String cardno = p.get("cardno");
        if (empty(cardno)) {
            reply[0] = fail(400, "请选择户号");
            return null;
        }
        Card card = cards.get(cardno.trim());
        if (card == null) {
            reply[0] = fail(404, "户号不存在");
            return null;
        }
        if (empty(auser)) {
            reply[0] = fail(400, "请先登录或绑卡");
            return null;
        }
        Set<String> bound = bindings.get(auser);
        if (bound == null || !bound.contains(card.cardno)) {
            reply[0] = fail(403, "该户号未绑定到当前账号");
            return null;
        }
        return card;
    }

    synchronized Reply unbind(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        bindings.get(p.get("auser")).remove(card.cardno);
        return ok("解绑成功", map("auser", p.get("auser"), "cardno", card.cardno));
    }

    synchronized Reply cardsOfUser(Map<String, String> p) {
        String auser = p.get("auser");
        if (empty(auser)) {
            return fail(400, "请先登录");
        }
        if (isAccount(auser) && !users.containsKey(auser)) {
            return fail(404, "该手机号未注册");
        }
        List<Object> list = new ArrayList<Object>();
        Set<String> bound = bindings.get(auser);
        if (bound != null) {
            for (String cardno : bound) {
                list.add(cardItem(cards.get(cardno)));
            }
        }
        return ok("查询成功", list);
    }

    synchronized Reply balanceByCard(Map<String, String> p) {
        String cardno = p.get("cardno");
        if (empty(cardno)) {
            return fail(400, "请选择户号");
        }
        Card card = cards.get(cardno.trim());
        if (card == null) {
            return fail(404, "户号不存在");
        }
        return ok("查询成功", cardItem(card));
    }

    /** Gas used and its cost per reading, from the previous reading (or the meter's start). */
    private static BigDecimal[] useAndCost(Card card, int index) {
        BigDecimal previous = index == 0 ? card.meterStart : card.readings.get(index - 1).value;
        BigDecimal use = card.readings.get(index).value.subtract(previous);
        return new BigDecimal[]{use, use.multiply(card.price)};
    }

    /** Opening balance plus payments less the cost of every reading; negative means arrears. */
    private static BigDecimal balance(Card card) {
        BigDecimal balance = card.openingBalance;
        for (Payment payment : card.payments) {
            balance = balance.add(payment.amount);
        }
        for (int i = 0; i < card.readings.size(); i++) {
            balance = balance.subtract(useAndCost(card, i)[1]);
        }
        return balance;
    }

    private static Reading lastReading(Card card) {
        return card.readings.isEmpty() ? null : card.readings.get(card.readings.size() - 1);
    }

    private static Map<String, Object> cardItem(Card card) {
        BigDecimal balance = balance(card);
        Reading last = lastReading(card);
        BigDecimal average = BigDecimal.ZERO;
        int months = Math.min(6, card.readings.size());
        for (int i = card.readings.size() - months; i < card.readings.size(); i++) {
            average = average.add(useAndCost(card, i)[0]);
        }
        if (months > 0) {
            average = average.divide(new BigDecimal(months), 2, RoundingMode.HALF_UP);
        }
        Map<String, Object> m = map("cardno", card.cardno, "cardname", card.cardname, "address", card.address,
                "telephone", card.telephone, "business_hall", card.businessHall, "meter", card.meter);
        m.put("balance", money(balance.signum() > 0 ? balance : BigDecimal.ZERO));
        m.put("arrearage", money(balance.signum() < 0 ? balance.negate() : BigDecimal.ZERO));
        m.put("meter_read_way", card.meterReadWay);
        m.put("meter_read_month", card.meterReadMonth);
        m.put("current_price", money(card.price));
        m.put("is_collecting_premium", card.isCollectingPremium);
        m.put("start_time", card.startTime);
        m.put("last_meter_read_date", last == null ? "" : last.date);
        m.put("last_meter_read_average_month", amount(average));
        return m;
    }

    // ---- readings, bills, payments ----

    synchronized Reply meterRecords(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = card.readings.size() - 1; i >= 0; i--) {
            Reading r = card.readings.get(i);
            BigDecimal[] uc = useAndCost(card, i);
            list.add(map("meter_read_date", r.date, "meter", amount(r.value), "use_amount", amount(uc[0]),
                    "cost", money(uc[1]), "meter_read_way", r.way));
        }
        return ok("查询成功", list);
    }

    /** The last six readings, oldest first, dated yyyyMMdd (the chart labels them by yyyyMM). */
    synchronized Reply meterTrend(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = Math.max(0, card.readings.size() - 6); i < card.readings.size(); i++) {
            BigDecimal[] uc = useAndCost(card, i);
            list.add(map("meter_read_date", card.readings.get(i).date.replace("-", ""), "use_amount", amount(uc[0]),
                    "cost", money(uc[1])));
        }
        return ok("查询成功", list);
    }

    /** One bill per reading, newest first; the opening balance and payments settle them oldest first. */
    synchronized Reply bills(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        BigDecimal credit = card.openingBalance;
        for (Payment payment : card.payments) {
            credit = credit.add(payment.amount);
        }
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < card.readings.size(); i++) {
            Reading r = card.readings.get(i);
            BigDecimal[] uc = useAndCost(card, i);
            BigDecimal paid = uc[1].min(credit.max(BigDecimal.ZERO));
            credit = credit.subtract(uc[1]);
            BigDecimal unpaid = uc[1].subtract(paid);
            Map<String, Object> bill = map("bill_month", r.date.substring(0, 7), "meter_read_date", r.date,
                    "meter", amount(r.value), "use_amount", amount(uc[0]), "price", money(card.price),
                    "cost", money(uc[1]), "unpaid", money(unpaid));
            bill.put("state", unpaid.signum() > 0 ? "未缴清" : "已缴清");
            list.add(0, bill);
        }
        return ok("查询成功", list);
    }

    synchronized Reply payments(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        List<Object> list = new ArrayList<Object>();
        for (Payment payment : card.payments) {
            list.add(0, map("date", payment.date, "pay_way", payment.payWay, "pay_total_fee", money(payment.amount)));
        }
        return ok("查询成功", list);
    }

    // ---- phone change (3 steps) ----

    synchronized Reply phoneInfo(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        return ok("查询成功", map("cardno", card.cardno, "cardname", card.cardname, "address", card.address,
                "telephone", card.telephone));
    }

    /** data is [telephone, text], errors included; the code itself goes only by SMS. */
    synchronized Reply phoneSendCode(Map<String, String> p) {
        String telephone = p.get("telephone") == null ? "" : p.get("telephone").trim();
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return new Reply(error[0].code, error[0].message, listOf(telephone, error[0].message));
        }
        if (!PHONE.matcher(telephone).matches()) {
            return new Reply(400, "请输入正确的手机号", listOf(telephone, "请输入正确的手机号"));
        }
        if (telephone.equals(card.telephone)) {
            return new Reply(400, "新手机号与原手机号相同", listOf(telephone, "新手机号与原手机号相同"));
        }
        sms.send(telephone, "户号" + card.cardno + "修改手机号");
        String text = "验证码已发送至" + telephone.substring(0, 3) + "****" + telephone.substring(7);
        return ok(text, listOf(telephone, text));
    }

    private static List<Object> listOf(Object... items) {
        List<Object> list = new ArrayList<Object>();
        Collections.addAll(list, items);
        return list;
    }

    synchronized Reply phoneConfirm(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        String telephone = p.get("telephone");
        if (empty(telephone) || !PHONE.matcher(telephone.trim()).matches()) {
            return fail(400, "请输入正确的手机号");
        }
        if (empty(p.get("smscode"))) {
            return fail(400, "请输入验证码");
        }
        String check = sms.check(telephone.trim(), p.get("smscode"));
        if (check != null) {
            return fail(401, check);
        }
        card.telephone = telephone.trim();
        return ok("手机号修改成功", map("cardno", card.cardno, "telephone", card.telephone));
    }

    // ---- meter report (2 steps) ----

    private static Reply alreadyRead(Card card) {
        Reading last = lastReading(card);
        if (last != null && last.date.startsWith(now("yyyy-MM"))) {
            return fail(409, "本月已抄表，无需再报");
        }
        return null;
    }

    synchronized Reply reportInfo(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        Reply read = alreadyRead(card);
        if (read != null) {
            return read;
        }
        Reading last = lastReading(card);
        String lastValue = amount(last == null ? card.meterStart : last.value);
        Map<String, Object> m = map("cardno", card.cardno, "cardname", card.cardname, "address", card.address,
                "telephone", card.telephone, "contract_date", card.contractDate, "meter_read_month", card.meterReadMonth);
        m.put("meter", lastValue);
        m.put("last_meter_read_month", last == null ? "" : last.date.substring(0, 7));
        m.put("remark", "本次表数不能小于上次表数" + lastValue + "，每月只能提报一次。");
        return ok("查询成功", m);
    }

    synchronized Reply reportUpload(Map<String, String> p) {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        Reply read = alreadyRead(card);
        if (read != null) {
            return read;
        }
        String meternum = p.get("meternum") == null ? "" : p.get("meternum").trim();
        if (!NUMBER.matcher(meternum).matches()) {
            return fail(400, "表数格式不正确");
        }
        String way = p.get("way");
        if (!"1".equals(way) && !"2".equals(way)) {
            return fail(400, "提报方式不正确");
        }
        Reading last = lastReading(card);
        BigDecimal previous = last == null ? card.meterStart : last.value;
        BigDecimal value = new BigDecimal(meternum);
        if (value.compareTo(previous) < 0) {
            return fail(400, "表数不能小于上次表数" + amount(previous));
        }
        Reading reading = new Reading();
        reading.date = now("yyyy-MM-dd");
        reading.value = value;
        reading.way = "1".equals(way) ? "自报(拍照识别)" : "自报(手工录入)";
        card.readings.add(reading);
        BigDecimal[] uc = useAndCost(card, card.readings.size() - 1);
        addMessage(card.cardno, "户号" + card.cardno + "已提报表数" + amount(value), "report");
        return ok("提报成功", map("cardno", card.cardno, "meter_read_date", reading.date, "meter", amount(value),
                "use_amount", amount(uc[0]), "cost", money(uc[1])));
    }

    // ---- halls, news, messages, intro, questions ----

    synchronized Reply halls() {
        return ok("查询成功", new ArrayList<Object>(seed.halls));
    }

    /** Newest first, at most limit items (all when limit is missing or not above 0). */
    synchronized Reply news(Map<String, String> p) {
        int limit = 0;
        try {
            limit = Integer.parseInt(p.get("limit").trim());
        } catch (RuntimeException e) {
            // no usable limit: all news
        }
        List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(seed.news);
        Collections.sort(sorted, (a, b) -> b.get("created_at").compareTo(a.get("created_at")));
        List<Object> list = new ArrayList<Object>();
        for (Map<String, String> item : sorted) {
            if (limit > 0 && list.size() >= limit) {
                break;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>(item);
            m.put("updated_at", item.get("created_at"));
            list.add(m);
        }
        return ok("查询成功", list);
    }

    /**
     * The web page under html/ (help, about, lottery, notice/<news id>) as its title and then its
     * paragraphs; an unknown page, news item or card gives the title of an error page alone.
     */
    synchronized String[] page(String name, Map<String, String> p) {
        if (name.equals("help")) {
            return new String[] {"使用指南", seed.help};
        }
        if (name.equals("about")) {
            return new String[] {seed.intro.get("reserve1"), seed.intro.get("reserve2"), seed.intro.get("reserve3")};
        }
        if (name.equals("lottery")) {
            Card card = cards.get(p.get("cardno"));
            return card == null ? new String[] {"户号不存在"}
                    : new String[] {"幸运抽奖", "户号：" + card.cardno, "户名：" + card.cardname, "用户：" + p.get("auser")};
        }
        for (Map<String, String> item : seed.news) {
            if (name.equals("notice/" + item.get("id"))) {
                return new String[] {item.get("reserve1"), item.get("created_at"), item.get("reserve3")};
            }
        }
        return new String[] {"Not found"};
    }

    private void addMessage(String cardno, String title, String type) {
        Message m = new Message();
        m.id = String.valueOf(++nextMessageId);
        m.cardno = cardno;
        m.reserve1 = title;
        m.reserve2 = type;
        m.createdAt = now("yyyy-MM-dd HH:mm:ss");
        seed.messages.add(m);
    }

    /**
     * By "auser": the account's own messages and those of its bound cards. By "cardno": the card's
     * messages; a guest id sent as cardno (the app's message screen does so) stands for its card.
     */
    synchronized Reply messages(Map<String, String> p, String base) {
        Set<String> ofCards = new LinkedHashSet<String>();
        String auser = p.get("auser");
        String cardno = p.get("cardno");
        if (!empty(auser)) {
            if (isAccount(auser) && !users.containsKey(auser)) {
                return fail(404, "该手机号未注册");
            }
            if (bindings.containsKey(auser)) {
                ofCards.addAll(bindings.get(auser));
            }
        } else if (!empty(cardno)) {
            if (cards.containsKey(cardno)) {
                ofCards.add(cardno);
            } else if (bindings.containsKey(cardno) && !isAccount(cardno)) {
                ofCards.addAll(bindings.get(cardno));
            } else {
                return fail(404, "户号不存在");
            }
        } else {
            return fail(400, "缺少用户标识");
        }
        List<Message> found = new ArrayList<Message>();
        for (Message m : seed.messages) {
            if ((m.auser != null && m.auser.equals(auser)) || (m.cardno != null && ofCards.contains(m.cardno))) {
                found.add(m);
            }
        }
        Collections.sort(found, (a, b) -> b.createdAt.compareTo(a.createdAt));
        List<Object> list = new ArrayList<Object>();
        for (Message m : found) {
            list.add(map("id", m.id, "reserve1", m.reserve1, "reserve2", m.reserve2.replace("{base}", base),
                    "created_at", m.createdAt));
        }
        return ok("查询成功", list);
    }

    synchronized Reply intro() {
        return ok("查询成功", new LinkedHashMap<String, Object>(seed.intro));
    }

    /** Success is 201 here: the question screen checks for it. */
    synchronized Reply addQuestion(Map<String, String> p) {
        String auser = p.get("auser");
        if (empty(auser)) {
            return fail(400, "请先登录或绑卡");
        }
        if (empty(p.get("content"))) {
            return fail(400, "请输入留言内容");
        }
        if (empty(p.get("contact"))) {
            return fail(400, "请输入联系方式");
        }
        if (p.get("content").length() > 500) {
            return fail(400, "留言内容不能超过500字");
        }
        Suggestion s = new Suggestion();
        s.id = String.valueOf(++nextSuggestionId);
        s.auser = auser;
        s.reserve1 = p.get("content");
        s.reserve2 = p.get("contact");
        s.createdAt = now("yyyy-MM-dd HH:mm:ss");
        s.updatedAt = s.createdAt;
        seed.suggestions.add(s);
        return new Reply(201, "留言成功", suggestionItem(s));
    }

    private static Map<String, Object> suggestionItem(Suggestion s) {
        Map<String, Object> m = map("id", s.id, "reserve1", s.reserve1, "reserve2", s.reserve2);
        if (s.reserve6 != null) {
            m.put("reserve6", s.reserve6);
            m.put("reserve7", s.reserve7);
        }
        m.put("created_at", s.createdAt);
        m.put("updated_at", s.updatedAt);
        return m;
    }

    /** The asker's questions, newest first (only the one with that id when id is given); unanswered ones carry no reserve6. */
    synchronized Reply questions(Map<String, String> p) {
        String auser = p.get("auser");
        if (empty(auser)) {
            return fail(400, "请先登录或绑卡");
        }
        String id = p.get("id");
        List<Object> list = new ArrayList<Object>();
        for (Suggestion s : seed.suggestions) {
            if (auser.equals(s.auser) && (empty(id) || id.trim().equals(s.id))) {
                list.add(0, suggestionItem(s));
            }
        }
        return ok("查询成功", list);
    }

    // ---- payment orders and app update ----

    private Reply order(Map<String, String> p, boolean alipay) throws Exception {
        Reply[] error = new Reply[1];
        Card card = boundCard(p, error);
        if (card == null) {
            return error[0];
        }
        int totalFee;
        try {
            totalFee = Integer.parseInt(p.get("totalfee").trim());
        } catch (RuntimeException e) {
            return fail(400, "金额不正确");
        }
        if (totalFee <= 0) {
            return fail(400, "金额必须大于0");
        }
        if (alipay) {
            return new Reply(201, "订单已生成", pay.alipay(card.cardno, p.get("auser"), totalFee));
        }
        return ok("订单已生成", pay.wechat(card.cardno, p.get("auser"), totalFee));
    }

    /** Success is 201 here: the pay screen checks for it. */
    synchronized Reply alipayOrder(Map<String, String> p) throws Exception {
        return order(p, true);
    }

    synchronized Reply wechatOrder(Map<String, String> p) throws Exception {
        return order(p, false);
    }

    /** The current app version; the package itself is not served here (its address answers 404). */
    synchronized Reply update(String root) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(seed.appVersion);
        m.put("download_url", root + "download/ennenergy-" + seed.appVersion.get("version_name") + ".apk");
        return ok("查询成功", m);
    }
}
