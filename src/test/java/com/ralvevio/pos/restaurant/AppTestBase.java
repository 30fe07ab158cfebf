package com.ralvevio.pos.restaurant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvevio.pos.restaurant.activities.LoginPage;
import com.ralvevio.pos.restaurant.activities.UserSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** Waits ms of real time (for the server's threads) and at least ms of looper time (for animations), even on a slow machine. */
    protected void pause(long ms) {
        long end = System.currentTimeMillis() + ms, clockEnd = SystemClock.uptimeMillis() + ms;
        waitFor("time", () -> System.currentTimeMillis() > end && SystemClock.uptimeMillis() >= clockEnd);
    }

    /** Lets posted work (dialogs closing, lists laying out) run for half a second of looper time. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Creates and resumes a screen; the screens in front are paused first, as the system does, so their timers stop. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        for (Activity front : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(front);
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

    /** Starts the server on ports the app's code fixes (9100, :8080), waiting while another run holds them. */
    protected static StubServer onFixedPorts(Callable<StubServer> start) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return start.call();
            } catch (BindException busy) {
                if (i == 300) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    /** A copy of the stub's seed, changed by edit, with the seed's images beside it. */
    protected static Path seedWith(Consumer<JsonObject> edit) throws Exception {
        Path dir = Files.createTempDirectory("seed"), seed = Paths.get("stubs/server/seed.json").toAbsolutePath();
        JsonObject s = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        edit.accept(s);
        Files.writeString(dir.resolve("seed.json"), s.toString());
        Files.createSymbolicLink(dir.resolve("images"), seed.getParent().resolve("images"));
        return dir.resolve("seed.json");
    }

    protected static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the row or tile that shows text. */
    protected void tap(Activity a, String text) {
        waitFor("'" + text + "' on " + a.getClass().getSimpleName(), () -> find(a.getWindow().getDecorView(), text) != null);
        View v = find(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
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

    /** The stub server's answer to one call with the session's token, to prepare state or read back what the app stored. */
    protected String api(String... kv) {
        String[] call = Arrays.copyOf(kv, kv.length + 2);
        call[kv.length] = "token";
        call[kv.length + 1] = new UserSessionManager(app).gettoken();
        return post(call);
    }

    /** The stub server's answer to one call of exactly these parameters. */
    protected String post(String... kv) {
        try {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
