/*
 * Stand-in for the app's server: e-claims (url_check_customer_warranty, url_new_claim and the
 * ai_module_images URLs it hands out, url_claim_history, url_claim_detail,
 * url_update_pending_claim), staff notifications (url_notification_list) and a distributor's
 * dealers (url_dealer_list). Not part of the app.
 *
 * One claim = one JSONObject in store.claims (claims.json gives the first ones), keyed by what was
 * sent, ids rather than names:
 *   claim_id, docket_number, report_on (yyyy-MM-dd HH:mm:ss), user_id + user_role (who made it),
 *   dealer_id (master dealers ycn_id), dealer_name, dealer_state_id, dealer_city, tyre_size_id +
 *   tyre_price_id + tyre_pattern (a master tyre_sizes row), tyre_serial_no, car_manufacturer,
 *   car_model, odometer_reading, date_of_purchase, date_of_complaint (yyyy-MM-dd),
 *   damage_condition_id, damage_cause_ids ("3,7"), nature_of_complaint, oe_replacement ("1" OE,
 *   "2" Replacement), rgd, approx_running, invoice_number, invoice_date, warranty_card_number,
 *   purchase_from_dealer, purchase_from_id, customer_name, customer_phone, remark, employee_id,
 *   sent_warehouse ("1"/"0"), the photo URLs under the keys url_claim_detail answers
 *   (tyre_serial_no_image_name, tyre_defect_image_name, tyre_extra1..3_image_name, "" = none);
 * what the server works out: wear_percent and mnf_defect_percent (from master ogd and rgd, as the
 *   app's own calWearAndManfDefectPer does), chargeable_amount (the provisional customer charge of
 *   ClaimDetailActivity/ThankYouEclaimActivity, "" above 50% wear), otp_verified ("1" once
 *   url_verify_otp matched the claim's OTP), ai_checks (the ai_module_images fetched);
 * the decision: claim_status (Pending | Accepted | Rejected), claim_adjustment_flag (1
 *   Manufacturing, 2 Goodwill, 3 YPP), goodwill_percent, tax_percent, adjustment_percent,
 *   final_amount, yin_remark, decided_by, decided_on.
 * A staff user (type "1") decides when submitting (the status sent: "1" Accepted, "2" Rejected),
 * everyone else's claim is Pending until url_update_pending_claim decides it.
 *
 * One notification = one JSONObject in store.notifications: id, user_id (the staff user it is
 * for), claim_id, notification_text, created_on (yyyy-MM-dd HH:mm:ss), is_read ("0" unread, "1"
 * once that user has opened the claim). Each new claim makes one for every staff user.
 */
