// Replacement of the app's server: a table's open order, its rows, and the tables and invoices that hold them.
package posserver;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Order {
    final List<Row> rows = new ArrayList<>();
    /** Rows deleted after they went to the kitchen; the next KOT tells the kitchen. */
    final List<Row> cancelled = new ArrayList<>();
    /** Order-level cells set by updatecell (phone, clientname, percentage, discounts, gatewayid, cash...). */
    final Map<String, String> cells = new LinkedHashMap<>();
    Map<String, Integer> offers = new LinkedHashMap<>();
    final List<Integer> kots = new ArrayList<>();
    List<JsonObject> payments;
    final long start = System.currentTimeMillis();
    String coupon = "";
    int pax, nextSrno;
    double advance;
    boolean dispatched;

    double tagSum(Row r) {
        return r.tags.values().stream().mapToDouble(Double::doubleValue).sum();
    }

    double line(Row r) {
        return r.qty * (r.selling + tagSum(r));
    }

    int totalItems() {
        return (int) Math.ceil(rows.stream().mapToDouble(r -> r.qty).sum() - 1e-9);
    }

    static final class Row {
        String rowid, paxid = "", instruction = "", extranotes = "", kot = "", reason = "";
        int srno, typeId;
        JsonObject product;
        double qty = 1, selling;
        /** Applied add-ons: add-on id -> price. */
        final Map<String, Double> tags = new LinkedHashMap<>();
    }

    static final class Table {
        final JsonObject seed;
        final int id, rid;
        Order order;
        boolean printed;
        Integer lastInvoice;

        Table(JsonObject seed) {
            this.seed = seed;
            id = seed.get("id").getAsInt();
            rid = seed.get("rid").getAsInt();
        }

        String name() {
            return seed.get("name").getAsString();
        }

        String type() {
            return seed.has("type") ? seed.get("type").getAsString() : "";
        }

        boolean busy() {
            return order != null && !order.rows.isEmpty();
        }
    }

    static final class Invoice {
        int id, rid, qnt;
        String uniqueid, type, ware;
        long time;
        double total;
        /** The getinvoicedetails reply, without the print URL. */
        JsonObject details;
        /** Gateway id -> amount applied to the bill. */
        final Map<Integer, Double> paid = new LinkedHashMap<>();
    }
}
