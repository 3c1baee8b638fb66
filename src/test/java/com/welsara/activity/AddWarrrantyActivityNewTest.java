/*
 * Drives the new-warranty screen under Robolectric as staff, customer and dealer, signing in
 * through TestSupport and opening it from the dashboard drawer. The screen shows its steps as
 * tagged fragments in rlMain, one after another: dealer, customer, tyre, review and OTP. step
 * looks each one up by tag and searches views only inside it. After submitting, the tests read the
 * in-process server's store to check what was saved. They then confirm with the OTP code the store
 * recorded, or, in the last test, trigger each step's validation toasts.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.stubserver.Store;
import com.welsara.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test signs in from scratch, but the stub server lasts the whole run, so fresh mobiles and
 * nanoTime invoice numbers keep records from clashing.
 */
@RunWith(RobolectricTestRunner.class)
public class AddWarrrantyActivityNewTest {

    /** Signs in, opens the drawer entry rlNewWarReg and the screen it starts. */
    private static ActivityController<AddWarrrantyActivityNew> start(String mobile, String password) {
        // The dashboard is built from the intent the login screen started, so it gets the same
        // extras as in the app.
        Intent intent = TestSupport.signedIn(mobile, password);
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        // Under Robolectric the click only records the intent it starts, so the next line builds
        // that activity explicitly.
        dashboard.findViewById(R.id.rlNewWarReg).performClick();
        // The controller is returned rather than the activity so that a test can call recreate on
        // it.
        return Robolectric.buildActivity(AddWarrrantyActivityNew.class, shadowOf(dashboard).getNextStartedActivity()).setup();
    }

    private static AddWarrrantyActivityNew open(String mobile, String password) {
        return start(mobile, password).get();
    }

    /** The view of the step shown under tag (several steps share ids, so never the activity's). */
    private static View step(AddWarrrantyActivityNew host, String tag) {
        // Idling first commits pending fragment transactions. Without it, findFragmentByTag could
        // miss a step that was just shown.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(View root, int id, int position) {
        root.<Spinner>findViewById(id).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return root.<TextView>findViewById(id).getText().toString();
    }

    /** Picasso hands a loaded image over after a delay on the app's clock: let time pass until it shows. */
    private static void picture(View root, int id) {
        TestSupport.idleUntil(() -> {
            // Each round advances the app's clock by 250 ms. TestSupport.idleUntil adds 10 ms of
            // real sleep between rounds, for at most 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return root.<ImageView>findViewById(id).getDrawable() instanceof BitmapDrawable;
        });
    }

    private static View checkCustomer(AddWarrrantyActivityNew host, String mobile) {
        View customer = step(host, "FragmentCustomerInfo");
        TestSupport.type(customer, R.id.edtMobile, mobile);
        click(customer, R.id.txtCheckCustomer);
        // The customer details show only after the server's lookup returns, for known and new
        // mobiles alike.
        TestSupport.idleUntil(() -> customer.findViewById(R.id.llCustomerDetail).getVisibility() == View.VISIBLE);
        return customer;
    }

    /** The tyre step's invoice, and the master data's 195/65 R15 size in its second pattern. */
    private static void invoiceAndSize(View tyre, String invoice) {
        TestSupport.type(tyre, R.id.edtInvoiceNo, invoice);
        TestSupport.type(tyre, R.id.edtInvoiceAmount, "12500");
        TestSupport.type(tyre, R.id.edtOdometerReading, "1200");
        // These picks come out as "Tyre Size : 195/65 R15" on the review and tyre_size_id "12" in
        // the store, as the staff test checks.
        select(tyre, R.id.spinner_tyresize, 1);
        select(tyre, R.id.spinnerProfile, 1);
        select(tyre, R.id.spinnerRimSize, 1);
        select(tyre, R.id.spinnerPattern, 2);
    }

    /** The dealer step: picks 1203 - Sai Tyres from the suggestions, which fill its state and city. */
    private static void pickDealer(AddWarrrantyActivityNew host) {
        View dealer = step(host, "FragmentDealerInfo");
        AutoCompleteTextView dealerName = dealer.findViewById(R.id.actvDealerName);
        dealerName.setText("1203 - Sai Tyres");
        // Calls the suggestion listener directly with position 0, as a tap on the first suggestion
        // would.
        dealerName.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Pune", text(dealer, R.id.edtCity));
        click(dealer, R.id.txtNext);
    }

