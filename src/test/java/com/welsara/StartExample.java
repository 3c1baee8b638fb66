/*
 * Signs in through TestSupport with the mobile and password from system properties, falling back
 * to a staff account. On refusal it prints the latest toast. Otherwise it builds the dashboard
 * from the intent the login screen started and prints the user name and title, then every visible
 * text under the menu and home containers. texts walks each container's view tree and collects
 * those texts into a list.
 */
package com.welsara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsara.activity.DashBoardActivity;
import com.welsara.activity.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for `./run.sh start`: starts the replacement server, opens the launcher
 * (LoginActivity) under Robolectric, signs in as -Dmobile/-Dpassword (a user of
 * stubs/server/data/users.json) and prints what the dashboard shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void signInAndShowTheDashboard() {
        LoginActivity login = TestSupport.signIn(System.getProperty("mobile", "9800000001"), System.getProperty("password", "staff123"));
        Intent intent = shadowOf(login).getNextStartedActivity();
        // No started activity means the login screen never opened the dashboard, so the toast
        // holds the reason.
        if (intent == null) {
            System.out.println("Sign-in refused: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class, intent).setup().get();
        System.out.println("Dashboard of " + ((TextView) dashboard.findViewById(R.id.txtUserName)).getText()
                + " " + ((TextView) dashboard.findViewById(R.id.txtTitle)).getText());
        System.out.println("Menu: " + texts(dashboard.findViewById(R.id.frame_layout), new ArrayList<>()));
        System.out.println("Home: " + texts(dashboard.findViewById(R.id.rl_container), new ArrayList<>()));
    }

    /**
     * Walks depth-first in child order, appending to out. GONE subtrees are skipped, but INVISIBLE
     * ones are still read. The txtUserName text is left out because it was already printed, and
     * empty TextViews add nothing.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() == View.GONE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getId() != R.id.txtUserName) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
