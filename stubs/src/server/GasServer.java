/*
 * Stand-in for the gas company's app server (https://app.example/api.php/ in the app), which
 * cannot be had here: a small working replacement on 127.0.0.1 built on the JDK's
 * com.sun.net.httpserver and Gson. It serves every action of core/API.java under
 * http://127.0.0.1:<port>/api.php/ with the builder groups of com.norlerio.net.HttpClient
 * (user/, other/, suggest, pay/), answers {code, message, data}, and takes the meter-photo
 * upload other/uploadRecognitionImage (multipart field "file"), and the app's web pages html/help,
 * html/about, html/lottery?cardno=&auser= and html/notice/<news id>. Its data come from
 * server/seed.json (stubs/resources/server/seed.json) and live in memory per instance (GasData);
 * its SMS gateway (SmsGateway), payment orders (PayOrders, always unpaid) and meter recognition
 * (MeterRecognizer, Debian's tesseract) are plain stand-ins as well.
 *
 * Start: java -cp <classes>:stubs/resources:<gson jar> server.GasServer [port]
 * (port also from -Dgas.server.port, default 8080; 0 picks a free port).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class GasServer {
    private static final Logger LOG = Logger.getLogger("server.GasServer");
    private static final String API = "/api.php/";

    private interface Action {
        GasData.Reply run(Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SmsGateway sms = new SmsGateway(LOG);
    private final GasData data = new GasData(sms);
    private final MeterRecognizer recognizer = new MeterRecognizer();
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private GasServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "gas-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        actions.put("user/register", data::register);
        actions.put("user/login", data::login);
        actions.put("user/changePassword", data::changePassword);
        actions.put("user/VerificationSmsFirstStepSend", data::verificationSend);
        actions.put("user/VerificationSmsSecondStepVerify", data::verificationVerify);
        actions.put("user/resetPasswordFirstStepSendMessage", data::resetSend);
        actions.put("user/resetPasswordSecondStepVerify", data::resetVerify);
        actions.put("user/telephoneAndCardBindValidation", data::bindWithPhone);
        actions.put("user/nameAndCardBindValidation", data::bindWithName);
        actions.put("user/passwordAndCardBindValidation", data::bindWithPassword);
        actions.put("user/unbindCard", data::unbind);
        actions.put("user/getCardByAuser", data::cardsOfUser);
        actions.put("user/getBalanceByCard", data::balanceByCard);
        actions.put("user/getMeterByCard", data::meterRecords);
        actions.put("user/getMeterTrendByCard", data::meterTrend);
        actions.put("user/getBillByCard", data::bills);
        actions.put("user/getPaymentRecordsByCard", data::payments);
        actions.put("user/updateTelephoneFirstStepGetInfo", data::phoneInfo);
        actions.put("user/updateTelephoneSecondStepSendMessage", data::phoneSendCode);
        actions.put("user/updateTelephoneThirdStepValidationMessage", data::phoneConfirm);
        actions.put("user/uploadMeterFirstStepGetInfo", data::reportInfo);
        actions.put("user/uploadMeterSecondStepUpload", data::reportUpload);
        actions.put("other/getBusinessHall", p -> data.halls());
        actions.put("other/news", data::news);
        actions.put("other/getMessageByUser", p -> data.messages(p, getBaseUrl()));
        actions.put("other/intro", p -> data.intro());
        actions.put("suggest/add", data::addQuestion);
        actions.put("suggest", data::questions);
        actions.put("pay/buildUnifiedOrder", data::wechatOrder);
        actions.put("pay/buildAliPayUnifiedOrder", data::alipayOrder);
        actions.put("pay", p -> data.update(rootUrl()));
        http.start();
    }

    /** Starts a fresh server (seed data reloaded) on 127.0.0.1; port 0 picks a free port. */
    public static GasServer start(int port) {
        try {
            GasServer server = new GasServer(port);
            LOG.info("gas server stand-in at " + server.getBaseUrl());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base address for com.norlerio.net.HttpClient.setBaseUrl: http://127.0.0.1:<port>/api.php/ */
    public String getBaseUrl() {
        return rootUrl() + "api.php/";
    }

    private String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to the telephone (also written to the log), or null. */
    public String lastSmsCode(String telephone) {
        return sms.last(telephone);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gas.server.port", "8080"));
        final GasServer server = start(port);
        System.out.println("Gas server stand-in listening on " + server.getBaseUrl());
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(API)) {
                send(exchange, 404, "application/json", json(new GasData.Reply(404, "not found: " + path, new LinkedHashMap<String, Object>())));
                return;
            }
            String route = path.substring(API.length()).replaceAll("/+", "/");
            while (route.endsWith("/")) {
                route = route.substring(0, route.length() - 1);
            }
            byte[] body = MeterRecognizer.readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            GasData.Reply reply;
            if (route.equals("other/uploadRecognitionImage")) {
                MeterRecognizer.Result result = recognizer.recognize(contentType, body);
                Map<String, Object> meter = new LinkedHashMap<String, Object>();
                if (result.digits != null) {
                    meter.put("meter", result.digits);
                }
                reply = result.digits != null ? new GasData.Reply(200, "识别成功", meter) : new GasData.Reply(400, result.error, meter);
            } else if (route.startsWith("html/")) {
                String[] page = data.page(route.substring("html/".length()), params);
                StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                        .append(escape(page[0])).append("</title></head><body><h3>").append(escape(page[0])).append("</h3>");
                for (int i = 1; i < page.length; i++) {
                    html.append("<p>").append(escape(page[i])).append("</p>");
                }
                send(exchange, page.length > 1 ? 200 : 404, "text/html; charset=utf-8", html.append("</body></html>").toString());
                return;
            } else {
                Action action = actions.get(route);
                if (action == null) {
                    send(exchange, 404, "application/json", json(new GasData.Reply(404, "unknown action: " + route, new LinkedHashMap<String, Object>())));
                    return;
                }
                if (contentType == null || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                reply = action.run(params);
            }
            LOG.fine(exchange.getRequestMethod() + " " + route + " -> " + reply.code + " " + reply.message);
            send(exchange, 200, "application/json", json(reply));
        } catch (Exception e) {
            LOG.log(Level.WARNING, "request failed", e);
            send(exchange, 500, "application/json", json(new GasData.Reply(500, "服务器内部错误", new LinkedHashMap<String, Object>())));
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * The JSON text with every non-ASCII character escaped (backslash-u), so the answer reads the
     * same whatever charset a client decodes it with (the recognition upload uses the default).
     */
    private String json(GasData.Reply reply) {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", reply.code);
        envelope.put("message", reply.message);
        envelope.put("data", reply.data);
        String text = gson.toJson(envelope);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                out.append(c);
            } else {
                out.append(String.format("\\u%04x", (int) c));
            }
        }
        return out.toString();
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type.contains("charset") ? type : type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