    /** Submits the review step; returns the warranty the server stored, waiting for the customer's OTP. */
    private static JSONObject submit(AddWarrrantyActivityNew host) {
        click(step(host, "FragmentNewWarrantyReview"), R.id.tvSubmit);
        // The OTP step appears only once the submission has gone through.
        TestSupport.idleUntil(() -> host.getSupportFragmentManager().findFragmentByTag("FragmentSendOtp") != null);
        String cardNo = AppUtils.getWarrantyCardNo(host);
        JSONObject w = null;
        for (JSONObject each : TestSupport.server().store().warranties) {
            // Keeps the last warranty in the store whose card number matches the one the app
            // saved. If none matches, w stays null and the caller's first getString fails.
            w = each.optString("warranty_card_number").equals(cardNo) ? each : w;
        }
        return w;
    }

    /** Types the OTP that the server sent to mobile; returns the thank-you screen that opens. */
    private static ThankYouActivity confirm(AddWarrrantyActivityNew host, JSONObject w, String mobile) throws Exception {
        // The store keeps each OTP by purpose and card number, and its mobile must be the
        // customer's, not the signed-in user's.
        Store.Otp made = TestSupport.server().store().findOtp("warranty", w.getString("warranty_card_number"));
        assertEquals(mobile, made.mobile);
        View otp = step(host, "FragmentSendOtp");
        TestSupport.type(otp, R.id.pinOtp, made.code);
        click(otp, R.id.tvVerify);
        TestSupport.idleUntil(host::isFinishing);
        Intent thanks = shadowOf(host).getNextStartedActivity();
        assertEquals(ThankYouActivity.class.getName(), thanks.getComponent().getClassName());
        assertEquals("1", thanks.getStringExtra("from"));
        assertEquals("1", w.getString("verified"));
        return Robolectric.buildActivity(ThankYouActivity.class, thanks).setup().get();
    }

