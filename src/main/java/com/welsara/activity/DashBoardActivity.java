/*
 * Builds the signed-in dashboard: a navigation drawer whose rows open other screens, plus a home
 * fragment chosen by the stored user type. onCreate runs init, then setToolbar, then setListener.
 * That order matters because the later two use the views that init looks up and the context set
 * just before it. The user type and the distributor flag, both read through AppUtils, decide which
 * drawer rows show. Stored claim and tyre values are blanked through AppUtils on creation and on a
 * confirmed exit by the back key; logout also blanks user and dealer data before opening the login
 * screen.
 */
package com.welsara.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welsara.R;
import com.welsara.fragments.FragmentHome;
import com.welsara.fragments.FragmentHomeCustomerNew;
import com.welsara.utils.AppUtils;

public class DashBoardActivity extends AppCompatActivity {
    /**
     * Set to this activity at the start of onCreate; init reads the user name through it, so it
     * must be assigned before init runs.
     */
    Context context;
    private DrawerLayout drawerLayout;
    /**
     * Toggle built in setToolbar; once the drawer's listener is replaced there, the toggle
     * receives slide progress only from the animator in onDrawerSlide.
     */
    ActionBarDrawerToggle mDrawerToggle;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Slide offset from the last onDrawerSlide call, from 0 when closed to 1 when open; it is
     * where the next animation starts, so offsets 0.3 then 0.5 animate from 0.3 to 0.5.
     */
    public float lastSliderPosition = 0;
    RelativeLayout rlTyreSafety,rlTyreUpSizing, rlPhotoContest, rlVideo, rlHome,
            rlCustSupport, rlLogout, rlTyreKnowledge, rlHistory, rlNewClaim,rlDistributor,
            rlNewWarReg, rlWarReg, rlNotification,rlCircular;
    TextView txtUserName, txtTitle;
    Toolbar toolbar;
    View viewNewClaim, viewHistory,viewDistributor,viewTyreUpSizing;
    /**
     * Drawer panel that every open, close and isDrawerOpen call in this class targets.
     */
    private FrameLayout frame_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        context = DashBoardActivity.this;
        // init must come first: setToolbar and setListener use the toolbar, drawer and rows it
        // looks up, and the code below changes their visibility.
        init();
        setToolbar();
        setListener();

        // User type "4" gets the customer home fragment, with claim and history entries hidden and
        // tyre upsizing shown. Every other type gets FragmentHome with upsizing hidden. The tag
        // tells which of the two fragments sits in rl_container; a recreated dashboard gets its
        // fragment back from the saved state.
        if (AppUtils.getUserType(context).equalsIgnoreCase("4")) {
            viewNewClaim.setVisibility(View.GONE);
            viewHistory.setVisibility(View.GONE);
            rlNewClaim.setVisibility(View.GONE);
            rlHistory.setVisibility(View.GONE);
            rlTyreUpSizing.setVisibility(View.VISIBLE);
            viewTyreUpSizing.setVisibility(View.VISIBLE);
            fragmentManager = getSupportFragmentManager();
            // Adding again after a recreation would put a second home fragment into rl_container
            // on top of the restored one.
            if (savedInstanceState == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
                FragmentHomeCustomerNew fragmentHomeCustomerNew = new FragmentHomeCustomerNew();
                fragmentTransaction.add(R.id.rl_container, fragmentHomeCustomerNew, "fragmentHomeCustomerNew");
                fragmentTransaction.commit();
            }
        } else {
            rlTyreUpSizing.setVisibility(View.GONE);
            viewTyreUpSizing.setVisibility(View.GONE);
            fragmentManager = getSupportFragmentManager();
            if (savedInstanceState == null) {
                fragmentTransaction = fragmentManager.beginTransaction();
                FragmentHome fragmentHome = new FragmentHome();
                fragmentTransaction.add(R.id.rl_container, fragmentHome, "FragmentHome");
                fragmentTransaction.commit();
            }
        }

        // Only user type 2 gets a title text; for any other type the title is cleared.
        if (AppUtils.getUserType(context).equalsIgnoreCase("2")){
            txtTitle.setText("Welcome to Example Partner Hub");
        } else {
            txtTitle.setText("");
        }

        // The distributor row and its divider view follow the stored distributor flag, regardless
        // of user type.
        if (AppUtils.isDistributor(context)){
            rlDistributor.setVisibility(View.VISIBLE);
            viewDistributor.setVisibility(View.VISIBLE);
        }else {
            rlDistributor.setVisibility(View.GONE);
            viewDistributor.setVisibility(View.GONE);
        }

