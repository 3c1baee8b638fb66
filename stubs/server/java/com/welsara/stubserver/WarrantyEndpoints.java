/*
 * Stand-in for the app's server: warranties and customers (url_add_warranty, url_add_warranty_new,
 * url_verify_otp, url_warranty_list, url_warranty, url_check_customer, url_send_link_to_customer,
 * url_customer_registration). Not part of the app.
 *
 * One warranty = one JSONObject in store.warranties: every text field as the app sent it
 * (passwords left out), plus these keys, the same whichever call made it:
 *   warranty_card_number, source (the url_ name of the call), registered_by, registered_by_role,
 *   customer_name, customer_email, customer_mobile, car_registration, owner_state_id,
 *   owner_state_name, owner_city, dealer_name, dealer_location, dealer_state_id, dealer_state_name,
 *   invoice_date, invoice_number, invoice_amount, odometer_reading, tyre_quantity, tyre_size_id
 *   (master tyre_sizes id), tyre_size_name, tyre_price_id, tyre_pattern, tyre_serial (serials
 *   joined with ", "), remark, invoice_image (URL or ""), verified ("1" once the customer's OTP
 *   matched, or at once for a customer's own registration), registered_at (yyyy-MM-dd HH:mm:ss).
 * A submission makes an OTP (purpose "warranty", ref = card number) sent to customer_mobile; the
 * warranty counts as registered once url_verify_otp matches it.
 *
 * Customers are users of type "4" (users.json, plus those url_customer_registration adds with the
 * same keys, so url_login signs them in) and the customers named on registered warranties.
 * Sent registration links are kept in store.list("customer_links").
 */