    @Test
    public void staffRegistersAWarrantyForAKnownCustomerConfirmedByTheCustomersOtp() throws Exception {
        AddWarrrantyActivityNew host = open("9800000001", "staff123");
        pickDealer(host);

        // 9800000004 is a known customer with saved cars, so the name fills in and the vehicle
        // spinner lists them.
        View customer = checkCustomer(host, "9800000004");
        assertEquals("Anil Kumar", text(customer, R.id.edtCustomerName));
        Spinner vehicles = customer.findViewById(R.id.spnSelectedVehicle);
        List<Object> cars = new ArrayList<>();
        for (int i = 0; i < vehicles.getCount(); i++) {
            cars.add(vehicles.getItemAtPosition(i));
        }
        assertTrue(cars.containsAll(Arrays.asList("MH12AB4521", "KA05MN7710")));
        // "Add New Car" is the last entry. Position 1 is picked, and its text is kept to check the
        // registration shown later.
        assertEquals("Add New Car", cars.get(cars.size() - 1));
        String car = (String) cars.get(1);
        select(customer, R.id.spnSelectedVehicle, 1);
        click(customer, R.id.txtNext);

        View tyre = step(host, "FragmentTyreInfo");
        assertEquals("Registration No. : " + car, text(tyre, R.id.txtRegNo));
        // nanoTime gives each run an invoice number of its own, because the server keeps earlier
        // warranties.
        String invoice = "INV" + System.nanoTime();
        invoiceAndSize(tyre, invoice);
        select(tyre, R.id.spnTyreQty, 1);
        // The lowercase "ab12" must come out as AB12, and the serials are joined with ", " on the
        // review and in the store.
        TestSupport.type(tyre, R.id.firstTyreSerialNo, "ab12");
        TestSupport.type(tyre, R.id.secondTyreSerialNo, "CD34");
        click(tyre, R.id.rlInvoiceImage);
        File image = new File(host.getCacheDir(), "invoice.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The click only recorded the picker intent. Here its result comes back as RESULT_OK with
        // the file URI of a 40x30 JPEG written to the cache.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        picture(tyre, R.id.imgInvImage);
        click(tyre, R.id.tvNext);

        View review = step(host, "FragmentNewWarrantyReview");
        assertEquals("Tyre Serial No : AB12, CD34", text(review, R.id.txtTyreSN));
        assertEquals("Tyre Size : 195/65 R15", text(review, R.id.txtTyreSize));
        picture(review, R.id.imgInvBackImg);
        JSONObject w = submit(host);
        assertEquals(invoice, w.getString("invoice_number"));
        assertEquals("AB12, CD34", w.getString("tyre_serial"));
        assertEquals("12", w.getString("tyre_size_id"));
        assertEquals("1203 - Sai Tyres", w.getString("dealer_name"));
        assertEquals(car, w.getString("car_registration"));
        assertTrue(w.getString("invoice_image").endsWith(".jpg"));

        // a wrong OTP is refused and the screen stays
        View otp = step(host, "FragmentSendOtp");
        // A wrong code leaves the warranty unverified, with verified still "0", and opens no new
        // screen.
        TestSupport.type(otp, R.id.pinOtp, "0000");
        click(otp, R.id.tvVerify);
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("0", w.getString("verified"));
        confirm(host, w, "9800000004");
    }

    @Test
    public void customerPicksTheDealerAndRegistersAWarrantyForANewCarThenSeesItListed() throws Exception {
        AddWarrrantyActivityNew host = open("9800000004", "customer123");
        pickDealer(host);
        View customer = checkCustomer(host, "9800000004");
        // Picking the last entry, "Add New Car", enables a typed registration. The store should
        // then hold it uppercased, as MH14CD2020.
        select(customer, R.id.spnSelectedVehicle, customer.<Spinner>findViewById(R.id.spnSelectedVehicle).getCount() - 1);
        TestSupport.type(customer, R.id.edtRegNo, "mh14cd2020");
        click(customer, R.id.txtNext);

        View tyre = step(host, "FragmentTyreInfo");
        invoiceAndSize(tyre, "INV-C1");
        // Position 2 asks for three serials, and position 0 later cuts this to one.
        select(tyre, R.id.spnTyreQty, 2);
        TestSupport.type(tyre, R.id.firstTyreSerialNo, "EF56");
        TestSupport.type(tyre, R.id.secondTyreSerialNo, "GH78");
        TestSupport.type(tyre, R.id.thirdTyreSerialNo, "JK90");
        click(tyre, R.id.tvNext);
        // back from the review, down to one tyre: the other two serials go no further
        click(step(host, "FragmentNewWarrantyReview"), R.id.tvModify);
        select(tyre, R.id.spnTyreQty, 0);
        click(tyre, R.id.tvNext);
        assertEquals("Tyre Serial No : EF56", text(step(host, "FragmentNewWarrantyReview"), R.id.txtTyreSN));

        JSONObject w = submit(host);
        assertEquals("EF56", w.getString("tyre_serial"));
        assertEquals("1203 - Sai Tyres", w.getString("dealer_name"));
        assertEquals("Pune", w.getString("dealer_location"));
        assertEquals("MH14CD2020", w.getString("car_registration"));
        // The store records role "4" for this customer sign-in.
        assertEquals("4", w.getString("registered_by_role"));
        ThankYouActivity thanks = confirm(host, w, "9800000004");
        thanks.findViewById(R.id.btnHome).performClick();
        WarrantyActivity list = Robolectric.buildActivity(WarrantyActivity.class, shadowOf(thanks).getNextStartedActivity()).setup().get();
        // Home on the thank-you screen opens the warranty list. The new card is expected as its
        // first item.
        TestSupport.idleUntil(() -> list.<ListView>findViewById(R.id.lvWarranty).getAdapter() != null);
        assertTrue(list.<ListView>findViewById(R.id.lvWarranty).getAdapter().getItem(0).toString()
                .startsWith(w.getString("warranty_card_number")));
    }

    @Test
    public void dealerSendsANewCustomerTheRegistrationLink() {
        AddWarrrantyActivityNew host = open("9800000003", "dealer123");
        // A fresh mobile has no customer yet, so the name stays empty and the new-car fields show.
        String mobile = TestSupport.freshMobile();
        View customer = checkCustomer(host, mobile);
        assertEquals("", text(customer, R.id.edtCustomerName));
        assertEquals(View.VISIBLE, customer.findViewById(R.id.llAddNewCar).getVisibility());
        TestSupport.type(customer, R.id.edtCustomerName, "Ravi Patil");
        TestSupport.type(customer, R.id.edtRegNo, "mh12zz4321");
        click(customer, R.id.txtSendLink);
        TestSupport.idleUntil(host::isFinishing);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ThankYouNewActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject link = null;
        for (JSONObject each : TestSupport.server().store().list("customer_links")) {
            // Keeps the last link stored for this mobile. The dealer's name and state id come from
            // the signed-in dealer, 9800000003.
            link = each.optString("customer_mobile").equals(mobile) ? each : link;
        }
        assertEquals("Ravi Patil", link.optString("customer_name"));
        assertEquals("MH12ZZ4321", link.optString("car_registration"));
        assertEquals("Sai Tyres", link.optString("dealer_name"));
        assertEquals("1", link.optString("dealer_state_id"));

        ThankYouNewActivity thanks = Robolectric.buildActivity(ThankYouNewActivity.class, intent).setup().get();
        assertEquals("The registration link has been sent to the customer.", text(thanks.getWindow().getDecorView(), R.id.txtThankU));
        thanks.findViewById(R.id.btnHome).performClick();
        // Home here finishes the thank-you screen instead of starting another.
        assertTrue(thanks.isFinishing());
    }

    @Test
    public void eachStepRefusesIncompleteDetailsWithItsMessage() {
        // a rotation keeps one form in the container
        AddWarrrantyActivityNew host = start("9800000001", "staff123").recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A recreated activity could restore the old form alongside a new one. Exactly one
        // fragment in rlMain shows it didn't.
        assertEquals(1, host.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.rlMain).count());
        View dealer = step(host, "FragmentDealerInfo");
        click(dealer, R.id.txtNext);
        assertTrue(ShadowToast.showedToast("Please fill *mandatory fields"));
        // Typed values with no suggestion picked are enough to pass the dealer step.
        TestSupport.type(dealer, R.id.actvDealerName, "Capital Tyres");
        TestSupport.type(dealer, R.id.edtState, "Delhi");
        TestSupport.type(dealer, R.id.edtCity, "New Delhi");
        click(dealer, R.id.txtNext);

        View customer = step(host, "FragmentCustomerInfo");
        click(customer, R.id.txtCheckCustomer);
        assertTrue(ShadowToast.showedToast("Please fill mobile no."));
        // Six digits give the 10-digit message rather than the empty-field one.
        TestSupport.type(customer, R.id.edtMobile, "980000");
        click(customer, R.id.txtCheckCustomer);
        assertTrue(ShadowToast.showedToast("Please fill 10 digit mobile no."));
        // A fresh mobile yields an empty customer, so Next first asks for a name.
        checkCustomer(host, TestSupport.freshMobile());
        click(customer, R.id.txtNext);
        assertTrue(ShadowToast.showedToast("Please fill customer name"));
        TestSupport.type(customer, R.id.edtCustomerName, "Asha Rao");
        TestSupport.type(customer, R.id.edtRegNo, "DL3C");
        // After the reset the count covers only the next two clicks. Send link and Next each
        // refuse the four-character "DL3C", for two toasts in total.
        ShadowToast.reset();
        click(customer, R.id.txtSendLink);
        click(customer, R.id.txtNext);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Invalid registration number, minimum length is 6", ShadowToast.getTextOfLatestToast());
        TestSupport.type(customer, R.id.edtRegNo, "DL3CAB1234");
        click(customer, R.id.txtNext);

        View tyre = step(host, "FragmentTyreInfo");
        click(tyre, R.id.tvNext);
        // A single Next on the empty tyre step shows all four of these messages.
        for (String message : new String[]{"Please enter invoice number", "Please select tyre with",
                "Please input valid invoice amount", "Please input valid odometer reading"}) {
            assertTrue(message, ShadowToast.showedToast(message));
        }
        TestSupport.type(tyre, R.id.edtInvoiceNo, "INV-1");
        TestSupport.type(tyre, R.id.edtInvoiceAmount, "99");
        TestSupport.type(tyre, R.id.edtOdometerReading, "10");
        // Position 1 asks for two serials, so with only the first typed, the second is reported
        // missing. No aspect ratio is picked, so that is reported too.
        select(tyre, R.id.spnTyreQty, 1);
        select(tyre, R.id.spinner_tyresize, 1);
        TestSupport.type(tyre, R.id.firstTyreSerialNo, "AB12");
        click(tyre, R.id.tvNext);
        assertTrue(ShadowToast.showedToast("Please enter tyre serial 2 number"));
        assertTrue(ShadowToast.showedToast("Please select tyre aspect ratio"));
        // "C1" is too short for the four-character rule, so the review step is never added.
        TestSupport.type(tyre, R.id.secondTyreSerialNo, "C1");
        click(tyre, R.id.tvNext);
        assertTrue(ShadowToast.showedToast("Tyre Serial 2 number should be 4 digit long"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("FragmentNewWarrantyReview"));
    }
}
