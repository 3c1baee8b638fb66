/*
 * Stand-in for the app's server: tyre up-sizing and tyre sizes by car (url_tyre_up_size), looked
 * up in stubs/server/data/tyre_up_size.json against the master tyre_sizes and car_manufacturers.
 * Not part of the app.
 *
 * Sent form-urlencoded by AsyncPostDataRespFragment (no Authorization, no user): flag "1" with
 * tyre_size_id (a master tyre_sizes id, FragmentTyreUpSizingNew) or flag "2" with car_model_id (a
 * master models[].model_id, FragmentCarModelNew); the other id is sent "".
 * data.tyre_sizes = [{tyre_label, tyres: [{tyre_size_id, tyre_size, tyre_pattern, tyre_load_index,
 * tyre_speed_symbol, tyre_max_price, tyre_ycn_price, tyre_yokohama_price}]}]. All three prices are
 * always sent (the request names no user); the app keeps them by user type: "1" all three, "2" max
 * and Yokohama, others max only. max = p_mrp, ycn (the dealer network's) = billing_price,
 * Yokohama = p_yrp of the master row.
 * No options: success "1", tyre_sizes [] and the message the fragments show in tvMessage. A bad
 * request: success "0" and a message (a toast). Never a top-level "Message" key: the AsyncTask
 * would only toast it.
 */
package com.welsara.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpSizeEndpoints {

    public static final String DATA_FILE = "tyre_up_size.json";

    private static final Pattern LISS = Pattern.compile("(\\d+(?:/\\d+)?)\\s*([A-Za-z]+)");

    public static void register(StubServer server) {
        Store store = server.store();
        JSONObject bySize;
        JSONObject byModel;
        try {
            JSONObject upSize = store.dataFile(DATA_FILE);
            check(upSize, store.master());
            bySize = upSize.getJSONObject("by_tyre_size");
            byModel = upSize.getJSONObject("by_car_model");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("can't read " + DATA_FILE + ": " + e, e);
        }

        // Fields flag, tyre_size_id, car_model_id (see above).
        server.route("url_tyre_up_size", request -> {
            JSONObject master = store.master();
            String flag = request.field("flag").trim();
            JSONArray groups;
            String what;
            if (flag.equals("1")) {
                JSONObject size = Store.find(master.getJSONArray("tyre_sizes"), "id", request.field("tyre_size_id").trim());
                if (size == null) {
                    return Reply.fail("Please select a tyre size");
                }
                what = size.getString("ts_size") + " (" + size.getString("ts_pattern") + ")";
                groups = bySize.optJSONArray(size.getString("id"));
            } else if (flag.equals("2")) {
                String modelId = request.field("car_model_id").trim();
                JSONObject maker = null;
                JSONObject model = null;
                JSONArray makers = master.getJSONArray("car_manufacturers");
                for (int i = 0; i < makers.length() && model == null; i++) {
                    maker = makers.getJSONObject(i);
                    model = Store.find(maker.getJSONArray("models"), "model_id", modelId);
                }
                if (model == null) {
                    return Reply.fail("Please select a car model");
                }
                what = maker.getString("car_manufacturer_name") + " " + model.getString("car_model");
                JSONObject entry = byModel.optJSONObject(modelId);
                groups = entry == null ? null : entry.getJSONArray("groups");
            } else {
                return Reply.fail("Unknown search type");
            }

            JSONArray tyreSizes = new JSONArray();
            int count = 0;
            for (int g = 0; groups != null && g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                JSONArray tyres = new JSONArray();
                JSONArray ids = group.getJSONArray("tyre_ids");
                for (int k = 0; k < ids.length(); k++) {
                    tyres.put(tyreRow(Store.find(master.getJSONArray("tyre_sizes"), "id", ids.getString(k))));
                }
                if (tyres.length() > 0) {
                    JSONObject label = new JSONObject();
                    label.put("tyre_label", group.getString("tyre_label"));
                    label.put("tyres", tyres);
                    tyreSizes.put(label);
                    count += tyres.length();
                }
            }
            JSONObject data = new JSONObject();
            data.put("tyre_sizes", tyreSizes);
            if (count == 0) {
                return Reply.ok(flag.equals("1") ? "No up-size options for " + what : "No tyre sizes found for " + what, data);
            }
            return Reply.ok((flag.equals("1") ? "Up-size options for " : "Tyre sizes for ") + what, data);
        });
    }

    /** One tyre of the list, from its master tyre_sizes row. */
    private static JSONObject tyreRow(JSONObject size) throws JSONException {
        String liss = size.getString("ts_liss").trim();
        Matcher m = LISS.matcher(liss);
        boolean split = m.matches();
        JSONObject t = new JSONObject();
        t.put("tyre_size_id", size.getString("id"));
        t.put("tyre_size", size.getString("ts_size"));
        t.put("tyre_pattern", size.getString("ts_pattern"));
        t.put("tyre_load_index", split ? m.group(1) : liss);
        t.put("tyre_speed_symbol", split ? m.group(2).toUpperCase() : "");
        t.put("tyre_max_price", size.getString("p_mrp"));
        t.put("tyre_ycn_price", size.getString("billing_price"));
        t.put("tyre_yokohama_price", size.getString("p_yrp"));
        return t;
    }

    /** Stops the start when the data file names a size, model or maker the master data lacks. */
    private static void check(JSONObject upSize, JSONObject master) throws JSONException {
        JSONArray sizes = master.getJSONArray("tyre_sizes");
        JSONObject bySize = upSize.getJSONObject("by_tyre_size");
        for (Iterator<String> it = bySize.keys(); it.hasNext(); ) {
            String id = it.next();
            if (Store.find(sizes, "id", id) == null) {
                throw new IllegalStateException(DATA_FILE + ": no master tyre size " + id);
            }
            checkGroups(bySize.getJSONArray(id), sizes, "size " + id);
        }
        JSONObject byModel = upSize.getJSONObject("by_car_model");
        JSONArray makers = master.getJSONArray("car_manufacturers");
        for (Iterator<String> it = byModel.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject entry = byModel.getJSONObject(id);
            JSONObject maker = Store.find(makers, "manufacturer_id", entry.getString("manufacturer_id"));
            if (maker == null || Store.find(maker.getJSONArray("models"), "model_id", id) == null) {
                throw new IllegalStateException(DATA_FILE + ": no master model " + id + " of manufacturer "
                        + entry.getString("manufacturer_id"));
            }
            checkGroups(entry.getJSONArray("groups"), sizes, "model " + id);
        }
    }

    private static void checkGroups(JSONArray groups, JSONArray sizes, String where) throws JSONException {
        for (int g = 0; g < groups.length(); g++) {
            JSONArray ids = groups.getJSONObject(g).getJSONArray("tyre_ids");
            groups.getJSONObject(g).getString("tyre_label");
            for (int k = 0; k < ids.length(); k++) {
                if (Store.find(sizes, "id", ids.getString(k)) == null) {
                    throw new IllegalStateException(DATA_FILE + ", " + where + ": no master tyre size " + ids.getString(k));
                }
            }
        }
    }
}
