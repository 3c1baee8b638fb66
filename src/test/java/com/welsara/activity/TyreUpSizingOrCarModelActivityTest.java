/*
 * Robolectric tests that sign a customer in, open the tyre up-sizing screen from the dashboard
 * drawer and check what its two modes list. open builds the dashboard, then builds the up-sizing
 * activity from the intent that the drawer click recorded, and picks the tyre-size or car-model
 * mode. rows flattens the result list into one string of visible texts. next presses Next, waits
 * for the loading dialog to close and compares that string. One test rewrites the stored master
 * data so that a 17-inch size has no pattern, then checks that Next lists nothing, both in the
 * activity and with the fragment hosted on its own.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.fragments.FragmentTyreUpSizing;
import com.welsara.utils.AppUtils;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
// tall enough that the whole result list is laid out
@Config(qualifiers = "h2000dp")
public class TyreUpSizingOrCarModelActivityTest {

    /** The customer's drawer entry, then the given choice of the screen it opens. */
    private static TyreUpSizingOrCarModelActivity open(int choice) {
        Intent intent = TestSupport.signedIn("9800000004", "customer123");
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        // Under Robolectric the click only records the started intent, so the activity is built
        // from that intent by hand below.
        dashboard.findViewById(R.id.rlTyreUpSizing).performClick();
        TyreUpSizingOrCarModelActivity activity = Robolectric.buildActivity(TyreUpSizingOrCarModelActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        activity.findViewById(choice).performClick();
        // Runs the work that the mode click posted, so the chosen form is in place before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of the result list, row by row. */
    private static String rows(View view) {
        if (view instanceof TextView) {
            // Only a TextView's own visibility is checked, and a Button counts too because it is a
            // TextView. A visible "Max Price : 6900" gives "Max Price : 6900; ".
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "; " : "";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof test in the loop condition ends the walk at once for a view that is
        // neither a TextView nor a group, giving an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(rows(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void next(TyreUpSizingOrCarModelActivity activity, String expectedRows) {
        activity.findViewById(R.id.tvNext).performClick();
        // When Next starts no fetch, the latest dialog is the earlier one, already closed, so this
        // wait ends at once.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(expectedRows, rows(activity.findViewById(R.id.rvTyreUpSizing)));
    }

    @Test
    public void tyreSizeListsItsUpSizesWithTheCustomersPriceOrTheServersMessage() {
        TyreUpSizingOrCarModelActivity activity = open(R.id.tvTyreUpSizing);
        // a size that the master data writes otherwise (235/65 ZR17) has no pattern to choose
        AppUtils.setMasterData(activity, AppUtils.getMasterData(activity).replace(" R17", " ZR17"));
        activity.findViewById(R.id.tvTyreUpSizing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pattern is filled last in the size cascade, so a non-empty pattern means size,
        // profile and rim are set too.
        TestSupport.idleUntil(() -> !text(activity, R.id.txtPattern).isEmpty());
        assertEquals("195 65 15 WS-Comfort", text(activity, R.id.tvtyreSize) + " " + text(activity, R.id.tvProfile)
                + " " + text(activity, R.id.tvRimSize) + " " + text(activity, R.id.txtPattern));
        next(activity, "Plus 1: 16 inch rim, same overall diameter; "
                + "Size : 205/55 R16; Load Index : 91; Speed Symbol : V; Max Price : 6900; "
                + "Size : 205/60 R16; Load Index : 92; Speed Symbol : H; Max Price : 6600; ");

        // that size: Next fetches nothing, not the up-sizes of the tyre chosen before
        ((Spinner) activity.findViewById(R.id.spinner_tyresize)).setSelection(3);
        // A rim of 17 shows that the spinner's fourth size, the one rewritten to ZR17, is now
        // chosen.
        TestSupport.idleUntil(() -> text(activity, R.id.tvRimSize).equals("17"));
        next(activity, "");

        // another size: its pattern's choice (the cascade's last step) clears the list
        ((TextView) activity.findViewById(R.id.txtPattern)).setText("");
        ((Spinner) activity.findViewById(R.id.spinner_tyresize)).setSelection(2);
        // The pattern was emptied just before, so this waits for the new size's pattern and not
        // the old one still shown.
        TestSupport.idleUntil(() -> !text(activity, R.id.txtPattern).isEmpty());
        assertEquals("", rows(activity.findViewById(R.id.rvTyreUpSizing)));
        next(activity, "");
        // No rows come back, so the server's message appears in tvMessage instead.
        assertEquals("No up-size options for 215/60 R16 (WS-Comfort)", text(activity, R.id.tvMessage));
    }

    @Test
    public void unhostedTyreSizePickerOpensNoListForASizeWithoutPattern() {
        // Only the sign-in matters here; the returned intent is not used.
        TestSupport.signedIn("9800000004", "customer123");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppUtils.setMasterData(host, AppUtils.getMasterData(host).replace(" R17", " ZR17"));
        // commitNow attaches the fragment at once, so its views can be found on the host right
        // after.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentTyreUpSizing()).commitNow();
        TestSupport.idleUntil(() -> !text(host, R.id.txtPattern).isEmpty());
        ((Spinner) host.findViewById(R.id.spinner_tyresize)).setSelection(3);
        TestSupport.idleUntil(() -> text(host, R.id.tvRimSize).equals("17"));
        host.findViewById(R.id.tvNext).performClick();
        // A null intent means Next started no activity from the bare host.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void carModelListsTheSizesThatFitIt() {
        TyreUpSizingOrCarModelActivity activity = open(R.id.tvCarModel);
        TestSupport.idleUntil(() -> !text(activity, R.id.txtModel).isEmpty());
        assertEquals("Maruti Suzuki Swift", text(activity, R.id.txtManufacturer) + " " + text(activity, R.id.txtModel));
        next(activity, "Standard fitment: 15 inch; "
                + "Size : 195/65 R15; Load Index : 91; Speed Symbol : H; Max Price : 5400; "
                + "Size : 195/65 R15; Load Index : 91; Speed Symbol : V; Max Price : 5100; "
                + "Up-size: 16 inch; Size : 205/55 R16; Load Index : 91; Speed Symbol : V; Max Price : 6900; ");
    }
}
