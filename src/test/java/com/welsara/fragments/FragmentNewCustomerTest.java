/*
 * Robolectric tests of new-customer registration from the login screen. filledForm waits for
 * master data, opens the registration fragment and types every field except the invoice photo.
 * attachPhoto answers the photo chooser with a camera file or a library file and waits until the
 * image shows. next presses Next and waits for the login screen to finish or a toast to appear.
 * One test registers and then signs in as the new customer, one walks the form's rules one field
 * at a time, and one checks that a mobile already on file is refused.
 */
package com.welsara.fragments;

import static com.welsara.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.welsara.R;
import com.welsara.TestSupport;
import com.welsara.activity.DashBoardActivity;
import com.welsara.activity.LoginActivity;
import com.welsara.activity.ThankYouRegActivity;
import com.welsara.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentNewCustomerTest {

    /** The login screen with master data loaded and the registration form filled, apart from the photo. */
    private static LoginActivity filledForm(String mobile) {
        // TestSupport.server() is called before the login screen starts; its return value is not
        // used.
        TestSupport.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The form is opened only after the login screen has stored master data.
        TestSupport.idleUntil(() -> !AppUtils.getMasterData(login).isEmpty());
        login.findViewById(R.id.tvRegister).performClick();
        // Runs the work posted by the Register click, so the fragment's views exist.
        shadowOf(Looper.getMainLooper()).idle();
        View root = form(login);
        type(root, R.id.edtName, "Ravi Shankar");
        type(root, R.id.edtEmail, "ravi@example.com");
        type(root, R.id.edtMobile, mobile);
        type(root, R.id.etPassword, "ravi123");
        type(root, R.id.etConfPassword, "ravi123");
        type(root, R.id.edtCarManufacturer, "Maruti");
        type(root, R.id.edtRegNo, "KA01AB1234");
        type(root, R.id.autoCompleteTextView, "Sai Tyres");
        type(root, R.id.edtDealerLoc, "Pune");
        type(root, R.id.edtInvoiceNo, "INV-77");
        type(root, R.id.etTyreSerialNumber, "SN123456789");
        type(root, R.id.edtRemarks, "new tyres");
        ((Spinner) root.findViewById(R.id.spinerState)).setSelection(1);
        // Opens the date picker; OK keeps its starting date, so the form gets an invoice date
        // without one being chosen.
        root.findViewById(R.id.rlInvoiceDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The form's own views (the login form beside it has an edtMobile too). */
    private static View form(LoginActivity login) {
        // The form is found through its fragment's tag, so ids shared with the login form resolve
        // to the form's own views.
        return login.getSupportFragmentManager().findFragmentByTag("FragmentNewCustomer").getView();
    }

    /**
     * Attaches an invoice photo taken with the camera (item 0), while the phone turns, or picked from
     * the library (item 1); returns the screen that holds it.
     */
    private static LoginActivity attachPhoto(LoginActivity login, int item) throws Exception {
        TestSupport.camera(login);
        login.findViewById(R.id.rlInvoiceImage).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The request intent is kept so the result can be delivered to the matching request later.
        Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
        // the camera writes into the file the form made; the library hands back a file of its own
        File file = item == 0 ? login.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles()[0]
                : new File(login.getCacheDir(), "invoice.png");
        // In the camera branch the file is the first one in the Pictures folder, which is expected
        // to be the file the form made for the capture. Either file is written with a 40 by 30
        // PNG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (item == 0) {
            // turn gives the recreated activity, and everything after this works on that one.
            login = TestSupport.turn(login);
        }
        // The camera result carries no data; the library result carries the file URI.
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(file)));
        ImageView invoice = login.findViewById(R.id.imgInvBackImg);
        // Picasso hands its results over in batches, 200 ms (of the looper clock) apart
        for (int i = 0; i < 50 && invoice.getDrawable() == null; i++) {
            // At most 50 rounds of 250 ms of looper time, enough to pass the 200 ms batches. The
            // real 20 ms sleep lets work off the main thread move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        assertTrue(invoice.getDrawable() != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.imgDelete).getVisibility());
        return login;
    }

    private static void next(LoginActivity login) {
        login.findViewById(R.id.tvNext).performClick();
        // Either outcome ends the wait: success finishes the login screen, and a refusal shows a
        // toast.
        TestSupport.idleUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void newCustomerRegistersThenSignsInAsCustomer() throws Exception {
        LoginActivity login = filledForm("9715000001");
        attachPhoto(login, 1);
        next(login);
        assertTrue(login.isFinishing());
        Intent thanks = shadowOf(login).getNextStartedActivity();
        assertEquals(ThankYouRegActivity.class.getName(), thanks.getComponent().getClassName());
        ThankYouRegActivity thankYou = Robolectric.buildActivity(ThankYouRegActivity.class, thanks).setup().get();
        thankYou.findViewById(R.id.btnHome).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(thankYou).getNextStartedActivity().getComponent().getClassName());
        assertTrue(thankYou.isFinishing());

        // the photo reached the server with the registration
        JSONObject warranty = null;
        for (JSONObject w : TestSupport.server().store().warranties) {
            // Keeps the last stored warranty that has the new mobile.
            warranty = w.optString("customer_mobile").equals("9715000001") ? w : warranty;
        }
        assertFalse(warranty.getString("invoice_image").isEmpty());

        Intent dashboard = TestSupport.signedIn("9715000001", "ravi123");
        assertEquals(DashBoardActivity.class.getName(), dashboard.getComponent().getClassName());
        DashBoardActivity home = Robolectric.buildActivity(DashBoardActivity.class, dashboard).setup().get();
        // The new registration signs in with user type "4" and gets the customer home fragment.
        assertEquals("4", AppUtils.getUserType(home));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("fragmentHomeCustomerNew") != null);
    }

    @Test
    public void formRulesStopTheSubmission() throws Exception {
        LoginActivity login = filledForm("9715000002");
        View root = form(login);
        // Everything but the photo is filled, so the missing photo is the first refusal.
        next(login);
        assertEquals("Please upload invoice image", ShadowToast.getTextOfLatestToast());
        attachPhoto(login, 1);
        // Each row sets one wrong value, submits, checks the toast, then restores the right value
        // so the next row fails only on its own field. The RAVI123 row shows that the password
        // match is case-sensitive.
        Object[][] cases = {
                // field, wrong value, message, right value
                {R.id.edtName, "", "Please enter name", "Ravi Shankar"},
                {R.id.edtEmail, "ravi@", login.getString(R.string.validEmail), "ravi@example.com"},
                {R.id.edtMobile, "971500", "Mobile number should be 10 digit long", "9715000002"},
                {R.id.etConfPassword, "ravi124", "Password and Confrim password does not match", "ravi123"},
                {R.id.edtRegNo, "", "Please enter registration number", "KA01AB1234"},
                {R.id.etConfPassword, "RAVI123", "Password and Confrim password does not match", "ravi123"},
                {R.id.etTyreSerialNumber, "SN12", "Tyre Serial 1 number should be 11 digit long", "SN123456789"}};
        for (Object[] c : cases) {
            type(root, (int) c[0], (String) c[1]);
            next(login);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            type(root, (int) c[0], (String) c[3]);
        }
        // None of the refusals let the registration through: the screen stays open and no user
        // with that mobile exists.
        assertFalse(login.isFinishing());
        assertTrue(TestSupport.server().store().findUserByMobile("9715000002") == null);
    }

    @Test
    public void registeredMobileIsRefusedWithTheServersMessage() throws Exception {
        // 9800000004 is an account that other tests sign in with; here the photo comes from the
        // camera while the screen turns.
        LoginActivity login = attachPhoto(filledForm("9800000004"), 0);
        // the turned form keeps the photo, and shows no invoice date: it is picked again
        login.findViewById(R.id.rlInvoiceDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(login);
        // The server's refusal message is shown as a toast, and the screen stays open.
        assertEquals("Mobile number already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
