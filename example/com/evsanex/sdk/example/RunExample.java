/*
 * Drives GameActivity through a first launch from start to finish. It points every SDK request at
 * a local BackendServer, builds the Activity so its onCreate opens the login dialog, then clicks
 * and types through the agreement, phone number, code request, registration and real-name pages.
 * Each step that waits on a network answer goes through waitFor, which pumps the main looper so
 * the SDK's Handler messages get delivered. The server and Request.serverUrl are shared static
 * state, so the finally block puts both back.
 */
package com.evsanex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.evsanex.sdk.R;
import com.evsanex.sdk.login.LoginDialog;
import com.evsanex.sdk.login.LoginHelper;
import com.evsanex.sdk.stubs.BackendServer;
import com.evsanex.sdk.utils.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Runs GameActivity under Robolectric against the back-end stand-in and does the person's part in
 * the login dialog. Only `mvn -B -Pexample test` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() {
        BackendServer server = BackendServer.start(0);
        // Request.target replaces the host of every SDK URL with this server's url() and keeps the
        // path and query.
        Request.serverUrl = server.url();
        try {
            // setup() runs the Activity through create and resume, so XgSdk.init in onCreate has
            // run before LoginHelper.loginView is read.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            LoginDialog dialog = LoginHelper.loginView;
            String phone = "13800138000";
            dialog.findViewById(R.id.agree_btn).performClick();
            dialog.findViewById(R.id.phone_login).performClick();
            ((EditText) dialog.findViewById(R.id.phone_number)).setText(phone);
            dialog.findViewById(R.id.phone_code_btn).performClick();
            // The code is requested on a worker thread, so this waits until the server has
            // recorded an SMS for this number before reading the code from it.
            waitFor(() -> server.smsText(phone) != null);
            System.out.println("SMS received: " + server.smsText(phone));
            ((EditText) dialog.findViewById(R.id.phone_code)).setText(server.smsCode(phone));
            dialog.findViewById(R.id.phone_register).performClick();
            // Waits for the registration answer to bring up the real-name page before filling it.
            waitFor(() -> dialog.findViewById(R.id.authentication).isShown());
            ((EditText) dialog.findViewById(R.id.user_name)).setText("张三");
            ((EditText) dialog.findViewById(R.id.id_card)).setText("110101199003071234");
            dialog.findViewById(R.id.auth_btn).performClick();
            // At least one logged event upload is the sign that this run has reached its end.
            waitFor(() -> server.logs("event").size() > 0);
            System.out.println("LoginResult: " + JSON.toJSONString(game.loginResult));
            System.out.println("log store init: " + server.logs("init"));
            System.out.println("log store event: " + server.logs("event"));
        } finally {
            // Cleared before stopping, so later code in the same JVM sends requests to the hosts
            // in their URLs again.
            Request.serverUrl = null;
            server.stop();
        }
    }

    /**
     * Polls condition for up to 10000 ms, running queued main-looper work and then sleeping 10 ms
     * between checks; a timeout or an interrupt ends the run with IllegalStateException.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the SDK did not answer in time");
            }
            // Idling the main looper delivers the messages that worker threads have posted to it,
            // which is how network answers reach the dialog.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