        // Blanks the stored claim, tyre and damage values each time the dashboard is created,
        // recreation included, so values left by an earlier screen do not carry into a new flow.
        AppUtils.setClaimHIstory(context, "");
        AppUtils.setTyreDetails(context, "");
        AppUtils.setCustomerWarrantyDetails(context, "");
        AppUtils.setTyrePhotos(context, "");
        AppUtils.setDealerInfo(context, "");
        AppUtils.setStatus(context, "");
        AppUtils.setDamageCondId(context, "");
        AppUtils.setDamageCauseId(context, "");
        AppUtils.setTyreId(context, "");
        AppUtils.setTyrePriceId(context, "");
    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the superclass behaviour.
        super.onResume();
    }

    /**
     * Looks up every drawer view and sets the rows that depend only on user type; onCreate then
     * sets the visibility of the remaining type-dependent and distributor rows.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        frame_layout = findViewById(R.id.frame_layout);
        rlTyreSafety = findViewById(R.id.rlTyreSafety);
        rlTyreUpSizing = findViewById(R.id.rlTyreUpSizing);
        rlPhotoContest = findViewById(R.id.rlPhotoContest);
        rlVideo = findViewById(R.id.rlVideo);
        rlNewWarReg = findViewById(R.id.rlNewWarReg);
        rlWarReg = findViewById(R.id.rlWarReg);
        rlCustSupport = findViewById(R.id.rlCustSupport);
        rlTyreKnowledge = findViewById(R.id.rlTyreKnowledge);
        rlNewClaim = findViewById(R.id.rlNewClaim);
        viewNewClaim = findViewById(R.id.viewNewClaim);
        rlHome = findViewById(R.id.rlHome);
        rlHistory = findViewById(R.id.rlHistory);
        rlDistributor = findViewById(R.id.rlDistributor);
        viewHistory = findViewById(R.id.viewHistory);
        viewTyreUpSizing = findViewById(R.id.viewTyreUpSizing);
        viewDistributor = findViewById(R.id.viewDistributor);
        rlLogout = findViewById(R.id.rlLogout);
        txtUserName = findViewById(R.id.txtUserName);
        // Relies on context already being set, since onCreate assigns it before calling init.
        txtUserName.setText(AppUtils.getName(context));
        txtTitle = findViewById(R.id.txtTitle);
        rlNotification = findViewById(R.id.rlNotification);
        rlCircular = findViewById(R.id.rlCircular);

        // The notification row shows only for user type 1.
        if (!AppUtils.getUserType(context).equalsIgnoreCase("1")){
            rlNotification.setVisibility(View.GONE);
        }else {
            rlNotification.setVisibility(View.VISIBLE);
        }

        // The circular row shows for user types 2 and 3 and is hidden otherwise; the stored user
        // type is read once per comparison.
        if (AppUtils.getUserType(context).equalsIgnoreCase("2") ||
                AppUtils.getUserType(context).equalsIgnoreCase("3")){
            rlCircular.setVisibility(View.VISIBLE);
        }else {
            rlCircular.setVisibility(View.GONE);
        }
    }

    private void setToolbar() {
        // Makes the toolbar the action bar with no title and a menu icon as its home indicator,
        // then links the drawer to it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_list);
        // Both overridden callbacks are empty, so this toggle adds nothing when the drawer opens
        // or closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {

            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        // This listener lasts only until the setDrawerListener call below replaces it; after that
        // the toggle's icon is driven by hand from onDrawerSlide.
        drawerLayout.setDrawerListener(mDrawerToggle);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon toggles the drawer directly: if it is open it closes,
                // otherwise it opens.
                if (drawerLayout.isDrawerOpen(frame_layout)) {
                    drawerLayout.closeDrawer(frame_layout);
                } else {
                    drawerLayout.openDrawer(frame_layout);
                }
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerStateChanged(int newState) {

            }
            // Animates the toggle icon from the previous slide offset to the new one
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Each slide event starts a new 500 ms animator from the previous offset; offsets
                // 0.2 then 0.6 give a run from 0.2 to 0.6 that eases out.
                ValueAnimator anim = ValueAnimator.ofFloat(lastSliderPosition, slideOffset);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float slideOffset = (Float) valueAnimator.getAnimatedValue();
                        // Passes each eased value to the toggle, so the icon follows the animation
                        // rather than the raw drawer offset.
                        mDrawerToggle.onDrawerSlide(drawerLayout, slideOffset);
                    }
                });
                anim.setInterpolator(new DecelerateInterpolator());
                getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
                anim.setDuration(500);
                anim.start();
                // Runs straight after start, before the animator has produced any values.
                mDrawerToggle.syncState();
                // Stored after the animator starts, so the next slide event begins from the offset
                // this one was heading to.
                lastSliderPosition = slideOffset;
            }
            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
        // Makes the drawer start closed once both listeners are in place.
        drawerLayout.closeDrawer(frame_layout);
    }

    //Set Menu Onclick
    private void setListener() {

        // Every row except home and logout closes the drawer and starts another activity on top of
        // the dashboard, which stays in the back stack. Home only closes the drawer, since the
        // dashboard is already showing.
        rlDistributor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DealersListActivity.class);
                drawerLayout.closeDrawer(frame_layout);
                startActivity(intent);
            }
        });

        rlHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
            }
        });

        rlNewClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewClaimActivity.class);
                drawerLayout.closeDrawer(frame_layout);
                startActivity(intent);
            }
        });

        rlHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, ClaimHistoryActivity.class);
                startActivity(intent);
            }
        });

        rlTyreKnowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                // Opens a fixed PDF address through ACTION_VIEW; startActivity throws
                // ActivityNotFoundException when no installed app handles the intent.
                Intent intentNew = new Intent(Intent.ACTION_VIEW);
                intentNew.setData(Uri.parse("https://docs.example/pdf/tyre-knowledge.pdf"));
                startActivity(intentNew);
            }
        });

        rlLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showLogoutBox closes the drawer itself before asking for confirmation.
                showLogoutBox();
            }
        });

        rlCustSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, SupportActivity.class);
                startActivity(intent);
            }
        });

        rlNewWarReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, AddWarrrantyActivityNew.class);
                startActivity(intent);
            }
        });

        rlWarReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, WarrantyActivity.class);
                startActivity(intent);
            }
        });

        rlVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, VideoActivity.class);
                startActivity(intent);
            }
        });

        rlTyreSafety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, TyreSafetyActivity.class);
                startActivity(intent);
            }
        });

        rlTyreUpSizing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, TyreUpSizingOrCarModelActivity.class);
                startActivity(intent);
            }
        });

        rlPhotoContest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, PhotoContestActivity.class);
                startActivity(intent);
            }
        });

        rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, NotificationListActivity.class);
                startActivity(intent);
            }
        });

        rlCircular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.closeDrawer(frame_layout);
                Intent intent = new Intent(context, CircularListActivity.class);
                startActivity(intent);
            }
        });
    }

    //Show Logout Dialog
    private void showLogoutBox() {
        // Closes the drawer first, then asks; only the YES button changes stored data.
        drawerLayout.closeDrawer(frame_layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(DashBoardActivity.this);
        builder.setTitle("LOG OUT !");
        String message = "Are you sure you want to Logout?";
        builder.setMessage(message);
        builder.setPositiveButton("YES",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Blanks the user id, the login data and the dealer data along with the claim
                // values. If any step throws, the trace is printed and the remaining steps,
                // including leaving the dashboard, are skipped.
                try{
                    AppUtils.setUserId(context, "");
                    AppUtils.setClaimHIstory(context, "");
                    AppUtils.setTyreDetails(context, "");
                    AppUtils.setCustomerWarrantyDetails(context, "");
                    AppUtils.setTyrePhotos(context, "");
                    AppUtils.setDealerInfo(context, "");
                    AppUtils.setStatus(context, "");
                    AppUtils.setDamageCondId(context, "");
                    AppUtils.setEmployeesData(context, "");
                    AppUtils.setNormalLoginData(context, "");
                    AppUtils.setDealerName(context, "");
                    AppUtils.setDealerState(context, "");
                    AppUtils.setStateId(context, "");
                    AppUtils.setDealerCity(context, "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    // Finishing after starting login removes the dashboard, so pressing back on
                    // the login screen does not return here.
                    finish();
                    Toast.makeText(context, "Logout Successfully", Toast.LENGTH_SHORT).show();
                }catch (Exception e){e.printStackTrace();}
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only dismisses the dialog; nothing stored changes.
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here rather than by super. Returning true marks the key as consumed, so
        // back alone never closes the dashboard.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Exit !");
            alertDialogBuilder.setMessage("Are you sure you want to exit?");
            // Not cancelable, so touching outside the dialog or pressing back again leaves it
            // showing until Yes or No is chosen.
            alertDialogBuilder.setCancelable(false).setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Blanks the same stored values as onCreate except the damage cause
                            // id. The user id is not cleared, so the signed-in user stays stored
                            // for the next launch.
                            AppUtils.setClaimHIstory(context, "");
                            AppUtils.setTyreDetails(context, "");
                            AppUtils.setCustomerWarrantyDetails(context, "");
                            AppUtils.setTyrePhotos(context, "");
                            AppUtils.setDealerInfo(context, "");
                            AppUtils.setStatus(context, "");
                            AppUtils.setDamageCondId(context, "");
                            AppUtils.setTyreId(context, "");
                            AppUtils.setTyrePriceId(context, "");

                            // Tell other open screens to close as well
                            Intent intent = new Intent();
                            intent.setAction("com.package.ACTION_LOGOUT");
                            sendBroadcast(intent);

                            // Finishes only this activity, after the broadcast has been sent.
                            finish();

                        }
                    });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
