/*
 * Sets up what every UI test shares: a local HTTP server, a form-POST client for its API, users
 * created through that API, and control of Robolectric's main looper. Tests call the API directly
 * with call() to prepare or check server state, while the app talks to the same server through
 * app.host. Between UI actions, tests use idleUntil, which advances the looper clock while waiting
 * for a condition, or settle, which runs only tasks already due. offline swaps the default
 * ProxySelector for the span of one action.
 */
package com.norvarex;

import android.Manifest;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.Md5Util;
import com.norvarex.utils.SafePreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import backend.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Tests' harness: the stand-in server, started once on a free port, with AppConfig pointed at it
 * (touch TestEnv before any app class loads AppConfig, e.g. first thing in @Before); permission
 * grants as an install makes them; main-looper idling while replies arrive; a registered user.
 */
public final class TestEnv {
    public static final StandInServer server;
    public static final String PASSWORD = "123456";
    /**
     * Counts registrations in this JVM and supplies the last four digits of each new mobile.
     */
    private static int users;

    static {
        try {
            // Port 0 lets the system pick a free port; server.port() reports it to call() and to
            // app.host.
            server = StandInServer.start(0);
        } catch (Exception e) {
            // A failed start surfaces as an error during class initialisation, so every test that
            // touches TestEnv fails.
            throw new RuntimeException(e);
        }
        System.setProperty("app.host", "http://127.0.0.1:" + server.port());
    }

    /**
     * Conditions may throw checked exceptions; idleUntil wraps them in a RuntimeException.
     */
    public interface Cond {
        boolean ok() throws Exception;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Wall-clock time (System.currentTimeMillis would read Robolectric's paused clock here). */
    private static long realMs() {
        return new java.util.Date().getTime();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper, moving its clock 20 ms a step, until c holds; fails after timeoutMs of real time. */
    public static void idleUntil(Cond c, long timeoutMs) {
        long end = realMs() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            while (true) {
                // Advancing the clock 20 ms makes delayed posts due as well as tasks queued by
                // network threads.
                looper.idleFor(Duration.ofMillis(20));
                // The condition is tested after each advance, so it runs at least once even with a
                // zero timeout.
                if (c.ok()) return;
                if (realMs() > end) throw new AssertionError("condition not met within " + timeoutMs + " ms");
                // The short real sleep gives background threads time to deliver replies between
                // looper steps.
                Thread.sleep(5);
            }
        } catch (AssertionError e) {
            // Assertion failures from the condition pass through unchanged.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void idleUntil(Cond c) {
        // Ten seconds of real time by default.
        idleUntil(c, 10000);
    }

    /** Runs due main-looper tasks (clock not moved) until nothing new has come for 300 ms (10 s at most). */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = realMs() + 10000, quiet = realMs();
        // Each time due work is found and run, the 300 ms quiet window restarts. Replies arriving
        // every 200 ms keep it going until the 10 s cap.
        while (realMs() < end && realMs() - quiet < 300) {
            if (!looper.isIdle()) {
                looper.idle();
                quiet = realMs();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs r, then settles, with the network down: every connection goes through a proxy on a closed port. */
    public static void offline(Runnable r) {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Nothing listens on port 1, so every connection attempt through this proxy fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            r.run();
            // Settling inside the try keeps the network down while the failed replies are handled.
            settle();
        } finally {
            // The previous selector is restored even if r throws.
            ProxySelector.setDefault(normal);
        }
    }

    /** Registers a new user through the server's HTTP API (inviter id may be null); returns its mobile. */
    public static String register(String inviterId) throws Exception {
        // Builds an 11-digit mobile from 139, four random digits and the counter mod 10000; random
        // 42 on the first registration gives 13900420001.
        String mobile = String.format("139%04d%04d", new java.security.SecureRandom().nextInt(10000), ++users % 10000);
        String device = "test-device";
        call("set_code", "deviceid=" + device + "&code=654321");
        // get_code sends MD5 of (MD5 of the device code, then AppConfig._APPCODE). It must follow
        // set_code and come before lastSmsCode is read for this mobile.
        call("get_code", "deviceid=" + device + "&mobile=" + mobile + "&code=" + Md5Util.getMD5To32(Md5Util.getMD5To32("654321") + AppConfig._APPCODE));
        JsonObject r = call("regist", "mobile=" + mobile + "&code=" + server.lastSmsCode(mobile) + "&password=" + PASSWORD
                + "&password_confirmation=" + PASSWORD + (inviterId == null ? "" : "&friend=" + inviterId));
        // A non-zero code in the reply means registration failed.
        if (r.get("code").getAsInt() != 0) throw new AssertionError("register failed: " + r);
        return mobile;
    }

    /** Registers a new user and stores its token and mobile in SafePreference, as a login does; returns the mobile. */
    public static String loggedInUser() throws Exception {
        String mobile = register(null);
        JsonObject r = call("login/Account", "mobile=" + mobile + "&password=" + PASSWORD);
        // The token is taken from the login reply's data object.
        SafePreference.saveToken(app(), r.getAsJsonObject("data").get("token").getAsString());
        SafePreference.save(app(), "mobile", mobile);
        return mobile;
    }

    /** POSTs a form (already URL-encoded where needed) to /api/v1/<api> and returns the JSON answer. */
    public static JsonObject call(String api, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + api).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing to the output stream with doOutput set makes this a POST.
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // getInputStream throws for an error status, so a failing endpoint surfaces as an
        // IOException.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads until the stream reports no more bytes, then decodes the whole body as UTF-8.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        in.close();
        return new Gson().fromJson(out.toString("UTF-8"), JsonObject.class);
    }

    public static String enc(String s) throws Exception {
        // Used for form values that are not plain ASCII, such as the Chinese address fields.
        return URLEncoder.encode(s, "UTF-8");
    }
}
