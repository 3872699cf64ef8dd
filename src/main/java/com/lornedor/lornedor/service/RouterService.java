/*
 * Checks whether the current Wi-Fi hotspot has let the device through and, if not, liberates it.
 * It fetches a redirect address, and on a not-authorized status asks the API for liberation data.
 * It then posts that data as a form to the host the API names. Each request URL and response body
 * is stored as a Crashlytics key before Gson parses the body into LiberateResponse. All calls
 * block, so checkLiberation must run off the main thread.
 */
package com.lornedor.lornedor.service;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.lornedor.lornedor.service.data.LiberateResponse;

import java.io.IOException;
import java.util.Map;

public class RouterService {

    private static final String APPREDIRECT_URL = "http://appredirect.example/";

    private Gson mGson;
    private OkHttpClient mClient;
    private LornedorService mLornedorService;

    public RouterService(LornedorService lornedorService) {
        mGson = new Gson();
        mClient = new OkHttpClient();
        mLornedorService = lornedorService;
    }

    private LiberateResponse executeRequest(Request request) throws IOException {
        // Crashlytics keys are overwritten on each call, so a crash report carries the latest
        // request and response.
        Crashlytics.setString("Execute Request Url", request.urlString());

        Response response = mClient.newCall(request).execute();
        // body().string() reads the whole body into memory and closes it, so it can be read only
        // once.
        String responseAsString = response.body().string();
        Crashlytics.setString("Execute Request Response", responseAsString);

        return mGson.fromJson(responseAsString, LiberateResponse.class);
    }

    private LiberateResponse get(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return executeRequest(request);
    }

    private LiberateResponse post(String url, Map<String, String> args) throws IOException {
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // Each map entry becomes one url-encoded form field.
        for (Map.Entry<String, String> arg : args.entrySet()) {
            formBuilder.add(arg.getKey(), arg.getValue());
        }

        Request request = new Request.Builder()
                .url(url)
                .post(formBuilder.build())
                .build();

        return executeRequest(request);
    }

    public void checkLiberation() throws IOException {
        LiberateResponse response = get(APPREDIRECT_URL);
        String hotspotStatus = response.getContent().getHotspotStatus();

        // Authorized or not-connected needs no action, so it returns without further requests.
        if (LiberateResponse.HOTSPOT_STATUS_AUTHORIZED.equals(hotspotStatus) || LiberateResponse.HOTSPOT_STATUS_NOT_CONNECTED.equals(hotspotStatus)) {
            return;
        }

        if (LiberateResponse.HOTSPOT_STATUS_NOT_AUTHORIZED.equals(hotspotStatus)) {
            // The authorization code from the first check is traded for a host and arguments, and
            // the reply to the post must carry status "ok".
            response = mLornedorService.liberate(response.getContent().getAuthorizationCode());
            response = post(response.getContent().getLiberationHost(), response.getContent().getLiberationArgs());

            if (!"ok".equals(response.getStatus())) {
                throw new IllegalStateException("Invalid hotspot status after liberation: " + response.getStatus());
            }
            return;
        }

        // Any status other than the three handled above is reported as an error.
        throw new IllegalStateException("Invalid hotspot status after first check: " + hotspotStatus);
    }
}
