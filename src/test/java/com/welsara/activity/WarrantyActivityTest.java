/*
 * Robolectric tests of the warranty screens: the list a signed-in user sees, the add form's field
 * checks, and the full registration from form through review and OTP to the thank-you screen. Each
 * step builds the next activity from the intent the previous one recorded, through open, which
 * first checks that the intent names the expected class. register drives the whole path and leaves
 * the new card number in the static cardNo. It checks the stored record in TestSupport's server
 * store through findWarranty. The tests then use cardNo to find the new row in the list or the
 * card on the server's page. Delays in the app are passed by moving the main looper's clock with
 * idleFor.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarrantyActivityTest {
    /**
     * Set by register from the number the app saved after submission, and read by the test that
     * called register.
     */
    private static String cardNo;

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails here if the screen started some other activity, rather than building the wrong one
        // from a mismatched intent.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Signs in, opens the drawer entry rlWarReg and waits for the list. */
    private static WarrantyActivity warranties(String mobile, String password) {
        DashBoardActivity dashboard = open(DashBoardActivity.class, TestSupport.signedIn(mobile, password));
        dashboard.findViewById(R.id.rlWarReg).performClick();
        return list(shadowOf(dashboard).getNextStartedActivity());
    }

    private static WarrantyActivity list(Intent intent) {
        WarrantyActivity list = open(WarrantyActivity.class, intent);
        // A non-null adapter is taken as the sign that the list has loaded.
        TestSupport.idleUntil(() -> ((ListView) list.findViewById(R.id.lvWarranty)).getAdapter() != null);
        return list;
    }

    private static String row(ListView lv, int position) {
        // A row's text is its item's toString, so the tests match rows by a prefix such as a card
        // number.
        return lv.getAdapter().getItem(position).toString();
    }

    /** Add on the list opens the form; the dealer prefill runs two seconds later. */
    private static AddWarrantyActivity form(WarrantyActivity list) {
        list.findViewById(R.id.tvAdd).performClick();
        AddWarrantyActivity host = open(AddWarrantyActivity.class, shadowOf(list).getNextStartedActivity());
        // Moves the paused looper clock on by two seconds, so the delayed prefill runs before the
        // caller reads the dealer field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return host;
    }

    private static void fill(View root, String email, String mobile, String serial) {
        TestSupport.type(root, R.id.edtName, "Ravi Test");
        TestSupport.type(root, R.id.edtEmail, email);
        TestSupport.type(root, R.id.edtMobile, mobile);
        TestSupport.type(root, R.id.edtRegNo, "MH12AB1234");
        // The invoice number is built from the mobile, so a fresh mobile also gives a fresh
        // invoice number.
        TestSupport.type(root, R.id.edtInvoiceNo, "INV-" + mobile);
        TestSupport.type(root, R.id.etTyreSerialNumber, serial);
    }

    /** Chooses "Choose from Library" and answers the picker with an image file (or a missing one). */
    private static void pickInvoice(AddWarrantyActivity host, boolean missing) throws Exception {
        host.findViewById(R.id.rlInvoiceImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The missing file is never written, so the returned URI points to nothing the form can
        // read.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), missing ? "missing.png" : "invoice.png");
        if (!missing) {
            try (FileOutputStream out = new FileOutputStream(png)) {
                // A 40 by 30 PNG; its width tells it apart from the 20-wide camera photo used in
                // the form test.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Hands the picker's result straight to the form, with the file URI as the result data.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String next(AddWarrantyActivity host) {
        host.findViewById(R.id.tvNext).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * From the list: fills the form (prefilled dealer), picks a 205 size, two tyres, a date (or keeps
     * the label's) and the invoice photo, submits the review and enters the warranty's OTP (a wrong
     * one first, when asked). Returns the thank-you screen.
     */
    private static ThankYouActivity register(WarrantyActivity list, String dealer, boolean pickDate, boolean wrongOtpFirst)
            throws Exception {
        AddWarrantyActivity host = form(list);
        View root = host.getWindow().getDecorView();
        assertEquals(dealer, ((TextView) host.findViewById(R.id.autoCompleteTextView)).getText().toString());
        // The same mobile is checked against the stored record after submission.
        String mobile = TestSupport.freshMobile();
        fill(root, "ravi@example.com", mobile, "AB123456789");
        ((Spinner) host.findViewById(R.id.spinner_tyresize)).setSelection(1);
        ((Spinner) host.findViewById(R.id.spnTyreQty)).setSelection(1);
        // Half a second of looper time lets the form react to the quantity of two before the
        // second serial field is typed into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.type(root, R.id.etTyreSerialNumber2, "AB123456790");
        // Converts the label's text to the stored form: a label reading "2024, 15 Jan" becomes
        // "2024-01-15". Both formats use the default locale.
        String invoiceDate = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy, d MMM")
                .parse(((TextView) host.findViewById(R.id.txtInvoiceDate)).getText().toString()));
        if (pickDate) {
            host.findViewById(R.id.rlInvoiceDate).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Months are zero-based, so 0 and 15 give 15 January 2024, which matches the string
            // set below.
            date.updateDate(2024, 0, 15);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            invoiceDate = "2024-01-15";
        }
        pickInvoice(host, false);
        // The delete icon marks an attached image; after a missing file it stays GONE.
        assertEquals(View.VISIBLE, host.findViewById(R.id.imgDelete).getVisibility());

        host.findViewById(R.id.tvNext).performClick();
        WarrantyReviewActivity review = open(WarrantyReviewActivity.class, shadowOf(host).getNextStartedActivity());
        // Picasso hands over its result after a delay on the looper clock: let the clock run
        ImageView invoice = review.findViewById(R.id.imgInvBackImg);
        TestSupport.idleUntil(() -> {
            // Each poll moves the looper clock on by 100 ms, so the delayed image hand-over can
            // happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return invoice.getDrawable() != null;
        });
        review.findViewById(R.id.tvSubmit).performClick();
        // The review finishes once the submission is accepted, and only then is the card number
        // read.
        TestSupport.idleUntil(review::isFinishing);
        cardNo = AppUtils.getWarrantyCardNo(review);
        JSONObject w = findWarranty(cardNo);
        // A new warranty is stored as unverified and turns to "1" after the OTP is accepted.
        assertEquals("0", w.getString("verified"));
        // One joined string shows every field in a single failure message; the two serials are
        // stored joined by a comma and a space.
        assertEquals(dealer + "|205/55 R16|WS-Sport|2|AB123456789, AB123456790|" + invoiceDate + "|" + mobile,
                w.getString("dealer_name") + "|" + w.getString("tyre_size_name") + "|" + w.getString("tyre_pattern")
                        + "|" + w.getString("tyre_quantity") + "|" + w.getString("tyre_serial")
                        + "|" + w.getString("invoice_date") + "|" + w.getString("customer_mobile"));
        assertFalse(w.getString("invoice_image").isEmpty());

        SendOtpActivity otp = open(SendOtpActivity.class, shadowOf(review).getNextStartedActivity());
        // The OTP is read from the server store under the "warranty" kind and the new card number.
        String code = TestSupport.server().store().findOtp("warranty", cardNo).code;
        if (wrongOtpFirst) {
            // Any code other than the real one fails: 1000, or 1001 when the real code is 1000.
            TestSupport.type(otp.getWindow().getDecorView(), R.id.edtOtp, code.equals("1000") ? "1001" : "1000");
            otp.findViewById(R.id.tvSubmit).performClick();
            TestSupport.idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
            // A rejected code must leave both the OTP screen and the form open, start nothing and
            // keep the warranty unverified.
            assertFalse(otp.isFinishing() || host.isFinishing());
            assertNull(shadowOf(otp).getNextStartedActivity());
            assertEquals("0", findWarranty(cardNo).getString("verified"));
        }
        TestSupport.type(otp.getWindow().getDecorView(), R.id.edtOtp, code);
        otp.findViewById(R.id.tvSubmit).performClick();
        TestSupport.idleUntil(otp::isFinishing);
        // Lets the OTP screen's finish reach the form and the list, which must both be finishing
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing() && list.isFinishing());
        assertEquals("1", findWarranty(cardNo).getString("verified"));
        Intent thanks = shadowOf(otp).getNextStartedActivity();
        assertEquals("1", thanks.getStringExtra("from"));
        return open(ThankYouActivity.class, thanks);
    }

    private static JSONObject findWarranty(String cardNo) {
        for (JSONObject w : TestSupport.server().store().warranties) {
            if (w.optString("warranty_card_number").equals(cardNo)) {
                return w;
            }
        }
        // Throws when no stored warranty has that card number.
        throw new AssertionError("no warranty " + cardNo);
    }

    @Test
    public void listsMyRegisteredWarrantiesAndOpensOne() {
        WarrantyActivity list = warranties("9800000003", "dealer123");
        ListView lv = list.findViewById(R.id.lvWarranty);
        StringBuilder all = new StringBuilder();
        int at = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            all.append(row(lv, i)).append('\n');
            // Keeps the index of the last row that starts with WC202490004; it stays -1 if there
            // is none.
            at = row(lv, i).startsWith("WC202490004") ? i : at;
        }
        // WC202490001 and 4 are this dealer's; 2 is another user's, 5 is waiting for its OTP
        assertTrue(all.toString(), all.indexOf("WC202490001") > 0 && at >= 0);
        assertFalse(all.toString(), all.toString().contains("WC202490002") || all.toString().contains("WC202490005"));

        // Clicks the row found above, which opens the detail screen for that card.
        shadowOf(lv).performItemClick(at);
        WarrantyDetailActivity detail = open(WarrantyDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("Warranty Registration No. : WC202490004",
                ((TextView) detail.findViewById(R.id.txtWarCrdNo)).getText().toString());
        assertEquals("Name : Rahul Menon", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
    }

    @Test
    public void registersAWarrantyWithTheCustomersOtpAndListsIt() throws Exception {
        ThankYouActivity thanks = register(warranties("9800000003", "dealer123"), "1203 - Sai Tyres", true, true);
        assertEquals("Your warranty registration is successfully submitted.",
                ((TextView) thanks.findViewById(R.id.txtThankU)).getText().toString());
        thanks.findViewById(R.id.btnHome).performClick();
        WarrantyActivity list = list(shadowOf(thanks).getNextStartedActivity());
        // Home returns to the list, where the new card is the first row.
        assertTrue(row(list.findViewById(R.id.lvWarranty), 0).startsWith(cardNo));
    }

    @Test
    public void aiWarrantyUserGetsTheServersWarrantyPage() throws Exception {
        // keeps the invoice date that the form shows at first
        ThankYouActivity thanks = register(warranties("9800000002", "partner123"), "1187 - Metro Wheels", false, false);
        // A second of looper time lets the thank-you screen start its view intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent view = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String page;
        try (Scanner in = new Scanner(new URL(view.getDataString()).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // page.
            page = in.useDelimiter("\\A").next();
        }
        assertEquals(cardNo, Uri.parse(view.getDataString()).getQueryParameter("card_no"));
        assertTrue(page, page.contains("Warranty Registration No. " + cardNo) && page.contains("Registered."));
        assertTrue(page, page.contains("1187 - Metro Wheels") && page.contains("<td>1187</td>"));
        // Once the page has been opened, the stored card number is empty.
        assertEquals("", AppUtils.getWarrantyCardNo(thanks));
        thanks.onBackPressed();
        // Back leads to the warranty list.
        assertEquals(WarrantyActivity.class.getName(), shadowOf(thanks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formRefusesMissingAndBadFieldsInOrder() throws Exception {
        WarrantyActivity list = warranties("9800000003", "dealer123");
        list.findViewById(R.id.tvAdd).performClick();
        // turned like a rotated screen: still one form
        ActivityController<AddWarrantyActivity> controller =
                Robolectric.buildActivity(AddWarrantyActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // Recreating a form that is already set up must not add a second copy to rlContainer, as
        // the count of one checks.
        controller.recreate();
        AddWarrantyActivity host = controller.get();
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.rlContainer)).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = host.getWindow().getDecorView();
        // An untouched form is refused first for its name.
        assertEquals("Please enter name", next(host));
        // Every value after the name is wrong here, yet the missing invoice image is reported
        // before them.
        fill(root, "ravi@", "98765", "AB12");
        assertEquals("Please upload invoice image", next(host));
        // a picked image that can't be read is not attached
        pickInvoice(host, true);
        assertEquals(View.GONE, host.findViewById(R.id.imgDelete).getVisibility());
        assertEquals("Please upload invoice image", next(host));
        // a taken photo, while the phone turned: the camera writes into the file the form made
        Intent take = PhotoContestActivityTest.shoot(host, host.findViewById(R.id.rlInvoiceImage), 20);
        // The capture request was sent before this recreation, and its result is delivered to the
        // recreated form below.
        controller.recreate();
        host = controller.get();
        root = host.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The capture result carries no data, so the form must find its own file after recreation.
        shadowOf(host).receiveResult(take, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, host.findViewById(R.id.imgDelete).getVisibility());
        ImageView invoice = host.findViewById(R.id.imgInvImage);
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return invoice.getDrawable() != null;
        });
        // A width of 20 shows that the displayed image is the camera's file, not the 40-wide
        // library one.
        assertEquals(20, ((BitmapDrawable) invoice.getDrawable()).getBitmap().getWidth());
        assertEquals("Please enter a valid email", next(host));
        TestSupport.type(root, R.id.edtEmail, "ravi@example.com");
        assertEquals("Mobile number should be 10 digit long", next(host));
        TestSupport.type(root, R.id.edtMobile, TestSupport.freshMobile());
        // After email and mobile are fixed, the four-character serial is refused, and nothing has
        // been started.
        assertEquals("Tyre Serial 1 number should be 11 digit long", next(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
