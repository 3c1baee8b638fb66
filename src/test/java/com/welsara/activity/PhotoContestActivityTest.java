/*
 * Drives the photo contest screen under Robolectric from a signed-in dashboard. The tests check
 * month browsing, adding photos from the library and the camera, the large preview and deletion,
 * and compare the results with what the test server stores. The static open, pickPhoto and shoot
 * helpers are also used by SupportActivityTest, so their dialog item order and the intent shoot
 * returns matter there too. Results are read back from TestSupport.server().store(), and the last
 * stored photo is taken to be the one just added.
 */
package com.welsara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsara.R;
import com.welsara.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoContestActivityTest {
    /**
     * Indexed by Calendar.MONTH, which is 0 for January, to match the short names in the
     * selected-month label.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /** Signs in and opens the screen that the drawer entry starts. */
    static <T extends Activity> T open(String mobile, String password, int entry, Class<T> screen) {
        // The dashboard must be fully set up with the signed-in intent before its drawer entry can
        // be clicked. The click only records the next activity, and the screen is then built from
        // that recorded intent, so it receives exactly the extras the dashboard put in.
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class,
                TestSupport.signedIn(mobile, password)).setup().get();
        dashboard.findViewById(entry).performClick();
        return Robolectric.buildActivity(screen, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /** Opens the photo contest and waits for the current month's photos (where photos can be added). */
    private static PhotoContestActivity open(String mobile, String password) {
        PhotoContestActivity contest = open(mobile, password, R.id.rlPhotoContest, PhotoContestActivity.class);
        // Loading is asynchronous, so the upload control stays hidden until the current month's
        // list has arrived.
        TestSupport.idleUntil(() -> contest.findViewById(R.id.rlUpload).getVisibility() == View.VISIBLE);
        return contest;
    }

    /** Answers the "Add Photo!" chooser that a tap on view opens with "Choose from Library" and a new image. */
    static void pickPhoto(Activity activity, View view) throws Exception {
        view.performClick();
        // Item 1 of the chooser is the library entry; shoot uses item 0, the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A real 40 x 30 JPEG is needed so the screen can decode it into its preview.
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Checks that item 1 started a gallery pick and not the camera before the result is
        // delivered to the same activity.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Answers the chooser that a tap on view opens with "Take Photo": the camera writes a JPEG, width
     * x 30, into the file it was handed. Returns the camera's intent, not yet answered.
     */
    static Intent shoot(Activity activity, View view, int width) throws Exception {
        TestSupport.camera(activity);
        view.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shoot = shadowOf(activity).getNextStartedActivity();
        // The screen chooses the output Uri. Only its last segment is used, so the file must live
        // under the app's external Pictures directory for the screen to find it. A width of 20
        // gives a 20 x 30 image, which SupportActivityTest later reads back as the shown width.
        Uri output = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Leaving the result unanswered lets a test recreate the activity first and then deliver
        // the result to the new instance.
        return shoot;
    }

    private static RecyclerView grid(Activity contest) {
        RecyclerView grid = contest.findViewById(R.id.rvPhotos);
        // Robolectric does not lay views out on its own. Measuring and laying out at 1000 x 4000
        // makes the RecyclerView bind its rows, so findViewHolderForAdapterPosition returns them.
        // It has to run again after the adapter or its data changes.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        return grid;
    }

    /** Adds a photo through the screen and returns the grid row that shows it (the last one). */
    private static View upload(PhotoContestActivity contest) throws Exception {
        RecyclerView grid = grid(contest);
        // No adapter yet means an empty grid, so the count starts at 0.
        int before = grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
        pickPhoto(contest, contest.findViewById(R.id.rlUpload));
        assertNotNull(contest.<ImageView>findViewById(R.id.ivImageContest).getDrawable());
        // The added photo becomes the last row: with 3 photos shown, the count becomes 4 and the
        // new row is at position 3.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == before + 1);
        assertEquals("Photo Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        // Laying out again gives the new row a view holder.
        return grid(contest).findViewHolderForAdapterPosition(before).itemView;
    }

    @Test
    public void browsesAMonthAndRefusesToDeleteAnEarlierMonthsPhoto() {
        PhotoContestActivity contest = open("9800000003", "dealer123");
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        int current = Calendar.getInstance().get(Calendar.MONTH) + 1;
        assertEquals("Selected Month : " + MONTHS[current - 1], contest.<TextView>findViewById(R.id.tvSelectMonth).getText().toString());
        // gallery.json holds Sai Tyres' photos of January and February
        int month = current == 1 ? 2 : 1;
        RecyclerView grid = grid(contest);
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        contest.findViewById(R.id.rlSelectMonth).performClick();
        // The month list starts at the current month and runs forward, wrapping at the year's end.
        // In May (5), January sits at (1 - 5 + 12) % 12 = 8.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem((month - current + 12) % 12);
        // The screen installs a new adapter for the chosen month, so a change of adapter instance
        // shows that the load has finished.
        TestSupport.idleUntil(() -> grid.getAdapter() != shown);
        assertEquals("Selected Month : " + MONTHS[month - 1], contest.<TextView>findViewById(R.id.tvSelectMonth).getText().toString());
        assertEquals(View.GONE, contest.findViewById(R.id.rlUpload).getVisibility());
        // Lays out again so the new adapter's rows are bound.
        grid(contest);
        assertEquals(1, grid.getAdapter().getItemCount());
        // For an earlier month, delete is refused with a toast and no confirmation dialog appears.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlDelete).performClick();
        assertEquals("Only current month photos can be deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsAPhotoToTheCurrentMonth() throws Exception {
        PhotoContestActivity contest = open("9800000001", "staff123");
        upload(contest);
        // The last stored photo is the one just uploaded, and 101 is the staff sign-in's user id.
        JSONObject last = TestSupport.server().store().photos.get(TestSupport.server().store().photos.size() - 1);
        assertEquals("101", last.getString("user_id"));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, last.getInt("month"));
    }

    @Test
    public void takesAPhotoWithTheCameraAndUploadsIt() throws Exception {
        PhotoContestActivity contest = open("9800000003", "dealer123");
        Intent shoot = shoot(contest, contest.findViewById(R.id.rlUpload), 40);
        // the phone turned while the camera was open: the new screen takes the photo
        PhotoContestActivity turned = TestSupport.turn(contest);
        // The result data is null, as with a real camera that writes to EXTRA_OUTPUT. The
        // recreated screen must still know the output file to show the photo and upload it.
        shadowOf(turned).receiveResult(shoot, Activity.RESULT_OK, null);
        assertNotNull(turned.<ImageView>findViewById(R.id.ivImageContest).getDrawable());
        // showedToast checks every toast shown, not only the latest one.
        TestSupport.idleUntil(() -> ShadowToast.showedToast("Photo Uploaded Successfully"));
        JSONObject last = TestSupport.server().store().photos.get(TestSupport.server().store().photos.size() - 1);
        assertEquals("301", last.getString("user_id"));
    }

    @Test
    public void previewsAPhotoLargeAndDeletesIt() throws Exception {
        PhotoContestActivity contest = open("9800000004", "customer123");
        View row = upload(contest);
        int count = grid(contest).getAdapter().getItemCount();
        row.performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        ImageView large = preview.findViewById(R.id.imageView);
        // The large image loads asynchronously after the dialog opens.
        TestSupport.idleUntil(() -> large.getDrawable() != null);
        assertNotNull(large.getDrawable());
        preview.findViewById(R.id.ivClose).performClick();
        assertFalse(preview.isShowing());

        row.findViewById(R.id.rlDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure want to delete message", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before waiting for the server round trip.
        shadowOf(Looper.getMainLooper()).idle();
        // The deleted row drops out, so the count falls by one.
        TestSupport.idleUntil(() -> grid(contest).getAdapter().getItemCount() == count - 1);
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }
}