package com.welsara.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ClaimEndpoints {

    /** The photos of a claim: file part sent, key kept (and answered), short name, AI step label. */
    private static final String[][] PHOTOS = {
            {"tyre_serial", "tyre_serial_no_image_name", "serial", "Reading the tyre serial photo"},
            {"tyre_defect", "tyre_defect_image_name", "defect", "Checking the tyre defect photo"},
            {"extra1_name", "tyre_extra1_image_name", "extra1", "Checking extra photo 1"},
            {"extra2_name", "tyre_extra2_image_name", "extra2", "Checking extra photo 2"},
            {"extra3_name", "tyre_extra3_image_name", "extra3", "Checking extra photo 3"}};

    /** Warranty period the month check is about. */
    private static final int WARRANTY_MONTHS = 18;

    private static final String[] ADJUSTMENTS = {"", "Manufacturing", "Goodwill", "YPP"};

    public static void register(StubServer server) {
        Store store = server.store();
        String aiPrefix = server.pathOf("url_new_claim") + "/ai/";
        try {
            for (JSONObject c : store.claims) {
                completeLoaded(store, c);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("claims.json: " + e, e);
        }

        // FragmentTyreDetails. Field search_text: a customer mobile or a warranty card number.
        // data = {warranty_exist "1"|"0", warranties: [{warranty_card_number, message_condition,
        // is_warranty_over_18_month (0|1), is_warranty_over_18_month_message, tyre_serial_number [],
        // tyre_price_id, invoice_date, invoice_number, customer_mobile, customer_name,
        // purchase_dealer_name}]}: the registered (verified) warranties of that mobile or that
        // card, listing the tyres that have no open claim yet.
        server.route("url_check_customer_warranty", request -> {
            String text = request.field("search_text").trim();
            if (text.length() < 6) {
                return Reply.fail("Please fill valid Mobile/Warranty Registration number");
            }
            JSONArray cards = new JSONArray();
            for (JSONObject w : store.warranties) {
                if (w.optString("verified").equals("1")
                        && (w.optString("customer_mobile").equals(text)
                        || w.optString("warranty_card_number").equalsIgnoreCase(text))) {
                    cards.put(card(store, w));
                }
            }
            JSONObject data = new JSONObject();
            data.put("warranty_exist", cards.length() > 0 ? "1" : "0");
            data.put("warranties", cards);
            return Reply.ok(cards.length() > 0 ? count(cards.length(), "warranty card") + " found"
                    : "No registered warranty for " + text, data);
        });

        // ClaimDetailActivity, multipart. Fields user_id, user_role, tyre_size (master tyre_sizes
        // id), tyre_price_id, tyre_serial_no, car_manufacturer, car_model, odometer_reading,
        // date_of_complaint, date_of_purchase, damage_condition, damage_cause, nature_of_complaint,
        // oe_replacement, rgd, status, approx_running, invoice_number, invoice_date,
        // warranty_card_number, dealer_id, dealer_name, dealer_state_id, dealer_city,
        // purchase_from_dealer, customer_name, customer_phone, purchase_from_id, remark,
        // claim_adjustment, wear_percent, tax_percent, final_amount, mnf_defect_percent,
        // goodwill_percent, adjustment_percent, employee_id, tyre_pattern, is_warranty_month_check,
        // sent_warehouse; files tyre_serial, tyre_defect (both needed), extra1_name, extra2_name,
        // extra3_name. A tyre bought more than 18 months before the complaint gets success "2"
        // (confirm); the app's re-post after Yes (is_warranty_month_check "1") is then taken.
        // data = {id, docket_number, wear_percent, chargeable_amount, customer_phone,
        // ai_module_images [{url, label}] when the user's ai_module is "1"}.
        server.route("url_new_claim", request -> {
            JSONObject user = request.user() != null ? request.user()
                    : store.findUserById(request.field("user_id").trim());
            if (user == null) {
                return Reply.fail("Please sign in again");
            }
            JSONObject tyre = tyreById(store, request.field("tyre_size").trim());
            if (tyre == null) {
                tyre = tyreByPriceId(store, request.field("tyre_price_id").trim());
            }
            if (tyre == null) {
                return Reply.fail("Please select tyre size and pattern");
            }
            String serial = request.field("tyre_serial_no").trim();
            if (serial.isEmpty()) {
                return Reply.fail("Please fill tyre serial number");
            }
            String phone = request.field("customer_phone").trim();
            if (phone.isEmpty()) {
                return Reply.fail("Please fill customer phone number");
            }
            Float ogd = number(tyre.optString("ogd"));
            Float rgd = number(request.field("rgd"));
            if (rgd == null || rgd < 0) {
                return Reply.fail("Please fill remaining groove depth");
            }
            if (ogd == null || ogd <= 0) {
                return Reply.fail("This tyre size has no original groove depth");
            }
            if (rgd > ogd) {
                return Reply.fail("Remaining groove depth should be less than Original Groove Depth");
            }
            if (request.file("tyre_serial") == null || request.file("tyre_defect") == null) {
                return Reply.fail("Please upload the tyre serial and tyre defect photos");
            }
            JSONObject open = openClaim(store, serial);
            if (open != null) {
                return Reply.fail("Tyre " + serial + " already has a claim (docket "
                        + open.optString("docket_number") + ", " + open.optString("claim_status") + ")");
            }
            String bought = request.field("date_of_purchase").trim();
            Date boughtOn = date(bought);
            Date complainedOn = date(request.field("date_of_complaint").trim());
            if (boughtOn != null && pastWarranty(boughtOn, complainedOn == null ? new Date() : complainedOn)
                    && !request.field("is_warranty_month_check").trim().equals("1")) {
                StubServer.log("claim for tyre " + serial + ": bought " + bought + ", asking to confirm");
                return Reply.envelope("2", "The tyre was bought on " + bought + ", more than " + WARRANTY_MONTHS
                        + " months before the complaint, so the claim may not be covered by the warranty."
                        + " Do you still want to submit it?", null);
            }

            String claimId = newClaimId(store);
            JSONObject c = new JSONObject();
            c.put("claim_id", claimId);
            c.put("docket_number", docket(claimId));
            c.put("report_on", now());
            c.put("user_id", user.optString("user_id"));
            c.put("user_role", user.optString("user_type"));
            c.put("dealer_id", request.field("dealer_id").trim());
            c.put("dealer_name", request.field("dealer_name").trim());
            c.put("dealer_state_id", request.field("dealer_state_id").trim());
            c.put("dealer_city", request.field("dealer_city").trim());
            c.put("tyre_size_id", tyre.optString("id"));
            c.put("tyre_price_id", tyre.optString("price_id"));
            c.put("tyre_pattern", tyre.optString("ts_pattern"));
            c.put("tyre_serial_no", serial);
            String[] copied = {"car_manufacturer", "car_model", "odometer_reading", "date_of_purchase",
                    "date_of_complaint", "nature_of_complaint", "oe_replacement", "rgd", "approx_running",
                    "invoice_number", "invoice_date", "warranty_card_number", "purchase_from_dealer",
                    "purchase_from_id", "customer_name", "customer_phone", "remark", "employee_id"};
            for (String key : copied) {
                c.put(key, request.field(key).trim());
            }
            c.put("damage_condition_id", request.field("damage_condition").trim());
            c.put("damage_cause_ids", request.field("damage_cause").trim());
            c.put("sent_warehouse", request.field("sent_warehouse").trim().equals("1") ? "1" : "0");
            float wear = wear(ogd, rgd);
            c.put("wear_percent", String.valueOf(wear));
            c.put("mnf_defect_percent", String.valueOf(100 - wear));
            c.put("chargeable_amount", chargeable(tyre, wear));

            String status = "Pending";
            if (user.optString("user_type").equals("1")) {
                String sent = request.field("status").trim();
                status = sent.equals("1") ? "Accepted" : sent.equals("2") ? "Rejected" : "Pending";
            }
            c.put("claim_status", status);
            String flag = request.field("claim_adjustment").trim();
            c.put("claim_adjustment_flag", status.equals("Accepted") && flag.matches("[123]") ? flag : "");
            c.put("goodwill_percent", status.equals("Accepted") ? request.field("goodwill_percent").trim() : "");
            c.put("tax_percent", status.equals("Accepted") ? request.field("tax_percent").trim() : "");
            c.put("adjustment_percent", status.equals("Accepted") ? request.field("adjustment_percent").trim() : "");
            // Decided while submitting: FragmentClaimRemark's sum (no share at all = handling charge only).
            c.put("final_amount", status.equals("Accepted") ? String.valueOf(finalAmount(tyre, wear,
                    c.getString("claim_adjustment_flag"), c.getString("goodwill_percent"),
                    c.getString("tax_percent"), false)) : "");
            c.put("yin_remark", "");
            c.put("decided_by", status.equals("Pending") ? "" : user.optString("user_id"));
            c.put("decided_on", status.equals("Pending") ? "" : c.getString("report_on"));
            for (String[] p : PHOTOS) {
                Multipart.FilePart part = request.file(p[0]);
                c.put(p[1], part == null ? "" : store.saveFile(part, "claim_" + claimId + "_" + p[2]));
            }
            c.put("otp_verified", "0");
            c.put("ai_checks", new JSONObject());
            store.claims.add(c);
            StubServer.log("claim " + claimId + " (" + c.getString("docket_number") + ", " + status + ") stored for user "
                    + c.getString("user_id") + ": tyre " + serial + ", wear " + round2(wear) + "%");
            store.newOtp("claim", claimId, phone);
            notifyStaff(store, c);

            JSONObject data = new JSONObject();
            data.put("id", claimId);
            data.put("docket_number", c.getString("docket_number"));
            data.put("wear_percent", String.valueOf(round2(wear)));
            data.put("chargeable_amount", c.getString("chargeable_amount"));
            data.put("customer_phone", phone);
            if (user.optString("ai_module").equals("1")) {
                JSONArray images = new JSONArray();
                for (String[] p : PHOTOS) {
                    if (!c.getString(p[1]).isEmpty()) {
                        JSONObject image = new JSONObject();
                        image.put("url", server.baseUrl() + aiPrefix + claimId + "/" + p[2]);
                        image.put("label", p[3]);
                        images.put(image);
                    }
                }
                data.put("ai_module_images", images);
            }
            return Reply.ok("Claim " + c.getString("docket_number")
                    + " submitted, OTP sent to the customer's mobile number", data);
        });

        // The ai_module_images URLs: GET <url_new_claim path>/ai/<claim id>/<photo>. Checks that the
        // saved photo is a readable image and records it in the claim's ai_checks. The app only
        // needs a JSON object back. data = {claim_id, photo, label, image_url, image_type, width,
        // height, bytes, readable "1"|"0"}.
        server.routePrefix(aiPrefix, true, request -> {
            String[] parts = request.path.substring(aiPrefix.length()).split("/");
            JSONObject c = parts.length == 2 ? findClaim(store, parts[0]) : null;
            String[] photo = null;
            for (String[] p : PHOTOS) {
                if (parts.length == 2 && p[2].equals(parts[1])) {
                    photo = p;
                }
            }
            if (c == null || photo == null || c.optString(photo[1]).isEmpty()) {
                return Reply.fail("No such claim photo");
            }
            String url = c.getString(photo[1]);
            String prefix = store.fileUrl("");
            Path file = url.startsWith(prefix) ? store.file(url.substring(prefix.length())) : null;
            byte[] bytes = file == null ? new byte[0] : Files.readAllBytes(file);
            JSONObject check = imageCheck(bytes);
            check.put("claim_id", c.getString("claim_id"));
            check.put("photo", photo[2]);
            check.put("label", photo[3]);
            check.put("image_url", url);
            check.put("checked_on", now());
            c.getJSONObject("ai_checks").put(photo[2], check);
            StubServer.log("claim " + c.getString("claim_id") + " " + photo[2] + " photo checked: "
                    + check.getString("image_type") + " " + check.getInt("width") + "x" + check.getInt("height"));
            return Reply.ok(check.getString("readable").equals("1") ? photo[3] + ": done"
                    : photo[3] + ": the photo could not be read", check);
        });

        // ClaimHistoryActivity. Fields user_id, user_role (a distributor's dealer page sends that
        // dealer's). Staff see every claim; a dealer-side user the claims it made or that name it
        // as the dealer; a customer the claims on its mobile. data = {claims: [{id, docket_number,
        // customer_name, customer_phone, report_status, dealer_name, report_on, otp_status}]},
        // newest first; the app's tabs filter report_status, its search docket_number/dealer_name.
        server.route("url_claim_history", request -> {
            String userId = request.field("user_id").trim();
            if (userId.isEmpty() && request.user() != null) {
                userId = request.user().optString("user_id");
            }
            JSONObject subject = store.findUserById(userId);
            JSONObject dealer = masterDealer(store, userId);
            if (userId.isEmpty() || (subject == null && dealer == null)) {
                return Reply.fail("Please sign in again");
            }
            JSONObject viewer = request.user();
            if (viewer != null && !viewer.optString("user_id").equals(userId)
                    && !viewer.optString("user_type").equals("1") && !dealerIds(viewer).contains(userId)) {
                return Reply.fail("You can see only your own claims and your dealers' claims");
            }
            String role = subject != null ? subject.optString("user_type") : request.field("user_role").trim();
            String mobile = subject != null ? subject.optString("mobile") : "";
            JSONArray rows = new JSONArray();
            for (JSONObject c : newestFirst(store.claims)) {
                boolean mine = role.equals("1")
                        || c.optString("user_id").equals(userId) || c.optString("dealer_id").equals(userId)
                        || (role.equals("4") && c.optString("customer_phone").equals(mobile));
                if (mine) {
                    JSONObject r = new JSONObject();
                    r.put("id", c.optString("claim_id"));
                    r.put("docket_number", c.optString("docket_number"));
                    r.put("customer_name", c.optString("customer_name"));
                    r.put("customer_phone", c.optString("customer_phone"));
                    r.put("report_status", c.optString("claim_status"));
                    r.put("dealer_name", dealerName(store, c));
                    r.put("report_on", c.optString("report_on"));
                    r.put("otp_status", otpStatus(store, c));
                    rows.put(r);
                }
            }
            JSONObject data = new JSONObject();
            data.put("claims", rows);
            return Reply.ok(rows.length() == 0 ? "No claims yet" : count(rows.length(), "claim"), data);
        });

        // ClaimDetailActivity (claim_id, user_id, user_role), ClaimDetailForPendingActivity
        // (claim_id only). data = every key both read (see detail()). Opening a claim marks the
        // user's notifications about it read.
        server.route("url_claim_detail", request -> {
            JSONObject c = findClaim(store, request.field("claim_id").trim());
            if (c == null) {
                return Reply.fail("No claim with id " + request.field("claim_id").trim());
            }
            String reader = request.user() != null ? request.user().optString("user_id")
                    : request.field("user_id").trim();
            for (JSONObject n : store.notifications) {
                if (n.optString("user_id").equals(reader) && n.optString("claim_id").equals(c.optString("claim_id"))) {
                    n.put("is_read", "1");
                }
            }
            return Reply.ok("Claim " + c.optString("docket_number"), detail(store, c));
        });

        // ClaimDetailForPendingActivity, staff only. Fields claim_id, user_id, user_role, status
        // ("1" Accepted, "2" Rejected), yin_remark, claim_adjustment ("1" Manufacturing, "2"
        // Goodwill, "3" YPP), wear_percent, tax_percent, final_amount, mnf_defect_percent,
        // adjustment_percent, goodwill_percent. The server works wear and the final amount out
        // itself, as that screen does. data = {claim_id, claim_status, final_amount}.
        server.route("url_update_pending_claim", request -> {
            JSONObject user = request.user() != null ? request.user()
                    : store.findUserById(request.field("user_id").trim());
            if (user == null) {
                return Reply.fail("Please sign in again");
            }
            if (!user.optString("user_type").equals("1")) {
                return Reply.fail("Only company staff can decide a claim");
            }
            JSONObject c = findClaim(store, request.field("claim_id").trim());
            if (c == null) {
                return Reply.fail("No claim with id " + request.field("claim_id").trim());
            }
            if (!c.optString("claim_status").equals("Pending")) {
                return Reply.fail("Claim " + c.optString("docket_number") + " is already " + c.optString("claim_status"));
            }
            String status = request.field("status").trim();
            String remark = request.field("yin_remark").trim();
            String flag = request.field("claim_adjustment").trim();
            String goodwill = request.field("goodwill_percent").trim();
            String tax = request.field("tax_percent").trim();
            if (!status.equals("1") && !status.equals("2")) {
                return Reply.fail("Please select Accepted or Rejected");
            }
            if (remark.isEmpty()) {
                return Reply.fail("Please fill *mandatory fields");
            }
            JSONObject tyre = tyreOf(store, c);
            if (status.equals("1")) {
                if (!flag.matches("[123]")) {
                    return Reply.fail("Please select Manufacturing, YPP or Goodwill");
                }
                if ((flag.equals("2") && (goodwill.isEmpty() || tax.isEmpty())) || (flag.equals("1") && tax.isEmpty())) {
                    return Reply.fail("Please fill *mandatory fields");
                }
                if (!goodwill.isEmpty() && !percent(goodwill)) {
                    return Reply.fail("Goodwill percent should be less than 100");
                }
                if (!tax.isEmpty() && !percent(tax)) {
                    return Reply.fail("Tax percent should be less than 100");
                }
                if (tyre == null || number(tyre.optString("ogd")) == null || number(c.optString("rgd")) == null) {
                    return Reply.fail("The claim's tyre size or groove depth is unknown");
                }
            }
            c.put("claim_status", status.equals("1") ? "Accepted" : "Rejected");
            c.put("yin_remark", remark);
            c.put("decided_by", user.optString("user_id"));
            c.put("decided_on", now());
            if (status.equals("1")) {
                float wear = wear(number(tyre.optString("ogd")), number(c.optString("rgd")));
                c.put("wear_percent", String.valueOf(wear));
                c.put("mnf_defect_percent", String.valueOf(100 - wear));
                c.put("claim_adjustment_flag", flag);
                c.put("goodwill_percent", flag.equals("2") ? goodwill : "");
                c.put("tax_percent", tax);
                c.put("adjustment_percent", request.field("adjustment_percent").trim());
                c.put("final_amount", String.valueOf(finalAmount(tyre, wear, flag, c.getString("goodwill_percent"),
                        tax, true)));
            }
            StubServer.log("claim " + c.optString("claim_id") + " " + c.getString("claim_status") + " by user "
                    + user.optString("user_id") + (status.equals("1") ? " (" + ADJUSTMENTS[Integer.parseInt(flag)]
                    + ", final amount " + c.getString("final_amount") + ")" : ""));
            JSONObject data = new JSONObject();
            data.put("claim_id", c.optString("claim_id"));
            data.put("claim_status", c.getString("claim_status"));
            data.put("final_amount", status.equals("1") ? money(c.getString("final_amount")) : "");
            return Reply.ok("Claim " + c.optString("docket_number") + " "
                    + c.getString("claim_status").toLowerCase(Locale.US), data);
        });

        // NotificationListActivity. Fields user_id, user_type (the signed-in user when not sent).
        // data = [{id, claim_id, notification_text, created_on, is_read ("0" unread)}], newest first.
        server.route("url_notification_list", request -> {
            String userId = request.field("user_id").trim();
            if (userId.isEmpty() && request.user() != null) {
                userId = request.user().optString("user_id");
            }
            if (userId.isEmpty() || store.findUserById(userId) == null) {
                return Reply.fail("Please sign in again");
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject n : store.notifications) {
                if (n.optString("user_id").equals(userId) && n.has("notification_text")) {
                    mine.add(n);
                }
            }
            mine.sort((a, b) -> {
                int byTime = b.optString("created_on").compareTo(a.optString("created_on"));
                return byTime != 0 ? byTime : Integer.compare(b.optInt("id"), a.optInt("id"));
            });
            JSONArray rows = new JSONArray();
            int unread = 0;
            for (JSONObject n : mine) {
                JSONObject r = new JSONObject();
                for (String key : new String[]{"id", "claim_id", "notification_text", "created_on", "is_read"}) {
                    r.put(key, n.optString(key));
                }
                unread += n.optString("is_read").equals("0") ? 1 : 0;
                rows.put(r);
            }
            return Reply.ok(rows.length() == 0 ? "No notifications" : unread + " unread of " + rows.length(), rows);
        });

        // DealersListActivity. Field user_id (a distributor; the signed-in user when not sent).
        // data = [{user_id, user_role, dealer_name, gc_code, city, state_name}], one per dealer
        // (users.json dealer_ids, details from master dealers / claim_dealers and the dealer's
        // own users.json record when it has one).
        server.route("url_dealer_list", request -> {
            String userId = request.field("user_id").trim();
            if (userId.isEmpty() && request.user() != null) {
                userId = request.user().optString("user_id");
            }
            JSONObject user = store.findUserById(userId);
            if (user == null) {
                return Reply.fail("Please sign in again");
            }
            if (!user.optString("is_distributor").equals("1")) {
                return Reply.fail("Only a distributor has dealers");
            }
            JSONArray rows = new JSONArray();
            for (String id : dealerIds(user)) {
                JSONObject m = masterDealer(store, id);
                JSONObject u = store.findUserById(id);
                String name = m != null ? m.optString("ycn_name") : u != null ? u.optString("name") : "";
                JSONObject r = new JSONObject();
                r.put("user_id", id);
                r.put("user_role", u != null ? u.optString("user_type") : "3");
                r.put("dealer_name", name);
                r.put("gc_code", u != null ? u.optString("gc_code") : gcCode(store, name));
                r.put("city", m != null ? m.optString("ycn_city") : u != null ? u.optString("dealer_city") : "");
                r.put("state_name", m != null ? m.optString("state_name") : u != null ? u.optString("dealer_state") : "");
                rows.put(r);
            }
            return Reply.ok(rows.length() == 0 ? "No dealers yet" : count(rows.length(), "dealer"), rows);
        });
    }

    // ---- claims ----

    /** Fills in what claims.json leaves to the server: computed keys, photos, staff notifications. */
    private static void completeLoaded(Store store, JSONObject c) throws IOException, JSONException {
        String[] keys = {"docket_number", "report_on", "user_id", "user_role", "dealer_id", "dealer_name",
                "dealer_state_id", "dealer_city", "tyre_size_id", "tyre_price_id", "tyre_pattern", "tyre_serial_no",
                "car_manufacturer", "car_model", "odometer_reading", "date_of_purchase", "date_of_complaint",
                "damage_condition_id", "damage_cause_ids", "nature_of_complaint", "oe_replacement", "rgd",
                "approx_running", "invoice_number", "invoice_date", "warranty_card_number", "purchase_from_dealer",
                "purchase_from_id", "customer_name", "customer_phone", "remark", "employee_id", "sent_warehouse",
                "claim_status", "claim_adjustment_flag", "goodwill_percent", "tax_percent", "adjustment_percent",
                "yin_remark", "decided_by", "decided_on", "otp_verified"};
        for (String key : keys) {
            if (!c.has(key)) {
                c.put(key, "");
            }
        }
        if (c.getString("docket_number").isEmpty()) {
            c.put("docket_number", docket(c.getString("claim_id")));
        }
        JSONObject tyre = tyreOf(store, c);
        Float ogd = tyre == null ? null : number(tyre.optString("ogd"));
        Float rgd = number(c.getString("rgd"));
        if (ogd != null && ogd > 0 && rgd != null) {
            float wear = wear(ogd, rgd);
            if (!c.has("wear_percent")) {
                c.put("wear_percent", String.valueOf(wear));
                c.put("mnf_defect_percent", String.valueOf(100 - wear));
            }
            if (!c.has("chargeable_amount")) {
                c.put("chargeable_amount", chargeable(tyre, wear));
            }
            if (!c.has("final_amount")) {
                c.put("final_amount", c.getString("claim_status").equals("Accepted")
                        ? String.valueOf(finalAmount(tyre, wear, c.getString("claim_adjustment_flag"),
                        c.getString("goodwill_percent"), c.getString("tax_percent"), true)) : "");
            }
        }
        for (String key : new String[]{"wear_percent", "mnf_defect_percent", "chargeable_amount", "final_amount"}) {
            if (!c.has(key)) {
                c.put(key, "");
            }
        }
        JSONArray seeds = c.optJSONArray("seed_photos");
        c.remove("seed_photos");
        for (int slot = 0; slot < PHOTOS.length; slot++) {
            String[] p = PHOTOS[slot];
            boolean wanted = false;
            for (int i = 0; seeds != null && i < seeds.length(); i++) {
                wanted |= seeds.getString(i).equals(p[2]);
            }
            if (wanted) {
                byte[] png = png(160, 120, slot);
                c.put(p[1], store.saveFile(new Multipart.FilePart(p[0], p[2] + ".png", "image/png", png),
                        "claim_" + c.getString("claim_id") + "_" + p[2]));
            } else if (!c.has(p[1])) {
                c.put(p[1], "");
            }
        }
        if (!c.has("ai_checks")) {
            c.put("ai_checks", new JSONObject());
        }
        for (JSONObject n : notifyStaff(store, c)) {
            n.put("created_on", c.getString("report_on"));
            n.put("is_read", c.getString("claim_status").equals("Pending") ? "0" : "1");
        }
    }

    /** Adds a claim's notification for every staff user (type "1") and returns them. */
    private static List<JSONObject> notifyStaff(Store store, JSONObject c) throws JSONException {
        List<JSONObject> made = new ArrayList<>();
        String text = "New claim " + c.optString("docket_number") + " from " + dealerName(store, c)
                + ": tyre " + c.optString("tyre_serial_no") + " (" + tyreName(store, c) + "), customer "
                + c.optString("customer_name") + " " + c.optString("customer_phone");
        for (JSONObject u : store.users()) {
            if (u.optString("user_type").equals("1")) {
                JSONObject n = new JSONObject();
                n.put("id", store.nextId("notification"));
                n.put("user_id", u.optString("user_id"));
                n.put("claim_id", c.optString("claim_id"));
                n.put("notification_text", text);
                n.put("created_on", now());
                n.put("is_read", "0");
                store.notifications.add(n);
                made.add(n);
            }
        }
        return made;
    }

    /** Everything ClaimDetailActivity and ClaimDetailForPendingActivity read from data. */
    private static JSONObject detail(Store store, JSONObject c) throws JSONException {
        JSONObject tyre = tyreOf(store, c);
        boolean accepted = c.optString("claim_status").equals("Accepted");
        String flag = c.optString("claim_adjustment_flag");
        JSONObject d = new JSONObject();
        d.put("id", c.optString("claim_id"));
        d.put("claim_id", c.optString("claim_id"));
        d.put("docket_number", c.optString("docket_number"));
        d.put("report_on", c.optString("report_on"));
        d.put("tyre_size", tyre == null ? "" : tyre.optString("ts_size"));
        d.put("tyre_size_code", tyre == null ? "" : tyre.optString("size_code"));
        d.put("pattern", c.optString("tyre_pattern").isEmpty() && tyre != null ? tyre.optString("ts_pattern")
                : c.optString("tyre_pattern"));
        d.put("tyre_serial_no", c.optString("tyre_serial_no"));
        d.put("car_manufacturer", c.optString("car_manufacturer"));
        d.put("car_model", c.optString("car_model"));
        d.put("odometer_reading", c.optString("odometer_reading"));
        d.put("purchase_on", c.optString("date_of_purchase"));
        d.put("complaint_on", c.optString("date_of_complaint"));
        d.put("damage_condition", damageCondition(store, c.optString("damage_condition_id")));
        d.put("damage_causes", damageCauses(store, c.optString("damage_cause_ids")));
        d.put("nature_of_complaint", c.optString("nature_of_complaint"));
        d.put("oe_replacement", c.optString("oe_replacement").equals("1") ? "OE"
                : c.optString("oe_replacement").equals("2") ? "Replacement" : c.optString("oe_replacement"));
        d.put("ogd", tyre == null ? "" : tyre.optString("ogd"));
        d.put("rgd", c.optString("rgd"));
        d.put("otp_status", otpStatus(store, c));
        d.put("claim_status", c.optString("claim_status"));
        d.put("approx_running", c.optString("approx_running"));
        d.put("invoice_number", c.optString("invoice_number"));
        d.put("warranty_card_number", c.optString("warranty_card_number"));
        d.put("dealer_name", dealerName(store, c));
        JSONObject dealer = masterDealer(store, c.optString("dealer_id"));
        String state = stateName(store, c.optString("dealer_state_id"));
        d.put("state_name", !state.isEmpty() ? state : dealer != null ? dealer.optString("state_name") : "");
        d.put("ycn_city", !c.optString("dealer_city").isEmpty() ? c.optString("dealer_city")
                : dealer != null ? dealer.optString("ycn_city") : "");
        d.put("customer_name", c.optString("customer_name"));
        d.put("customer_phone", c.optString("customer_phone"));
        d.put("purchase_dealer_name", c.optString("purchase_from_dealer"));
        d.put("invoice_date", c.optString("invoice_date"));
        d.put("employee_name", employeeName(store, c.optString("employee_id")));
        d.put("sent_warehouse", c.optString("sent_warehouse").equals("1") ? "Yes" : "No");
        d.put("claim_adjustment", accepted && flag.matches("[123]") ? ADJUSTMENTS[Integer.parseInt(flag)] : "");
        d.put("claim_adjustment_flag", accepted ? flag : "");
        Float wear = number(c.optString("wear_percent"));
        Float mnf = number(c.optString("mnf_defect_percent"));
        d.put("wear_percent", wear == null ? "" : round2(wear) + "%");
        d.put("mnf_defect_percent", mnf == null ? "" : String.valueOf(round2(mnf)));
        d.put("goodwill_percent", accepted ? c.optString("goodwill_percent") : "");
        d.put("tax_percent", accepted ? (c.optString("tax_percent").isEmpty() ? "0" : c.optString("tax_percent")) : "");
        d.put("final_amount", accepted ? money(c.optString("final_amount")) : "");
        d.put("chargeable_amount", c.optString("chargeable_amount"));
        String remark = c.optString("remark");
        String yin = c.optString("yin_remark");
        d.put("remark", yin.isEmpty() ? remark : remark.isEmpty() ? "YIN: " + yin : remark + " / YIN: " + yin);
        d.put("yin_remark", yin);
        for (String[] p : PHOTOS) {
            d.put(p[1], c.optString(p[1]));
        }
        return d;
    }

    /** One url_check_customer_warranty card. */
    private static JSONObject card(Store store, JSONObject w) throws JSONException {
        String cardNo = w.optString("warranty_card_number");
        JSONArray free = new JSONArray();
        List<String> claimed = new ArrayList<>();
        for (String s : w.optString("tyre_serial").split(",")) {
            String serial = s.trim();
            if (!serial.isEmpty()) {
                JSONObject open = openClaim(store, serial);
                if (open == null) {
                    free.put(serial);
                } else {
                    claimed.add(open.optString("docket_number"));
                }
            }
        }
        String priceId = w.optString("tyre_price_id");
        if (priceId.isEmpty() && tyreById(store, w.optString("tyre_size_id")) != null) {
            priceId = tyreById(store, w.optString("tyre_size_id")).optString("price_id");
        }
        String condition = "";
        if (tyreByPriceId(store, priceId) == null) {
            condition = "The tyre size of warranty card " + cardNo + " is not known";
        } else if (free.length() == 0) {
            condition = "Every tyre of warranty card " + cardNo + " already has a claim ("
                    + String.join(", ", claimed) + ")";
        }
        String invoiceDate = w.optString("invoice_date");
        Date bought = date(invoiceDate);
        boolean over = bought != null && pastWarranty(bought, new Date());
        JSONObject r = new JSONObject();
        r.put("warranty_card_number", cardNo);
        r.put("message_condition", condition);
        r.put("is_warranty_over_18_month", over ? 1 : 0);
        r.put("is_warranty_over_18_month_message", over ? "The tyres of warranty card " + cardNo + " were bought on "
                + invoiceDate + ", more than " + WARRANTY_MONTHS + " months ago: the claim may not be covered."
                + " Do you want to continue?" : "");
        r.put("tyre_serial_number", free);
        r.put("tyre_price_id", priceId);
        r.put("invoice_date", invoiceDate);
        r.put("invoice_number", w.optString("invoice_number"));
        r.put("customer_mobile", w.optString("customer_mobile"));
        r.put("customer_name", w.optString("customer_name"));
        r.put("purchase_dealer_name", w.optString("dealer_name"));
        return r;
    }

    /** The claim on that tyre that stops another one: Pending or Accepted, OTP verified. */
    private static JSONObject openClaim(Store store, String serial) {
        for (JSONObject c : store.claims) {
            String status = c.optString("claim_status");
            if (c.optString("tyre_serial_no").equalsIgnoreCase(serial) && c.optString("otp_verified").equals("1")
                    && (status.equals("Pending") || status.equals("Accepted"))) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject findClaim(Store store, String claimId) {
        for (JSONObject c : store.claims) {
            if (c.optString("claim_id").equals(claimId)) {
                return c;
            }
        }
        return null;
    }

    private static String newClaimId(Store store) {
        String id;
        do {
            id = store.nextId("claim");
        } while (findClaim(store, id) != null);
        return id;
    }

    private static String docket(String claimId) {
        return "EC" + String.format(Locale.US, "%05d", Integer.parseInt(claimId));
    }

    private static List<JSONObject> newestFirst(List<JSONObject> claims) {
        List<JSONObject> sorted = new ArrayList<>(claims);
        sorted.sort((a, b) -> {
            int byTime = b.optString("report_on").compareTo(a.optString("report_on"));
            return byTime != 0 ? byTime : Integer.compare(b.optInt("claim_id"), a.optInt("claim_id"));
        });
        return sorted;
    }

    private static String otpStatus(Store store, JSONObject c) {
        Store.Otp otp = store.findOtp("claim", c.optString("claim_id"));
        return c.optString("otp_verified").equals("1") || (otp != null && otp.verified)
                ? "Otp verified" : "Otp not verified";
    }

    // ---- the app's sums ----

    /** (ogd - rgd) / ogd * 100 in float, as the app works it out. */
    private static float wear(float ogd, float rgd) {
        return ((ogd - rgd) / ogd) * 100;
    }

    /**
     * The provisional charge of ClaimDetailActivity/ThankYouEclaimActivity: wear (2 places, 0 counts
     * as 1) of the billing price, plus 28%, plus the handling charge, in whole rupees; "" above 50%.
     */
    private static String chargeable(JSONObject tyre, float wear) {
        float w = round2(wear);
        Float price = number(tyre.optString("billing_price"));
        if (w > 50 || price == null) {
            return "";
        }
        if (w == 0) {
            w = 1;
        }
        float first = (price / 100) * w;
        float second = (first * 28) / 100;
        Float handling = number(tyre.optString("handling_charge"));
        return String.valueOf((int) (first + second + (handling == null ? 0 : handling.intValue())));
    }

    /**
     * Final amount: billing price times the share (100 - defect share = wear for Manufacturing/YPP,
     * 100 - goodwill for Goodwill), plus tax on it, plus the handling charge. A zero Goodwill share
     * counts as the whole price on the pending screen (fullWhenNoShare); any other zero share counts
     * as nothing.
     */
    private static float finalAmount(JSONObject tyre, float wear, String flag, String goodwill, String tax,
                                     boolean fullWhenNoShare) {
        Float price = number(tyre.optString("billing_price"));
        float yrp = price == null ? 0 : price;
        float share = 0;
        if (flag.equals("1") || flag.equals("3")) {
            share = 100 - (100 - wear);
        } else if (flag.equals("2") && number(goodwill) != null) {
            share = 100 - number(goodwill);
        }
        Float t = number(tax);
        float taxPercent = t == null ? 0 : t;
        float first = share != 0 || !fullWhenNoShare || !flag.equals("2") ? (yrp * share) / 100 : yrp;
        Float handling = number(tyre.optString("handling_charge"));
        return first + (first * taxPercent) / 100 + (handling == null ? 0 : handling);
    }

    /** The app's round(): half up on the printed float. */
    private static float round2(float f) {
        return new BigDecimal(Float.toString(f)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    private static String money(String amount) {
        Float f = number(amount);
        return f == null ? amount : String.valueOf(round2(f));
    }

    /** A percent the pending screen accepts: a number from 0 to 99.99. */
    private static boolean percent(String text) {
        Float f = number(text);
        return f != null && f >= 0 && f <= 99.99f;
    }

    /** The number in text, or null when it isn't one. */
    private static Float number(String text) {
        try {
            float f = Float.parseFloat(text.trim());
            return Float.isNaN(f) || Float.isInfinite(f) ? null : f;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    // ---- master data and users ----

    private static JSONObject tyreOf(Store store, JSONObject c) {
        JSONObject t = tyreById(store, c.optString("tyre_size_id"));
        return t != null ? t : tyreByPriceId(store, c.optString("tyre_price_id"));
    }

    private static JSONObject tyreById(Store store, String id) {
        return masterRow(store, "tyre_sizes", "id", id);
    }

    private static JSONObject tyreByPriceId(Store store, String priceId) {
        return masterRow(store, "tyre_sizes", "price_id", priceId);
    }

    private static JSONObject masterDealer(Store store, String ycnId) {
        return masterRow(store, "dealers", "ycn_id", ycnId);
    }

    private static JSONObject masterRow(Store store, String list, String key, String value) {
        return Store.find(store.master().optJSONArray(list), key, value);
    }

    private static String tyreName(Store store, JSONObject c) {
        JSONObject t = tyreOf(store, c);
        return t == null ? "" : t.optString("ts_size") + " " + t.optString("ts_pattern");
    }

    private static String dealerName(Store store, JSONObject c) {
        if (!c.optString("dealer_name").isEmpty()) {
            return c.optString("dealer_name");
        }
        JSONObject d = masterDealer(store, c.optString("dealer_id"));
        return d == null ? "" : d.optString("ycn_name");
    }

    private static String gcCode(Store store, String dealerName) {
        JSONArray rows = store.master().optJSONArray("claim_dealers");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && r.optString("dealer_name").equalsIgnoreCase(dealerName)) {
                return r.optString("gc_code");
            }
        }
        return "0";
    }

    private static String stateName(Store store, String stateId) {
        JSONObject s = masterRow(store, "states", "id", stateId);
        return s == null ? "" : s.optString("state_name");
    }

    private static String damageCondition(Store store, String id) {
        JSONObject d = masterRow(store, "defects", "id", id);
        return d == null ? "" : d.optString("defects_damagecondition");
    }

    private static String damageCauses(Store store, String ids) {
        List<String> names = new ArrayList<>();
        JSONArray defects = store.master().optJSONArray("defects");
        for (String id : ids.split(",")) {
            for (int i = 0; defects != null && i < defects.length(); i++) {
                JSONObject defect = defects.optJSONObject(i);
                JSONArray causes = defect == null ? null : defect.optJSONArray("damage_causes");
                for (int j = 0; causes != null && j < causes.length(); j++) {
                    JSONObject cause = causes.optJSONObject(j);
                    if (cause != null && cause.optString("id").equals(id.trim())) {
                        names.add(cause.optString("cause_desc"));
                    }
                }
            }
        }
        return String.join(", ", names);
    }

    private static String employeeName(Store store, String empId) {
        JSONArray employees = store.employees();
        for (int i = 0; i < employees.length(); i++) {
            JSONObject e = employees.optJSONObject(i);
            if (e != null && !empId.isEmpty() && e.optString("emp_id").equals(empId)) {
                return e.optString("emp_name");
            }
        }
        return "";
    }

    /** A distributor's dealer user ids (users.json dealer_ids). */
    private static List<String> dealerIds(JSONObject user) {
        List<String> ids = new ArrayList<>();
        JSONArray a = user.optJSONArray("dealer_ids");
        for (int i = 0; a != null && i < a.length(); i++) {
            ids.add(a.optString(i));
        }
        return ids;
    }

    /** "1 claim", "2 claims". */
    private static String count(int n, String what) {
        return n + " " + what + (n == 1 ? "" : "s");
    }

    // ---- dates ----

    /** yyyy-MM-dd, or null when the text isn't such a date. */
    private static Date date(String text) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when at is more than WARRANTY_MONTHS after bought. */
    private static boolean pastWarranty(Date bought, Date at) {
        Calendar end = Calendar.getInstance();
        end.setTime(bought);
        end.add(Calendar.MONTH, WARRANTY_MONTHS);
        return at.after(end.getTime());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- images ----

    /** Type and size of a PNG or JPEG ({image_type, width, height, bytes, readable}). */
    private static JSONObject imageCheck(byte[] b) throws JSONException {
        String type = "unknown";
        int width = 0;
        int height = 0;
        if (b.length >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            type = "png";
            width = int32(b, 16);
            height = int32(b, 20);
        } else if (b.length >= 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            type = "jpeg";
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
                int marker = b[i + 1] & 0xff;
                int length = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    height = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                    width = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                    break;
                }
                i += 2 + length;
            }
        }
        JSONObject r = new JSONObject();
        r.put("image_type", type);
        r.put("width", width);
        r.put("height", height);
        r.put("bytes", b.length);
        r.put("readable", width > 0 && height > 0 ? "1" : "0");
        return r;
    }

    private static int int32(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }

    /** A small RGB PNG of a tyre (a treaded ring round a grey rim) with a coloured band per photo slot. */
    private static byte[] png(int w, int h, int slot) throws IOException {
        int[] accents = {0x1f6fb2, 0xc0392b, 0x27ae60, 0x8e44ad, 0xd68910};
        int accent = accents[slot % accents.length];
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        double cx = w / 2.0;
        double cy = h / 2.0 + h / 20.0;
        double outer = Math.min(w, h) * 0.40;
        double inner = outer * 0.55;
        for (int y = 0; y < h; y++) {
            raw.write(0);                                        // filter: none
            for (int x = 0; x < w; x++) {
                double r = Math.hypot(x - cx, y - cy);
                int rgb;
                if (y < h / 10) {
                    rgb = accent;
                } else if (r <= outer && r >= inner) {
                    int sector = (int) ((Math.toDegrees(Math.atan2(y - cy, x - cx)) + 360) / 12);
                    rgb = r > outer * 0.85 && sector % 2 == 0 ? 0x555555 : 0x262626;
                } else if (r < inner) {
                    rgb = r < inner * 0.25 ? 0x707070 : 0xb8b8b8;
                } else {
                    rgb = 0xf2f2f2;
                }
                raw.write((rgb >> 16) & 0xff);
                raw.write((rgb >> 8) & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        ihdr.write(be32(w));
        ihdr.write(be32(h));
        ihdr.write(new byte[]{8, 2, 0, 0, 0});                 // 8-bit RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(be32(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(be32((int) crc.getValue()));
    }

    private static byte[] be32(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
