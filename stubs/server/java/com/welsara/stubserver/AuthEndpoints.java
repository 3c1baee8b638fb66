/*
 * Stand-in for the app's server: master data and sign-in (url_master_data, url_login).
 * Not part of the app.
 */
package com.welsara.stubserver;

import org.json.JSONObject;

public class AuthEndpoints {

    /** What a sign-in answers, taken from the user's users.json record (plus the new token). */
    private static final String[] LOGIN_KEYS = {
            "user_id", "user_type", "name", "is_distributor", "ai_module", "ai_warranty_module",
            "gc_code", "dealer_name", "dealer_state", "dealer_city", "state_id",
            "dealer_data", "normal_login_data"};

    public static void register(StubServer server) {
        Store store = server.store();

        // No auth: the app loads it before anyone signs in. data = the whole master object.
        server.routeOpen("url_master_data", request -> Reply.ok("Master data", store.master()));

        // Fields mobile, password, device_type.
        server.routeOpen("url_login", request -> {
            String mobile = request.field("mobile").trim();
            String password = request.field("password");
            JSONObject user = store.findUser(mobile, password);
            if (mobile.isEmpty() || user == null) {
                return Reply.fail("Invalid mobile number or password");
            }
            Store.Session session = store.signIn(user);
            JSONObject data = new JSONObject();
            for (String key : LOGIN_KEYS) {
                data.put(key, user.get(key));
            }
            data.put("token", session.token);
            data.put("employees", store.employees());
            StubServer.log("signed in user " + session.userId + " (type " + user.getString("user_type") + ")");
            return Reply.ok("Login successful", data);
        });
    }
}
