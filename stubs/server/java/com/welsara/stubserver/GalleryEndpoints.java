/*
 * Stand-in for the app's server: the monthly photo contest gallery of PhotoContestActivity
 * (url_gallery, url_add_gallery, url_delete_gallery). Not part of the app.
 *
 * A photo is kept in Store.photos as {id, user_id, user_type, year, month, image_path, added_on};
 * image_path is the URL its file is served at. Photos are added only in the current month (the
 * server's clock), and only the user's current-month photos can be deleted; data/gallery.json holds
 * photos of other months.
 *
 * url_gallery's CommandResult carries can_add and can_delete beside success/message/data, in
 * refusals too: PhotoContestActivity reads them before success.
 */
package com.welsara.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryEndpoints {

    public static void register(StubServer server) throws Exception {
        Store store = server.store();

        // Photos that were there before the server started (data/gallery.json): a user's photo of a
        // month of the current year, its JPEG (base64) saved and served back like an upload.
        JSONArray seeded = store.dataFile("gallery.json").getJSONArray("photos");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject s = seeded.getJSONObject(i);
            add(store, store.findUserById(s.getString("user_id")), s.getInt("month"), new Multipart.FilePart(
                    "file[]", "competetion.jpg", "image/jpeg", Base64.getDecoder().decode(s.getString("image"))));
        }

        // Fields device_type, user_id, user_type, month ("1".."12"). data = that month's photos of the
        // user in the current year, oldest first: [{id, image_path}]; can_add and can_delete are "1"
        // for the current month only.
        server.route("url_gallery", request -> {
            JSONObject user = user(request, store);
            if (user == null) {
                return galleryReply("0", "Unknown user, please sign in again", new JSONArray(), false);
            }
            int month;
            try {
                month = Integer.parseInt(request.field("month").trim());
            } catch (NumberFormatException e) {
                month = 0;
            }
            if (month < 1 || month > 12) {
                return galleryReply("0", "Please select a month", new JSONArray(), false);
            }
            LocalDate today = LocalDate.now();
            JSONArray data = new JSONArray();
            for (JSONObject p : store.photos) {
                if (p.getString("user_id").equals(user.getString("user_id"))
                        && p.getInt("year") == today.getYear() && p.getInt("month") == month) {
                    JSONObject row = new JSONObject();
                    row.put("id", p.getString("id"));
                    row.put("image_path", p.getString("image_path"));
                    data.put(row);
                }
            }
            String name = Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + today.getYear();
            return galleryReply("1", data.length() == 0 ? "No photos for " + name
                    : data.length() + (data.length() == 1 ? " photo for " : " photos for ") + name,
                    data, month == today.getMonthValue());
        });

        // Multipart: device_type, user_id, user_type; file part file[] (competetion.jpg). Stores it
        // as the user's photo of the current month. data = {id, image_path}.
        server.route("url_add_gallery", request -> {
            JSONObject user = user(request, store);
            if (user == null) {
                return Reply.fail("Unknown user, please sign in again");
            }
            List<Multipart.FilePart> parts = new ArrayList<>();
            for (Map.Entry<String, Multipart.FilePart> e : request.files.entrySet()) {
                if (e.getKey().startsWith("file") && request.file(e.getKey()) != null) {
                    parts.add(e.getValue());
                }
            }
            if (parts.isEmpty()) {
                return Reply.fail("Please choose a photo to upload");
            }
            JSONArray added = new JSONArray();
            for (Multipart.FilePart part : parts) {
                JSONObject p = add(store, user, LocalDate.now().getMonthValue(), part);
                JSONObject row = new JSONObject();
                row.put("id", p.getString("id"));
                row.put("image_path", p.getString("image_path"));
                added.put(row);
            }
            return Reply.ok("Photo uploaded", added.length() == 1 ? added.getJSONObject(0) : added);
        });

        // Multipart: device_type, user_id, user_type, gallery_ids[0], gallery_ids[1], ... Deletes
        // them only if every one is the user's photo of the current month; else nothing is deleted.
        // data = {deleted_ids: [...]}.
        server.route("url_delete_gallery", request -> {
            JSONObject user = user(request, store);
            if (user == null) {
                return Reply.fail("Unknown user, please sign in again");
            }
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> e : request.fields.entrySet()) {
                if (e.getKey().matches("gallery_ids\\[\\d*\\]") && !e.getValue().trim().isEmpty()) {
                    ids.add(e.getValue().trim());
                }
            }
            if (ids.isEmpty()) {
                return Reply.fail("Please select a photo to delete");
            }
            LocalDate today = LocalDate.now();
            List<JSONObject> doomed = new ArrayList<>();
            for (String id : ids) {
                JSONObject photo = null;
                for (JSONObject p : store.photos) {
                    if (p.getString("id").equals(id)) {
                        photo = p;
                    }
                }
                if (photo == null || !photo.getString("user_id").equals(user.getString("user_id"))) {
                    return Reply.fail("No such photo of yours: " + id);
                }
                if (photo.getInt("year") != today.getYear() || photo.getInt("month") != today.getMonthValue()) {
                    return Reply.fail("Only current month photos can be deleted");
                }
                doomed.add(photo);
            }
            JSONArray deleted = new JSONArray();
            for (JSONObject p : doomed) {
                if (store.photos.remove(p)) {
                    store.deleteFile(p.getString("image_path"));
                    deleted.put(p.getString("id"));
                }
            }
            JSONObject data = new JSONObject();
            data.put("deleted_ids", deleted);
            return Reply.ok(deleted.length() == 1 ? "Photo deleted" : deleted.length() + " photos deleted", data);
        });
    }

    /** Stores part as the user's photo of that month of the current year; returns its record. */
    private static JSONObject add(Store store, JSONObject user, int month, Multipart.FilePart part) throws Exception {
        JSONObject p = new JSONObject();
        p.put("id", store.nextId("photo"));
        p.put("user_id", user.getString("user_id"));
        p.put("user_type", user.getString("user_type"));
        p.put("year", LocalDate.now().getYear());
        p.put("month", month);
        p.put("image_path", store.saveFile(part, "gallery_" + user.getString("user_id")));
        p.put("added_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        store.photos.add(p);
        StubServer.log("photo " + p.getString("id") + " of user " + p.getString("user_id") + ": " + p.getString("image_path"));
        return p;
    }

    /** The users.json record of user_id; null if unknown or not the signed-in user. */
    private static JSONObject user(Request request, Store store) {
        String userId = request.field("user_id").trim();
        JSONObject user = userId.isEmpty() ? null : store.findUserById(userId);
        if (user == null || request.user() != null && !request.user().optString("user_id").equals(userId)) {
            return null;
        }
        return user;
    }

    /** url_gallery's envelope: success, message, data, and can_add/can_delete ("1" for the current month). */
    private static Reply galleryReply(String success, String message, JSONArray data, boolean currentMonth) throws Exception {
        JSONObject result = new JSONObject();
        result.put("success", success);
        result.put("message", message);
        result.put("can_add", currentMonth ? "1" : "0");
        result.put("can_delete", currentMonth ? "1" : "0");
        result.put("data", data);
        JSONObject root = new JSONObject();
        root.put("CommandResult", result);
        StubServer.log("  gallery: success " + success + " \"" + message + "\", can_add/can_delete " + (currentMonth ? "1" : "0"));
        return Reply.json(root);
    }
}
