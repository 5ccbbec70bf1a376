/*
 * Stand-in for the farm platform server, which commands the farm's devices and is not rebuilt here.
 * It serves the app's HTTP calls (POST http://HOST:9080/mobile/login/<call>) and the control
 * WebSocket (ws://HOST:9081/websocket) from the small data file farm.json beside it, and the
 * device pictures under pic/. Every answer is computed from that data and the request; limits and
 * output states that the app sets are kept in memory while the server runs.
 *
 * Start it: mvn -q test-compile exec:java -Dexec.mainClass=stub.platform.PlatformServer
 *           -Dexec.classpathScope=test   [-Dexec.args="DATA_FILE HOST"]
 */
package stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PlatformServer {
    public static final int HTTP_PORT = 9080;
    public static final int WS_PORT = 9081;
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private final File dataDir;
    private final JSONObject data;
    private HttpServer http;
    private WebSocketServer ws;

    public PlatformServer(File dataFile) throws IOException, JSONException {
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        PlatformServer server = new PlatformServer(new File(args.length > 0 ? args[0] : "stubs/server/farm.json"));
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        server.start(host);
        System.out.println("platform stand-in: http://" + host + ":" + HTTP_PORT + "/ and ws://" + host + ":" + WS_PORT + "/websocket");
    }

    public void start(String host) throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        final CountDownLatch started = new CountDownLatch(1);
        ws = new WebSocketServer(new InetSocketAddress(host, WS_PORT)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(control(message));
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.err.println("websocket: " + ex);
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.setReuseAddr(true);
        ws.start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IOException("WebSocket server did not start on port " + WS_PORT);
        }
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        ws.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            if (path.startsWith("/pic/") && !path.contains("..")) {
                File picture = new File(dataDir, path.substring(1));
                if (picture.isFile()) {
                    type = "image/png";
                    body = Files.readAllBytes(picture.toPath());
                } else {
                    status = 404;
                    body = "{\"success\":\"01\"}".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                byte[] request = exchange.getRequestBody().readAllBytes();
                Map<String, String> params = parseParams(exchange.getRequestHeaders().getFirst("Content-Type"), request);
                String answer = answer(path.replaceFirst("^/mobile/login/", ""), params);
                if (answer == null) {
                    status = 404;
                    answer = "{\"success\":\"01\"}";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = ("{\"success\":\"03\",\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads a POST body sent as application/x-www-form-urlencoded or as multipart/form-data.
     */
    static Map<String, String> parseParams(String contentType, byte[] body) {
        Map<String, String> params = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.replaceFirst(".*boundary=", "").replace("\"", "");
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4);
                params.put(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        } else {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    synchronized String answer(String call, Map<String, String> p) throws JSONException, ParseException {
        switch (call) {
            case "login":
                return login(p.get("username"), p.get("password"));
            case "getArea":
                return areas(p.get("id")).toString();
            case "getCj":
                return devices(p.get("id"), p.get("type"), "cjData").toString();
            case "getKz":
                return devices(p.get("id"), p.get("type"), "kzsbs").toString();
            case "getZxSingle":
                return history(p.get("cjid"), p.get("type"));
            case "updateSxx":
                return updateLimits(p.get("cjid"), p.get("sx"), p.get("xx"));
            case "getAll":
                return allDevices(p.get("qyid")).toString();
            case "getWarnNotify":
                return warnings(p.get("qyid")).toString();
            default:
                return null;
        }
    }

    private String login(String username, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
                return new JSONObject().put("success", "00").put("qyid", user.getString("qyid")).toString();
            }
        }
        return new JSONObject().put("success", "01").put("msg", "用户名或密码错误").toString();
    }

    private JSONArray areas(String qyid) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray areas = data.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            if (area.getString("qyid").equals(qyid)) {
                result.put(new JSONObject().put("qyareaid", area.getString("qyareaid")).put("qyareaname", area.getString("qyareaname")));
            }
        }
        return result;
    }

    private JSONObject area(String qyareaid) throws JSONException {
        JSONArray areas = data.getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            if (areas.getJSONObject(i).getString("qyareaid").equals(qyareaid)) {
                return areas.getJSONObject(i);
            }
        }
        throw new JSONException("no area " + qyareaid);
    }

    /**
     * The company's devices (type 1, id = qyid), one device (type 2, id = qysbid) or, with no type,
     * an area's devices (id = qyareaid).
     */
    private List<JSONObject> select(String id, String type) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            boolean match;
            if ("1".equals(type)) {
                match = area(device.getString("qyareaid")).getString("qyid").equals(id);
            } else if ("2".equals(type)) {
                match = device.getString("qysbid").equals(id);
            } else {
                match = device.getString("qyareaid").equals(id);
            }
            if (match) {
                result.add(device);
            }
        }
        return result;
    }

    /**
     * getCj lists the devices that collect readings, getKz those with outputs and the cameras
     * (type 4), each with that list.
     */
    private JSONArray devices(String id, String type, String list) throws JSONException, ParseException {
        JSONArray result = new JSONArray();
        for (JSONObject device : select(id, type)) {
            JSONArray items = device.getJSONArray(list);
            if (items.length() == 0 && !(list.equals("kzsbs") && device.getString("qysbtype").equals("4"))) {
                continue;
            }
            JSONObject node = new JSONObject();
            for (String key : new String[]{"qysbid", "qysbmc", "qysbjc", "qysbtype"}) {
                node.put(key, device.getString(key));
            }
            if (list.equals("cjData")) {
                JSONArray readings = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    readings.put(reading(items.getJSONObject(i)));
                }
                items = readings;
            }
            node.put(list, items);
            result.put(node);
        }
        return result;
    }

    private JSONObject reading(JSONObject cj) throws JSONException, ParseException {
        JSONObject node = new JSONObject();
        for (String key : new String[]{"qysbcjid", "qysbcjname", "qysbcjbm", "qysbcjunit", "qysx", "qyxx"}) {
            node.put(key, cj.getString(key));
        }
        JSONArray history = cj.getJSONArray("history");
        if (history.length() == 0) {
            node.put("qysbcjnewdata", "null").put("qysbcjlasttime", "null");
        } else {
            JSONArray last = history.getJSONArray(history.length() - 1);
            node.put("qysbcjnewdata", String.valueOf(last.getDouble(1)));
            node.put("qysbcjlasttime", String.valueOf(millis(last.getString(0))));
        }
        return node;
    }

    /**
     * The entry of a device list ("cjData" or "kzsbs") whose key holds id, or null.
     */
    private JSONObject find(String list, String key, String id) throws JSONException {
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONArray items = devices.getJSONObject(i).getJSONArray(list);
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getString(key).equals(id)) {
                    return items.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /**
     * One reading's history for a period: 1, the 24 hours up to its last value; 2, its latest
     * six values; 3, daily averages; 4, monthly averages.
     */
    private String history(String cjid, String type) throws JSONException, ParseException {
        JSONObject cj = find("cjData", "qysbcjid", cjid);
        JSONArray dataArray = new JSONArray();
        JSONArray timeArray = new JSONArray();
        if (cj == null) {
            return new JSONObject().put("qysbcjbm", "").put("dataArray", dataArray).put("timeArray", timeArray).toString();
        }
        JSONArray history = cj.getJSONArray("history");
        int n = history.length();
        long lastTime = n == 0 ? 0 : millis(history.getJSONArray(n - 1).getString(0));
        // period 0 to 3 is type 1 to 4; each labels its points with its own pattern
        int period = java.util.Arrays.asList("1", "2", "3", "4").indexOf(type);
        String[] labels = {"HH:mm", "MM-dd HH:mm", "MM-dd", "yyyy-MM"};
        SimpleDateFormat format = period < 0 ? null : new SimpleDateFormat(labels[period]);
        Map<String, double[]> groups = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            long time = millis(history.getJSONArray(i).getString(0));
            double value = history.getJSONArray(i).getDouble(1);
            if (format == null || (period == 0 && lastTime - time >= 24L * 3600 * 1000) || (period == 1 && i < n - 6)) {
                continue;
            }
            String label = format.format(time);
            double[] sum = groups.computeIfAbsent(label, k -> new double[2]);
            sum[0] += value;
            sum[1]++;
        }
        for (Map.Entry<String, double[]> group : groups.entrySet()) {
            timeArray.put(group.getKey());
            dataArray.put(Math.round(group.getValue()[0] / group.getValue()[1] * 100) / 100.0);
        }
        return new JSONObject().put("qysbcjbm", cj.getString("qysbcjbm"))
                .put("dataArray", dataArray).put("timeArray", timeArray).toString();
    }

    private String updateLimits(String cjid, String sx, String xx) throws JSONException {
        JSONObject cj = find("cjData", "qysbcjid", cjid);
        if (cj == null || sx == null || xx == null) {
            return null;
        }
        cj.put("qysx", sx).put("qyxx", xx);
        return new JSONObject().put("success", "00").toString();
    }

    private JSONArray allDevices(String qyid) throws JSONException, ParseException {
        JSONArray result = new JSONArray();
        for (JSONObject device : select(qyid, "1")) {
            result.put(new JSONObject()
                    .put("qysbid", device.getString("qysbid"))
                    .put("qysbmc", device.getString("qysbmc"))
                    .put("areaName", area(device.getString("qyareaid")).getString("qyareaname"))
                    .put("qysbcreatetime", String.valueOf(millis(device.getString("qysbcreatetime"))))
                    .put("qysbpic", device.getString("qysbpic")));
        }
        return result;
    }

    /**
     * The company's alarms: every reading whose last value is above its upper limit (flag up) or
     * below its lower limit (flag low).
     */
    private JSONArray warnings(String qyid) throws JSONException, ParseException {
        JSONArray result = new JSONArray();
        for (JSONObject device : select(qyid, "1")) {
            JSONArray readings = device.getJSONArray("cjData");
            for (int i = 0; i < readings.length(); i++) {
                JSONObject cj = readings.getJSONObject(i);
                JSONArray history = cj.getJSONArray("history");
                if (history.length() == 0) {
                    continue;
                }
                JSONArray last = history.getJSONArray(history.length() - 1);
                double value = last.getDouble(1);
                String flag = null;
                if (!cj.getString("qysx").isEmpty() && value > Double.parseDouble(cj.getString("qysx"))) {
                    flag = "up";
                } else if (!cj.getString("qyxx").isEmpty() && value < Double.parseDouble(cj.getString("qyxx"))) {
                    flag = "low";
                }
                if (flag != null) {
                    result.put(new JSONObject()
                            .put("areaName", area(device.getString("qyareaid")).getString("qyareaname"))
                            .put("name", cj.getString("qysbcjname"))
                            .put("qysbcjunit", cj.getString("qysbcjunit"))
                            .put("data", String.valueOf(value))
                            .put("time", String.valueOf(millis(last.getString(0))))
                            .put("flag", flag));
                }
            }
        }
        return result;
    }

    /**
     * A control message is a JSON array of {"id","value","method":"control",...}. Each known
     * output takes the value as its state; the answer is 00, 01 for an unknown output, 03 for a
     * message that is not understood.
     */
    synchronized String control(String message) {
        try {
            JSONArray commands = new JSONArray(message);
            for (int c = 0; c < commands.length(); c++) {
                JSONObject command = commands.getJSONObject(c);
                if (!"control".equals(command.optString("method"))) {
                    return "{\"success\":\"03\"}";
                }
                JSONObject output = find("kzsbs", "qysbkzid", command.getString("id"));
                if (output == null) {
                    return "{\"success\":\"01\"}";
                }
                output.put("qysbkzlaststatus", command.getString("value"));
            }
            return "{\"success\":\"00\"}";
        } catch (JSONException e) {
            return "{\"success\":\"03\"}";
        }
    }

    private static long millis(String time) throws ParseException {
        return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
    }
}
