/*
 * Stand-in for the app's server: its state. Users and master data come from
 * stubs/server/data/users.json and master_data.json; everything the app submits is kept in memory
 * (lists below) for the life of the server; warranties and claims start with the records of
 * warranties.json and claims.json there (when present). Uploaded files are saved in a temp
 * directory and served back under /files/. OTPs stand in for the SMS gateway: each is made for one
 * submission and written to the log. Not part of the app.
 *
 * The server handles one request at a time, so endpoints may use the lists directly; the methods
 * here are synchronized for tests that read state from their own thread.
 */
package com.welsara.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** One sign-in. */
    public static class Session {
        public final String token;
        public final String userId;

        Session(String token, String userId) {
            this.token = token;
            this.userId = userId;
        }
    }

    /** One OTP, made for one submission (purpose + ref, e.g. "warranty" + card number). */
    public static class Otp {
        public final String purpose;
        public final String ref;
        public final String mobile;
        public final String code;
        public boolean verified;

        Otp(String purpose, String ref, String mobile, String code) {
            this.purpose = purpose;
            this.ref = ref;
            this.mobile = mobile;
            this.code = code;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final JSONObject master;
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONArray employees;
    private final Map<String, Session> sessions = new HashMap<>();      // token -> session
    private final Map<String, Integer> counters = new HashMap<>();
    private final List<Otp> otps = new ArrayList<>();
    private final Path filesDir;
    private final Path dataDir;
    private final String baseUrl;

    // What the app submits, one JSONObject per record (each endpoint area documents its keys).
    public final List<JSONObject> warranties = new ArrayList<>();
    public final List<JSONObject> claims = new ArrayList<>();
    public final List<JSONObject> tickets = new ArrayList<>();
    public final List<JSONObject> photos = new ArrayList<>();
    public final List<JSONObject> notifications = new ArrayList<>();
    private final Map<String, List<JSONObject>> lists = new LinkedHashMap<>();

    Store(Path dataDir, String baseUrl) throws IOException, JSONException {
        this.baseUrl = baseUrl;
        this.dataDir = dataDir;
        master = readJson(dataDir.resolve("master_data.json"));
        master.remove("_comment");
        JSONObject u = readJson(dataDir.resolve("users.json"));
        employees = u.getJSONArray("employees");
        JSONArray list = u.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.add(list.getJSONObject(i));
        }
        addRecords(warranties, dataDir.resolve("warranties.json"), "warranties");
        addRecords(claims, dataDir.resolve("claims.json"), "claims");
        filesDir = Files.createTempDirectory("welsara-stub-files");
    }

    /** The element of array whose key equals value, or null (also for a blank value or no array). */
    public static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && value != null && !value.isEmpty() && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject readJson(Path file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /** Adds the records of an optional data file ({"<key>": [...]}) to a list; no file, nothing added. */
    private static void addRecords(List<JSONObject> to, Path file, String key) throws IOException, JSONException {
        if (Files.isRegularFile(file)) {
            JSONArray list = readJson(file).getJSONArray(key);
            for (int i = 0; i < list.length(); i++) {
                to.add(list.getJSONObject(i));
            }
        }
    }

    /** Another data file of stubs/server/data (e.g. "tyre_up_size.json"), without its _comment. */
    public synchronized JSONObject dataFile(String name) throws IOException, JSONException {
        JSONObject o = readJson(dataDir.resolve(name));
        o.remove("_comment");
        return o;
    }

    // ---- master data, users, sign-in ----

    /** The whole master object (without the file's _comment). */
    public synchronized JSONObject master() {
        return master;
    }

    public synchronized List<JSONObject> users() {
        return users;
    }

    /** The staff list sent with every sign-in ({emp_id, emp_name, emp_email, state_id, state_name}). */
    public synchronized JSONArray employees() {
        return employees;
    }

    public synchronized JSONObject findUserById(String userId) {
        for (JSONObject u : users) {
            if (u.optString("user_id").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized JSONObject findUser(String mobile, String password) {
        for (JSONObject u : users) {
            if (u.optString("mobile").equals(mobile) && u.optString("password").equals(password)) {
                return u;
            }
        }
        return null;
    }

    /** The user (any type) with that mobile number, or null. */
    public synchronized JSONObject findUserByMobile(String mobile) {
        for (JSONObject u : users) {
            if (u.optString("mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Adds a user (same keys as a users.json record), e.g. a customer who registered; url_login then signs it in. */
    public synchronized void addUser(JSONObject user) {
        users.add(user);
    }

    /** A new random token for each sign-in; earlier tokens stay valid while the server runs. */
    public synchronized Session signIn(JSONObject user) {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        Session s = new Session(token.toString(), user.optString("user_id"));
        sessions.put(s.token, s);
        return s;
    }

    public synchronized Session session(String token) {
        return sessions.get(token);
    }

    /** Next id of a kind ("warranty", "claim", ...): "1", "2", ... */
    public synchronized String nextId(String kind) {
        int n = counters.getOrDefault(kind, 0) + 1;
        counters.put(kind, n);
        return String.valueOf(n);
    }

    /** Records of any other kind a later area needs ("customers", ...), made empty on first use. */
    public synchronized List<JSONObject> list(String kind) {
        return lists.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    // ---- OTPs ----

    /** Makes a 4-digit OTP for one submission and writes it to the log (the "SMS"). */
    public synchronized Otp newOtp(String purpose, String ref, String mobile) {
        String code = String.format("%04d", 1000 + RANDOM.nextInt(9000));
        Otp otp = new Otp(purpose, ref, mobile, code);
        otps.add(otp);
        StubServer.log("OTP " + code + " for " + purpose + " " + ref + " sent to " + mobile);
        return otp;
    }

    /** The latest OTP made for purpose + ref, or null. */
    public synchronized Otp findOtp(String purpose, String ref) {
        for (int i = otps.size() - 1; i >= 0; i--) {
            Otp o = otps.get(i);
            if (o.purpose.equals(purpose) && o.ref.equals(ref)) {
                return o;
            }
        }
        return null;
    }

    /** True (and marks it verified) when code is the latest OTP for purpose + ref. */
    public synchronized boolean verifyOtp(String purpose, String ref, String code) {
        Otp o = findOtp(purpose, ref);
        if (o != null && o.code.equals(code.trim())) {
            o.verified = true;
            return true;
        }
        return false;
    }

    // ---- uploaded files ----

    /** Saves an uploaded file and returns the URL it is served back at. */
    public synchronized String saveFile(Multipart.FilePart part, String prefix) throws IOException {
        String ext = extensionOf(part.fileName, part.contentType);
        String name = prefix.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + nextId("file") + ext;
        Files.write(filesDir.resolve(name), part.data);
        return fileUrl(name);
    }

    public String fileUrl(String name) {
        return baseUrl + StubServer.FILES_PATH + name;
    }

    /** The saved file of that name, or null. */
    public synchronized Path file(String name) {
        if (!name.matches("[A-Za-z0-9_.-]+")) {
            return null;
        }
        Path p = filesDir.resolve(name);
        return Files.isRegularFile(p) ? p : null;
    }

    /** Deletes a file saved by saveFile, given the URL it is served at; false when there is no such file. */
    public synchronized boolean deleteFile(String url) throws IOException {
        String prefix = fileUrl("");
        Path p = url != null && url.startsWith(prefix) ? file(url.substring(prefix.length())) : null;
        return p != null && Files.deleteIfExists(p);
    }

    synchronized void deleteFiles() {
        File[] files = filesDir.toFile().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        filesDir.toFile().delete();
    }

    private static String extensionOf(String fileName, String contentType) {
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}")) {
                return fileName.substring(dot).toLowerCase();
            }
        }
        String t = contentType == null ? "" : contentType.toLowerCase();
        return t.contains("png") ? ".png" : t.contains("pdf") ? ".pdf" : t.contains("jpeg") || t.contains("jpg") ? ".jpg" : ".bin";
    }

    static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
    }
}
