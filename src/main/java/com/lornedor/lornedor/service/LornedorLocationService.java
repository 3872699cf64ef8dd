/*
 * Serves state and city lists from bundled raw JSON resources rather than the network. Gson parses
 * the resource again on every call. A lazily created singleton holds the application context and
 * the Gson instance.
 */
package com.lornedor.lornedor.service;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lornedor.lornedor.R;
import com.lornedor.lornedor.service.data.CitiesResponse;
import com.lornedor.lornedor.service.data.StatesResponse;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Map;

public class LornedorLocationService {

    private Context mContext;
    private Gson mGson;
    private static LornedorLocationService sInstance;

    private LornedorLocationService(Context context) {
        // Keeps the application context, so the singleton does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mGson = new Gson();
    }

    public static LornedorLocationService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LornedorLocationService.class) {
                // Checked again inside the lock, so two threads that pass the first check together
                // create only one instance.
                if (sInstance == null) {
                    sInstance = new LornedorLocationService(context);
                }
            }
        }
        return sInstance;
    }

    public StatesResponse states() {
        InputStream is = mContext.getResources().openRawResource(R.raw.states);
        return mGson.fromJson(new InputStreamReader(is), StatesResponse.class);
    }

    /**
     * Parses the whole cities file on every call; the file is a map keyed by state id as text. For
     * example, state 5 looks up key "5", and an unknown id returns null.
     */
    public CitiesResponse cities(int state) {
        InputStream is = mContext.getResources().openRawResource(R.raw.cities);
        Type type = new TypeToken<Map<String, CitiesResponse>>() {}.getType();
        Map<String, CitiesResponse> map = mGson.fromJson(new InputStreamReader(is), type);
        return map.get(String.valueOf(state));
    }
}
