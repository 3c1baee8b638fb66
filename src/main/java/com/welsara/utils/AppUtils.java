/*
 * Persists app state in one private SharedPreferences file through typed string, boolean and int
 * helpers, and adds stateless date, email, network and keyboard helpers. Every accessor that takes
 * a Context goes through getPrefs, which also records the application context. That recorded
 * context is what lets getAuthorizationToken, which takes none, load the token from preferences
 * after a process restart. At least one Context-taking call must therefore happen before the token
 * can be read; until then it reads as "". Writes use apply(), so later reads see them at once
 * while the disk write happens in the background.
 */
package com.welsara.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide helpers. Everything the app remembers between screens (the signed-in user, the cached
 * master data and the pieces of the e-claim draft) is kept in one SharedPreferences file. String
 * getters return "" for a value that was never stored, so callers can compare them directly.
 */
public class AppUtils {

    /**
     * Changing this name points every accessor at a new, empty file, so all values read as "",
     * false or 0 until they are written again.
     */
    private static final String PREFS_NAME = "welsara_prefs";

    // Keys of the stored values
    private static final String KEY_AUTHORIZATION_TOKEN = "authorization_token";
    /**
     * These key strings are what sits on disk; renaming one leaves the old value unreachable and
     * its getter falls back to the default.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_NAME = "name";
    private static final String KEY_DISTRIBUTOR = "is_distributor";
    private static final String KEY_AI_MODULE = "ai_module";
    private static final String KEY_AI_WARRANTY_MODULE = "ai_warranty_module";
    private static final String KEY_GC_CODE = "gc_code";
    private static final String KEY_DEALER_NAME = "dealer_name";
    private static final String KEY_DEALER_STATE = "dealer_state";
    private static final String KEY_DEALER_CITY = "dealer_city";
    private static final String KEY_STATE_ID = "state_id";
    private static final String KEY_DEALER_DATA = "dealer_data";
    private static final String KEY_NORMAL_LOGIN_DATA = "normal_login_data";
    private static final String KEY_EMPLOYEES_DATA = "employees_data";
    private static final String KEY_MASTER_DATA = "master_data";
    private static final String KEY_WARRANTY_CARD_NO = "warranty_card_no";
    private static final String KEY_CLAIM_HISTORY = "claim_history";
    private static final String KEY_TYRE_DETAILS = "tyre_details";
    private static final String KEY_CUSTOMER_WARRANTY_DETAILS = "customer_warranty_details";
    private static final String KEY_TYRE_PHOTOS = "tyre_photos";
    private static final String KEY_DEALER_INFO = "dealer_info";
    private static final String KEY_STATUS = "status";
    /**
     * Each draft setter replaces only its own key, so the draft can hold a mix of old and new
     * values until every setter for a claim has run.
     */
    private static final String KEY_DAMAGE_COND_ID = "damage_cond_id";
    private static final String KEY_DAMAGE_CAUSE_ID = "damage_cause_id";
    private static final String KEY_TYRE_ID = "tyre_id";
    private static final String KEY_TYRE_PRICE_ID = "tyre_price_id";
    private static final String KEY_OGD = "ogd";
    private static final String KEY_RGD = "rgd";
    private static final String KEY_YRP = "yrp";
    private static final String KEY_FINAL_AMOUNT = "final_amount";
    private static final String KEY_HANDLING_CHARGE = "handling_charge";
    private static final String KEY_PURCHASE_DATE = "purchase_date";
    private static final String KEY_PURCHASE_DATE_SERVER = "purchase_date_server";
    private static final String KEY_ACCEPTED_REJECTED = "accepted_rejected";
    private static final String KEY_OVER_18_MONTH = "over_18_month";
    private static final String KEY_CUSTOMER_MOBILE_EXIST = "customer_mobile_exist";

    /**
     * The Authorization header value. getAuthorizationToken() takes no Context, so the token is
     * kept here as well as in the preferences; null means "not loaded yet".
     */
    private static String authorizationToken = null;

    /**
     * The application context seen last, so the token can be read back from the preferences
     * after the process was restarted.
     */
    private static Context appContext = null;

