/*
 * Drives the claim history, pending-claim review, notification list and distributor dealer list
 * against the test server under Robolectric, signed in as staff, dealer or distributor. Each test
 * enters through the dashboard or builds a screen directly, then follows started intents with
 * open(), which checks the target class before building it. Server replies arrive asynchronously,
 * so helpers such as loaded() and pending() poll with idleUntil until the screen shows data. Two
 * tests first upload a fresh pending claim, so their checks do not depend on earlier runs. The
 * others rely on the server's seeded claims, such as dockets EC00001 to EC00004 and claim id 2.
 */
package com.welsara.activity;

import static com.welsara.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.utils.AppUtils;
import com.welsara.utils.VolleyMultipartRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Claim history, pending claims, notifications and a distributor's dealers, against the server. */
@RunWith(RobolectricTestRunner.class)
public class ClaimHistoryActivityTest {

    /**
     * setup() runs create, start and resume, so the views and listeners exist by the time the test
     * reads them.
     */
    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen `from` started last, opened. */
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so a later call on the same screen
        // yields the next start, not this one. If nothing was started, the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return build(cls, intent);
    }

    private static DashBoardActivity dashboard(String mobile, String password) {
        // The intent returned by signedIn becomes the dashboard's launch intent.
        return build(DashBoardActivity.class, TestSupport.signedIn(mobile, password));
    }

    private static ClaimHistoryActivity loaded(ClaimHistoryActivity history) {
        // Polls until strResponse is non-empty, the point at which the tests treat claimList as
        // filled from the server's reply.
        idleUntil(() -> !history.strResponse.isEmpty());
        return history;
    }

    /**
     * Linear search for the first row whose key equals value, returning -1 when none does. Since
     * equals is called on value, a row with a null entry for that key simply does not match.
     */
    private static int row(ClaimHistoryActivity history, String key, String value) {
        for (int i = 0; i < history.claimList.size(); i++) {
            if (value.equals(history.claimList.get(i).get(key))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps claimList's order, because the tab checks compare the lists element by element.
     */
    private static List<String> statuses(ClaimHistoryActivity history) {
        List<String> list = new ArrayList<>();
        history.claimList.forEach(map -> list.add(map.get("report_status")));
        return list;
    }

    /** The row's view with that id, laid out. */
    private static View rowView(RecyclerView list, int position, int id) {
        // Measures the list 1080 px wide and 100000 px tall with EXACTLY specs, so layout binds a
        // holder for every row. A row left unbound would give a null holder and a
        // NullPointerException below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Calls the focus listener directly with hasFocus false. setText alone does not fire it, and
     * the tests leave the tax field this way before reading the final amount.
     */
    private static void blur(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.getOnFocusChangeListener().onFocusChange(view, false);
    }

    private static void submitShows(Activity pending, String message) {
        // Resetting first means the assertion reads the toast raised by this click, not one left
        // over from an earlier step.
        ShadowToast.reset();
        pending.findViewById(R.id.tvSubmit).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static ClaimDetailForPendingActivity pending(Intent intent) {
        ClaimDetailForPendingActivity pending = build(ClaimDetailForPendingActivity.class, intent);
        // The wear label is filled once the claim detail has come back, so non-empty text marks
        // the screen as loaded.
        idleUntil(() -> text(pending, R.id.txtWear).length() > 0);
        return pending;
    }

    /** A new pending claim (tyre 195/65 R15 WS-Comfort, ogd 8; rgd 6: wear 25%, rgd 8: wear 0) by the signed-in user. */
    private static String newClaim(String rgd) throws Exception {
        // Posts a multipart claim straight to the server, without the claim screens. The
        // one-element array gives the response lambdas an effectively final holder for the reply.
        Context app = RuntimeEnvironment.getApplication();
        String[] reply = {null};
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST,
                app.getString(R.string.url_base) + app.getString(R.string.url_new_claim),
                response -> reply[0] = new String(response.data), error -> reply[0] = "{}") {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tyre_size", "11");
                // The nanoTime suffix gives every call a distinct serial, across runs too.
                params.put("tyre_serial_no", "H7" + System.nanoTime());
                params.put("customer_phone", "9870000007");
                params.put("rgd", rgd);
                params.put("dealer_id", "303");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return Map.of("Authorization", AppUtils.getAuthorizationToken());
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                // Both photo parts share the same single-byte DataPart.
                DataPart photo = new DataPart("tyre.jpg", new byte[]{1}, "image/jpeg");
                return Map.of("tyre_serial", photo, "tyre_defect", photo);
            }
        };
        Volley.newRequestQueue(app).add(request);
        // A failed request stores "{}", so the getJSONObject chain below throws and the test fails
        // instead of waiting for a reply that never comes.
        idleUntil(() -> reply[0] != null);
        return new JSONObject(reply[0]).getJSONObject("CommandResult").getJSONObject("data").getString("id");
    }

    @Test
    public void dealerSeesItsClaimsAndOpensASettledOneReadOnly() {
        // Signed in as a dealer, only that dealer's claims are expected: EC00001 is listed and
        // EC00003 is not.
        DashBoardActivity dashboard = dashboard("9800000003", "dealer123");
        dashboard.findViewById(R.id.rlHistory).performClick();
        ClaimHistoryActivity history = loaded(open(dashboard, ClaimHistoryActivity.class));
        assertTrue(row(history, "docket_number", "EC00001") >= 0);
        assertEquals(-1, row(history, "docket_number", "EC00003"));

        // A settled claim opens ClaimDetailActivity with a plain start carrying from and claim_id,
        // not a start for result as pending claims use.
        rowView(history.rvClaimHistory, row(history, "docket_number", "EC00002"), R.id.llRow).performClick();
        Intent intent = shadowOf(history).peekNextStartedActivity();
        assertEquals("claim_history", intent.getStringExtra("from"));
        assertEquals("2", intent.getStringExtra("claim_id"));
        ClaimDetailActivity detail = open(history, ClaimDetailActivity.class);
        ImageView serial = detail.findViewById(R.id.Img_RlTYreSerialNo);
        ImageView extra1 = detail.findViewById(R.id.img_RlExtra1);
        // Picasso batches its deliveries 200 ms apart on the paused clock: move the clock on.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return serial.getDrawable() != null && extra1.getDrawable() != null;
        });
        // With the button row gone the settled claim offers no action, which is what makes it
        // read-only.
        assertEquals(View.GONE, detail.findViewById(R.id.llButton).getVisibility());
        assertEquals("Status: Accepted", text(detail, R.id.tvStatus));
        assertEquals("Manufacturing Defect: 50.0%", text(detail, R.id.tvGoodwill));
        assertEquals("Final Amount: Rs 3512.5", text(detail, R.id.tvFinalAmount));
        assertNotNull(serial.getDrawable());
        assertNotNull(extra1.getDrawable());
        assertEquals(View.GONE, detail.findViewById(R.id.RlExtra2).getVisibility());
    }

    @Test
    public void staffAcceptsAPendingClaimAndTheHistoryShowsIt() throws Exception {
        Intent dashboardIntent = TestSupport.signedIn("9800000001", "staff123");
        // The claim is uploaded after signedIn has run, so its Authorization header reads this
        // sign-in's token. An rgd of 6 against ogd 8 gives (8 − 6) / 8 = 25% wear.
        String claimId = newClaim("6");
        DashBoardActivity dashboard = build(DashBoardActivity.class, dashboardIntent);
        dashboard.findViewById(R.id.rlHistory).performClick();
        ClaimHistoryActivity history = loaded(open(dashboard, ClaimHistoryActivity.class));

        rowView(history.rvClaimHistory, row(history, "id", claimId), R.id.llRow).performClick();
        // Pending claims open for a result with request code 100, and the same code comes back as
        // the result code after a submit.
        ShadowActivity.IntentForResult started = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        ClaimDetailForPendingActivity pending = pending(started.intent);
        assertEquals("Wear: 25.0%", text(pending, R.id.txtWear));
        pending.findViewById(R.id.llAccepted).performClick();
        pending.findViewById(R.id.llcheckBoxManufacturing).performClick();
        set(pending, R.id.etTaxpercent, "18");
        // Leaving the tax field triggers the recalculation. 1112.5 × 1.18 = 1312.75 before the 100
        // handling charge.
        blur(pending, R.id.etTaxpercent);
        // 4450 x 25% = 1112.5, + 18% tax, + 100 handling
        assertEquals("Final Amount: Rs 1412.75", text(pending, R.id.txtFinalAmount));
        set(pending, R.id.etRemark, "Ply separation");
        pending.findViewById(R.id.tvSubmit).performClick();
        // The screen finishes with result code 100 once the submit has been answered.
        idleUntil(pending::isFinishing);
        assertEquals(100, shadowOf(pending).getResultCode());

        shadowOf(history).receiveResult(started.intent, 100, null);
        // After result 100 is delivered, the test polls until the new claim's row reads Accepted,
        // which shows the list was fetched again.
        idleUntil(() -> "Accepted".equals(history.claimList.get(row(history, "id", claimId)).get("report_status")));
        assertEquals("Accepted", history.claimList.get(row(history, "id", claimId)).get("report_status"));
    }

    @Test
    public void pendingScreenChecksItsFieldsAndWorksOutTheAmount() throws Exception {
        TestSupport.signIn("9800000001", "staff123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimDetailForPendingActivity.class)
                .putExtra("from", "claim_history").putExtra("claim_id", newClaim("8"));   // wear 0
        ClaimDetailForPendingActivity pending = pending(intent);
        submitShows(pending, "Please fill *mandatory fields");             // rejected needs a remark

        pending.findViewById(R.id.llAccepted).performClick();               // Goodwill by default
        set(pending, R.id.etRemark, "Checked");
        submitShows(pending, "Please fill *mandatory fields");
        set(pending, R.id.etGoodwillpercent, "100");
        set(pending, R.id.etTaxpercent, "18");
        // Both percentages must stay below 100, so 100 itself is refused.
        submitShows(pending, "Goodwill percent should be less than 100");
        set(pending, R.id.etGoodwillpercent, "40");
        set(pending, R.id.etTaxpercent, "100");
        submitShows(pending, "Tax percent should be less than 100");
        set(pending, R.id.etTaxpercent, "18");
        // 2670 × 1.18 = 3150.6, and the handling charge of 100 brings it to 3250.6.
        blur(pending, R.id.etTaxpercent);
        // 4450 x 60% = 2670, + 18% tax, + 100 handling
        assertEquals("Final Amount: Rs 3250.6", text(pending, R.id.txtFinalAmount));

        // YPP takes the whole non-worn share, 100 − 0 = 100%. It also clears tax, final amount and
        // strFinalAmnt, as the next check shows.
        pending.findViewById(R.id.llcheckBoxYPP).performClick();
        assertEquals("YPP Defect: 100.0%", text(pending, R.id.tvManufacturingDefect));
        // the Goodwill amount is neither shown nor sent any more
        assertEquals("", text(pending, R.id.etTaxpercent) + text(pending, R.id.txtFinalAmount) + pending.strFinalAmnt);
        set(pending, R.id.etRemark, "Checked");
        submitShows(pending, "Please fill *mandatory fields");             // YPP needs tax for its amount
        pending.findViewById(R.id.llcheckBoxManufacturing).performClick();
        set(pending, R.id.etRemark, "Checked");
        submitShows(pending, "Please fill *mandatory fields");             // Manufacturing needs tax
        set(pending, R.id.etTaxpercent, "18");
        blur(pending, R.id.etTaxpercent);
        // wear 0: the defect share covers the whole price, only the handling charge is left
        assertEquals("Final Amount: Rs 100.0", text(pending, R.id.txtFinalAmount));

        // Rejected with a remark already typed submits without any amounts and finishes with
        // result 100.
        pending.findViewById(R.id.llRejected).performClick();
        pending.findViewById(R.id.tvSubmit).performClick();
        idleUntil(pending::isFinishing);
        assertEquals(100, shadowOf(pending).getResultCode());
    }

    @Test
    public void historyTabsAndSearchFilterTheRows() {
        TestSupport.signIn("9800000003", "dealer123");
        // Built without an intent after signIn, the history lists the signed-in dealer's own
        // claims.
        ClaimHistoryActivity history = loaded(Robolectric.buildActivity(ClaimHistoryActivity.class).setup().get());
        List<String> all = statuses(history);
        history.findViewById(R.id.imgFilter).performClick();
        assertEquals(View.VISIBLE, history.llFilter.getVisibility());
        // Each tab's label is the status it filters on, so the expected rows are count copies of
        // that label. With no match, txtNotFound reads "No <status> Claims Found"; otherwise it is
        // empty.
        for (TextView tab : new TextView[]{history.tvAccepted, history.tvRejected, history.tvPending}) {
            String status = tab.getText().toString();
            tab.performClick();
            int count = Collections.frequency(all, status);
            assertEquals(Collections.nCopies(count, status), statuses(history));
            assertEquals(count == 0 ? "No " + status + " Claims Found" : "", history.txtNotFound.getText().toString());
        }
        // A tab click also closes the filter panel.
        assertEquals(View.GONE, history.llFilter.getVisibility());
        history.tvAll.performClick();
        assertEquals(all, statuses(history));

        history.imgSearch.performClick();
        assertEquals(View.VISIBLE, history.edtSearch.getVisibility());
        // Filtering runs on each text change, with no submit step.
        history.edtSearch.setText("EC00002");
        assertEquals(1, history.claimList.size());
        history.edtSearch.setText("ec00002");                                 // docket: case counts
        assertTrue(history.claimList.isEmpty());
        history.edtSearch.setText("sAI");                                     // dealer: case ignored
        assertTrue(row(history, "docket_number", "EC00001") >= 0 && row(history, "docket_number", "EC00002") >= 0);
        // Clearing the text brings every row back.
        history.edtSearch.setText("");
        assertEquals(all.size(), history.claimList.size());
    }

    @Test
    public void staffNotificationsShowUnseenOnesAndOpenTheirClaim() throws Exception {
        Intent dashboardIntent = TestSupport.signedIn("9800000001", "staff123");
        // The freshly uploaded claim is an unseen notification; claim 2 serves as a seen one.
        String claimId = newClaim("6");
        DashBoardActivity dashboard = build(DashBoardActivity.class, dashboardIntent);
        dashboard.findViewById(R.id.rlNotification).performClick();
        NotificationListActivity notifications = open(dashboard, NotificationListActivity.class);
        idleUntil(() -> !notifications.claimIds.isEmpty());
        int fresh = notifications.claimIds.indexOf(claimId);
        View unseen = rowView(notifications.rvNotification, fresh, R.id.rlMain);
        View seen = rowView(notifications.rvNotification, notifications.claimIds.indexOf("2"), R.id.rlMain);
        // Seen and unseen rows differ only in their ColorDrawable background colour.
        assertEquals(0xFFFFF3C4, ((ColorDrawable) unseen.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) seen.getBackground()).getColor());

        unseen.performClick();
        Intent intent = shadowOf(notifications).peekNextStartedActivity();
        assertEquals("notification", intent.getStringExtra("from"));
        assertEquals(claimId, intent.getStringExtra("claim_id"));
        ClaimDetailActivity detail = open(notifications, ClaimDetailActivity.class);
        // Remark text arriving marks the detail reply as loaded.
        idleUntil(() -> text(detail, R.id.tvRemark).length() > 0);
        assertEquals("Status: Pending", text(detail, R.id.tvStatus));
        assertEquals("Remaining Groove Depth: 6", text(detail, R.id.tvRemainingGroove));
    }

    @Test
    public void distributorOpensTheClaimsOfOneOfItsDealers() {
        DashBoardActivity dashboard = dashboard("9800000005", "distributor123");
        dashboard.findViewById(R.id.rlDistributor).performClick();
        DealersListActivity dealers = open(dashboard, DealersListActivity.class);
        idleUntil(() -> !dealers.dealerList.isEmpty());
        assertEquals("Sai Tyres", dealers.dealerList.get(0).get("dealer_name"));
        assertEquals("Nashik Tyre Point", dealers.dealerList.get(1).get("dealer_name"));

        ListView list = dealers.lvDealers;
        // Clicks position 1, the second dealer. The intent carries that dealer's user id 304 and
        // role 3, so the history opens on that dealer's claims instead of the distributor's.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(dealers).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("from_dealer_page", false));
        assertEquals("304", intent.getStringExtra("user_id"));
        assertEquals("3", intent.getStringExtra("user_role"));
        ClaimHistoryActivity history = loaded(open(dealers, ClaimHistoryActivity.class));
        // The picked dealer's EC00004 is listed, and EC00001 is not.
        assertTrue(row(history, "docket_number", "EC00004") >= 0);
        assertFalse(row(history, "docket_number", "EC00001") >= 0);
    }
}
