/*
 * Stand-in for the app's server: support tickets and sales queries (url_add_support,
 * url_support_list). Not part of the app.
 *
 * A ticket is kept in Store.tickets as the very row url_support_list answers, so the app can pass a
 * row as-is to SupportDetailActivity ("data" extra). Its keys are the ones the app reads
 * (SupportAdapter/ModelSupport: complaintTicket, status, addedOn, carModelName, complaintNature;
 * SupportDetailActivity: purchaseDate, complaintDate, complaintNature, odometerReading,
 * complaintTicket, status, customerName, customerEmail, customerMobile, carManufacturerName,
 * tyreSize, tyrePattern, tyreSerialNumber, carModelName, customer_city, state_name, tyre_image)
 * plus what was sent with them: id, type ("1" Support, "2" Sales), type_name, query, user_id,
 * user_role, size_id, state_id, executive_comment. Every key is always present ("" when not sent).
 */
package com.welsara.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SupportEndpoints {

    public static void register(StubServer server) {
        Store store = server.store();

        // Multipart from FragmentAddSupport. Support (type "1", or "" = the "Select Type"
        // placeholder): size_id, tyrePattern, tyre_serial_number, car_manufacturer_id,
        // car_model_id (both free text), odometer_reading, purchase_date, complaint_date
        // (yyyy-MM-dd), complaint_nature, executive_comment, user_id, user_role, type, query,
        // customer_name, customer_email, customer_mobile, customer_city, state_id; file part
        // tyre_image when a photo is set. Sales (type "2"): the same with the support fields "",
        // a query, no customer_city/state_id and no file.
        server.route("url_add_support", request -> {
            String userId = request.field("user_id").trim();
            JSONObject user = store.findUserById(userId);
            if (userId.isEmpty() || user == null) {
                return Reply.fail("Unknown user, please sign in again");
            }
            if (request.user() != null && !request.user().optString("user_id").equals(userId)) {
                return Reply.fail("You can raise tickets only for yourself");
            }
            String type = request.field("type").trim();
            boolean sales = type.equals("2");
            if (!sales && !type.isEmpty() && !type.equals("1")) {
                return Reply.fail("Please select type");
            }
            String query = request.field("query").trim();
            if (sales && query.isEmpty()) {
                return Reply.fail("Please enter query");
            }
            if (!sales) {
                String missing = firstMissing(request,
                        "customer_name", "Please enter name",
                        "customer_mobile", "Please enter mobile number",
                        "tyre_serial_number", "Please enter tyre serial number",
                        "complaint_nature", "Please enter nature of complaint");
                if (missing != null) {
                    return Reply.fail(missing);
                }
            }

            JSONObject master = store.master();
            JSONObject size = Store.find(master.getJSONArray("tyre_sizes"), "id", request.field("size_id").trim());
            JSONObject state = Store.find(master.getJSONArray("states"), "id", request.field("state_id").trim());
            String pattern = request.field("tyrePattern").trim();
            if (pattern.isEmpty() && size != null) {
                pattern = size.optString("ts_pattern");
            }
            // The form sends the car's maker and model as typed; a master id is shown by its name.
            String makerText = request.field("car_manufacturer_id").trim();
            String modelText = request.field("car_model_id").trim();
            JSONObject maker = Store.find(master.getJSONArray("car_manufacturers"), "manufacturer_id", makerText);
            JSONObject model = null;
            JSONArray makers = master.getJSONArray("car_manufacturers");
            for (int i = 0; i < makers.length() && model == null; i++) {
                model = Store.find(makers.getJSONObject(i).getJSONArray("models"), "model_id", modelText);
            }

            String id = store.nextId("ticket");
            String number = "TKT" + String.format("%05d", Integer.parseInt(id));
            JSONObject t = new JSONObject();
            t.put("id", id);
            t.put("complaintTicket", number);
            t.put("status", "Open");
            t.put("addedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            t.put("type", sales ? "2" : "1");
            t.put("type_name", sales ? "Sales" : "Support");
            t.put("query", query);
            t.put("user_id", userId);
            t.put("user_role", request.field("user_role"));
            t.put("size_id", size == null ? "" : size.optString("id"));
            t.put("tyreSize", size == null ? "" : size.optString("ts_size"));
            t.put("tyrePattern", pattern);
            t.put("tyreSerialNumber", request.field("tyre_serial_number").trim());
            t.put("carManufacturerName", maker == null ? makerText : maker.optString("car_manufacturer_name"));
            t.put("carModelName", model == null ? modelText : model.optString("car_model"));
            t.put("odometerReading", request.field("odometer_reading").trim());
            t.put("purchaseDate", request.field("purchase_date").trim());
            t.put("complaintDate", request.field("complaint_date").trim());
            t.put("complaintNature", request.field("complaint_nature").trim());
            t.put("executive_comment", request.field("executive_comment").trim());
            t.put("customerName", request.field("customer_name").trim());
            t.put("customerEmail", request.field("customer_email").trim());
            t.put("customerMobile", request.field("customer_mobile").trim());
            t.put("customer_city", request.field("customer_city").trim());
            t.put("state_id", state == null ? "" : state.optString("id"));
            t.put("state_name", state == null ? "" : state.optString("state_name"));
            Multipart.FilePart image = request.file("tyre_image");
            t.put("tyre_image", image == null ? "" : store.saveFile(image, "support_" + number));
            store.tickets.add(t);
            StubServer.log((sales ? "sales query " : "support ticket ") + number + " from user " + userId
                    + (image == null ? "" : ", photo " + t.getString("tyre_image")));

            JSONObject data = new JSONObject();
            data.put("complaintTicket", number);
            data.put("status", "Open");
            return Reply.ok("Your " + (sales ? "query" : "ticket") + " " + number + " has been submitted", data);
        });

        // Fields user_id, user_type. data = the user's tickets (rows as described above), newest first.
        server.route("url_support_list", request -> {
            String userId = request.field("user_id").trim();
            if (userId.isEmpty() || store.findUserById(userId) == null) {
                return Reply.fail("Unknown user, please sign in again");
            }
            if (request.user() != null && !request.user().optString("user_id").equals(userId)) {
                return Reply.fail("You can see only your own tickets");
            }
            JSONArray data = new JSONArray();
            for (int i = store.tickets.size() - 1; i >= 0; i--) {
                JSONObject t = store.tickets.get(i);
                if (t.optString("user_id").equals(userId)) {
                    data.put(t);
                }
            }
            return Reply.ok(data.length() == 0 ? "No support tickets yet"
                    : data.length() + (data.length() == 1 ? " ticket" : " tickets"), data);
        });
    }

    /** The message of the first blank field of (name, message) pairs, or null. */
    private static String firstMissing(Request request, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (request.field(pairs[i]).trim().isEmpty()) {
                return pairs[i + 1];
            }
        }
        return null;
    }
}