    /**
     * Every preference read and write comes through here, so any such call also refreshes
     * appContext and may drop the cached token. Falling back to the given context covers a
     * getApplicationContext that returns null. Contexts are compared by reference, so a different
     * application object counts as new.
     */
    private static SharedPreferences getPrefs(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (app != appContext) {
            // A new application instance: the token in memory (if any) belongs to the old one,
            // so it is read again from this application's preferences when next asked for.
            appContext = app;
            authorizationToken = null;
        }
        // MODE_PRIVATE keeps the file to this app; every key group shares this one file.
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        // The "" default covers a missing key; the null check covers a null that comes back
        // anyway.
        String value = getPrefs(context).getString(key, "");
        return value == null ? "" : value;
    }

    private static void setString(Context context, String key, String value) {
        // A null value is stored as "", so the key exists afterwards and reads back as "", the
        // same as a missing key.
        getPrefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static boolean getBoolean(Context context, String key) {
        // A flag that was never stored reads false, for example isDistributor on a fresh install.
        return getPrefs(context).getBoolean(key, false);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    // ---------------------------------------------------------------------------------------
    // Signed-in user

    public static String getAuthorizationToken() {
        // Lazy load: the first call after appContext is set or replaced reads the stored token
        // once; later calls return the cached copy without touching the preferences.
        if (authorizationToken == null) {
            // No Context has been seen yet; "" is returned but the cache stays null, so the first
            // call after any Context-taking call still loads the stored token.
            if (appContext == null) {
                return "";
            }
            authorizationToken = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .getString(KEY_AUTHORIZATION_TOKEN, "");
            // Keeps the cache non-null, so this load branch is not repeated on every call.
            if (authorizationToken == null) {
                authorizationToken = "";
            }
        }
        return authorizationToken;
    }

    public static void setAuthorizationToken(Context context, String token) {
        // Order matters: setString runs getPrefs, which resets the cache to null when the context
        // is new; setting the cache afterwards keeps the new token in memory instead of having it
        // wiped and reloaded.
        setString(context, KEY_AUTHORIZATION_TOKEN, token);
        // Null becomes "", matching what setString has just stored.
        authorizationToken = token == null ? "" : token;
    }

    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        setString(context, KEY_USER_ID, userId);
    }

    /**
     * An unset user type reads as ""; the value is stored exactly as given, with no case or
     * spacing changes.
     */
    public static String getUserType(Context context) {
        return getString(context, KEY_USER_TYPE);
    }

    public static void setUserType(Context context, String userType) {
        setString(context, KEY_USER_TYPE, userType);
    }

    public static String getName(Context context) {
        return getString(context, KEY_NAME);
    }

    public static void setName(Context context, String name) {
        setString(context, KEY_NAME, name);
    }

    /**
     * Reads false until true has been stored through setDistributor.
     */
    public static boolean isDistributor(Context context) {
        return getBoolean(context, KEY_DISTRIBUTOR);
    }

    public static void setDistributor(Context context, boolean distributor) {
        setBoolean(context, KEY_DISTRIBUTOR, distributor);
    }

    /**
     * The two AI flags are separate keys; switching one does not change the other.
     */
    public static boolean isAIModuleOn(Context context) {
        return getBoolean(context, KEY_AI_MODULE);
    }

    public static void setAIModuleOn(Context context, boolean on) {
        setBoolean(context, KEY_AI_MODULE, on);
    }

    public static boolean isAIWarrantyModuleOn(Context context) {
        return getBoolean(context, KEY_AI_WARRANTY_MODULE);
    }

    public static void setAIWarrantyModuleOn(Context context, boolean on) {
        setBoolean(context, KEY_AI_WARRANTY_MODULE, on);
    }

    /**
     * The GC code has its own key, apart from the gc_code inside the stored dealer or login JSON
     * text; writing one does not update the other.
     */
    public static String getGCCode(Context context) {
        return getString(context, KEY_GC_CODE);
    }

    public static void setGCCode(Context context, String gcCode) {
        setString(context, KEY_GC_CODE, gcCode);
    }

    public static String getDealerName(Context context) {
        return getString(context, KEY_DEALER_NAME);
    }

    public static void setDealerName(Context context, String dealerName) {
        setString(context, KEY_DEALER_NAME, dealerName);
    }

    public static String getDealerState(Context context) {
        return getString(context, KEY_DEALER_STATE);
    }

    public static void setDealerState(Context context, String dealerState) {
        setString(context, KEY_DEALER_STATE, dealerState);
    }

    public static String getDealerCity(Context context) {
        return getString(context, KEY_DEALER_CITY);
    }

    public static void setDealerCity(Context context, String dealerCity) {
        setString(context, KEY_DEALER_CITY, dealerCity);
    }

    /**
     * The state id is a separate key from the dealer state text above; both are plain strings.
     */
    public static String getStateId(Context context) {
        return getString(context, KEY_STATE_ID);
    }

    public static void setStateId(Context context, String stateId) {
        setString(context, KEY_STATE_ID, stateId);
    }

    /**
     * JSON object text of the dealer's own data (with gc_code), stored at sign-in.
     */
    public static String getDealerData(Context context) {
        return getString(context, KEY_DEALER_DATA);
    }

    public static void setDealerData(Context context, String dealerData) {
        setString(context, KEY_DEALER_DATA, dealerData);
    }

    /**
     * JSON object text of the sign-in data of a staff user (with gc_code), stored at sign-in.
     */
    public static String getNormalLoginData(Context context) {
        return getString(context, KEY_NORMAL_LOGIN_DATA);
    }

    public static void setNormalLoginData(Context context, String normalLoginData) {
        setString(context, KEY_NORMAL_LOGIN_DATA, normalLoginData);
    }

    /**
     * JSON array text of the employees a claim can be assigned to.
     */
    public static String getEmployeesData(Context context) {
        // Stored and returned as one string; callers parse it into employee rows.
        return getString(context, KEY_EMPLOYEES_DATA);
    }

    public static void setEmployeesData(Context context, String employeesData) {
        setString(context, KEY_EMPLOYEES_DATA, employeesData);
    }

    // ---------------------------------------------------------------------------------------
    // Master data

    /**
     * JSON object text of the master data (tyre_sizes, states, dealers, claim_dealers, defects,
     * car_manufacturers).
     */
    public static String getMasterData(Context context) {
        return getString(context, KEY_MASTER_DATA);
    }

    public static void setMasterData(Context context, String masterData) {
        setString(context, KEY_MASTER_DATA, masterData);
    }

    /**
     * The master tyre_sizes row whose price_id is tyrePriceId.
     *
     * @throws JSONException if the master data can't be read or no row has that price_id
     */
    public static JSONObject getMasterTyreSizes(Context context, String tyrePriceId) throws JSONException {
        // The whole stored master text is parsed on every call, so each result is a fresh object
        // and changes to it are not saved. With nothing stored, the "" text is not a JSON object,
        // and new JSONObject throws JSONException before any search.
        JSONObject masterData = new JSONObject(getMasterData(context));
        // getJSONArray throws JSONException when tyre_sizes is missing or is not an array, which
        // callers see as the same failure as no match.
        JSONArray tyreSizes = masterData.getJSONArray("tyre_sizes");
        // Both sides are trimmed and compared ignoring case, so " P12 " finds a row whose price_id
        // is "p12"; a null id becomes "" and matches the first row whose price_id is missing or
        // blank.
        String wanted = tyrePriceId == null ? "" : tyrePriceId.trim();
        for (int i = 0; i < tyreSizes.length(); i++) {
            JSONObject row = tyreSizes.getJSONObject(i);
            // optString gives "" for a missing price_id; when ids repeat, the first matching row
            // wins.
            if (row.optString("price_id", "").trim().equalsIgnoreCase(wanted)) {
                return row;
            }
        }
        // The message carries the id as passed, before trimming.
        throw new JSONException("No master tyre size with price_id " + tyrePriceId);
    }

    // ---------------------------------------------------------------------------------------
    // Warranty registration

    public static String getWarrantyCardNo(Context context) {
        return getString(context, KEY_WARRANTY_CARD_NO);
    }

    public static void setWarrantyCardNo(Context context, String warrantyCardNo) {
        setString(context, KEY_WARRANTY_CARD_NO, warrantyCardNo);
    }

    // ---------------------------------------------------------------------------------------
    // E-claim draft

    public static String getClaimHIstory(Context context) {
        return getString(context, KEY_CLAIM_HISTORY);
    }

    public static void setClaimHIstory(Context context, String claimHistory) {
        setString(context, KEY_CLAIM_HISTORY, claimHistory);
    }

    public static String getTyreDetails(Context context) {
        return getString(context, KEY_TYRE_DETAILS);
    }

    public static void setTyreDetails(Context context, String tyreDetails) {
        setString(context, KEY_TYRE_DETAILS, tyreDetails);
    }

    public static String getCustomerWarrantyDetails(Context context) {
        return getString(context, KEY_CUSTOMER_WARRANTY_DETAILS);
    }

    public static void setCustomerWarrantyDetails(Context context, String customerWarrantyDetails) {
        setString(context, KEY_CUSTOMER_WARRANTY_DETAILS, customerWarrantyDetails);
    }

    /**
     * All photo references of the draft are kept together in one string under this key.
     */
    public static String getTyrePhotos(Context context) {
        return getString(context, KEY_TYRE_PHOTOS);
    }

    public static void setTyrePhotos(Context context, String tyrePhotos) {
        setString(context, KEY_TYRE_PHOTOS, tyrePhotos);
    }

    public static String getDealerInfo(Context context) {
        return getString(context, KEY_DEALER_INFO);
    }

    public static void setDealerInfo(Context context, String dealerInfo) {
        setString(context, KEY_DEALER_INFO, dealerInfo);
    }

    public static String getStatus(Context context) {
        return getString(context, KEY_STATUS);
    }

    public static void setStatus(Context context, String status) {
        setString(context, KEY_STATUS, status);
    }

    /**
     * A single condition id, whereas the damage cause key below can hold several ids in one
     * string.
     */
    public static String getDamageCondId(Context context) {
        return getString(context, KEY_DAMAGE_COND_ID);
    }

    public static void setDamageCondId(Context context, String damageCondId) {
        setString(context, KEY_DAMAGE_COND_ID, damageCondId);
    }

    /**
     * Comma-separated ids of the chosen damage causes.
     */
    public static String getDamageCauseId(Context context) {
        return getString(context, KEY_DAMAGE_CAUSE_ID);
    }

    public static void setDamageCauseId(Context context, String damageCauseId) {
        // Stored as given; splitting on commas is left to readers.
        setString(context, KEY_DAMAGE_CAUSE_ID, damageCauseId);
    }

    public static String getTyreId(Context context) {
        return getString(context, KEY_TYRE_ID);
    }

    public static void setTyreId(Context context, String tyreId) {
        setString(context, KEY_TYRE_ID, tyreId);
    }

    public static String getTyrePriceId(Context context) {
        return getString(context, KEY_TYRE_PRICE_ID);
    }

    public static void setTyrePriceId(Context context, String tyrePriceId) {
        setString(context, KEY_TYRE_PRICE_ID, tyrePriceId);
    }

    /**
     * Original groove depth of the chosen tyre (numeric text).
     */
    public static String getOGD(Context context) {
        return getString(context, KEY_OGD);
    }

    public static void setOGD(Context context, String ogd) {
        // Groove depths and price are kept as text, so a reader doing arithmetic must parse them
        // and handle "" for a value never stored.
        setString(context, KEY_OGD, ogd);
    }

    /**
     * Remaining groove depth entered for the claim (numeric text).
     */
    public static String getRGD(Context context) {
        return getString(context, KEY_RGD);
    }

    public static void setRGD(Context context, String rgd) {
        setString(context, KEY_RGD, rgd);
    }

    /**
     * Billing price of the chosen tyre (numeric text).
     */
    public static String getYRP(Context context) {
        return getString(context, KEY_YRP);
    }

    public static void setYRP(Context context, String yrp) {
        setString(context, KEY_YRP, yrp);
    }

    public static String getFinalAmount(Context context) {
        return getString(context, KEY_FINAL_AMOUNT);
    }

    /**
     * Kept as text like the other amounts, unlike the handling charge, which is an int.
     */
    public static void setFinalAmount(Context context, String finalAmount) {
        setString(context, KEY_FINAL_AMOUNT, finalAmount);
    }

    /**
     * Handling charge of the chosen tyre; 0 when none was stored.
     */
    public static int getHandlingCharge(Context context) {
        // Uses getInt and putInt directly instead of the string helpers, so this key must only
        // ever be written as an int or the read fails.
        return getPrefs(context).getInt(KEY_HANDLING_CHARGE, 0);
    }

    public static void setHandlingCharge(Context context, int handlingCharge) {
        getPrefs(context).edit().putInt(KEY_HANDLING_CHARGE, handlingCharge).apply();
    }

    /**
     * Purchase date as shown ("yyyy, d MMM").
     */
    public static String getPurchaseDate(Context context) {
        return getString(context, KEY_PURCHASE_DATE);
    }

    public static void setPurchaseDate(Context context, String purchaseDate) {
        // The display and server forms of the purchase date are separate keys; writing one leaves
        // the other as it was, and formatDate can produce one from the other.
        setString(context, KEY_PURCHASE_DATE, purchaseDate);
    }

    /**
     * Purchase date as the server takes it ("yyyy-MM-dd").
     */
    public static String getPurchaseDateServerFormat(Context context) {
        return getString(context, KEY_PURCHASE_DATE_SERVER);
    }

    public static void setPurchaseDateServerFormat(Context context, String purchaseDate) {
        setString(context, KEY_PURCHASE_DATE_SERVER, purchaseDate);
    }

    /**
     * "Accepted" or "Rejected", the decision chosen for the claim.
     */
    public static String getAcceptedRejeted(Context context) {
        // Stored exactly as given, so readers compare against the exact text; case and spelling
        // are not normalized.
        return getString(context, KEY_ACCEPTED_REJECTED);
    }

    public static void setAcceptedRejeted(Context context, String acceptedRejected) {
        setString(context, KEY_ACCEPTED_REJECTED, acceptedRejected);
    }

    /**
     * Whether the tyre was bought more than 18 months before the claim.
     */
    public static boolean isOver18Month(Context context) {
        // Only the stored flag is read here; the 18-month test itself is not computed in this
        // class.
        return getBoolean(context, KEY_OVER_18_MONTH);
    }

    public static void setOver18Month(Context context, boolean over18Month) {
        setBoolean(context, KEY_OVER_18_MONTH, over18Month);
    }

    /**
     * Whether the warranty card found for the claim already has the customer's mobile number.
     */
    public static boolean isCustomerMobileNumberExist(Context context) {
        return getBoolean(context, KEY_CUSTOMER_MOBILE_EXIST);
    }

    public static void setCustomerMobileNumberExist(Context context, boolean exist) {
        setBoolean(context, KEY_CUSTOMER_MOBILE_EXIST, exist);
    }

    // ---------------------------------------------------------------------------------------
    // Plain helpers

    /**
     * Rewrites date from the pattern fromPattern to the pattern toPattern. A date that does not
     * match fromPattern is returned unchanged ("" for null).
     */
    public static String formatDate(String date, String fromPattern, String toPattern) {
        // Null input gives "" without any attempt to parse.
        if (date == null) {
            return "";
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.getDefault());
            // Strict parsing: an out-of-range field such as month 13 fails instead of rolling over
            // into the next year, so such text comes back unchanged.
            from.setLenient(false);
            // The input is trimmed before parsing; parse(String) reads from the start and ignores
            // anything after a match, so trailing text after a full date still converts.
            Date parsed = from.parse(date.trim());
            // Both formatters use the device locale, so month names written by patterns such as
            // MMM follow the device language.
            return new SimpleDateFormat(toPattern, Locale.getDefault()).format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            Log.e("formatDate", "Can't read \"" + date + "\" as " + fromPattern);
            return date;
        }
    }

