// Replacement of the app's server: the /api/ actions, the state they keep and the replies the app reads.
package posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;
import posserver.Order.Invoice;
import posserver.Order.Row;
import posserver.Order.Table;

/**
 * Answers each /api/ call under one lock: handle passes the parameters to dispatch, which wants a
 * token from login on every action except login and getusers, and any Fail becomes an error reply.
 * Users, menu, clients, gateways and taxes start from the seed file read once, while orders,
 * bills, invoices, online payments and the waiting list live only in memory. Rows gather on a
 * table's order, printkot groups unsent rows by kitchen, and saveinvoice freezes the bill built
 * from totals and frees the table. Doubles given to obj are rounded to two decimals by el and num.
 */
final class Api {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Set<String> ROW_FIELDS = Set.of("qntdisplay", "selling", "type_id", "paxid", "instruction", "extranotes");
    private static final Set<String> ORDER_FIELDS = Set.of("pax", "phone", "clientname", "percentage", "discounts", "advanceamount",
            "clientid", "clientidtmp", "accountid", "gatewayid", "amount", "cash", "change", "lastdigit", "receiptid", "roomno",
            "complementary", "complementaryby", "notes", "printfromdevice");

    private final JsonObject seed, config, company;
    final Path images;
    private final String printerHost;
    private final int printerPort;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<Integer, JsonObject> users, restaurants, kitchens, categories, products, gateways, offers, clients;
    private final Map<Integer, Table> tables = new LinkedHashMap<>();
    private final Map<Integer, Invoice> invoices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tmpInvoices = new HashMap<>();
    private final Map<String, JsonObject> waiting = new LinkedHashMap<>(), online = new HashMap<>();
    private final List<JsonObject> stockOrders = new ArrayList<>(), credits = new ArrayList<>();
    private int rowSeq, kotSeq, tmpSeq, invSeq, onlineSeq, waitSeq;

