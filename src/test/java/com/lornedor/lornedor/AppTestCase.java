package com.lornedor.lornedor;

import android.app.Application;

import com.google.gson.Gson;
import com.lornedor.lornedor.model.AppHelper;
import com.lornedor.lornedor.service.data.ValidateResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric, in Brazilian Portuguese, against the stand-in server on the
 * address that R.string.api_address names; the hotspot router is reached through the JVM proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public abstract class AppTestCase {
    protected static StandInServer server;
    private static int sPhones;

    @BeforeClass
    public static void startServer() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8089");
        server = StandInServer.start(8089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run, and its clock advance, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper and its clock run for a second, long enough for a pending image load. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A phone number no test has used yet, in the form the login screen sends it. */
    protected static String newPhone() {
        return String.format("+55 (11) 9%04d-%04d", 1000 + sPhones++, 4321);
    }

    /** Registers and activates a user on the server, and stores the sign-in as the app does. */
    protected static StandInServer.User signIn() throws IOException {
        String phone = newPhone();
        post("/User/Register/", "name=Ana%20Souza&email=ana@mail.example&cpf=&birthday=1990-05-21"
                + "&gender=f&state_id=26&city_id=9668&phone=" + URLEncoder.encode(phone, "UTF-8"));
        ValidateResponse validate = new Gson().fromJson(post("/User/Validate/", "phone="
                + URLEncoder.encode(phone, "UTF-8") + "&token=" + server.lastToken(phone)
                + "&device_token=device"), ValidateResponse.class);
        AppHelper helper = new AppHelper(app());
        helper.setAccessToken(validate.getContent().getAccessToken());
        helper.setVersions(validate.getContent().getVersions());
        helper.setUserInfo(validate.getContent().getUserInfo());
        return server.user(phone);
    }

    protected static String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                app().getString(R.string.api_address) + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder body = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.append(buffer, 0, n);
            }
        }
        return body.toString();
    }
}