    public static boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        // The address is trimmed before matching, so surrounding spaces still pass, while the
        // caller's string itself is not changed.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Whether the device has a connected network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        // With no connectivity service there is nothing to ask, so the device is treated as
        // offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // On API 23 and up, the active network must report the internet capability; if it does
        // not, the code falls through to the older check below rather than returning false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true;
                }
            }
        }
        // Below API 23 this is the only check; above it, this check is a second chance when the
        // capability test found nothing.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Hides the soft keyboard of the activity behind context, if it is showing.
     */
    public static void onKeyBoardDown(Context context) {
        // Any exception is printed and swallowed, so hiding the keyboard never interrupts the
        // caller.
        try {
            Activity activity = findActivity(context);
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // An application or service context has no activity window, so there is nothing to
            // hide.
            if (activity == null || inputMethodManager == null) {
                return;
            }
            View view = activity.getCurrentFocus();
            // With nothing focused, the decor view's token still names this window, so the hide
            // request still reaches it.
            if (view == null) {
                view = activity.getWindow().getDecorView();
            }
            // Flag 0 puts no limit on the request, so the keyboard is hidden however it was shown.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; for example, a themed wrapper
     * around an activity yields that activity. It returns null once the chain reaches a base
     * context that is not a wrapper.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Each step moves one wrapper inward; the loop ends when the base is no longer a
            // ContextWrapper.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
