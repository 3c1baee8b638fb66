/*
 * Checks the dashboard for each of five user types: which drawer entries show, which home fragment
 * is attached, that recreation keeps a single fragment, and that every drawer entry starts its
 * screen. Sign-in goes through TestSupport.signedIn, whose returned intent launches the dashboard.
 * USERS and ENTRIES are read together: the fifth column of each USERS row holds one flag per
 * ENTRIES id, in the same order. Other tests go through LoginActivity or the logout dialog to
 * check how failed replies, refused passwords and logout reach the screen and stored user data.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.asynctasks.VolleyPostDataResp;
import com.welsara.utils.AppUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {
    /**
     * For example, staff's "110100" expects new claim, history and notifications visible, and
     * up-sizing, circulars and distributor gone.
     */
    private static final String[][] USERS = {
            // mobile, password, type, name, then the entries shown: new claim, history, up-sizing,
            // notifications, circulars, distributor
            {"9800000001", "staff123", "1", "Priya Nair", "110100"},
            {"9800000002", "partner123", "2", "Metro Wheels", "110010"},
            {"9800000003", "dealer123", "3", "Sai Tyres", "110010"},
            {"9800000004", "customer123", "4", "Anil Kumar", "001000"},
            {"9800000005", "distributor123", "5", "Deccan Tyre Distributors", "110001"},
    };
    private static final int[] ENTRIES = {R.id.rlNewClaim, R.id.rlHistory, R.id.rlTyreUpSizing,
            R.id.rlNotification, R.id.rlCircular, R.id.rlDistributor};

    /**
     * Checking that the sign-in intent targets the dashboard stops a refused sign-in here, before
     * the wrong screen is built.
     */
    private static DashBoardActivity dashboard(String[] user) {
        Intent intent = TestSupport.signedIn(user[0], user[1]);
        assertEquals(DashBoardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
    }

    @Test
    public void eachUserTypeSignsInToItsDrawerAndHome() {
        for (String[] user : USERS) {
            DashBoardActivity dashboard = dashboard(user);
            assertEquals(user[2], AppUtils.getUserType(dashboard));
            assertFalse(AppUtils.getAuthorizationToken().isEmpty());
            assertEquals(user[3], dashboard.<android.widget.TextView>findViewById(R.id.txtUserName).getText().toString());
            for (int i = 0; i < ENTRIES.length; i++) {
                // Character i decides entry i: '1' expects VISIBLE, and any other character
                // expects GONE.
                int expected = user[4].charAt(i) == '1' ? View.VISIBLE : View.GONE;
                assertEquals(user[2] + " entry " + i, expected, dashboard.findViewById(ENTRIES[i]).getVisibility());
            }
            // Type "4" is the only one checked against the other home fragment tag.
            String home = user[2].equals("4") ? "fragmentHomeCustomerNew" : "FragmentHome";
            assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag(home));
        }
    }

    @Test
    public void recreatedDashboardKeepsOneHome() {
        // These two rows cover both home fragments. After recreate, a count of exactly one shows
        // the restored fragment was not joined by a second.
        for (String[] user : new String[][]{USERS[0], USERS[3]}) {
            ActivityController<DashBoardActivity> controller =
                    Robolectric.buildActivity(DashBoardActivity.class, TestSupport.signedIn(user[0], user[1])).setup();
            controller.recreate();
            // The user type is the failure message, so a failure names the type that broke.
            assertEquals(user[2], 1, controller.get().getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheScreenAsAFailure() {
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the warranty page answers 200 with HTML
        new VolleyPostDataResp(login, 1, new HashMap<>(), login.getString(R.string.url_warranty) + "1");
        // Polls until this toast has been shown, whether or not it is the latest one.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Problem to connect server, please try later."));
        assertEquals("Problem to connect server, please try later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedSignInShowsTheServersMessage() {
        // A wrong password keeps LoginActivity open, starts nothing and leaves the stored user id
        // as "".
        LoginActivity login = TestSupport.signIn("9800000001", "wrong");
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppUtils.getUserId(login));
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() {
        DashBoardActivity dashboard = dashboard(USERS[2]);
        dashboard.findViewById(R.id.rlLogout).performClick();
        // Logout asks first. The positive button confirms, and idling the main looper runs the
        // work that confirmation posts.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", AppUtils.getUserId(dashboard));
        assertEquals("", AppUtils.getDealerName(dashboard));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDrawerEntryStartsItsScreen() {
        // LinkedHashMap keeps the entries in insertion order, so clicks and later builds follow
        // this list.
        Map<Integer, Class<? extends Activity>> targets = new LinkedHashMap<>();
        targets.put(R.id.rlDistributor, DealersListActivity.class);
        targets.put(R.id.rlNewClaim, NewClaimActivity.class);
        targets.put(R.id.rlHistory, ClaimHistoryActivity.class);
        targets.put(R.id.rlCustSupport, SupportActivity.class);
        targets.put(R.id.rlNewWarReg, AddWarrrantyActivityNew.class);
        targets.put(R.id.rlWarReg, WarrantyActivity.class);
        targets.put(R.id.rlVideo, VideoActivity.class);
        targets.put(R.id.rlTyreSafety, TyreSafetyActivity.class);
        targets.put(R.id.rlTyreUpSizing, TyreUpSizingOrCarModelActivity.class);
        targets.put(R.id.rlPhotoContest, PhotoContestActivity.class);
        targets.put(R.id.rlNotification, NotificationListActivity.class);
        targets.put(R.id.rlCircular, CircularListActivity.class);
        Map<Integer, Intent> started = new LinkedHashMap<>();
        // The dealer row is left out; the final keySet check proves these four users together show
        // every entry. started keeps the last intent seen for each entry, since put replaces an
        // earlier one.
        for (String[] user : new String[][]{USERS[0], USERS[1], USERS[3], USERS[4]}) {
            DashBoardActivity dashboard = dashboard(user);
            for (Map.Entry<Integer, Class<? extends Activity>> entry : targets.entrySet()) {
                View view = dashboard.findViewById(entry.getKey());
                if (view.getVisibility() == View.VISIBLE) {
                    view.performClick();
                    Intent intent = shadowOf(dashboard).getNextStartedActivity();
                    assertEquals(entry.getValue().getName(), intent.getComponent().getClassName());
                    started.put(entry.getKey(), intent);
                }
            }
        }
        // the screens they name open (after the sign-ins, so their calls don't cross one)
        for (Map.Entry<Integer, Intent> entry : started.entrySet()) {
            // create() is enough to run each screen's onCreate with the intent it was started
            // with.
            Robolectric.buildActivity(targets.get(entry.getKey()), entry.getValue()).create();
        }
        assertEquals(targets.keySet(), started.keySet());
    }
}
