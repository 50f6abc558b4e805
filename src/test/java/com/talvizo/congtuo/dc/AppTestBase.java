package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;
import com.talvizo.congtuo.dc.activity.LoginActivity;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import dcserver.DcServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Runs each test against a fresh server stand-in, with the app pointed at it as HttpUtils reads it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String DRIVER = "13800000001";
    protected static final String PASSWORD = "123456";
    protected DcServer server;
    /** How many requests the server of answerEverything has answered. */
    protected final AtomicInteger answered = new AtomicInteger();
    private HttpServer other;
    private volatile int otherStatus;
    private volatile String otherBody;

    @Before
    public void startServer() throws Exception {
        server = DcServer.start(0);
        System.setProperty("dc.server", server.getUrl());
        Constants.TOKEN_KEY = "";
        Constants.INDO_ORDER_UUID = "";
        Constants.DRIVER_INFO = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }

    /** Lets the app's calls end first, so that no answer reaches the next test's looper. */
    @After
    public void stopServer() throws InterruptedException {
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpUtils.class, "client");
        long end = System.currentTimeMillis() + 10000;
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        server.stop();
        if (other != null) {
            other.stop(0);
        }
        System.clearProperty("dc.server");
    }

    /** Points the app at a server that answers every request with this status and body, as one in maintenance does. */
    protected void answerEverything(int status, String body) throws IOException {
        otherStatus = status;
        otherBody = body;
        if (other == null) {
            other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            other.createContext("/", ex -> {
                byte[] bytes = otherBody.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", otherBody.startsWith("{") ? "application/json" : "text/html");
                ex.sendResponseHeaders(otherStatus, bytes.length == 0 ? -1 : bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
                answered.incrementAndGet();
            });
            other.start();
        }
        System.setProperty("dc.server", "http://127.0.0.1:" + other.getAddress().getPort());
    }

    /** Lets the app's threads and Handlers run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits, without running the main looper, until the condition holds and the app has had its answer; then runs it. */
    protected static void afterAnswer(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.getAsBoolean()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and returns the intent it starts. */
    protected static Intent logIn(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.account_login_in_button).performClick();
        waitFor(() -> login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    protected static MainActivity startMain(String mobile) {
        Intent intent = logIn(mobile, PASSWORD);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a shown MaterialDialog whose content is the text, and returns it. */
    protected static MaterialDialog waitForDialog(String content) {
        waitFor(() -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
                && ((MaterialDialog) latestDialog()).getContentView() != null
                && content.equals(((MaterialDialog) latestDialog()).getContentView().getText().toString()));
        return (MaterialDialog) latestDialog();
    }

    protected static void click(MaterialDialog dialog, DialogAction action) {
        dialog.getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out tall enough to show every row. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
    }

    /** Drags the list down from its top and lets go, as a pull-to-refresh. */
    protected static void pull(RecyclerView list) {
        layOut(list);
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
