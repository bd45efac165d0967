package stubservers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvetor.noticekeeplive.bcprov.SM2Utils;
import com.hdgq.locationlib.bcprov.AESOperator;
import com.hdgq.locationlib.bcprov.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-ins for the two servers the module talks to and that can't be had here, each a small HTTP
 * program on this machine's loopback:
 * <ul>
 * <li>the freight platform: registers a client (credentials from its data file, the client's SM2
 * public key from the request) and answers with its send addresses, each with a key pair of its
 * own, and the interval, encrypted for the client; at each send address it decrypts a report with
 * that address's private key, keeps the notes per address (start adds, stop removes), logs the
 * location, and answers with that report's notes, encrypted for the client;</li>
 * <li>the driver's order source: {@code GET ?drivertel=...} answers that driver's notes from its
 * data file, an empty list for an unknown driver.</li>
 * </ul>
 * Encrypted means: a fresh AES key, SM2-encrypted (C1C3C2, hex), and the content AES/ECB (Base64).
 * Run: {@code platform PORT DATA_FILE} or {@code orders PORT DATA_FILE}; port 0 takes a free one.
 */
public class StubServers {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: StubServers platform|orders PORT DATA_FILE");
            System.exit(2);
        }
        int port = Integer.parseInt(args[1]);
        String url = "platform".equals(args[0]) ? new Platform(port, args[2]).baseUrl() : new Orders(port, args[2]).baseUrl();
        System.out.println(args[0] + " listening at " + url);
    }

    static JSONObject readData(String dataFile) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** A server on the loopback address; each request is answered with JSON. */
    abstract static class Loopback {
        final HttpServer server;

        Loopback(int port) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                byte[] reply;
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    reply = answer(exchange, body).toJSONString().getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new byte[0];
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.length == 0 ? 500 : 200, reply.length == 0 ? -1 : reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            server.start();
        }

        abstract JSONObject answer(HttpExchange exchange, String body);

        public String baseUrl() {
            return "http://localhost:" + server.getAddress().getPort();
        }

        public void stop() {
            server.stop(0);
        }
    }

    /** The freight platform. */
    public static class Platform extends Loopback {
        private final JSONObject data;
        private final Map<String, Map<String, String>> addressKeys = new HashMap<>();
        private final Map<String, Map<String, JSONObject>> notes = new HashMap<>();
        private final Map<String, String> clientKeys = new HashMap<>();

        public Platform(int port, String dataFile) throws IOException {
            super(port);
            data = readData(dataFile);
            for (Object address : data.getJSONArray("addresses")) {
                String name = ((JSONObject) address).getString("name");
                addressKeys.put(name, SM2Utils.generateKeyPair());
                notes.put(name, new LinkedHashMap<>());
            }
        }

        /** The notes this address keeps, in the order they were started. */
        public synchronized List<JSONObject> notesAt(String address) {
            return new ArrayList<>(notes.get(address).values());
        }

        @Override
        synchronized JSONObject answer(HttpExchange exchange, String body) {
            String path = exchange.getRequestURI().getPath();
            JSONObject request = JSON.parseObject(body);
            if (path.equals("/initSendInfo")) return register(request);
            if (path.startsWith("/send/") && addressKeys.containsKey(path.substring(6))) {
                return receive(path.substring(6), request);
            }
            return reply(404, "没有这个地址", null);
        }

        private JSONObject register(JSONObject request) {
            String appId = request.getString("appId");
            for (Object entry : data.getJSONArray("apps")) {
                JSONObject app = (JSONObject) entry;
                if (app.getString("appId").equals(appId)
                        && app.getString("appSecurity").equals(request.getString("appSecurity"))
                        && app.getString("enterpriseSenderCode").equals(request.getString("enterpriseSenderCode"))) {
                    clientKeys.put(appId, request.getString("publicKey"));
                    JSONArray urls = new JSONArray();
                    for (Object address : data.getJSONArray("addresses")) {
                        String name = ((JSONObject) address).getString("name");
                        JSONObject url = new JSONObject();
                        url.put("url", baseUrl() + "/send/" + name);
                        url.put("publicKey", addressKeys.get(name).get("public_key_name"));
                        url.put("weight", ((JSONObject) address).getIntValue("weight"));
                        urls.add(url);
                    }
                    JSONObject content = new JSONObject();
                    content.put("time", data.getLongValue("sendInterval"));
                    content.put("urlInfoList", urls);
                    System.out.println("[platform] registered " + appId);
                    return reply(0, "成功", encrypt(content.toJSONString(), request.getString("publicKey")));
                }
            }
            return reply(1001, "appId、appSecurity或enterpriseSenderCode不正确", null);
        }

        private JSONObject receive(String address, JSONObject request) {
            String clientKey = clientKeys.get(request.getString("appId"));
            if (clientKey == null) return reply(1002, "客户端未初始化", null);
            JSONObject report;
            try {
                byte[] privateKey = Util.hexToByte(addressKeys.get(address).get("private_key_name"));
                String key = new String(SM2Utils.decrypt132(privateKey, Util.hexToByte(request.getString("encryptedCode"))),
                        StandardCharsets.UTF_8);
                report = JSON.parseObject(AESOperator.getInstance().decryptECB(request.getString("encryptedContent"), key));
            } catch (Exception e) {
                return reply(1003, "解密失败", null);
            }
            int type = report.getIntValue("type");
            JSONArray reported = report.getJSONArray("shippingNoteInfos");
            List<String> numbers = new ArrayList<>();
            for (Object entry : reported) {
                JSONObject note = (JSONObject) entry;
                String number = note.getString("shippingNoteNumber");
                numbers.add(number);
                if (type == 0 || type == 4) notes.get(address).put(number, note);
                else if (type == 1 || type == 3) notes.get(address).remove(number);
            }
            System.out.println("[platform] " + address + ": " + (type == 1 || type == 3 ? "stop " : "start ") + numbers
                    + " at " + report.getDouble("longitude") + "," + report.getDouble("latitude")
                    + " time " + report.getLongValue("locationTime"));
            return reply(0, "成功", encrypt(reported.toJSONString(), clientKey));
        }

        private static JSONObject encrypt(String content, String publicKey) {
            try {
                StringBuilder key = new StringBuilder();
                while (key.length() < 16) key.append(Character.forDigit(RANDOM.nextInt(36), 36));
                JSONObject encrypted = new JSONObject();
                encrypted.put("encryptedCode", SM2Utils.encrypt132(key.toString().getBytes(StandardCharsets.UTF_8), Util.hexToByte(publicKey)));
                encrypted.put("encryptedContent", AESOperator.getInstance().encryptECB(content, key.toString()));
                return encrypted;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        private static JSONObject reply(int code, String msg, JSONObject data) {
            JSONObject reply = new JSONObject();
            reply.put("code", code);
            reply.put("msg", msg);
            reply.put("data", data);
            return reply;
        }
    }

    /** The driver's order source. */
    public static class Orders extends Loopback {
        private final JSONObject drivers;

        public Orders(int port, String dataFile) throws IOException {
            super(port);
            drivers = readData(dataFile);
        }

        @Override
        JSONObject answer(HttpExchange exchange, String body) {
            String driver = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("drivertel=")) driver = URLDecoder.decode(pair.substring(10), StandardCharsets.UTF_8);
            }
            JSONObject reply = new JSONObject();
            if (driver == null) {
                reply.put("status", 1);
                reply.put("msg", "drivertel不能为空");
                return reply;
            }
            JSONArray notes = drivers.getJSONArray(driver);
            JSONObject data = new JSONObject();
            data.put("pageContent", notes == null ? new JSONArray() : notes);
            reply.put("status", 0);
            reply.put("data", data);
            System.out.println("[orders] " + driver + ": " + data.getJSONArray("pageContent").size() + " note(s)");
            return reply;
        }
    }
}
