/*
 * Walks the multi-step new-claim flow against the test server: tyre details from a warranty card,
 * photos, groove depths and acceptance, dealer and customer data, the remark with amounts, the
 * preview, submission, OTP check and thank-you screen. The field at holds whichever activity the
 * helpers click, type and read on. next() and pickDamage() move it as screens open, so tests set
 * it back after visiting a child screen. Warranty cards are put straight into the server's store
 * with unique numbers, and stored claims are read back from it by the OTP screen's claim id.
 * remarkFor() skips the earlier steps by seeding AppUtils values and a draft bundle, so wear and
 * amount arithmetic is checked on the remark step alone.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.fragments.FragmentClaimRemark;
import com.welsara.utils.AppUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewClaimActivityTest {
    /** The screen the helpers act on. */
    private Activity at;

    /** Spinners report a selection as Android does: only a change, on layout (not on every setSelection). */
    @Before
    public void realSpinnerSelection() {
        // Set before each test and cleared after, so the flag does not carry into other test
        // classes run in the same JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void robolectricSpinnerSelection() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void idle() {
        // Runs everything queued on the paused main looper. Most helpers call it after acting, so
        // posted UI work has happened before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        at.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        TestSupport.type(at.getWindow().getDecorView(), id, text);
    }

    private void select(int id, int position) {
        ((Spinner) at.findViewById(id)).setSelection(position);
        idle();
    }

    private String text(int id) {
        return ((TextView) at.findViewById(id)).getText().toString();
    }

    private void clickAndToast(int id, String message) {
        click(id);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Opens the activity the current screen started last, and acts on it. */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(at).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // at now points at the new screen, and further helper calls act on it.
        at = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return type.cast(at);
    }

    /** Signs in and taps the drawer entry: the claim screen with FragmentTyreDetails. */
    private NewClaimActivity newClaim(String mobile, String password) {
        // at is the dashboard until next() moves it to the claim screen.
        at = Robolectric.buildActivity(DashBoardActivity.class, TestSupport.signedIn(mobile, password)).setup().get();
        click(R.id.rlNewClaim);
        return next(NewClaimActivity.class);
    }

    /**
     * A registered warranty of a new customer, as the warranty screens leave it: one 195/65 R15
     * WS-Eco tyre (master price 72), bought daysAgo. Returns the customer's mobile.
     */
    private static String newWarranty(int daysAgo) throws Exception {
        // floorMod keeps the remainder non-negative and %09d pads it to 9 digits. n = 000123456
        // gives the 10-digit mobile 9000123456.
        String n = String.format(Locale.US, "%09d", Math.floorMod(System.nanoTime(), 1_000_000_000L));
        // The long literal makes the product long: 600 days is 51,840,000,000 ms, beyond int
        // range.
        String bought = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
        // "EC15WE" plus the last 5 digits of n is 11 characters, the length the serial check asks
        // for.
        TestSupport.server().store().warranties.add(new JSONObject().put("warranty_card_number", "WCT" + n)
                .put("customer_mobile", "9" + n).put("customer_name", "Ravi Shetty").put("dealer_name", "Sai Tyres")
                .put("invoice_number", "INV-" + n).put("invoice_date", bought).put("tyre_price_id", "72")
                .put("tyre_serial", "EC15WE" + n.substring(4)).put("verified", "1"));
        return "9" + n;
    }

    /** Opens a date picker and sets the date daysBack before today. */
    private void pickDate(int row, int daysBack) {
        click(row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes through unchanged.
        picker.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        answer(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Damage condition 1 and, in DamageCauseActivity, its first cause (Done refuses none). */
    private void pickDamage() {
        // A condition must be chosen first; without one, the cause row only toasts "Please select
        // Damage Condition".
        select(R.id.spiner_damage_condition, 1);
        Activity claim = at;
        click(R.id.rlDamageCause);
        // This intent is both the cause screen's launch intent and the request handed back in
        // receiveResult, so the claim screen can match the reply to it.
        Intent request = shadowOf(claim).getNextStartedActivity();
        DamageCauseActivity causes = Robolectric.buildActivity(DamageCauseActivity.class, request).setup().get();
        idle();
        at = causes;
        // Done is refused until a row is picked. Tapping the first row then selects it.
        clickAndToast(R.id.tvDone, "Please select Damage Cause");
        RecyclerView rows = causes.findViewById(R.id.rvDamage);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRow).performClick();
        click(R.id.tvDone);
        // RESULT_OK with the cause screen's result intent is what fills tvDamageCause.
        shadowOf(claim).receiveResult(request, Activity.RESULT_OK, shadowOf(causes).getResultIntent());
        idle();
        at = claim;
        assertEquals("Impact with a pothole or kerb", text(R.id.tvDamageCause));
    }

    private void complaint() {
        type(R.id.etCarManufacturer, "Maruti Suzuki");
        type(R.id.etCarModel, "Swift");
        type(R.id.etOdometer, "21000");
        type(R.id.etNature_of_Complaint, "Bulge on the outer sidewall");
        pickDamage();
    }

    /** Step 2: serial, defect and two extra photos through the image picker, then Next. */
    private void photos() throws Exception {
        // Each slot click starts an image picker. Its result is a freshly written 64x48 PNG as a
        // file Uri, and getNextStartedActivity consumes that picker intent so the next slot gets
        // its own.
        for (int slot : new int[]{R.id.RlTYreSerialNo, R.id.RlTYreDefect, R.id.RlExtra1, R.id.RlExtra2}) {
            click(slot);
            File photo = File.createTempFile("tyre", ".png");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
            shadowOf(at).receiveResult(shadowOf(at).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
            idle();
        }
        click(R.id.tvNext);
    }

    /**
     * Steps 1 to 4 for a new customer's card: the customer's warranties by mobile, its tyre, then
     * photos, depths and dealer; staff also accept the claim and name the dealer.
     */
    private NewClaimActivity upToTheRemark(String mobile, String password, int boughtDaysAgo) throws Exception {
        // Only staff accept the claim at the depth step and enter dealer, state and city at the
        // dealer step.
        boolean staff = mobile.equals("9800000001");
        NewClaimActivity claim = newClaim(mobile, password);
        type(R.id.edtMobile, newWarranty(boughtDaysAgo));
        click(R.id.txtCheckCustomer);
        // The card spinners appear once the mobile lookup has been answered.
        TestSupport.idleUntil(() -> at.findViewById(R.id.llCheckCustomer).getVisibility() == View.VISIBLE);
        select(R.id.spinnerWarrantyRegNo, 1);
        // Selecting a card bought more than 548 days earlier raises an alert; Yes keeps the card.
        if (boughtDaysAgo > 548) {
            answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        select(R.id.spinnerTyreSerialNo, 1);
        // the card's tyre, not the first pattern of the same width the form started with
        assertEquals("WS-Eco", text(R.id.txtPattern));
        // Only serial parts 1 and 3 are typed here.
        type(R.id.etTyreSerialNumber1, "EC");
        type(R.id.etTyreSerialNumber3, "15W");
        complaint();
        pickDate(R.id.rlDate_of_Complaint, 0);
        click(R.id.tvNext);
        photos();
        // The original groove depth comes from the selected card's tyre.
        assertEquals("Original Groove Depth:7.5", text(R.id.tvGrooveDepth));
        if (staff) {
            click(R.id.llAccepted);
        }
        type(R.id.etRGDepth, "6");
        type(R.id.etRunningKm, "12000");
        click(R.id.tvNext);
        // The customer name is filled from the card.
        assertEquals("Ravi Shetty", text(R.id.etcustomerName));
        if (staff) {
            type(R.id.autoCompleteTextView, "Sai Tyres");
            select(R.id.spinner_State, 1);
            type(R.id.etcity, "Pune");
        }
        click(R.id.tvNext);
        return claim;
    }

    /** Review: the preview, once its photos show (Submit uploads what they show). */
    private ClaimDetailActivity preview() {
        click(R.id.tvReview);
        // next() moves at to the preview, which the loop below polls.
        ClaimDetailActivity detail = next(ClaimDetailActivity.class);
        // Picasso hands its images over after 200 ms of the paused clock
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int id : new int[]{R.id.Img_RlTYreSerialNo, R.id.img_RlTYreDefect, R.id.img_RlExtra1, R.id.img_RlExtra2}) {
                if (((ImageView) detail.findViewById(id)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return detail;
    }

    private void awaitNextScreen() {
        // peek leaves the started intent in place for next() to consume.
        TestSupport.idleUntil(() -> shadowOf(at).peekNextStartedActivity() != null);
    }

    private ThankYouEclaimActivity verify(String otp) {
        type(R.id.pinView, otp);
        click(R.id.tvVerify);
        awaitNextScreen();
        return next(ThankYouEclaimActivity.class);
    }

    private static JSONObject stored(Activity otpScreen) {
        // Matches on the OTP screen's claim_id extra, and throws AssertionError when no stored
        // claim has it.
        for (JSONObject c : TestSupport.server().store().claims) {
            if (c.optString("claim_id").equals(otpScreen.getIntent().getStringExtra("claim_id"))) {
                return c;
            }
        }
        throw new AssertionError("claim not stored");
    }

    @Test
    public void partnerRaisesAClaimWithPhotosAndTheCustomersOtp() throws Exception {
        // A purchase 60 days back stays under the alert threshold, so no card-age dialog appears.
        upToTheRemark("9800000002", "partner123", 60);
        // back to the status step and on again: the hidden status keeps its code 3
        click(R.id.tvPrev);
        click(R.id.tvPrev);
        click(R.id.tvNext);
        // AppUtils.getStatus holds the status step as JSON; strStatusValue still reads "3" after
        // the round trip.
        assertEquals("3", new JSONObject(AppUtils.getStatus(at)).getString("strStatusValue"));
        click(R.id.tvNext);
        select(R.id.spinnerAssignYinEngineer, 1);
        type(R.id.etRemark, "Bulge after two months");
        ClaimDetailActivity detail = preview();
        // The preview's charge is kept to compare with the thank-you screen at the end.
        String charge = text(R.id.tvChargeableAmount);
        assertEquals("Assign to YIN: Kavya Rao", text(R.id.tvEmployeeName));
        assertEquals("Remark: Bulge after two months", text(R.id.tvRemark));

        // a photo opens the pager on its page
        click(R.id.img_RlExtra1);
        ViewPager pages = next(ViewImagePagerActivity.class).findViewById(R.id.viewPager);
        assertEquals(4, pages.getAdapter().getCount());
        // Extra1 is the third of the four photos (serial, defect, Extra1, Extra2), hence index 2.
        assertEquals(2, pages.getCurrentItem());
        // next() moved at to the pager; setting it back lets the Submit click reach the preview.
        at = detail;

        // the AI module is on for this user: its photo checks run before the OTP screen opens
        click(R.id.tvSubmit);
        awaitNextScreen();
        JSONObject c = stored(next(OtpVerificationEclaimActivity.class));
        assertEquals("12", c.getString("tyre_size_id"));
        assertEquals("Maruti Suzuki", c.getString("car_manufacturer"));
        assertEquals("Swift", c.getString("car_model"));
        assertEquals("12", c.getString("employee_id"));
        assertEquals("Pending", c.getString("claim_status"));
        // Four photos were uploaded and four checks are stored. The third extra image name stays
        // empty because only two extras were given.
        assertEquals(4, c.getJSONObject("ai_checks").length());
        assertEquals("", c.getString("tyre_extra3_image_name"));
        // The stored defect image name is a URL whose content must be non-empty.
        try (InputStream in = new URL(c.getString("tyre_defect_image_name")).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // The code is read from the server's store, so this verification succeeds.
        ThankYouEclaimActivity thanks = verify(TestSupport.server().store().findOtp("claim", c.getString("claim_id")).code);
        assertEquals("1", c.getString("otp_verified"));
        assertEquals(View.GONE, thanks.findViewById(R.id.tvFailed).getVisibility());
        // The wear shown is the stored wear_percent rounded to two places by
        // ThankYouEclaimActivity.round.
        assertEquals("Percentage Wear: " + ThankYouEclaimActivity.round(Float.parseFloat(c.getString("wear_percent")), 2) + "%",
                text(R.id.tvPercentageWear));
        assertEquals("Chargeable Amount*: INR " + c.getString("chargeable_amount") + "  (inclusive all taxes)", charge);
        assertEquals(charge, text(R.id.tvChargeableAmount));
    }

    @Test
    public void staffAcceptsAnOldTyresClaimAndARefusedOtpEndsInFailure() throws Exception {
        // 600 days is over 548, so upToTheRemark answers the card-age alert with Yes.
        NewClaimActivity claim = upToTheRemark("9800000001", "staff123", 600);
        // back to the dealer step: its state list is built once, not once more
        click(R.id.tvPrev);
        // One placeholder plus one row per state. A larger count would mean the list was appended
        // again on the way back.
        assertEquals(1 + new JSONObject(AppUtils.getMasterData(at)).getJSONArray("states").length(),
                ((Spinner) at.findViewById(R.id.spinner_State)).getAdapter().getCount());
        click(R.id.tvNext);
        type(R.id.etGoodwillpercent, "40");
        type(R.id.etTaxpercent, "18");
        click(R.id.llcheckBoxGoodwill);
        // The final amount is read now, to compare with the stored final_amount after submission.
        String finalAmount = text(R.id.tvFinalAmount);
        type(R.id.etRemark, "Sidewall bulge, goodwill given");
        ClaimDetailActivity detail = preview();
        assertEquals("Status: Accepted", text(R.id.tvStatus));
        assertEquals("GoodWill: 40 %", text(R.id.tvGoodwill));
        // Modify goes back to the remark; Review opens the preview again
        click(R.id.tvModify);
        // Modify finishes the preview. at goes back to the claim screen, still on the remark step.
        assertTrue(detail.isFinishing());
        at = claim;
        preview();
        // The claim-history JSON's warehouse status "0" matches the sent_warehouse value checked
        // below.
        assertEquals("0", new JSONObject(AppUtils.getClaimHIstory(at)).getString("str_send_to_warehouse_status"));

        // bought more than 18 months ago: the server asks, Yes sends the claim again, confirmed
        click(R.id.tvSubmit);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("The tyre was bought"));
        // Yes sends the claim again as confirmed, and only then does the OTP screen open.
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitNextScreen();
        JSONObject c = stored(next(OtpVerificationEclaimActivity.class));
        assertEquals("Accepted", c.getString("claim_status"));
        // The stored final_amount, rounded to two places by FragmentClaimRemark.round, must
        // reproduce the text shown before review.
        assertEquals(finalAmount, "Final Amount: Rs " + FragmentClaimRemark.round(Float.parseFloat(c.getString("final_amount")), 2));
        assertEquals("Sai Tyres", c.getString("dealer_name"));
        assertEquals("0", c.getString("sent_warehouse"));

        // "0000" is not the stored code, so the thank-you screen opens in its failed state and
        // otp_verified stays "0".
        ThankYouEclaimActivity thanks = verify("0000");
        assertTrue(ShadowToast.showedToast("Invalid OTP"));
        assertEquals(View.VISIBLE, thanks.findViewById(R.id.tvFailed).getVisibility());
        assertEquals(View.GONE, thanks.findViewById(R.id.llSuccess).getVisibility());
        assertEquals("0", c.getString("otp_verified"));
    }

    @Test
    public void eachStepRefusesWhatIsMissingWithItsMessage() throws Exception {
        // the damage causes opened without extras: an empty list
        at = Robolectric.buildActivity(DamageCauseActivity.class).setup().get();
        clickAndToast(R.id.tvDone, "Please select Damage Cause");
        newClaim("9800000001", "staff123");
        // An empty number and a 5-digit one get different messages.
        clickAndToast(R.id.txtCheckCustomer, "Please fill Mobile/Warranty Registration number");
        type(R.id.edtMobile, "98765");
        clickAndToast(R.id.txtCheckCustomer, "Please fill valid Mobile/Warranty Registration number");
        clickAndToast(R.id.rlDamageCause, "Please select Damage Condition");
        // The damage-condition toast came from the same Next click but is not the latest, so
        // showedToast finds it among all shown toasts.
        clickAndToast(R.id.tvNext, "Please fill *mandatory fields");
        assertTrue(ShadowToast.showedToast("Please select damage condition"));
        // a tyre typed in without a warranty card
        complaint();
        // Without a card, the purchase date is picked by hand, as today.
        pickDate(R.id.rlDate_of_purchase, 0);
        type(R.id.etTyreSerialNumber1, "E");
        // "E" leaves the serial short of 11 characters.
        clickAndToast(R.id.tvNext, "Tyre Serial Number must be 11 digit long");
        type(R.id.etTyreSerialNumber1, "EC");
        type(R.id.etTyreSerialNumber3, "15W");
        type(R.id.etTyreSerialNumber4, "0042");
        pickDate(R.id.rlDate_of_Complaint, 3);
        // A complaint 3 days before a purchase made today is refused; today for both passes.
        clickAndToast(R.id.tvNext, "Date of complain should be greater than date of purchase");
        pickDate(R.id.rlDate_of_Complaint, 0);
        click(R.id.tvNext);

        clickAndToast(R.id.tvNext, "please upload *images");
        photos();

        clickAndToast(R.id.tvNext, "please fill *mandatory fields");
        type(R.id.etRGDepth, ".");
        type(R.id.etRunningKm, "900");
        click(R.id.tvNext);
        type(R.id.etRGDepth, "8.5");
        // 8.5 is above the original depth, which is refused; after accepting, 8 passes.
        clickAndToast(R.id.tvNext, "Remaining groove depth should be less than Original Groove Depth");
        click(R.id.llAccepted);
        type(R.id.etRGDepth, "8");
        click(R.id.tvNext);

        clickAndToast(R.id.tvNext, "please fill *mandatory fields");
        type(R.id.autoCompleteTextView, "Sai Tyres");
        type(R.id.etcity, "Pune");
        type(R.id.etcustomerName, "Asha Rao");
        type(R.id.etPFDealerName, "Sai Tyres");
        type(R.id.etcustomerPhone, "98450");
        // the state spinner's placeholder is no state
        clickAndToast(R.id.tvNext, "please fill *mandatory fields");
        select(R.id.spinner_State, 1);
        // The 5-digit phone is refused until all 10 digits are typed.
        clickAndToast(R.id.tvNext, "Phone Number should be 10 digit long");
        type(R.id.etcustomerPhone, "9845012345");
        click(R.id.tvNext);

        clickAndToast(R.id.tvReview, "Please fill *mandatory fields");
        type(R.id.etRemark, "Checked");
        type(R.id.etGoodwillpercent, "120");
        type(R.id.etTaxpercent, "18");
        // 120 and then a tax of 150 are refused, because each must stay below 100.
        clickAndToast(R.id.tvReview, "Goodwill percent should be less than 100");
        type(R.id.etGoodwillpercent, "40");
        type(R.id.etTaxpercent, "150");
        clickAndToast(R.id.tvReview, "Tax percent should be less than 100");
        type(R.id.etTaxpercent, ".");
        click(R.id.tvReview);
        // A tax of "." passes the toast checks, but no preview is started.
        assertNull(shadowOf(at).peekNextStartedActivity());
    }

    @Test
    public void aRefusedOrUnselectedCardLeavesNoSerialToPick() throws Exception {
        newClaim("9800000001", "staff123");
        String mobile = newWarranty(60);
        JSONObject card = TestSupport.server().store().warranties.get(TestSupport.server().store().warranties.size() - 1);
        // The copy shares the customer's mobile but has its own card number, serial and a 2020
        // invoice date. The mobile then has two cards, at spinner positions 1 and 2.
        TestSupport.server().store().warranties.add(new JSONObject(card.toString()).put("warranty_card_number", "WCO" + mobile)
                .put("invoice_date", "2020-01-15").put("tyre_serial", "EC15WO" + mobile.substring(5)));
        type(R.id.edtMobile, mobile);
        click(R.id.txtCheckCustomer);
        TestSupport.idleUntil(() -> at.findViewById(R.id.llCheckCustomer).getVisibility() == View.VISIBLE);
        Spinner serials = at.findViewById(R.id.spinnerTyreSerialNo);
        select(R.id.spinnerWarrantyRegNo, 1);
        select(R.id.spinnerTyreSerialNo, 1);
        // No to the old card's 18-month alert: the first card's serials go too
        select(R.id.spinnerWarrantyRegNo, 2);
        answer(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // No closes the alert, and the first card's serials are gone with it.
        assertEquals(0, serials.getAdapter().getCount());
        // the placeholder empties the serials and the card's data
        select(R.id.spinnerWarrantyRegNo, 1);
        select(R.id.spinnerTyreSerialNo, 1);
        // The tyre details store the first card's number, "WCT" plus n.
        assertEquals("WCT" + mobile.substring(1), new JSONObject(AppUtils.getTyreDetails(at)).getString("etwarrantyCardNumber"));
        select(R.id.spinnerWarrantyRegNo, 0);
        assertEquals(0, serials.getAdapter().getCount());
        assertEquals("", new JSONObject(AppUtils.getTyreDetails(at)).getString("etwarrantyCardNumber"));
    }

    /** The remark step, opened on a draft of the earlier steps, for a tyre of OGD 8 and price 4450. */
    private void remarkFor(String rgd) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // OGD 8, price 4450 and handling 100 feed every worked amount below, with wear = (8 − rgd)
        // / 8.
        AppUtils.setOGD(context, "8");
        AppUtils.setRGD(context, rgd);
        AppUtils.setYRP(context, "4450");
        AppUtils.setHandlingCharge(context, 100);
        AppUtils.setAcceptedRejeted(context, "Accepted");
        // The draft is passed as the FragmentNewClaim argument. Dealer and state carry their label
        // prefixes, and every other key is present as "x".
        JSONObject draft = new JSONObject().put("etDealerName", "Dealer Name: Sai Tyres")
                .put("tvState", "Dealer State: Maharashtra").put("etcity", "");
        for (String key : new String[]{"tvtyreSize", "tvSizeCode", "tvPattern", "etTyreSerialNumber", "etCarManufacturer",
                "etOdometer", "etDoPurchase", "etDoComplaint", "tvDamageCondition", "tvDamageCause", "etNature_of_Complaint",
                "oE_Replacement", "etRGDepth", "Accepted_rejected", "etRunningKm", "etInvoice_Number", "etwarrantyCardNumber",
                "etcustomerName", "etcustomerPhone", "etPFDealerName", "etInvoiceDate"}) {
            draft.put(key, "x");
        }
        Bundle arguments = new Bundle();
        arguments.putString("FragmentNewClaim", draft.toString());
        FragmentClaimRemark remark = new FragmentClaimRemark();
        remark.setArguments(arguments);
        // commitNow swaps the container synchronously, so the remark views can be read at once.
        at = Robolectric.buildActivity(NewClaimActivity.class).setup().get();
        ((NewClaimActivity) at).getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, remark).commitNow();
    }

    @Test
    public void wearAndAmountsFollowTheGrooveDepthsAndPrice() throws Exception {
        remarkFor("6");
        // (8 − 6) / 8 = 25%, which leaves a 75% manufacturing share.
        assertEquals("Wear: 25.0%", text(R.id.tvWear));
        type(R.id.etTaxpercent, "18");
        click(R.id.llcheckBoxManufacturing);
        assertEquals("Manufacturing Defect: 75.0%", text(R.id.tvManufacturingDefect));
        assertEquals("Final Amount: Rs 1412.75", text(R.id.tvFinalAmount));
        click(R.id.llcheckBoxYPP);
        assertEquals("YPP Defect: 75.0%", text(R.id.tvManufacturingDefect));
        // reviewed and opened again: the YPP choice comes back
        type(R.id.etRemark, "r");
        click(R.id.tvReview);
        next(ClaimDetailActivity.class);
        // remarkFor builds a fresh activity and fragment, so the YPP choice shown again does not
        // come from this fragment instance.
        remarkFor("6");
        assertEquals(View.VISIBLE, at.findViewById(R.id.tvManufacturingDefect).getVisibility());
        assertEquals("YPP Defect: 75.0%", text(R.id.tvManufacturingDefect));
        type(R.id.etGoodwillpercent, "40");
        click(R.id.llcheckBoxGoodwill);
        // 4450 × 60% = 2670 × 1.18 = 3150.6, plus 100 handling.
        assertEquals("Final Amount: Rs 3250.6", text(R.id.tvFinalAmount));

        // the preview's provisional charge: wear share of the price plus 28% plus handling; no wear counts as 1%
        String[][] cases = {{"6", "INR 1524  (inclusive all taxes)"}, {"8", "INR 156  (inclusive all taxes)"},
                {"3", "Wear percentage more than 50%, contact your respective Yokohama representative."}};
        // rgd 6 gives 1112.5 × 1.28 = 1424 + 100 = 1524. rgd 8 counts as 1%: 44.5 × 1.28 = 56.96 +
        // 100 = 156.96, shown as 156. rgd 3 is 62.5% wear, so a message replaces the amount.
        for (String[] wear : cases) {
            remarkFor(wear[0]);
            type(R.id.etRemark, "r");
            click(R.id.tvReview);
            next(ClaimDetailActivity.class);
            assertEquals("Chargeable Amount*: " + wear[1], text(R.id.tvChargeableAmount));
        }
        // The last preview is the 62.5% case, so Submit asks first; No leaves nothing started.
        click(R.id.tvSubmit);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Wear% is more then 50%, Do you still want to proceed!", shadowOf(alert).getMessage());
        answer(alert, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(at).peekNextStartedActivity());

        // the thank-you screen drops the amount for a tyre over 18 months or over 50% worn
        String[][] thanks = {{"25.0", "The tyre purchase date is more than 18 Months"},
                {"62.5", "Wear percentage more than 50% and the tyre purchase date is more than 18 Months"}};
        for (String[] t : thanks) {
            // The over-18-month flag is set before each build. A wear of 25.0 gets the age-only
            // message, and 62.5 adds the wear clause.
            AppUtils.setOver18Month(RuntimeEnvironment.getApplication(), true);
            at = Robolectric.buildActivity(ThankYouEclaimActivity.class, new Intent().putExtra("strWearPer", t[0])).setup().get();
            assertEquals("Chargeable Amount*: " + t[1] + ", contact your respective Yokohama representative.",
                    text(R.id.tvChargeableAmount));
        }
    }
}
