/*
 * Stand-in for the app's server, which can't be had: a small HTTP server written from the app's calls
 * (/work/shared/SERVER.md). Form posts in, JSON out; drivers and orders come from stubs/server/data.json
 * (or the file the system property dc.data names), all state stays in memory, each request is logged on one line.
 */
package dcserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DcServer {
    static final Map<String, String> NAMES = Map.ofEntries(Map.entry("1010", "经济型"), Map.entry("1020", "舒适型"),
            Map.entry("1030", "豪华型"), Map.entry("1050", "商务型"), Map.entry("1000", "豪华商务型"),
            Map.entry("1001", "接机"), Map.entry("1002", "送机"), Map.entry("1003", "接站"), Map.entry("1004", "送站"),
            Map.entry("1005", "接码头"), Map.entry("1006", "送码头"));
    static final List<String> PATHS = List.of("login", "logout", "reportPosition", "getHallOrder", "robJsjOrder",
            "getJsjOrderDetail", "getBcOrderDetail", "getMyOrder", "updateTime", "routeDetail", "sendSms",
            "updateOrderFlow", "finshOrder", "FinshPay", "createQRCode", "ScanCode", "getDriverConfig",
            "setDriverConfig", "modifyPass");
    static final String DRIVER = "driverName,driverMobile,carNoArea,carNo,carTypeName,carTypeId,colorName,companyName,password";
    static final String ROW = "orderUuid,orderType,price,useTime,carTypeName,depart,termini,productName,status";
    static final String JSJ = "orderUuid,orderCode,useTime,carTypeName,depart,departDetail,termini,terminiDetail,flightNo,"
            + "tipFlight,tipDriver,price,stJw,endJw,paName,paMobile,productName,cancelReason,status,timeStatus";
    static final String BC = "orderCode,orderUuid,paName,paMobile,useTime,price,depart,departDetail,useDays,productName,"
            + "carTypeName,stJw,status,timeStatus,tipDriver,cancelReason,packageDescription,kilometres,hours,"
            + "nonOccupancySurcharge,hotelExpense,catering,overTime,overKm";
    static final DateTimeFormatter MIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Map<String, JSONObject> drivers = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();       // token -> driver mobile
    private final Map<String, JSONObject> codes = new HashMap<>();    // order + purpose -> {code, km, proPay}
    private final Map<String, String> lastCode = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Random random = new Random();
    private final HttpServer http;

    private DcServer(int port) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("dc.data", "stubs/server/data.json"))), UTF_8));
        for (Object o : data.getJSONArray("drivers")) {
            JSONObject d = (JSONObject) o;
            d.put("carTypeName", NAMES.get(d.getString("carTypeId")));
            drivers.put(d.getString("driverMobile"), d);
        }
        JSONObject places = data.getJSONObject("places");
        LocalDate today = LocalDate.now();
        int n = 0;
        for (Object x : data.getJSONArray("orders")) {
            JSONObject o = (JSONObject) x;
            LocalDate date = today.plusDays(o.getIntValue("day"));
            o.put("useTime", date + " " + o.getString("time"));
            o.put("orderCode", "DC" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", ++n));
            o.put("carTypeName", NAMES.get(o.getString("carTypeId")));
            place(o, places.getJSONObject(o.getString("from")), "depart", "departDetail", "stJw");
            if (charter(o)) {
                o.put("productName", "包车");
                o.put("packageDescription", "每天" + o.getString("hours").replace(".0", "") + "小时" + o.getString("kilometres")
                        + "公里，超公里" + o.getString("overKm") + "元/公里，超时" + o.getString("overTime") + "元/小时");
                for (String k : List.of("nonOccupancySurcharge", "hotelExpense", "catering")) o.putIfAbsent(k, 0);
                JSONArray days = o.containsKey("days") ? o.getJSONArray("days") : new JSONArray();
                for (int i = 0; i < days.size(); i++)
                    for (String k : List.of("stTime", "endTime"))
                        days.getJSONObject(i).put(k, date.plusDays(i) + " " + days.getJSONObject(i).getString(k));
                o.put("days", days);
            } else {
                o.put("productName", NAMES.get(o.getString("productId")));
                place(o, places.getJSONObject(o.getString("to")), "termini", "terminiDetail", "endJw");
                for (String k : List.of("flightNo", "tipFlight")) o.putIfAbsent(k, "");
            }
            o.putIfAbsent("tipDriver", "");
            o.putIfAbsent("cancelReason", "");
            o.putIfAbsent("timeStatus", "3".equals(o.getString("status")) ? "4" : "0");
            o.put("track", new JSONArray());
            orders.put(o.getString("orderUuid"), o);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private static void place(JSONObject o, JSONObject p, String name, String detail, String jw) {
        o.put(name, p.getString("name"));
        o.put(detail, p.getString("detail"));
        o.put(jw, p.getString("jw"));
    }

    public static DcServer start(int port) throws IOException {
        return new DcServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String lastSmsCode(String orderUuid) {
        return lastCode.get(orderUuid);
    }

    public synchronized void markPaid(String orderUuid) {
        paid.add(orderUuid);
        orders.get(orderUuid).put("status", "3");
    }

    public synchronized JSONObject order(String uuid) {
        return orders.get(uuid);
    }

    public synchronized JSONObject driver(String mobile) {
        return drivers.get(mobile);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("DcServer running at " + start(Integer.parseInt(args[0])).getUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> p = new LinkedHashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        int status = 200;
        Object out;
        if (!PATHS.contains(name)) {
            status = 404;
            out = "not found";
        } else if (!name.equals("login") && !tokens.containsKey(p.get("token"))) {
            out = fail(911);
        } else {
            try {
                out = call(name, p, drivers.get(tokens.get(p.get("token"))));
            } catch (RuntimeException e) {
                status = 500;
                out = e.toString();
            }
        }
        byte[] body = out instanceof byte[] ? (byte[]) out : (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png"
                : out instanceof JSONObject ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.keySet().removeIf(k -> k.equals("token") || k.toLowerCase().contains("pass"));
        System.out.println(path + " " + shown + " -> " + status + " "
                + (out instanceof byte[] ? "PNG " + body.length + " bytes" : new String(body, UTF_8)));
    }

    private Object call(String name, Map<String, String> p, JSONObject d) {
        String mobile = d == null ? null : d.getString("driverMobile"), uuid = p.get("orderUUID");
        JSONObject o = orders.get(uuid);
        switch (name) {
            case "login": {
                JSONObject dr = drivers.get(p.get("mobile"));
                String pw = p.getOrDefault("password", "");
                if (dr == null) return fail(1001);
                if (!pw.matches("[0-9A-Fa-f]{40}")) return fail(1002);
                if (!pw.equals(dr.getString("password"))) return fail(1003);
                if (!dr.getBooleanValue("audited")) return fail(1004);
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, dr.getString("driverMobile"));
                JSONObject r = answer(true, token);
                r.put("total", pick(dr, DRIVER));
                return r;
            }
            case "logout":
                tokens.remove(p.get("token"));
                return answer(true, null);
            case "reportPosition": {
                JSONObject pos = new JSONObject();
                for (String k : List.of("position", "speed", "locationTime", "angle", "accuracy")) {
                    d.put(k, p.get(k));
                    pos.put(k, p.get(k));
                }
                JSONObject tracked = orders.get(p.get("orderUuid"));
                if (tracked != null) tracked.getJSONArray("track").add(pos);
                return answer(true, null);
            }
            case "getHallOrder":
                return answer(true, page(orders.values().stream()
                        .filter(x -> "1".equals(x.getString("status")) && in(d.getString("carType"), x.getString("carTypeId"))
                                && (charter(x) || in(d.getString("productId"), x.getString("productId"))))
                        .sorted(Comparator.comparing(x -> x.getString("useTime")))
                        .map(DcServer::row).collect(Collectors.toList()), p));
            case "robJsjOrder":
                if ("abnormal".equals(d.getString("state"))) return fail(2001);
                if (o == null || !"1".equals(o.getString("status"))) return answer(false, null);
                o.put("status", "2");
                o.put("timeStatus", "0");
                o.put("driver", mobile);
                return answer(true, null);
            case "getJsjOrderDetail":
            case "getBcOrderDetail":
                o = orders.get(p.get("uuid"));
                return o == null ? answer(false, null) : answer(true, pick(o, name.equals("getBcOrderDetail") ? BC : JSJ));
            case "getMyOrder":
                return myOrders(p, mobile);
            case "updateTime": {
                List<String> steps = List.of("0", "1", "2", "3");
                int t = o == null ? -1 : steps.indexOf(o.getString("timeStatus"));
                if (t < 0 || !mobile.equals(o.getString("driver")) || !"2".equals(o.getString("status"))
                        || !o.getString("timeStatus").equals(p.get("timeStatus"))) return answer(false, null);
                if (t == 0 && orders.values().stream().anyMatch(x -> mobile.equals(x.getString("driver"))
                        && "2".equals(x.getString("status")) && List.of("1", "2", "3").contains(x.getString("timeStatus"))))
                    return fail(2002);
                o.put("timeStatus", String.valueOf(t + 1));
                if (t == 3) o.put("status", "3");
                return answer(true, null);
            }
            case "routeDetail":
                if (o == null) return answer(false, null);
                return answer(true, o.getJSONArray("days").stream().map(x -> (JSONObject) x)
                        .filter(x -> x.containsKey("stTime")).map(x -> pick(x, "stTime,stKm,endTime,endKm,proPay"))
                        .collect(Collectors.toCollection(JSONArray::new)));
            case "sendSms": {
                if (o == null) return answer(false, null);
                String key = codeKey(p), old = codes.containsKey(key) ? codes.get(key).getString("code") : null, code;
                do code = String.format("%04d", random.nextInt(10000)); while (code.equals(old));
                JSONObject c = new JSONObject();
                c.put("code", code);
                c.put("km", p.get("km"));
                c.put("proPay", p.get("proPay"));
                codes.put(key, c);
                lastCode.put(uuid, code);
                System.out.println("SMS to " + o.getString("paMobile") + ": " + code);
                return answer(true, null);
            }
            case "updateOrderFlow": {
                JSONObject c = codes.get(codeKey(p));
                if (o == null || c == null || !c.getString("code").equals(p.get("validateCode"))) return fail(1);
                if (!Objects.equals(c.getString("km"), p.get("km"))) return fail(2);
                JSONArray days = o.getJSONArray("days");
                int day = Integer.parseInt(p.get("useDay"));
                while (days.size() < day) days.add(new JSONObject());
                JSONObject dd = days.getJSONObject(day - 1);
                String now = LocalDateTime.now().format(MIN);
                boolean start = "true".equals(p.get("isStart"));
                dd.put(start ? "stTime" : "endTime", now);
                dd.put(start ? "stKm" : "endKm", p.get("km"));
                if (!start) dd.put("proPay", p.getOrDefault("proPay", ""));
                return answer(true, now);
            }
            case "finshOrder":
                return o == null ? answer(false, null) : answer(true, new JSONArray(List.of(bill(o))));
            case "FinshPay": {
                JSONObject c = codes.get(uuid + "/finshOrder");
                boolean done = o != null && ("1".equals(p.get("finishType")) || "2".equals(p.get("finishType"))
                        && c != null && c.getString("code").equals(p.get("validateCode")));
                if (done) o.put("status", "3");
                return answer(done, null);
            }
            case "createQRCode":
                if (o == null) return answer(false, null);
                return png("orderUuid=" + uuid + "&totalPay=" + bill(o).getString("totalPay"));
            case "ScanCode":
                return answer(paid.contains(uuid), null);
            case "getDriverConfig":
                return answer(true, pick(d, "productId,carType"));
            case "setDriverConfig":
                d.put("productId", p.get("productId"));
                d.put("carType", p.get("carType"));
                return answer(true, null);
            default: // modifyPass
                if (!d.getString("password").equals(p.get("oldPass"))) return answer(false, null);
                d.put("password", p.get("newPass"));
                return answer(true, null);
        }
    }

    private JSONObject myOrders(Map<String, String> p, String mobile) {
        String period = p.getOrDefault("period", "1"), which = p.getOrDefault("whichClick", "");
        List<String> statuses = Arrays.asList(p.getOrDefault("orderStatus", "").split(","));
        List<JSONObject> mine = orders.values().stream()
                .filter(x -> mobile.equals(x.getString("driver")) && x.getString("orderType").equals(p.get("orderType"))
                        && statuses.contains(x.getString("status")))
                .filter(x -> period.equals("1") ? day(x).equals(which)
                        : !period.equals("2") || which.length() != 7 || day(x).startsWith(which))
                .sorted(Comparator.comparing((JSONObject x) -> x.getString("useTime")).reversed())
                .collect(Collectors.toList());
        List<JSONObject> rows = new ArrayList<>();
        if (period.equals("1")) {
            for (JSONObject x : mine) {
                JSONObject r = row(x);
                if ("1".equals(r.getString("orderType"))) r.remove("orderType");
                rows.add(r);
            }
        } else {
            Map<String, List<JSONObject>> groups = mine.stream().collect(Collectors.groupingBy(
                    x -> period.equals("3") ? day(x).substring(0, 7) : day(x), LinkedHashMap::new, Collectors.toList()));
            groups.forEach((k, v) -> rows.add(count("itemDate", k, "itemMoney", "itemNum", v)));
        }
        JSONObject r = answer(true, page(rows, p));
        if (!mine.isEmpty()) r.put("total", count("", null, "totalMoney", "totalNum", mine));
        return r;
    }

    private static JSONObject count(String dateKey, String date, String moneyKey, String numKey, List<JSONObject> list) {
        JSONObject c = new JSONObject();
        if (date != null) c.put(dateKey, date);
        c.put(moneyKey, money(list.stream().map(x -> num(x.getString("price"))).reduce(BigDecimal.ZERO, BigDecimal::add)));
        c.put(numKey, String.valueOf(list.size()));
        return c;
    }

    /** The charter's bill: per ended day the km and started hours past its package and the advance payment. */
    private static JSONObject bill(JSONObject o) {
        JSONObject map = new JSONObject();
        BigDecimal total = BigDecimal.ZERO;
        JSONArray days = o.containsKey("days") ? o.getJSONArray("days") : new JSONArray();
        for (int i = 0; i < days.size(); i++) {
            JSONObject d = days.getJSONObject(i);
            if (d.getString("endTime") == null || d.getString("stTime") == null) continue;
            int n = i + 1;
            BigDecimal km = num(d.getString("endKm")).subtract(num(d.getString("stKm"))).subtract(num(o.getString("kilometres")));
            if (km.signum() > 0) {
                BigDecimal price = km.multiply(num(o.getString("overKm")));
                map.put("overKm" + n, money(km));
                map.put("overKmPrice" + n, money(price));
                total = total.add(price);
            }
            long minutes = Duration.between(LocalDateTime.parse(d.getString("stTime"), MIN),
                    LocalDateTime.parse(d.getString("endTime"), MIN)).toMinutes() - Math.round(o.getDoubleValue("hours") * 60);
            if (minutes > 0) {
                BigDecimal price = num(o.getString("overTime")).multiply(BigDecimal.valueOf((minutes + 59) / 60));
                map.put("overTime" + n, String.valueOf(minutes));
                map.put("overTimePrice" + n, money(price));
                total = total.add(price);
            }
            BigDecimal pro = num(d.getString("proPay"));
            if (pro.signum() > 0) {
                map.put("proPay" + n, money(pro));
                total = total.add(pro);
            }
        }
        JSONObject r = new JSONObject();
        r.put("totalPay", money(total));
        r.put("map", map);
        return r;
    }

    private static byte[] png(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String codeKey(Map<String, String> p) {
        String purpose = p.get("isStart");
        return p.get("orderUUID") + "/" + purpose + ("finshOrder".equals(purpose) ? "" : "/" + p.get("useDay"));
    }

    private static JSONObject row(JSONObject o) {
        JSONObject r = pick(o, ROW);
        if (charter(o)) r.put("termini", o.getString("useDays"));
        return r;
    }

    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("reqPage", "1")), from = Math.min(list.size(), (page - 1) * 10);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + 10)));
    }

    private static JSONObject pick(JSONObject src, String fields) {
        JSONObject r = new JSONObject();
        for (String f : fields.split(",")) if (src.containsKey(f)) r.put(f, src.get(f));
        return r;
    }

    private static JSONObject answer(boolean ok, Object res) {
        JSONObject r = new JSONObject();
        r.put("ok", ok);
        if (res != null) r.put("res", res);
        return r;
    }

    private static JSONObject fail(int code) {
        JSONObject r = answer(false, null);
        r.put("returnCode", code);
        return r;
    }

    private static boolean charter(JSONObject o) {
        return "2".equals(o.getString("orderType"));
    }

    private static boolean in(String csv, String value) {
        return csv != null && Arrays.asList(csv.split(",")).contains(value);
    }

    private static String day(JSONObject o) {
        return o.getString("useTime").substring(0, 10).replace('-', '/');
    }

    private static BigDecimal num(String s) {
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String money(BigDecimal b) {
        return b.signum() == 0 ? "0" : b.stripTrailingZeros().toPlainString();
    }
}