    Api(Path seedFile, String printerHost, int printerPort) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        images = seedFile.toAbsolutePath().getParent().resolve("images");
        this.printerHost = printerHost;
        this.printerPort = printerPort;
        config = seed.getAsJsonObject("config");
        company = seed.getAsJsonObject("company");
        users = index("users");
        restaurants = index("restaurants");
        kitchens = index("kitchens");
        categories = index("categories");
        products = index("products");
        gateways = index("gateways");
        offers = index("offers");
        clients = index("clients");
        for (JsonElement e : seed.getAsJsonArray("tables")) {
            Table t = new Table(e.getAsJsonObject());
            tables.put(t.id, t);
        }
        invSeq = seed.get("invoicestart").getAsInt() - 1;
    }

    private Map<Integer, JsonObject> index(String key) {
        Map<Integer, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray(key)) m.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        return m;
    }

    /** A refusal the app shows: {"status":"error","msg":...}. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg, null, false, false);
        }
    }

    // ---- small JSON and parameter helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Double) return new JsonPrimitive(num((Double) v));
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** Two decimals; whole numbers without a fraction (1 rather than 1.0). */
    static Number num(double d) {
        double r = r2(d);
        return r == Math.rint(r) && Math.abs(r) < 1e15 ? (Number) (long) r : (Number) r;
    }

    static double r2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", r2(d));
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static double dbl(String v, String what) {
        try {
            return Double.parseDouble(v.trim().replace(",", "."));
        } catch (RuntimeException e) {
            throw new Fail("Invalid " + what + ": " + v);
        }
    }

    private static int integer(String v, String what) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            throw new Fail("Invalid " + what + ": " + v);
        }
    }

    private static String b64(String v, String what) {
        try {
            return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new Fail("Invalid " + what);
        }
    }

    private static JsonElement parse(String json, String what) {
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            throw new Fail("Invalid " + what);
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    private static JsonObject ok(String msg) {
        return obj("status", "success", "msg", msg);
    }

    // ---- dispatch ----

    /** Answers one /api/ call; base is "http://host:port" as the app reached it. */
    synchronized String handle(Map<String, String> p, String base) {
        JsonElement r;
        try {
            r = dispatch(p, base);
        } catch (Fail f) {
            r = obj("status", "error", "msg", f.getMessage());
            if ("resume".equals(p.get("action"))) r.getAsJsonObject().addProperty("redirect", "0");
        }
        return r.isJsonPrimitive() ? r.getAsString() : GSON.toJson(r);
    }

    private JsonElement dispatch(Map<String, String> p, String base) {
        String a = s(p, "action");
        if (a.equals("login")) return login(p);
        if (a.equals("getusers")) return obj("users", userMap());
        JsonObject user = tokens.get(s(p, "token"));
        if (user == null) throw new Fail("Session expired, please log in again");
        switch (a) {
            case "getrestaurant": return getrestaurant();
            case "getproductsbygroup": return getproductsbygroup(p);
            case "getsalesdetails": return state(table(p), "");
            case "getproductbyproduct": return addRow(table(p), product(s(p, "product")));
            case "getproductbyserialno": return addRow(table(p), productBySerial(s(p, "serial")));
            case "updatecell": return updatecell(p);
            case "updatecellarray": return updatecellarray(p);
            case "deleterow": return deleterow(p);
            case "deletetag": return deletetag(p);
            case "getprenotes": return prenotes();
            case "getinclusiveprice": return inclusivePrice(p);
            case "resume": return resume(p);
            case "printkot": return printkot(table(p));
            case "cancelorder": return cancelorder(p);
            case "stockorder": return stockorder(p, user);
            case "outfordelivery": return outfordelivery(p);
            case "gettaxsummary": return taxsummary(table(p));
            case "getclientbymobile": return clientsBy(s(p, "mobile"), !s(p, "searchby").isEmpty());
            case "addclient": return addclient(p);
            case "coupondiscount": return coupon(p);
            case "offer": return offer(p);
            case "printinvoice": return printinvoice(p, user);
            case "printinvoicedetails": return printinvoicedetails(p, base);
            case "bookedroom": return seed.getAsJsonObject("rooms");
            case "payments": return payments(p);
            case "gateway": return gateway(p);
            case "saveinvoice": return saveinvoice(p, user);
            case "getinvoicedetails": return invoiceDetails(s(p, "invoice"), base);
            case "getlastinvoices": return lastInvoices();
            case "getpaytmqr": return paytmqr(p);
            case "checkpaytmqr": return checkOnline(s(p, "txnid"), "qr", null);
            case "paytmotp": return paytmotp(p);
            case "sendpaymentlink": return sendpaymentlink(p);
            case "checkpayment": return checkOnline(s(p, "smsid"), "link", s(p, "tabid"));
            case "sendsmscredit": return sendsmscredit(p);
            case "receivesmscredit": return receivesmscredit(p);
            case "payment": return gatewayMap(false);
            case "dayend": return dayend(p);
            case "waitinglist": return waitinglist(p);
            case "removewaiting": return removewaiting(p);
            case "waitingsms": return waitingsms(p);
            default: throw new Fail("Unknown action " + a);
        }
    }

    // ---- login and bootstrap ----

    private JsonObject login(Map<String, String> p) {
        String card = s(p, "card");
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (!card.isEmpty() ? card.equals(str(u, "card"))
                    : str(u, "username").equalsIgnoreCase(s(p, "id")) && str(u, "password").equals(s(p, "password"))) user = u;
        }
        if (user == null) throw new Fail(card.isEmpty() ? "Wrong username or password" : "Unknown card");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        JsonObject cfg = config.deepCopy();
        cfg.add("currency", seed.get("currency"));
        cfg.add("users", userMap());
        JsonObject offerMap = new JsonObject();
        offers.forEach((id, o) -> offerMap.add(id.toString(), obj("id", id, "offer", str(o, "offer"))));
        cfg.add("offers", offerMap);
        cfg.add("paymentgateway", gatewayMap(true));
        return obj("status", "success", "msg", "Welcome " + str(user, "username"), "token", token,
                "userdetails", obj("id", user.get("id"), "username", str(user, "username")),
                "dontgeneratebill", str(user, "dontgeneratebill"), "advancepayment", str(user, "advancepayment"), "config", cfg);
    }

    private JsonObject userMap() {
        JsonObject m = new JsonObject();
        users.forEach((id, u) -> m.add(id.toString(), obj("id", id, "username", str(u, "username"))));
        return m;
    }

    private JsonObject gatewayMap(boolean withOnline) {
        JsonObject m = new JsonObject();
        gateways.forEach((id, g) -> {
            JsonObject c = g.deepCopy();
            if (!withOnline) c.remove("onlinegateway");
            m.add(id.toString(), c);
        });
        return m;
    }

    /** [ {table id: table}, {restaurant id: restaurant} ]. */
    private JsonArray getrestaurant() {
        JsonObject tabs = new JsonObject(), rests = new JsonObject();
        for (Table t : tables.values()) tabs.add(String.valueOf(t.id), tableInfo(t));
        restaurants.forEach((id, r) -> {
            JsonObject c = r.deepCopy();
            c.addProperty("tables", tables.values().stream().filter(t -> t.rid == id).count());
            rests.add(id.toString(), c);
        });
        JsonArray a = new JsonArray();
        a.add(tabs);
        a.add(rests);
        return a;
    }

    private JsonObject tableInfo(Table t) {
        Order o = t.order;
        boolean busy = t.busy();
        long minutes = busy ? (System.currentTimeMillis() - o.start) / 60000 : 0;
        JsonObject x = obj("id", t.id, "rid", t.rid, "name", t.name(), "status", str(t.seed, "status"),
                "starttime", busy ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(o.start)) : "",
                "amount", busy ? totals(o).get("total") : el(0),
                "waiting", busy ? o.rows.stream().filter(r -> r.kot.isEmpty()).count() : 0,
                "itemCount", busy ? o.rows.size() : 0, "pax", o == null ? 0 : o.pax,
                "servicetaxgroup", t.seed.get("servicetaxgroup"), "time", busy ? String.format("%d:%02d", minutes / 60, minutes % 60) : "",
                "print", t.printed ? 1 : 0, "flag", busy ? 1 : 0, "zomato", seedOr(t, "zomato", "0"),
                "takeaway", t.type().equals("takeaway") ? 1 : 0, "homeDelivery", t.type().equals("homedelivery") ? 1 : 0,
                "newOrder", seedOr(t, "newOrder", "0"), "orderTiming", seedOr(t, "orderTiming", ""), "dineInOrder", seedOr(t, "dineInOrder", "0"));
        if (o != null && o.cells.containsKey("phone") && !o.cells.getOrDefault("clientname", "").isEmpty())
            x.addProperty("displayName", o.cells.get("clientname"));
        return x;
    }

    /** The table's own value of a tile marker in the data file, else the plain default. */
    private static String seedOr(Table t, String key, String plain) {
        return t.seed.has(key) ? str(t.seed, key) : plain;
    }

    /** Flat array of the group's categories (sub-categories point at their parent through mid), each with its products. */
    private JsonArray getproductsbygroup(Map<String, String> p) {
        int gid = integer(s(p, "gid"), "product group");
        JsonArray out = new JsonArray();
        categories.values().stream().filter(c -> c.get("group").getAsInt() == gid)
                .sorted((x, y) -> x.get("display_order").getAsInt() - y.get("display_order").getAsInt()).forEach(c -> {
                    JsonArray ps = new JsonArray();
                    for (JsonObject pr : products.values()) {
                        if (pr.get("cat").getAsInt() != c.get("id").getAsInt()) continue;
                        ps.add(obj("id", pr.get("id"), "service_name", str(pr, "service_name"), "veg", str(pr, "veg"),
                                "image_link1", str(pr, "image_link1"), "displayimage", str(pr, "displayimage"),
                                "bgColor", str(pr, "bgColor"), "abbr", str(pr, "abbr")));
                    }
                    out.add(obj("id", c.get("id"), "group_name", str(c, "group_name"), "active", 1, "display_order", c.get("display_order"),
                            "imagelink", str(c, "imagelink"), "iconlink", str(c, "iconlink"), "description", str(c, "description"),
                            "mid", c.get("mid"), "tags", str(c, "tags"), "bgcolor", str(c, "bgcolor"), "products", ps));
                });
        if (out.size() == 0) throw new Fail("Unknown product group " + gid);
        return out;
    }

    // ---- order taking ----

    private Table table(Map<String, String> p) {
        String id = s(p, "tabid");
        Table t = null;
        if (id.startsWith("T")) {
            try {
                t = tables.get(Integer.parseInt(id.substring(1)));
            } catch (NumberFormatException ignored) {
            }
        }
        if (t == null) throw new Fail("Unknown table " + id);
        return t;
    }

    private static Order order(Table t) {
        if (t.order == null) t.order = new Order();
        return t.order;
    }

    private static Order orderWithRows(Table t) {
        if (!t.busy()) throw new Fail("No items on table " + t.name());
        return t.order;
    }

    private static Row row(Table t, String rowid) {
        if (t.order != null) for (Row r : t.order.rows) if (r.rowid.equals(rowid)) return r;
        throw new Fail("Unknown row " + rowid);
    }

    private JsonObject product(String id) {
        JsonObject pr = null;
        try {
            pr = products.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (pr == null) throw new Fail("Unknown product " + id);
        return pr;
    }

    private JsonObject productBySerial(String serial) {
        for (JsonObject pr : products.values()) if (!serial.isEmpty() && serial.equals(str(pr, "serial"))) return pr;
        throw new Fail("No product with serial no. " + serial);
    }

    private JsonObject addRow(Table t, JsonObject pr) {
        Order o = order(t);
        Row r = new Row();
        r.rowid = String.valueOf(++rowSeq);
        r.srno = ++o.nextSrno;
        r.product = pr;
        r.selling = pr.get("price").getAsDouble();
        o.rows.add(r);
        return state(t, r.rowid);
    }

    /** The shared "order state" reply. */
    private JsonObject state(Table t, String lastadded) {
        Order o = t.order;
        JsonObject items = new JsonObject();
        if (o != null) for (Row r : o.rows) items.add(r.rowid, rowJson(r));
        JsonObject x = obj("status", "success", "lastadded", lastadded, "totalitem", o == null ? 0 : o.totalItems(),
                "items", items, "pax", String.valueOf(o == null ? 0 : o.pax));
        if (o != null) {
            o.cells.forEach(x::addProperty);
            if (o.cells.containsKey("phone") && !x.has("clientname")) x.addProperty("clientname", "");
        }
        return x;
    }

    private JsonObject rowJson(Row r) {
        JsonObject pr = r.product;
        JsonObject tags = new JsonObject();
        r.tags.forEach((k, v) -> tags.add(k, el(v)));
        JsonObject x = obj("rowid", r.rowid, "srno", r.srno, "item", str(pr, "service_name"), "taxgroup", pr.get("taxgroup"),
                "qntdisplay", r.qty, "selling", money(r.selling), "unittype", str(pr, "unittype"), "paxid", r.paxid,
                "type_id", r.typeId, "tags", tags, "tagflag", String.valueOf(!r.tags.isEmpty()), "instruction", r.instruction,
                "extranotes", r.extranotes, "kot", r.kot, "image_link1", str(pr, "image_link1"), "tagoption", null, "tagoption2", null);
        if (pr.has("typeprice")) x.add("typeprice", pr.get("typeprice"));
        if (pr.has("addons")) {
            JsonObject opts = new JsonObject();
            for (JsonElement e : pr.getAsJsonArray("addons")) {
                JsonObject a = e.getAsJsonObject();
                String id = a.get("id").getAsString();
                opts.add(id, obj("id", a.get("id"), "name", str(a, "name"), "price", a.get("price"), "isselected", r.tags.containsKey(id) ? "1" : ""));
            }
            x.add("tagoption2", obj("0", opts));
        }
        return x;
    }

    private static String typeName(Row r) {
        JsonObject tp = r.product.getAsJsonObject("typeprice");
        return r.typeId != 0 && tp != null && tp.has(String.valueOf(r.typeId)) ? str(tp.getAsJsonObject(String.valueOf(r.typeId)), "name") : "";
    }

    private static void setRow(Row r, String f, String v) {
        switch (f) {
            case "qntdisplay":
                double q = dbl(v, "quantity");
                if (q <= 0) throw new Fail("Quantity must be more than 0");
                r.qty = q;
                break;
            case "selling":
                double price = dbl(v, "price");
                if (price < 0) throw new Fail("Price cannot be negative");
                r.selling = price;
                break;
            case "type_id":
                int id = integer(v, "price type");
                JsonObject tp = r.product.getAsJsonObject("typeprice");
                if (id != 0) {
                    if (tp == null || !tp.has(String.valueOf(id))) throw new Fail("Unknown price type " + v);
                    String typePrice = str(tp.getAsJsonObject(String.valueOf(id)), "price");
                    if (!typePrice.isEmpty()) r.selling = dbl(typePrice, "price");
                }
                r.typeId = id;
                break;
            case "paxid":
                if (!v.isBlank()) integer(v, "guest");
                r.paxid = v.trim();
                break;
            case "instruction":
                r.instruction = v;
                break;
            default:
                r.extranotes = v;
        }
    }

    private JsonObject updatecell(Map<String, String> p) {
        Table t = table(p);
        String f = s(p, "field"), v = p.getOrDefault("value", "");
        if ("tags".equals(s(p, "type"))) {
            Row r = row(t, s(p, "rowid"));
            JsonObject addon = null;
            if (r.product.has("addons"))
                for (JsonElement e : r.product.getAsJsonArray("addons"))
                    if (e.getAsJsonObject().get("id").getAsString().equals(f)) addon = e.getAsJsonObject();
            if (addon == null) throw new Fail("Unknown add-on " + f);
            r.tags.put(f, addon.get("price").getAsDouble());
            return state(t, r.rowid);
        }
        if (ROW_FIELDS.contains(f)) {
            Row r = row(t, s(p, "rowid"));
            setRow(r, f, v);
            return state(t, r.rowid);
        }
        if (!ORDER_FIELDS.contains(f)) throw new Fail("Unknown field " + f);
        Order o = order(t);
        v = v.trim();
        switch (f) {
            case "pax":
                int pax = integer(v, "guest count");
                if (pax < 0) throw new Fail("Invalid guest count: " + v);
                o.pax = pax;
                break;
            case "percentage":
                double pc = dbl(v.isEmpty() ? "0" : v, "discount %");
                if (pc < 0 || pc > 100) throw new Fail("Invalid discount %: " + v);
                o.cells.put(f, v.isEmpty() ? "0" : v);
                break;
            case "discounts":
            case "amount":
            case "cash":
                if (dbl(v.isEmpty() ? "0" : v, f) < 0) throw new Fail("Invalid " + f + ": " + v);
                o.cells.put(f, v);
                break;
            case "advanceamount":
                o.advance += dbl(v, "advance");
                o.cells.put(f, money(o.advance));
                break;
            case "clientid":
            case "clientidtmp":
                if (!clients.containsKey(integer(v, "client"))) throw new Fail("Unknown client " + v);
                o.cells.put(f, v);
                break;
            case "gatewayid":
                if (!gateways.containsKey(integer(v, "gateway"))) throw new Fail("Unknown gateway " + v);
                o.cells.put(f, v);
                break;
            default:
                o.cells.put(f, v);
        }
        JsonObject x = state(t, "");
        if (f.equals("percentage")) {
            JsonObject walkIn = clients.get(1);
            if (!x.has("phone")) x.addProperty("phone", str(walkIn, "phone"));
            if (!x.has("clientname")) x.addProperty("clientname", str(walkIn, "first_name"));
        }
        return x;
    }

    private JsonObject updatecellarray(Map<String, String> p) {
        Table t = table(p);
        JsonElement arr = parse(b64(s(p, "updatearray"), "updatearray"), "updatearray");
        if (!arr.isJsonArray()) throw new Fail("Invalid updatearray");
        String last = "";
        for (JsonElement e : arr.getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            Row r = row(t, str(c, "rowid"));
            if (!ROW_FIELDS.contains(str(c, "field"))) throw new Fail("Unknown field " + str(c, "field"));
            setRow(r, str(c, "field"), str(c, "value"));
            last = r.rowid;
        }
        return state(t, last);
    }

    private JsonObject deleterow(Map<String, String> p) {
        Table t = table(p);
        Row r = row(t, s(p, "rowid"));
        if (!r.kot.isEmpty()) {
            if (s(p, "reason").isEmpty()) throw new Fail("Give a reason to delete an item sent to the kitchen");
            r.reason = s(p, "reason");
            t.order.cancelled.add(r);
        }
        t.order.rows.remove(r);
        if (t.order.rows.isEmpty() && t.order.cancelled.isEmpty()) t.order = null;
        return state(t, "");
    }

    private JsonObject deletetag(Map<String, String> p) {
        Table t = table(p);
        Row r = row(t, s(p, "delete"));
        if (r.tags.remove(s(p, "typeid")) == null) throw new Fail("Add-on " + s(p, "typeid") + " is not on this item");
        return state(t, r.rowid);
    }

    private JsonObject prenotes() {
        JsonObject m = new JsonObject();
        int i = 0;
        for (JsonElement e : seed.getAsJsonArray("prenotes")) m.add(String.valueOf(++i), e);
        return m;
    }

    private double rate(int taxgroup) {
        double sum = 0;
        for (JsonElement e : seed.getAsJsonArray("taxes"))
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("groups"))
                if (g.getAsInt() == taxgroup) sum += e.getAsJsonObject().get("rate").getAsDouble();
        return sum;
    }

    /** Price before tax of a tax-inclusive price (plain text reply). */
    private JsonPrimitive inclusivePrice(Map<String, String> p) {
        double price = dbl(s(p, "price"), "price");
        return new JsonPrimitive(money(price * 100 / (100 + rate(integer(s(p, "taxgroup"), "tax group")))));
    }

    private JsonObject resume(Map<String, String> p) {
        orderWithRows(table(p));
        return ok("Order saved");
    }

    private JsonObject printkot(Table t) {
        Order o = t.order;
        if (o == null || o.rows.isEmpty() && o.cancelled.isEmpty()) throw new Fail("No items on table " + t.name());
        List<Row> send = new ArrayList<>();
        for (Row r : o.rows) if (r.kot.isEmpty()) send.add(r);
        send.addAll(o.cancelled);
        Map<Integer, List<Row>> byKitchen = new LinkedHashMap<>();
        for (Row r : send)
            byKitchen.computeIfAbsent(categories.get(r.product.get("cat").getAsInt()).get("kitchen").getAsInt(), k -> new ArrayList<>()).add(r);
        String date = now("yyyy-MM-dd"), time = now("HH:mm");
        JsonArray master = new JsonArray();
        JsonObject prints = new JsonObject();
        byKitchen.forEach((k, rows) -> {
            int kotid = ++kotSeq;
            JsonObject items = new JsonObject();
            for (Row r : rows) {
                JsonArray tags = new JsonArray();
                if (r.product.has("addons"))
                    for (JsonElement e : r.product.getAsJsonArray("addons"))
                        if (r.tags.containsKey(e.getAsJsonObject().get("id").getAsString())) tags.add(str(e.getAsJsonObject(), "name"));
                boolean gone = o.cancelled.contains(r);
                items.add(String.valueOf(items.size() + 1), obj("group", str(categories.get(r.product.get("cat").getAsInt()), "group_name"),
                        "qnt", r.qty, "item", str(r.product, "service_name"), "type", typeName(r), "status", gone ? "CANCELED" : "",
                        "tags", tags, "instruction", gone ? r.reason : r.instruction));
            }
            JsonObject kot = obj("title", str(kitchens.get(k), "title"), "table", String.valueOf(t.id), "kotid", String.valueOf(kotid),
                    "date", date, "time", time, "ip", printerHost, "port", String.valueOf(printerPort), "size", str(kitchens.get(k), "size"),
                    "kotitem", items, "clientdetails", "0");
            if (t.type().equals("takeaway")) kot.addProperty("takeaway", "1");
            if (t.type().equals("homedelivery")) kot.addProperty("homedelivery", "1");
            JsonObject client = clientByPhone(o.cells.getOrDefault("phone", ""));
            if (client != null && client.get("id").getAsInt() != 1) {
                kot.add("client", obj("first_name", str(client, "first_name"), "last_name", str(client, "lastname"), "phone", str(client, "phone"),
                        "address", str(client, "address"), "address2", str(client, "address2"), "city", str(client, "city"),
                        "pin", str(client, "pin"), "state", str(client, "state"), "country", str(client, "country"), "gstin", str(client, "gstin")));
                kot.addProperty("clientdetails", "1");
            }
            prints.add(String.valueOf(kotid), kot);
            master.add(obj("kotid", kotid, "kitchen", str(kitchens.get(k), "title"), "table", t.id, "date", date, "time", time, "items", rows.size()));
            o.kots.add(kotid);
        });
        for (Row r : send) r.kot = "PENDING";
        o.cancelled.clear();
        if (o.rows.isEmpty()) t.order = null;
        JsonObject x = ok(send.isEmpty() ? "Nothing new for the kitchen" : master.size() + " KOT sent");
        x.add("kotmaster", master);
        x.add("printkots", prints);
        return x;
    }

    private JsonObject cancelorder(Map<String, String> p) {
        Table t = table(p);
        if (t.order == null) throw new Fail("No order on table " + t.name());
        if (!users.containsKey(integer(s(p, "aid"), "user"))) throw new Fail("Unknown user " + s(p, "aid"));
        t.order = null;
        t.printed = false;
        return ok("Order cancelled");
    }

    private JsonObject stockorder(Map<String, String> p, JsonObject user) {
        Table t = table(p);
        Order o = orderWithRows(t);
        JsonArray items = new JsonArray();
        for (Row r : o.rows) items.add(obj("product", r.product.get("id"), "item", str(r.product, "service_name"), "qnt", r.qty));
        stockOrders.add(obj("id", stockOrders.size() + 1, "table", t.id, "adminid", s(p, "adminid").isEmpty() ? user.get("id") : s(p, "adminid"),
                "date", now("yyyy-MM-dd HH:mm:ss"), "items", items));
        t.order = null;
        JsonObject x = ok("Stock request " + stockOrders.size() + " sent");
        x.addProperty("id", String.valueOf(stockOrders.size()));
        return x;
    }

    private JsonObject outfordelivery(Map<String, String> p) {
        Table t = table(p);
        Order o = orderWithRows(t);
        if (t.type().isEmpty()) throw new Fail(t.name() + " is not a take-away or delivery order");
        if (o.dispatched) throw new Fail("Order on " + t.name() + " was already sent");
        o.dispatched = true;
        return ok(t.type().equals("homedelivery") ? "Order is out for delivery" : "Order is ready for pick-up");
    }

    // ---- totals, clients, discounts ----

    /** subtotal, tax{}, charge{}, discount, roundoff and total of an order. */
    private JsonObject totals(Order o) {
        double sub = 0;
        if (o != null) for (Row r : o.rows) sub += o.line(r);
        double disc = 0;
        if (o != null) {
            String pc = o.cells.getOrDefault("percentage", "");
            if (!pc.isEmpty()) disc = sub * dbl(pc, "discount %") / 100;
            String d = o.cells.getOrDefault("discounts", "");
            if (!d.isEmpty()) disc += dbl(d, "discount");
            for (Map.Entry<String, Integer> e : o.offers.entrySet()) {
                JsonObject of = offers.get(Integer.parseInt(e.getKey()));
                disc += e.getValue() * (of.has("percent") ? sub * of.get("percent").getAsDouble() / 100 : of.get("amount").getAsDouble());
            }
        }
        disc = Math.min(disc, sub);
        double f = sub > 0 ? (sub - disc) / sub : 0;
        Map<String, Double> tax = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("taxes")) {
            JsonObject tx = e.getAsJsonObject();
            double amt = 0;
            if (o != null)
                for (Row r : o.rows)
                    for (JsonElement g : tx.getAsJsonArray("groups"))
                        if (g.getAsInt() == r.product.get("taxgroup").getAsInt()) amt += o.line(r) * f * tx.get("rate").getAsDouble() / 100;
            tax.put(str(tx, "label"), r2(amt));
        }
        double raw = r2(sub - disc + tax.values().stream().mapToDouble(Double::doubleValue).sum());
        double step = seed.get("roundto").getAsDouble();
        double total = step > 0 ? r2(Math.round(raw / step) * step) : raw;
        JsonObject taxes = new JsonObject();
        tax.forEach((k, v) -> taxes.add(k, el(v)));
        return obj("subtotal", r2(sub), "tax", taxes, "charge", new JsonObject(), "discount", r2(disc), "roundoff", r2(total - raw), "total", total);
    }

    private JsonObject taxsummary(Table t) {
        JsonObject x = new JsonObject();
        totals(t.order).entrySet().forEach(e -> x.add(e.getKey(), e.getValue()));
        x.addProperty("company", str(company, "companyname"));
        x.addProperty("address", str(company, "invoice_address"));
        x.addProperty("contact", str(company, "contact"));
        x.addProperty("localprint", str(company, "localprint"));
        x.addProperty("toc", str(company, "invoicetoc"));
        x.addProperty("invoicetitle", str(company, "invoicetitle"));
        return x;
    }

    private JsonObject clientByPhone(String phone) {
        for (JsonObject c : clients.values())
            if (!phone.isEmpty() && (phone.equals(str(c, "phone")) || phone.equals(str(c, "phone2")) || phone.equals(str(c, "phone3")))) return c;
        return null;
    }

    /** {"result":[clients]}: by phone, or with searchby also by code or name. Always carries result. */
    private JsonObject clientsBy(String q, boolean byName) {
        JsonArray result = new JsonArray();
        String l = q.toLowerCase(Locale.ROOT);
        for (JsonObject c : clients.values()) {
            boolean hit = q.equals(str(c, "phone")) || q.equals(str(c, "phone2")) || q.equals(str(c, "phone3"))
                    || byName && !q.isEmpty() && (q.equalsIgnoreCase(str(c, "code"))
                    || (str(c, "first_name") + " " + str(c, "lastname")).toLowerCase(Locale.ROOT).contains(l));
            if (!hit) continue;
            JsonObject x = new JsonObject();
            c.entrySet().forEach(e -> x.addProperty(e.getKey(), e.getValue().getAsString()));
            result.add(x);
        }
        return obj("result", result);
    }

    private JsonObject addclient(Map<String, String> p) {
        String phone = s(p, "phone"), first = s(p, "firstname");
        if (phone.isEmpty() && first.isEmpty()) throw new Fail("Give a name or a phone number");
        if (clientByPhone(phone) != null) throw new Fail("A client with phone " + phone + " exists");
        int id = clients.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        JsonObject c = obj("id", id, "first_name", first, "discount", "0", "balance", "0", "maxlimit", "0");
        for (String k : List.of("code", "salutation", "lastname", "phone", "email", "companyname", "address", "city", "state", "pin", "gstin", "dob", "anniversary"))
            c.addProperty(k, s(p, k));
        clients.put(id, c);
        JsonObject x = ok("Client " + (first.isEmpty() ? phone : first) + " saved");
        x.addProperty("id", String.valueOf(id));
        return x;
    }

    private JsonObject coupon(Map<String, String> p) {
        Table t = table(p);
        Order o = orderWithRows(t);
        JsonObject c = null;
        for (JsonElement e : seed.getAsJsonArray("coupons"))
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(s(p, "coupon"))) c = e.getAsJsonObject();
        if (c == null) throw new Fail("Invalid coupon " + s(p, "coupon"));
        double total = s(p, "total").isEmpty() ? totals(o).get("total").getAsDouble() : dbl(s(p, "total"), "total");
        if (total < c.get("min").getAsDouble()) throw new Fail("Coupon needs a bill of at least " + money(c.get("min").getAsDouble()));
        double discount = c.has("percent") ? total * c.get("percent").getAsDouble() / 100 : Math.min(total, c.get("amount").getAsDouble());
        o.coupon = str(c, "code");
        JsonObject x = ok("Coupon " + o.coupon + " applied");
        x.add("discount", el(discount));
        return x;
    }

    private JsonObject offer(Map<String, String> p) {
        Table t = table(p);
        Order o = orderWithRows(t);
        JsonElement sel = parse(b64(s(p, "offercode"), "offercode"), "offercode");
        if (!sel.isJsonObject()) throw new Fail("Invalid offercode");
        Map<String, Integer> chosen = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : sel.getAsJsonObject().entrySet()) {
            int id = integer(e.getKey(), "offer");
            if (!offers.containsKey(id)) throw new Fail("Unknown offer " + e.getKey());
            JsonObject v = e.getValue().getAsJsonObject();
            int q = v.has("qnt") ? v.get("qnt").getAsInt() : 1;
            if (q > 0) chosen.put(String.valueOf(id), q);
        }
        o.offers = chosen;
        return ok(chosen.isEmpty() ? "Offers removed" : "Offer applied");
    }

    // ---- bills, payments, invoices ----

    /** The invoice print payload (getinvoicedetails shape) of an order. */
    private JsonObject bill(Table t, Order o, String staff, String clientname, int id, String uniqueid) {
        JsonObject tot = totals(o);
        JsonArray items = new JsonArray();
        for (Row r : o.rows) {
            String type = typeName(r);
            items.add(obj("note", str(r.product, "service_name") + (type.isEmpty() ? "" : " (" + type + ")"), "qnt", r.qty,
                    "price", o.line(r), "hsn", str(r.product, "hsn"), "otherlanguage", str(r.product, "otherlanguage")));
        }
        JsonArray tokenList = new JsonArray();
        o.kots.forEach(k -> tokenList.add(String.valueOf(k)));
        JsonObject inv = obj("id", String.valueOf(id), "uniqueid", uniqueid, "date", now("yyyy-MM-dd"), "time", now("hh:mm a"),
                "subtotal", money(tot.get("subtotal").getAsDouble()), "clientname", clientname, "staff", staff, "tablename", t.name(),
                "ordertype", t.type(), "discount", money(tot.get("discount").getAsDouble()), "complementary", "", "room", "", "token", tokenList);
        JsonObject comp = company.deepCopy();
        comp.remove("localprint");
        return obj("status", "success", "coupontext", o.coupon.isEmpty() ? "" : "Coupon " + o.coupon + " applied", "invoice", inv,
                "company", comp, "localprint", str(company, "localprint"), "items", items, "charge", tot.get("charge"), "tax", tot.get("tax"),
                "payment", new JsonArray(), "roundoff", tot.get("roundoff"), "total", tot.get("total"), "totalother", "");
    }

    private static String printUrl(String base, String key, int id) {
        return base + "/printinvoice?id=&" + key + "=" + id;
    }

    private JsonObject printinvoice(Map<String, String> p, JsonObject user) {
        Table t = table(p);
        Order o = orderWithRows(t);
        int id = ++tmpSeq;
        JsonObject b = bill(t, o, str(user, "username"), o.cells.getOrDefault("clientname", ""), id, "TMP" + id);
        tmpInvoices.put(id, b);
        t.printed = true;
        JsonObject x = ok("Bill " + id + " printed");
        x.addProperty("tmpinvoiceid", String.valueOf(id));
        return x;
    }

    private JsonObject printinvoicedetails(Map<String, String> p, String base) {
        String id = s(p, "invoice");
        JsonObject b = null;
        try {
            b = tmpInvoices.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (b == null) throw new Fail("Unknown bill " + id);
        JsonObject x = b.deepCopy();
        JsonObject inv = x.getAsJsonObject("invoice"), items = new JsonObject();
        for (JsonElement e : x.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            items.add(String.valueOf(items.size() + 1), obj("item", str(it, "note"), "qntdisplay", it.get("qnt"), "price", it.get("price"), "hsn", str(it, "hsn")));
        }
        inv.add("items", items);
        x.add("subtotal", inv.get("subtotal"));
        x.add("companydetail", obj("country", str(company, "country"), "logobinary", str(company, "logobinary")));
        // The bill screen puts the bill's number in place of "Array".
        x.addProperty("printinvoice", base + "/printinvoice?id=&tmpinvoice=Array");
        return x;
    }

    private JsonObject payments(Map<String, String> p) {
        Table t = table(p);
        Order o = orderWithRows(t);
        JsonElement arr = parse(b64(s(p, "gateways"), "gateways"), "gateways");
        if (!arr.isJsonArray() || arr.getAsJsonArray().size() == 0) throw new Fail("No payment given");
        List<JsonObject> list = new ArrayList<>();
        double sum = 0;
        for (JsonElement e : arr.getAsJsonArray()) {
            JsonObject g = e.getAsJsonObject();
            int gid = integer(str(g, "gatewayid"), "gateway");
            if (!gateways.containsKey(gid)) throw new Fail("Unknown gateway " + gid);
            double amount = dbl(str(g, "amount"), "amount");
            if (amount < 0) throw new Fail("Invalid amount " + str(g, "amount"));
            if (!str(g, "roomno").isEmpty() && !seed.getAsJsonObject("rooms").has(str(g, "roomno"))) throw new Fail("Unknown room " + str(g, "roomno"));
            if (!str(g, "complementary").isEmpty() && !users.containsKey(integer(str(g, "complementary"), "user")))
                throw new Fail("Unknown user " + str(g, "complementary"));
            g.addProperty("amount", amount);
            list.add(g);
            sum += amount;
        }
        double total = totals(o).get("total").getAsDouble();
        if (r2(sum + o.advance) < total) throw new Fail("Paid " + money(sum + o.advance) + " is less than the total " + money(total));
        o.payments = list;
        return ok("Payment of " + money(sum) + " recorded");
    }

    private JsonObject gateway(Map<String, String> p) {
        Table t = table(p);
        if (!gateways.containsKey(integer(s(p, "gatewayid"), "gateway"))) throw new Fail("Unknown gateway " + s(p, "gatewayid"));
        order(t).cells.put("gatewayid", s(p, "gatewayid"));
        return ok("Gateway set");
    }

    private JsonObject saveinvoice(Map<String, String> p, JsonObject user) {
        Table t = table(p);
        if (!t.busy() && t.lastInvoice != null) {
            Invoice done = invoices.get(t.lastInvoice);
            return obj("status", "success", "msg", "Invoice " + done.uniqueid + " saved", "id", String.valueOf(done.id), "type", done.type);
        }
        Order o = orderWithRows(t);
        String name = s(p, "clientname").isEmpty() ? o.cells.getOrDefault("clientname", "") : s(p, "clientname");
        Invoice inv = new Invoice();
        inv.id = ++invSeq;
        inv.uniqueid = "INV" + inv.id;
        inv.rid = t.rid;
        inv.ware = str(restaurants.get(t.rid), "name");
        inv.time = System.currentTimeMillis();
        inv.qnt = o.totalItems();
        inv.details = bill(t, o, str(user, "username"), name, inv.id, inv.uniqueid);
        inv.total = inv.details.get("total").getAsDouble();
        List<JsonObject> pays = o.payments;
        if (pays == null) {
            String gid = o.cells.getOrDefault("gatewayid", "1");
            pays = List.of(obj("gatewayid", gid, "amount", inv.total));
        }
        double over = r2(pays.stream().mapToDouble(g -> g.get("amount").getAsDouble()).sum() - inv.total);
        JsonArray lines = inv.details.getAsJsonArray("payment");
        if (over < 0 && o.advance > 0) lines.add(obj("Advance", Math.min(o.advance, -over)));
        JsonObject invJson = inv.details.getAsJsonObject("invoice");
        String comp = "", room = "";
        for (JsonObject g : pays) {
            int gid = g.get("gatewayid").getAsInt();
            double amount = g.get("amount").getAsDouble();
            if (over > 0 && gateways.get(gid).get("change").getAsInt() == 1) {
                double cut = Math.min(over, amount);
                amount -= cut;
                over -= cut;
            }
            inv.paid.merge(gid, r2(amount), Double::sum);
            lines.add(obj(str(gateways.get(gid), "gateway"), amount));
            if (!str(g, "complementary").isEmpty()) comp = str(users.get(g.get("complementary").getAsInt()), "username");
            if (!str(g, "roomno").isEmpty()) room = str(seed.getAsJsonObject("rooms"), str(g, "roomno"));
        }
        if (comp.isEmpty()) comp = o.cells.getOrDefault("complementary", "");
        invJson.addProperty("complementary", comp);
        invJson.addProperty("room", room);
        inv.type = comp.isEmpty() ? "" : "nc";
        invoices.put(inv.id, inv);
        t.order = null;
        t.printed = false;
        t.lastInvoice = inv.id;
        return obj("status", "success", "msg", "Invoice " + inv.uniqueid + " saved", "id", String.valueOf(inv.id), "type", inv.type);
    }

    private Invoice findInvoice(String q) {
        for (Invoice i : invoices.values()) if (q.equals(String.valueOf(i.id)) || q.equalsIgnoreCase(i.uniqueid)) return i;
        return null;
    }

    private JsonObject invoiceDetails(String q, String base) {
        Invoice inv = findInvoice(q);
        if (inv == null) throw new Fail("Invoice " + q + " not found");
        JsonObject x = inv.details.deepCopy();
        x.addProperty("printinvoice", printUrl(base, "invoice", inv.id));
        return x;
    }

    private JsonArray lastInvoices() {
        List<Invoice> all = new ArrayList<>(invoices.values());
        JsonArray a = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && a.size() < 20; i--) {
            Invoice inv = all.get(i);
            a.add(obj("id", String.valueOf(inv.id), "uniqueid", inv.uniqueid, "total", inv.total, "ware", inv.ware, "warehouse", String.valueOf(inv.rid)));
        }
        return a;
    }

    /** Day-end rows of the invoices between start and end paid (partly) through one gateway; none = an empty body. */
    private JsonElement dayend(Map<String, String> p) {
        long from = when(s(p, "start"), s(p, "starttime"), "00:00"), to = when(s(p, "end"), s(p, "endtime"), "23:59") + 59999;
        int gid = integer(s(p, "gateway"), "gateway");
        JsonArray a = new JsonArray();
        for (Invoice inv : invoices.values())
            if (inv.time >= from && inv.time <= to && inv.paid.containsKey(gid))
                a.add(obj("invoice", inv.uniqueid, "qnt", inv.qnt, "amount", inv.paid.get(gid)));
        return a.size() == 0 ? new JsonPrimitive("") : a;
    }

    private static long when(String date, String time, String dflt) {
        if (time.isEmpty()) time = dflt;
        for (String f : List.of("dd/MM/yyyy hh:mm a", "dd/MM/yyyy HH:mm")) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
                sdf.setLenient(false);
                return sdf.parse(date + " " + time).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new Fail("Invalid date or time: " + date + " " + time);
    }

    /** Simple HTML of an invoice or bill for the WebView print path; null when unknown. */
    synchronized String page(Map<String, String> q) {
        JsonObject b = null;
        if (!s(q, "id").isEmpty() || !s(q, "invoice").isEmpty()) {
            Invoice inv = findInvoice(s(q, "id").isEmpty() ? s(q, "invoice") : s(q, "id"));
            if (inv != null) b = inv.details;
        } else {
            for (JsonObject t : tmpInvoices.values())
                if (str(t.getAsJsonObject("invoice"), "uniqueid").equals(s(q, "tmpinvoice"))) b = t;
        }
        if (b == null) return null;
        JsonObject inv = b.getAsJsonObject("invoice");
        StringBuilder h = new StringBuilder("<html><body><h3>").append(esc(str(company, "companyname"))).append("</h3><p>")
                .append(esc(str(company, "invoicetitle"))).append(' ').append(esc(str(inv, "uniqueid"))).append("<br>")
                .append(esc(str(inv, "date") + " " + str(inv, "time") + " - " + str(inv, "tablename"))).append("</p><table>");
        for (JsonElement e : b.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            h.append("<tr><td>").append(esc(str(it, "qnt"))).append(" x ").append(esc(str(it, "note"))).append("</td><td>")
                    .append(money(it.get("price").getAsDouble())).append("</td></tr>");
        }
        h.append("<tr><td>Subtotal</td><td>").append(esc(str(inv, "subtotal"))).append("</td></tr><tr><td>Discount</td><td>")
                .append(esc(str(inv, "discount"))).append("</td></tr>");
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("tax").entrySet())
            h.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(money(e.getValue().getAsDouble())).append("</td></tr>");
        return h.append("<tr><td><b>Total</b></td><td><b>").append(money(b.get("total").getAsDouble())).append("</b></td></tr></table><p>")
                .append(esc(str(company, "invoicetoc"))).append("</p></body></html>").toString();
    }

    private static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- online payments ----

    private double positive(String v, String what) {
        double d = dbl(v, what);
        if (d <= 0) throw new Fail("Invalid " + what + ": " + v);
        return d;
    }

    private JsonObject paytmqr(Map<String, String> p) {
        Table t = table(p);
        double amount = positive(s(p, "amount"), "amount");
        String txnid = "QR" + (++onlineSeq);
        online.put(txnid, obj("kind", "qr", "tabid", "T" + t.id, "amount", amount));
        byte[] png = qrPng(txnid + " " + money(amount));
        JsonObject x = ok("Scan to pay " + money(amount));
        x.addProperty("txnid", txnid);
        x.addProperty("path", Base64.getEncoder().encodeToString(png));
        return x;
    }

    /** The text as a QR code in a PNG image, drawn with ZXing core. */
    private static byte[] qrPng(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new Fail("QR code not made: " + e.getMessage());
        }
    }

    private JsonObject paytmotp(Map<String, String> p) {
        table(p);
        double amount = positive(s(p, "amount"), "amount");
        if (!s(p, "mobile").matches("\\d{4,15}")) throw new Fail("Invalid mobile number");
        if (!s(p, "topt").equals(str(seed, "otp"))) throw new Fail("Invalid OTP");
        String txnid = "OTP" + (++onlineSeq);
        online.put(txnid, obj("kind", "otp", "mobile", s(p, "mobile"), "amount", amount));
        JsonObject x = ok("Payment of " + money(amount) + " received");
        x.addProperty("txnid", txnid);
        return x;
    }

    private JsonObject sendpaymentlink(Map<String, String> p) {
        Table t = table(p);
        double amount = positive(s(p, "total"), "total");
        if (!s(p, "mobile").matches("\\d{4,15}")) throw new Fail("Invalid mobile number");
        String smsid = String.valueOf(++onlineSeq);
        online.put(smsid, obj("kind", "link", "tabid", "T" + t.id, "mobile", s(p, "mobile"), "amount", amount, "transid", "TXN" + smsid));
        JsonObject x = ok("Payment link sent to " + s(p, "mobile"));
        x.addProperty("smsid", smsid);
        return x;
    }

    /** A known QR transaction or payment link counts as paid: this stand-in has no payer to wait for. */
    private JsonObject checkOnline(String id, String kind, String tabid) {
        JsonObject rec = online.get(id);
        if (rec == null || !str(rec, "kind").equals(kind) || tabid != null && !tabid.equals(str(rec, "tabid")))
            throw new Fail("No payment found for " + id);
        JsonObject x = ok("Payment of " + money(rec.get("amount").getAsDouble()) + " received");
        x.addProperty("txnid", id);
        if (rec.has("transid")) x.add("detail", obj("transid", str(rec, "transid"), "amount", rec.get("amount")));
        return x;
    }

    private JsonObject sendsmscredit(Map<String, String> p) {
        int gid = integer(s(p, "gatewayid"), "gateway");
        if (!gateways.containsKey(gid)) throw new Fail("Unknown gateway " + gid);
        if (!s(p, "mobile").matches("\\d{4,15}")) throw new Fail("Invalid mobile number");
        double amount = positive(s(p, "amount"), "amount");
        credits.removeIf(c -> c.get("gatewayid").getAsInt() == gid && c.get("amount").getAsDouble() == amount);
        credits.add(obj("gatewayid", gid, "mobile", s(p, "mobile"), "amount", amount, "otp", str(seed, "otp")));
        return ok("OTP sent to " + s(p, "mobile"));
    }

    private JsonObject receivesmscredit(Map<String, String> p) {
        int gid = integer(s(p, "gatewayid"), "gateway");
        double amount = dbl(s(p, "amount"), "amount");
        for (JsonObject c : credits) {
            if (c.get("gatewayid").getAsInt() == gid && c.get("amount").getAsDouble() == amount && str(c, "otp").equals(s(p, "otp"))) {
                credits.remove(c);
                JsonObject x = ok("Credit of " + money(amount) + " approved");
                x.addProperty("mobile", str(c, "mobile"));
                return x;
            }
        }
        throw new Fail("Wrong OTP");
    }

    // ---- waiting list ----

    private JsonObject waitinglist(Map<String, String> p) {
        int rid = integer(s(p, "rid"), "restaurant");
        if (!restaurants.containsKey(rid)) throw new Fail("Unknown restaurant " + rid);
        if (s(p, "guest").isEmpty()) throw new Fail("Give the guest's name");
        int pax = integer(s(p, "pax"), "guest count");
        if (pax <= 0) throw new Fail("Invalid guest count: " + pax);
        String id = String.valueOf(++waitSeq);
        waiting.put(id, obj("reservation", id, "rid", rid, "guest", s(p, "guest"), "pax", pax, "phone", s(p, "phone")));
        JsonObject x = ok(s(p, "guest") + " added to the waiting list");
        x.addProperty("reservation", id);
        return x;
    }

    private JsonObject removewaiting(Map<String, String> p) {
        if (waiting.remove(s(p, "reservationid")) == null) throw new Fail("Unknown reservation " + s(p, "reservationid"));
        return ok("Removed from the waiting list");
    }

    private JsonObject waitingsms(Map<String, String> p) {
        JsonObject w = waiting.get(s(p, "reservationid"));
        if (w == null) throw new Fail("Unknown reservation " + s(p, "reservationid"));
        if (str(w, "phone").isEmpty()) throw new Fail("No phone number for " + str(w, "guest"));
        return ok("SMS sent to " + str(w, "phone"));
    }
}
