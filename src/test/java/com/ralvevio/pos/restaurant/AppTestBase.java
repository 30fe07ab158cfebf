package com.ralvevio.pos.restaurant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ralvevio.pos.restaurant.activities.LoginPage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import posserver.StubServer;

/** The stub server in-process on a free port, the app's server setting pointed at it, and the host's moves. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = newServer();
        app = RuntimeEnvironment.getApplication();
        Host.startProviders(app);
        prefs().edit().putString(app.getString(R.string.pref_key_server), "127.0.0.1:" + server.port()).commit();
    }

    /** The stub server of a test; a test that needs the device stand-ins on fixed ports overrides it. */
    protected StubServer newServer() throws Exception {
        return StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Lets the main looper run in 50 ms steps (Volley answers on its own threads) until cond holds. */
    protected void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets posted work (dialogs closing, lists laying out) run for half a second of looper time. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until from starts one of the app's activities, then creates and resumes it as the system would. */
    protected Activity follow(Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    /** Logs in through LoginPage as the given user and returns the screen it opens (the table screen). */
    protected Activity login(String user, String password) {
        LoginPage login = start(LoginPage.class, new Intent(app, LoginPage.class));
        type(login, R.id.username, user);
        type(login, R.id.userpass, password);
        click(login, R.id.login);
        return follow(login);
    }
}
