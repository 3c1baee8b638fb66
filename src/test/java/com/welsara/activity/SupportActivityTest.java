/*
 * Exercises the customer support screen: the ticket list, the add form hosted in the
 * "fragmentAddSupport" fragment, the form's validation, attaching and removing a tyre photo, and
 * the detail screen opened from the list. It reuses PhotoContestActivityTest's sign-in, library
 * pick and camera helpers. The parallel FIELDS, VALUES and MESSAGES arrays drive both the full
 * submission in raise and the one-field-at-a-time validation test, so their order must follow the
 * order in which the form checks its fields. Stored tickets are read back from the test server and
 * matched by a unique tyre serial or query.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {
    // The form's fields in the order it checks them, with a value for each (null: a date or the state)
    private static final int[] FIELDS = {R.id.edtName, R.id.edtEmail, R.id.edtMobile, R.id.etTyreSerialNumber,
            R.id.edtCarManufacturer, R.id.edtCarModel, R.id.edtOdometer, R.id.rlDOP, R.id.rlDOC, R.id.edtNOC,
            R.id.edtCity, R.id.spinerState};
    /**
     * Null entries are not typed in. The serial takes the per-run value passed to fill, the two
     * dates come from a date dialog, and the state comes from the spinner.
     */
    private static final String[] VALUES = {"Ravi Kumar", "ravi@example.com", "9812345678", null, "Maruti",
            "Swift", "12000", null, null, "Bulge on the sidewall", "Pune", null};
    /**
     * MESSAGES[i] is the toast shown when FIELDS[i] is the first empty field. All three arrays
     * therefore need the same 12 entries in the same order.
     */
    private static final String[] MESSAGES = {"Please enter name", "Please enter email", "Please enter mobile number",
            "Please enter tyre serial number", "Please enter car manufacturer", "Please enter car model",
            "Please enter odometer reading", "Please select date of purchase", "Please select date of complaint",
            "Please enter nature of complaint", "Please enter city name", "Please select state"};

    /**
     * Waits until the list's adapter exists, meaning the user's tickets have loaded, before the
     * add entry is used.
     */
    private static SupportActivity open(String mobile, String password) {
        SupportActivity support = PhotoContestActivityTest.open(mobile, password, R.id.rlCustSupport, SupportActivity.class);
        TestSupport.idleUntil(() -> support.<RecyclerView>findViewById(R.id.rvSupport).getAdapter() != null);
        return support;
    }

    /** Opens the form from the list's add entry; returns its view. */
    private static View form(SupportActivity support) {
        support.findViewById(R.id.tvAddSupport).performClick();
        // Idling lets the fragment transaction commit, so the list is hidden and the fragment's
        // view exists when it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, support.findViewById(R.id.llList).getVisibility());
        return support.getSupportFragmentManager().findFragmentByTag("fragmentAddSupport").requireView();
    }

    private static void fill(View form, int i, String serial) {
        View field = form.findViewById(FIELDS[i]);
        // Text fields get their value, and the serial field takes the caller's string. The state
        // spinner gets position 1, because the validation test shows position 0 counts as
        // unselected. Any other field is a date row whose click opens a dialog, and its preset
        // date is accepted.
        if (field instanceof EditText) {
            ((EditText) field).setText(VALUES[i] == null ? serial : VALUES[i]);
        } else if (field instanceof Spinner) {
            ((Spinner) field).setSelection(1);
        } else {
            field.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling runs callbacks posted by the change, such as spinner selection listeners, before
        // the next field is filled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the support form, sends it and returns the ticket the server stored. */
    private static JSONObject raise(SupportActivity support, View form) throws Exception {
        // nanoTime makes the serial unique per run, which proves the last stored ticket is this
        // one.
        String serial = "SN" + System.nanoTime();
        for (int i = 0; i < FIELDS.length; i++) {
            fill(form, i, serial);
        }
        form.findViewById(R.id.tvNext).performClick();
        // Sending finishes the activity once the server has answered and starts the thank-you
        // screen.
        TestSupport.idleUntil(support::isFinishing);
        Intent thanks = shadowOf(support).getNextStartedActivity();
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        assertEquals("2", thanks.getStringExtra("from"));
        // The stored size joins the form's size, profile and rim texts: 195, 65 and 15 give
        // "195/65 R15".
        JSONObject ticket = TestSupport.server().store().tickets.get(TestSupport.server().store().tickets.size() - 1);
        assertEquals(serial, ticket.getString("tyreSerialNumber"));
        // the size cascade resolved a master tyre row
        assertEquals(text(form, R.id.tvtyreSize) + "/" + text(form, R.id.tvProfile) + " R" + text(form, R.id.tvRimSize),
                ticket.getString("tyreSize"));
        assertEquals(text(form, R.id.txtPattern), ticket.getString("tyrePattern"));
        return ticket;
    }

    private static String text(View root, int id) {
        return root.<TextView>findViewById(id).getText().toString();
    }

    /** Opens the list again and the ticket's row (the newest, first); returns the detail screen. */
    private static SupportDetailActivity openFirstRow(JSONObject ticket) throws Exception {
        // A fresh list screen reloads tickets from the server, and the newest ticket is expected
        // at position 0.
        SupportActivity list = Robolectric.buildActivity(SupportActivity.class).setup().get();
        TestSupport.idleUntil(() -> list.<RecyclerView>findViewById(R.id.rvSupport).getAdapter() != null);
        RecyclerView rv = list.findViewById(R.id.rvSupport);
        // Lays out the list so that row 0 gets a view holder.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ticket Number : " + ticket.getString("complaintTicket"), text(row, R.id.txtTicketNo));
        row.findViewById(R.id.llRow).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        // Comparing the re-serialised JSON checks that the row hands the detail screen the whole
        // stored ticket.
        assertEquals(ticket.toString(), new JSONObject(detail.getStringExtra("data")).toString());
        return Robolectric.buildActivity(SupportDetailActivity.class, detail).setup().get();
    }

    private static int width(ImageView image) {
        // The bitmap's pixel width tells the 40-wide library pick apart from the 20-wide camera
        // shot.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void raisesATicketWithATyrePhotoAndOpensItFromTheList() throws Exception {
        SupportActivity support = open("9800000001", "staff123");
        View form = form(support);
        // The type row is hidden for this staff sign-in; the dealer and customer tests do choose a
        // type.
        assertEquals(View.GONE, form.findViewById(R.id.rlType).getVisibility());
        // Keeping the default icon lets the next check show that the picked photo replaced it.
        Drawable icon = form.<ImageView>findViewById(R.id.imgTyreImage).getDrawable();
        PhotoContestActivityTest.pickPhoto(support, form.findViewById(R.id.rlTyreImage));
        assertEquals(View.VISIBLE, form.findViewById(R.id.imgDelete).getVisibility());
        assertNotSame(icon, form.<ImageView>findViewById(R.id.imgTyreImage).getDrawable());
        // a photo taken with the camera, while the phone turned, replaces the picked one, on screen and in the ticket
        Intent shoot = PhotoContestActivityTest.shoot(support, form.findViewById(R.id.rlTyreImage), 20);
        // Turning recreates the activity and its fragment, so the form must be looked up again in
        // the new activity.
        SupportActivity turned = TestSupport.turn(support);
        View turnedForm = turned.getSupportFragmentManager().findFragmentByTag("fragmentAddSupport").requireView();
        shadowOf(turned).receiveResult(shoot, Activity.RESULT_OK, null);
        // Width 20 shows that the camera shot replaced the 40-wide pick after recreation.
        assertEquals(20, width(turnedForm.findViewById(R.id.imgTyreImage)));
        JSONObject ticket = raise(turned, turnedForm);
        assertEquals("Open", ticket.getString("status"));
        assertFalse(ticket.getString("tyre_image").isEmpty());

        SupportDetailActivity detail = openFirstRow(ticket);
        // A ticket with a photo shows the image block on the detail screen.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llImage).getVisibility());
        ImageView served = detail.findViewById(R.id.imgTyreImg);
        // Picasso hands its result over after a delay: let the clock run while waiting
        TestSupport.idleUntil(() -> {
            // Each check moves time on by 100 ms before testing for the drawable.
            SystemClock.sleep(100);
            return served.getDrawable() != null;
        });
        // The served image is the 20-wide camera shot, so the upload sent the replacement and not
        // the first pick.
        assertEquals(20, width(served));
    }

    @Test
    public void raisesATicketWhosePhotoWasTakenBackWithoutIt() throws Exception {
        SupportActivity support = open("9800000003", "dealer123");
        View form = form(support);
        // Position 1 of the type spinner, stored with the type_name "Support" as checked below.
        form.<Spinner>findViewById(R.id.spinnerType).setSelection(1);
        PhotoContestActivityTest.pickPhoto(support, form.findViewById(R.id.rlTyreImage));
        form.findViewById(R.id.imgDelete).performClick();
        // Confirms the removal prompt opened by the delete icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hidden delete icon shows the photo was removed before sending.
        assertEquals(View.GONE, form.findViewById(R.id.imgDelete).getVisibility());
        JSONObject ticket = raise(support, form);
        // An empty tyre_image records no photo, and the detail screen then hides its image block.
        assertEquals("", ticket.getString("tyre_image"));
        assertEquals("Support", ticket.getString("type_name"));
        assertEquals(View.GONE, openFirstRow(ticket).findViewById(R.id.llImage).getVisibility());
    }

    @Test
    public void sendsASalesQuery() throws Exception {
        SupportActivity support = open("9800000004", "customer123");
        View form = form(support);
        // Position 2 switches the form to a query: the support fields are hidden, only the query
        // is checked, and the stored type is "2".
        form.<Spinner>findViewById(R.id.spinnerType).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, form.findViewById(R.id.llSupportForm).getVisibility());
        // With the query empty, the send is refused with a toast.
        form.findViewById(R.id.tvNext).performClick();
        assertEquals("Please enter query", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix makes the query unique, which identifies the stored ticket.
        String query = "Price of 195/65 R15? " + System.nanoTime();
        form.<EditText>findViewById(R.id.edtQuery).setText(query);
        form.findViewById(R.id.tvNext).performClick();
        TestSupport.idleUntil(support::isFinishing);
        assertEquals("2", shadowOf(support).getNextStartedActivity().getStringExtra("from"));
        JSONObject ticket = TestSupport.server().store().tickets.get(TestSupport.server().store().tickets.size() - 1);
        assertEquals(query, ticket.getString("query"));
        assertEquals("2", ticket.getString("type"));
        // 401 is the customer sign-in's user id, next to 101 for staff and 301 for the dealer.
        assertEquals("401", ticket.getString("user_id"));
    }

    @Test
    public void theFormNamesTheFirstMissingOrWrongField() {
        SupportActivity support = open("9800000001", "staff123");
        View form = form(support);
        // Each round presses send with fields 0 to i-1 filled, expects the message for field i,
        // and then fills that field. After 12 rounds the form is complete, so only the format
        // checks below remain.
        for (int i = 0; i < FIELDS.length; i++) {
            form.findViewById(R.id.tvNext).performClick();
            assertEquals(MESSAGES[i], ShadowToast.getTextOfLatestToast());
            fill(form, i, "SN1");
        }
        // "ravi@" passes the empty check but fails the email format check.
        form.<EditText>findViewById(R.id.edtEmail).setText("ravi@");
        form.findViewById(R.id.tvNext).performClick();
        assertEquals(support.getString(R.string.validEmail), ShadowToast.getTextOfLatestToast());
        form.<EditText>findViewById(R.id.edtEmail).setText("ravi@example.com");
        // Five digits fail the check that asks for 10.
        form.<EditText>findViewById(R.id.edtMobile).setText("98123");
        form.findViewById(R.id.tvNext).performClick();
        assertEquals("Mobile number should be 10 digit long", ShadowToast.getTextOfLatestToast());
        // A failed validation leaves the activity open.
        assertFalse(support.isFinishing());
    }
}
