package com.welsara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.welsara.activity.LoginActivity;
import com.welsara.stubserver.StubServer;
import com.welsara.utils.AppUtils;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the replacement server in-process and drives the app's own screens the way a user does. */
public final class TestSupport {
    private static StubServer server;
    private static int mobiles;

    private TestSupport() {
    }

    /** The server, started once for the whole run on the port of url_base. */
    public static StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (BindException e) {
                throw new IllegalStateException("the port of url_base is taken", e);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Volley and AsyncTask deliver on the main looper: idle it until done() holds (10 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A mobile number that no user or warranty of this run has: the server lives as long as the run. */
    public static String freshMobile() {
        return "97" + (20000000 + ++mobiles);
    }

    /**
     * Gives the app a camera app to take photos with. FileProvider keeps the folders of the first app
     * that asked it for good, and each test has an app, and folders, of its own: it forgets them here.
     */
    public static void camera(Context app) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone turned (or the app's process ended) while another app was open: a new screen, built from what this one saved. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T turn(T activity) {
        Bundle saved = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
        return Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(saved).get();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Opens the login screen as after a logout, waits for the master data and signs in; returns
     * the login screen.
     */
    public static LoginActivity signIn(String mobile, String password) {
        server();
        AppUtils.setUserId(RuntimeEnvironment.getApplication(), "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idleUntil(() -> !AppUtils.getMasterData(login).isEmpty());
        View root = login.getWindow().getDecorView();
        type(root, R.id.edtMobile, mobile);
        type(root, R.id.edtPassword, password);
        login.findViewById(R.id.tvLogin).performClick();
        // waits for this sign-in's own outcome: a toast of a screen still loading can show meanwhile
        idleUntil(() -> login.isFinishing() || ShadowToast.showedToast("Invalid mobile number or password"));
        return login;
    }

    /** Signs in and returns the intent of the dashboard that the login screen opened. */
    public static Intent signedIn(String mobile, String password) {
        return shadowOf(signIn(mobile, password)).getNextStartedActivity();
    }
}