package com.welsara.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WarrantyEndpoints {

    /** Text fields never copied into a warranty record. */
    private static final String[] NOT_KEPT = {"customer_password", "customer_cpassword"};

    public static void register(StubServer server) {
        Store store = server.store();

        // WarrantyReviewActivity (multipart, file invoice_image). Fields: user_id, user_role,
        // car_manufacturer, customer_city, state_id, car_registration, dealer_name, dealer_location,
        // invoice_date, invoice_number, tyre_quantity, purchase_tyre_size, purchase_pattern,
        // tyre_serial, remark, customer_name, customer_email, customer_mobile, new_warranty_number,
        // warranty_no. data = {warranty_card_number, customer_mobile}.
        server.route("url_add_warranty", request -> {
            JSONObject registrant = registrant(store, request);
            if (registrant == null) {
                return Reply.fail("Please sign in again");
            }
            String refusal = refusal(request.field("customer_mobile"), request.field("invoice_number"),
                    request.field("tyre_serial"));
            if (refusal != null) {
                return Reply.fail(refusal);
            }
            JSONObject w = reusable(store, request.field("new_warranty_number"), registrant);
            fill(w, request);
            w.put("source", "url_add_warranty");
            w.put("customer_name", request.field("customer_name").trim());
            w.put("customer_email", request.field("customer_email").trim());
            w.put("customer_mobile", request.field("customer_mobile").trim());
            w.put("car_registration", request.field("car_registration").trim());
            w.put("owner_state_id", request.field("state_id"));
            w.put("owner_state_name", stateName(store, request.field("state_id")));
            w.put("owner_city", request.field("customer_city"));
            w.put("dealer_name", request.field("dealer_name").trim());
            w.put("dealer_location", request.field("dealer_location").trim());
            w.put("dealer_state_id", "");
            w.put("dealer_state_name", "");
            w.put("invoice_date", request.field("invoice_date"));
            w.put("invoice_number", request.field("invoice_number").trim());
            w.put("invoice_amount", "");
            w.put("odometer_reading", "");
            w.put("tyre_quantity", request.field("tyre_quantity"));
            w.put("tyre_pattern", request.field("purchase_pattern"));
            w.put("tyre_serial", request.field("tyre_serial").trim());
            w.put("remark", request.field("remark"));
            return submitted(store, request, registrant, w, request.field("purchase_tyre_size"));
        });

        // FragmentNewWarrantyReview (multipart, file invoice_image only when there is an image).
        // Fields: user_id, user_role, customer_name, customer_mobile, car_registration,
        // dealer_state_id, dealer_name, dealer_city, invoice_date, invoice_number, invoice_amount,
        // tyre_quantity, odometer_reading, purchase_tyre_size, purchase_pattern, tyre_serial,
        // new_warranty_number. data = {warranty_card_number, customer_mobile}.
        server.route("url_add_warranty_new", request -> {
            JSONObject registrant = registrant(store, request);
            if (registrant == null) {
                return Reply.fail("Please sign in again");
            }
            String refusal = refusal(request.field("customer_mobile"), request.field("invoice_number"),
                    request.field("tyre_serial"));
            if (refusal != null) {
                return Reply.fail(refusal);
            }
            JSONObject w = reusable(store, request.field("new_warranty_number"), registrant);
            fill(w, request);
            w.put("source", "url_add_warranty_new");
            w.put("customer_name", request.field("customer_name").trim());
            w.put("customer_email", "");
            w.put("customer_mobile", request.field("customer_mobile").trim());
            w.put("car_registration", request.field("car_registration").trim());
            w.put("owner_state_id", "");
            w.put("owner_state_name", "");
            w.put("owner_city", "");
            w.put("dealer_name", request.field("dealer_name").trim());
            w.put("dealer_location", request.field("dealer_city").trim());
            w.put("dealer_state_id", request.field("dealer_state_id"));
            w.put("dealer_state_name", stateName(store, request.field("dealer_state_id")));
            w.put("invoice_date", request.field("invoice_date"));
            w.put("invoice_number", request.field("invoice_number").trim());
            w.put("invoice_amount", request.field("invoice_amount").trim());
            w.put("odometer_reading", request.field("odometer_reading").trim());
            w.put("tyre_quantity", request.field("tyre_quantity"));
            w.put("tyre_pattern", request.field("purchase_pattern"));
            w.put("tyre_serial", request.field("tyre_serial").trim());
            w.put("remark", "");
            return submitted(store, request, registrant, w, request.field("purchase_tyre_size"));
        });

        // Fields otp + warranty_card_number (a warranty's OTP) or claim_id (a claim's OTP).
        // data = {warranty_card_number} or {claim_id}.
        server.route("url_verify_otp", request -> {
            String otp = request.field("otp").trim();
            String cardNo = request.field("warranty_card_number").trim();
            String claimId = request.field("claim_id").trim();
            JSONObject data = new JSONObject();
            if (!cardNo.isEmpty()) {
                if (otp.isEmpty() || !store.verifyOtp("warranty", cardNo, otp)) {
                    return Reply.fail("Invalid OTP");
                }
                JSONObject w = findWarranty(store, cardNo);
                if (w != null) {
                    w.put("verified", "1");
                }
                StubServer.log("warranty " + cardNo + " registered (OTP verified)");
                data.put("warranty_card_number", cardNo);
            } else if (!claimId.isEmpty()) {
                if (otp.isEmpty() || !store.verifyOtp("claim", claimId, otp)) {
                    return Reply.fail("Invalid OTP");
                }
                for (JSONObject c : store.claims) {
                    if (c.optString("claim_id").equals(claimId)) {
                        c.put("otp_verified", "1");
                    }
                }
                StubServer.log("claim " + claimId + " OTP verified");
                data.put("claim_id", claimId);
            } else {
                return Reply.fail("Invalid OTP");
            }
            return Reply.ok("OTP verified successfully", data);
        });

        // Fields user_id, user_type (the signed-in user when they are not sent). data = array of the
        // registered (verified) warranties that user registered, newest first, each row with the
        // keys WarrantyDetailActivity reads from its "data" extra.
        server.route("url_warranty_list", request -> {
            String userId = request.field("user_id").trim();
            String userType = request.field("user_type").trim();
            if (userId.isEmpty() && request.user() != null) {
                userId = request.user().optString("user_id");
                userType = request.user().optString("user_type");
            }
            if (userId.isEmpty() || store.findUserById(userId) == null) {
                return Reply.fail("Please sign in again");
            }
            JSONArray rows = new JSONArray();
            for (int i = store.warranties.size() - 1; i >= 0; i--) {
                JSONObject w = store.warranties.get(i);
                if (w.optString("registered_by").equals(userId)
                        && (userType.isEmpty() || w.optString("registered_by_role").equals(userType))
                        && w.optString("verified").equals("1")) {
                    rows.put(row(w));
                }
            }
            return Reply.ok(rows.length() == 0 ? "No warranty registered yet" : "Warranty list", rows);
        });

        // A page opened in a browser: ?card_no=<no>&dealerid=<gc code>&servicetype=warranty.
        server.routeOpen("url_warranty", request -> {
            String cardNo = request.field("card_no").trim();
            JSONObject w = cardNo.isEmpty() ? null : findWarranty(store, cardNo);
            return Reply.html(w == null ? notFoundPage(cardNo) : page(w, request.field("dealerid")));
        });

        // FragmentCustomerInfo. Field mobile. data = {customer_exist "1"|"0", customer_name,
        // customer_mobile, vehicles: [{car_registration_number}]}; an unknown mobile gets
        // customer_exist "0", customer_name "" and no vehicles (the app then offers the link).
        server.route("url_check_customer", request -> {
            String mobile = request.field("mobile").trim();
            if (mobile.length() < 10) {
                return Reply.fail("Please fill 10 digit mobile no.");
            }
            String name = null;
            List<String> cars = new ArrayList<>();
            JSONObject customer = null;
            for (JSONObject u : store.users()) {
                if (u.optString("user_type").equals("4") && u.optString("mobile").equals(mobile)) {
                    customer = u;
                }
            }
            if (customer != null) {
                name = customer.optString("name");
                addCar(cars, customer.optString("car_registration_number"));
            }
            for (int i = store.warranties.size() - 1; i >= 0; i--) {
                JSONObject w = store.warranties.get(i);
                if (w.optString("customer_mobile").equals(mobile) && w.optString("verified").equals("1")) {
                    if (name == null) {
                        name = w.optString("customer_name");
                    }
                    addCar(cars, w.optString("car_registration"));
                }
            }
            JSONObject data = new JSONObject();
            data.put("customer_exist", name == null ? "0" : "1");
            data.put("customer_name", name == null ? "" : name);
            data.put("customer_mobile", mobile);
            JSONArray vehicles = new JSONArray();
            for (String car : cars) {
                vehicles.put(new JSONObject().put("car_registration_number", car));
            }
            data.put("vehicles", vehicles);
            return Reply.ok(name == null ? "Customer not found" : "Customer found", data);
        });

        // FragmentCustomerInfo. Fields user_id, user_role, customer_name, customer_mobile,
        // car_registration, dealer_state_id, dealer_name, dealer_city. data = {link_id, customer_mobile}.
        server.route("url_send_link_to_customer", request -> {
            String mobile = request.field("customer_mobile").trim();
            String name = request.field("customer_name").trim();
            if (name.isEmpty()) {
                return Reply.fail("Please fill customer name");
            }
            if (mobile.length() < 10) {
                return Reply.fail("Please fill 10 digit mobile no.");
            }
            JSONObject link = new JSONObject();
            for (String key : request.fields.keySet()) {
                link.put(key, request.field(key));
            }
            String linkId = store.nextId("customer_link");
            link.put("link_id", linkId);
            link.put("sent_by", request.user() != null ? request.user().optString("user_id") : request.field("user_id"));
            link.put("sent_at", now());
            store.list("customer_links").add(link);
            StubServer.log("registration link " + linkId + " for " + name + " (car "
                    + request.field("car_registration").trim() + ", dealer " + request.field("dealer_name").trim()
                    + ") sent to " + mobile);
            JSONObject data = new JSONObject();
            data.put("link_id", linkId);
            data.put("customer_mobile", mobile);
            return Reply.ok("Registration link sent to the customer", data);
        });

        // FragmentNewCustomer (multipart, file invoice_image). Fields customer_name, customer_email,
        // customer_mobile, customer_password, customer_cpassword, car_manufactrer_name,
        // car_owner_city_name, car_registration_number, car_owner_state_id, purchase_dealer_name,
        // dealer_location, tyre_quantity, invoice_date, invoice_number, tyre_size_id,
        // tyre_model_pattern, tyre_serial_number, warranty, remark.
        // data = {user_id, customer_mobile, warranty_card_number}.
        server.route("url_customer_registration", request -> {
            String name = request.field("customer_name").trim();
            String mobile = request.field("customer_mobile").trim();
            String password = request.field("customer_password").trim();
            if (name.isEmpty()) {
                return Reply.fail("Please enter name");
            }
            if (mobile.length() < 10) {
                return Reply.fail("Mobile number should be 10 digit long");
            }
            if (password.isEmpty()) {
                return Reply.fail("Please enter password");
            }
            if (!password.equals(request.field("customer_cpassword").trim())) {
                return Reply.fail("Password and confirm password do not match");
            }
            if (store.findUserByMobile(mobile) != null) {
                return Reply.fail("Mobile number already registered");
            }
            String refusal = refusal(mobile, request.field("invoice_number"), request.field("tyre_serial_number"));
            if (refusal != null) {
                return Reply.fail(refusal);
            }

            String userId;
            do {
                userId = String.valueOf(1000 + Integer.parseInt(store.nextId("user")));
            } while (store.findUserById(userId) != null);
            JSONObject user = new JSONObject();
            user.put("user_id", userId);
            user.put("user_type", "4");
            user.put("mobile", mobile);
            user.put("password", password);
            user.put("name", name);
            user.put("is_distributor", "0");
            user.put("ai_module", "0");
            user.put("ai_warranty_module", "0");
            user.put("gc_code", "0");
            user.put("dealer_name", "");
            user.put("dealer_state", "");
            user.put("dealer_city", "");
            user.put("state_id", request.field("car_owner_state_id"));
            user.put("dealer_data", emptyDealer());
            user.put("normal_login_data", emptyDealer());
            user.put("email", request.field("customer_email").trim());
            user.put("car_manufacturer", request.field("car_manufactrer_name").trim());
            user.put("car_registration_number", request.field("car_registration_number").trim());
            user.put("city", request.field("car_owner_city_name"));
            store.addUser(user);
            StubServer.log("customer " + userId + " registered: " + name + ", mobile " + mobile);

            JSONObject w = new JSONObject();
            fill(w, request);
            w.put("warranty_card_number", newCardNo(store));
            w.put("source", "url_customer_registration");
            w.put("registered_by", userId);
            w.put("registered_by_role", "4");
            w.put("customer_name", name);
            w.put("customer_email", request.field("customer_email").trim());
            w.put("customer_mobile", mobile);
            w.put("car_registration", request.field("car_registration_number").trim());
            w.put("owner_state_id", request.field("car_owner_state_id"));
            w.put("owner_state_name", stateName(store, request.field("car_owner_state_id")));
            w.put("owner_city", request.field("car_owner_city_name"));
            w.put("dealer_name", request.field("purchase_dealer_name").trim());
            w.put("dealer_location", request.field("dealer_location").trim());
            w.put("dealer_state_id", "");
            w.put("dealer_state_name", "");
            w.put("invoice_date", request.field("invoice_date"));
            w.put("invoice_number", request.field("invoice_number").trim());
            w.put("invoice_amount", "");
            w.put("odometer_reading", "");
            w.put("tyre_quantity", request.field("tyre_quantity"));
            w.put("tyre_pattern", request.field("tyre_model_pattern"));
            w.put("tyre_serial", request.field("tyre_serial_number").trim());
            w.put("remark", request.field("remark"));
            tyre(store, w, request.field("tyre_size_id"));
            w.put("invoice_image", invoiceImage(store, request, w.getString("warranty_card_number")));
            w.put("verified", "1");                 // the customer registers it personally: no OTP step
            w.put("registered_at", now());
            store.warranties.add(w);
            StubServer.log("warranty " + w.getString("warranty_card_number") + " registered for customer " + userId);

            JSONObject data = new JSONObject();
            data.put("user_id", userId);
            data.put("customer_mobile", mobile);
            data.put("warranty_card_number", w.getString("warranty_card_number"));
            return Reply.ok("Registration successful", data);
        });
    }

    // ---- warranties ----

    /** Who registers: the signed-in user, else the sent user_id when it names a user; null if neither. */
    private static JSONObject registrant(Store store, Request request) {
        if (request.user() != null) {
            return request.user();
        }
        String userId = request.field("user_id").trim();
        return userId.isEmpty() ? null : store.findUserById(userId);
    }

    /** The first thing a submission lacks, or null. */
    private static String refusal(String mobile, String invoiceNumber, String serials) {
        if (mobile.trim().length() < 10) {
            return "Please enter a valid customer mobile number";
        }
        if (invoiceNumber.trim().isEmpty()) {
            return "Please enter invoice number";
        }
        if (serials.replace(",", "").trim().isEmpty()) {
            return "Please enter tyre serial number";
        }
        return null;
    }

    /**
     * The record a submission fills: the app sends back the card number of its previous submission
     * (new_warranty_number) until the OTP step is done, so an unverified warranty of the same
     * registrant is filled again under its number; otherwise a new record with a new number.
     */
    private static JSONObject reusable(Store store, String previousCardNo, JSONObject registrant) throws JSONException {
        JSONObject w = previousCardNo.trim().isEmpty() ? null : findWarranty(store, previousCardNo.trim());
        if (w != null && !w.optString("verified").equals("1")
                && w.optString("registered_by").equals(registrant.optString("user_id"))) {
            StubServer.log("warranty " + previousCardNo.trim() + " submitted again before its OTP: replaced");
            store.warranties.remove(w);
            JSONObject again = new JSONObject();
            again.put("warranty_card_number", w.getString("warranty_card_number"));
            return again;
        }
        JSONObject fresh = new JSONObject();
        fresh.put("warranty_card_number", newCardNo(store));
        return fresh;
    }

    /** Copies the text fields as sent (passwords left out). */
    private static void fill(JSONObject w, Request request) throws JSONException {
        for (String key : request.fields.keySet()) {
            boolean kept = true;
            for (String k : NOT_KEPT) {
                kept &= !k.equals(key);
            }
            if (kept) {
                w.put(key, request.field(key));
            }
        }
    }

    /** Finishes a warranty from url_add_warranty(_new): stores it, makes its OTP, answers. */
    private static Reply submitted(Store store, Request request, JSONObject registrant, JSONObject w, String tyreId)
            throws Exception {
        String cardNo = w.getString("warranty_card_number");
        w.put("registered_by", registrant.optString("user_id"));
        w.put("registered_by_role", registrant.optString("user_type"));
        tyre(store, w, tyreId);
        w.put("invoice_image", invoiceImage(store, request, cardNo));
        w.put("verified", "0");
        w.put("registered_at", now());
        store.warranties.add(w);
        StubServer.log("warranty " + cardNo + " stored for user " + registrant.optString("user_id")
                + ", waiting for the customer's OTP");
        store.newOtp("warranty", cardNo, w.getString("customer_mobile"));
        JSONObject data = new JSONObject();
        data.put("warranty_card_number", cardNo);
        data.put("customer_mobile", w.getString("customer_mobile"));
        return Reply.ok("OTP sent to the customer's mobile number", data);
    }

    /** tyre_size_id, and the size name and price id of that master tyre_sizes row ("" when unknown). */
    private static void tyre(Store store, JSONObject w, String tyreId) throws JSONException {
        w.put("tyre_size_id", tyreId);
        w.put("tyre_size_name", "");
        w.put("tyre_price_id", "");
        JSONArray sizes = store.master().optJSONArray("tyre_sizes");
        for (int i = 0; sizes != null && i < sizes.length(); i++) {
            JSONObject s = sizes.getJSONObject(i);
            if (s.optString("id").equals(tyreId)) {
                w.put("tyre_size_name", s.optString("ts_size"));
                w.put("tyre_price_id", s.optString("price_id"));
            }
        }
    }

    /** Saves the invoice_image part and returns its URL, or "" when none was sent. */
    private static String invoiceImage(Store store, Request request, String cardNo) throws Exception {
        Multipart.FilePart part = request.file("invoice_image");
        return part == null ? "" : store.saveFile(part, "invoice_" + cardNo);
    }

    private static String newCardNo(Store store) {
        String year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        return "WC" + year + String.format(Locale.US, "%05d", Integer.parseInt(store.nextId("warranty")));
    }

    private static JSONObject findWarranty(Store store, String cardNo) {
        for (JSONObject w : store.warranties) {
            if (w.optString("warranty_card_number").equalsIgnoreCase(cardNo)) {
                return w;
            }
        }
        return null;
    }

    /** One url_warranty_list row: the keys WarrantyDetailActivity reads, plus a few for the list. */
    private static JSONObject row(JSONObject w) throws JSONException {
        JSONObject r = new JSONObject();
        r.put("warrantyCardNumber", w.optString("warranty_card_number"));
        r.put("customer_name", w.optString("customer_name"));
        r.put("customer_mobile", w.optString("customer_mobile"));
        r.put("ownerCity", w.optString("owner_city"));
        r.put("caRregistrationNumber", w.optString("car_registration"));
        // The new flow asks no owner state; its review screen shows the dealer's state as "State".
        r.put("ownerState", w.optString("owner_state_name").isEmpty()
                ? w.optString("dealer_state_name") : w.optString("owner_state_name"));
        r.put("dealerName", w.optString("dealer_name"));
        r.put("dealerLocation", w.optString("dealer_location"));
        r.put("invoiceDate", w.optString("invoice_date"));
        r.put("invoiceNumber", w.optString("invoice_number"));
        if (!w.optString("invoice_amount").isEmpty()) {
            r.put("invoice_amount", w.optString("invoice_amount"));   // absent key: the screen hides the row
        }
        r.put("tyreQuantity", w.optString("tyre_quantity"));
        r.put("tyreSize", w.optString("tyre_size_name").isEmpty() ? w.optString("tyre_size_id") : w.optString("tyre_size_name"));
        r.put("tyrePattern", w.optString("tyre_pattern"));
        r.put("tyreSerialNumber", w.optString("tyre_serial"));
        r.put("odometer_reading", w.optString("odometer_reading").isEmpty() ? JSONObject.NULL : w.optString("odometer_reading"));
        r.put("warranty_card_number", w.optString("warranty_card_number"));
        r.put("customer_email", w.optString("customer_email"));
        r.put("invoice_image", w.optString("invoice_image"));
        r.put("registered_at", w.optString("registered_at"));
        return r;
    }

    // ---- customers ----

    private static void addCar(List<String> cars, String regNo) {
        String r = regNo.trim();
        for (String c : cars) {
            if (c.equalsIgnoreCase(r)) {
                return;
            }
        }
        if (!r.isEmpty()) {
            cars.add(r);
        }
    }

    private static JSONObject emptyDealer() throws JSONException {
        JSONObject d = new JSONObject();
        d.put("gc_code", "0");
        d.put("dealer_name", "");
        d.put("state_id", "");
        d.put("state_name", "");
        d.put("city", "");
        return d;
    }

    private static String stateName(Store store, String stateId) {
        JSONObject s = Store.find(store.master().optJSONArray("states"), "id", stateId);
        return s == null ? "" : s.optString("state_name");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- the url_warranty page ----

    private static String page(JSONObject w, String dealerId) {
        StringBuilder sb = new StringBuilder();
        sb.append(head("Warranty " + w.optString("warranty_card_number")));
        sb.append("<h1>Warranty Registration No. ").append(esc(w.optString("warranty_card_number"))).append("</h1>\n");
        sb.append("<p>").append(w.optString("verified").equals("1")
                ? "Registered." : "Waiting for the customer's OTP: not registered yet.").append("</p>\n<table>\n");
        line(sb, "Customer Name", w.optString("customer_name"));
        line(sb, "Mobile Number", w.optString("customer_mobile"));
        line(sb, "Email", w.optString("customer_email"));
        line(sb, "Car Registration No", w.optString("car_registration"));
        line(sb, "State", w.optString("owner_state_name"));
        line(sb, "Dealer Name", w.optString("dealer_name"));
        line(sb, "Dealer City", w.optString("dealer_location"));
        line(sb, "Dealer State", w.optString("dealer_state_name"));
        line(sb, "Invoice Date", w.optString("invoice_date"));
        line(sb, "Invoice Number", w.optString("invoice_number"));
        line(sb, "Invoice Amount", w.optString("invoice_amount"));
        line(sb, "Tyre Quantity", w.optString("tyre_quantity"));
        line(sb, "Tyre Size", w.optString("tyre_size_name"));
        line(sb, "Pattern", w.optString("tyre_pattern"));
        line(sb, "Tyre Serial No", w.optString("tyre_serial"));
        line(sb, "Odometer Reading", w.optString("odometer_reading"));
        line(sb, "Remark", w.optString("remark"));
        line(sb, "Registered On", w.optString("registered_at"));
        line(sb, "Dealer ID", dealerId);
        sb.append("</table>\n");
        if (!w.optString("invoice_image").isEmpty()) {
            sb.append("<p>Invoice:<br><img src=\"").append(esc(w.optString("invoice_image")))
                    .append("\" alt=\"invoice\" style=\"max-width:100%\"></p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static String notFoundPage(String cardNo) {
        return head("Warranty not found") + "<h1>Warranty not found</h1>\n<p>"
                + (cardNo.isEmpty() ? "No warranty card number was given."
                : "No warranty with the registration number " + esc(cardNo) + ".")
                + "</p>\n</body></html>\n";
    }

    private static String head(String title) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>"
                + esc(title) + "</title></head>\n<body style=\"font-family:sans-serif\">\n";
    }

    private static void line(StringBuilder sb, String label, String value) {
        if (!value.trim().isEmpty()) {
            sb.append("<tr><th style=\"text-align:left\">").append(esc(label)).append("</th><td>")
                    .append(esc(value)).append("</td></tr>\n");
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
